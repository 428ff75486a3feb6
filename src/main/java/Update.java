public class Update implements DATA{
	public static int velocityX;
	public static int velocityY;
	public static int elapsedTime;
	public static int remainingTime = 65 * 1000 ;
	public static boolean firstCueHitDone = false ;
	public static boolean anyBallMoving = true ;
	public static int singleRecomputeIndex;
	public static int firstCollisionBall;
	public static int secondCollisionBall;
	public static boolean fullRecomputeNeeded = true;
	public static boolean pairRecomputeNeeded = false;
	public static boolean singleRecomputeNeeded = false;
	public static int[] dxSign = new int[16];
	public static int[] dySign = new int[16];
	public static boolean pocketEventNext;
	public static int[] cushionTimes = new int[16];
	public static int[][] pairCollisionTimes = new int[16][16];
	public static int cueStrikeCount = 0;
	public static int[] pocketIndex = new int[16];
	
	// this implements the physics of the whole simulation
	public static void simulate(Ball[] ar1) {
		// Ball 0 starts flagged so that it gets a final stopped record once its speed falls below
		// the threshold.
		ar1[0].sunk = true ;
		elapsedTime = 0;
		anyBallMoving = true;
		fullRecomputeNeeded = true;
		pairRecomputeNeeded = false;
		singleRecomputeNeeded = false;
		RulesAn.hitValue = 0;
		RulesAn.modeFlag = 0;
		RulesAn.leftFlag = 0;
		RulesAn.firstHitBall = -1;
		firstCueHitDone = false;
		int remaining = Update.remainingTime;
		// counts how many sixths of the total time have already passed
		int updateCount = 0;
		int sideHit = PoolCanvas.instance.leftRightRotation;
		int cueHit = -PoolCanvas.instance.frontBackRotation;
		cueStrikeCount = 0;
		
		for (int i = 0; i < 16; i++) {
			pocketIndex[i] = -1;
			ar1[i].infoCount = 0;
			ar1[i].unusedIndex = -1;
			ar1[i].ready = false;
			ar1[i].recordingStopped = false;
			ar1[i].nearlyFull = false;
		}
		
		while (remaining > 0 && anyBallMoving) {
			for (int i = 0; i < 16; i++) {
				if (ar1[i].recordingStopped) {
					ar1[i].dirX = 0;
					ar1[i].dirY = 0;
					ar1[i].sunk = false;
				}
			}

			// After a pair or cushion event only the rows and columns of the balls whose velocity
			// changed are recomputed; other entries stay valid because they were shifted by the
			// same t below.
			if (fullRecomputeNeeded) {
				for (int i = 0; i < 16; i++) {
					Update.cushionTimes[i] = Update.timeToWall(i,ar1);
				}
				for (int i = 0; i <= 14; i++) {
					for (int j = i + 1; j <= 15; j++) {
						Update.pairCollisionTimes[i][j] = Update.timeToBallCollision(i,j,ar1);
					}
				}
			}
			else if (singleRecomputeNeeded) {
				Update.cushionTimes[Update.singleRecomputeIndex] = Update.timeToWall(Update.singleRecomputeIndex,ar1);
				for (int i = 0; i < Update.singleRecomputeIndex; i++) {
					Update.pairCollisionTimes[i][Update.singleRecomputeIndex] = Update.timeToBallCollision(i,Update.singleRecomputeIndex,ar1);
				}
				for (int i = Update.singleRecomputeIndex + 1; i < 16; i++) {
					Update.pairCollisionTimes[Update.singleRecomputeIndex][i] = Update.timeToBallCollision(Update.singleRecomputeIndex,i,ar1);
				}
 			}
			else if (pairRecomputeNeeded) {
				Update.cushionTimes[Update.firstCollisionBall] = Update.timeToWall(Update.firstCollisionBall,ar1);
				for (int i = 0; i < Update.firstCollisionBall; i++) {
					Update.pairCollisionTimes[i][Update.firstCollisionBall] = Update.timeToBallCollision(i,Update.firstCollisionBall,ar1);
				}
				for (int i = Update.firstCollisionBall + 1; i < 16; i++) {
					Update.pairCollisionTimes[Update.firstCollisionBall][i] = Update.timeToBallCollision(Update.firstCollisionBall,i,ar1);
				}
				Update.cushionTimes[secondCollisionBall] = Update.timeToWall(secondCollisionBall,ar1);
				for (int i = 0; i < secondCollisionBall; i++) {
					Update.pairCollisionTimes[i][secondCollisionBall] = Update.timeToBallCollision(i,secondCollisionBall,ar1);
				}
				for (int i = secondCollisionBall + 1; i < 16; i++) {
					Update.pairCollisionTimes[secondCollisionBall][i] = Update.timeToBallCollision(secondCollisionBall,i,ar1);
				}				
			}
			
			//finds the earliest events
			int ptr1 = 0;
			int ptr2 = 1;
			for (int i = 0; i <= 14; i++) {
				for (int j = i + 1; j <= 15; j++) {
					// Strict < keeps the lowest-index pair when times are equal, so the order of
					// events is deterministic.
					if (pairCollisionTimes[i][j] < pairCollisionTimes[ptr1][ptr2]) {
						ptr1 = i; ptr2 = j;
					}
				}
			}
			int wallTimePtr = 0;
			for (int i = 0; i < 16; i++) {
				if (cushionTimes[i] < cushionTimes[wallTimePtr]) {
					wallTimePtr = i;
				}
			}
			// The earliest pending event, ball-ball or cushion; ties go to the cushion branch
			// below because the pair test uses >=.
			long tMin = Math.min(pairCollisionTimes[ptr1][ptr2],cushionTimes[wallTimePtr]);
			
			//update ball positions at each sixth of the total time
			if (6 * (elapsedTime + tMin) / remainingTime > updateCount) {
				fullRecomputeNeeded = true;
				pairRecomputeNeeded = false;
				singleRecomputeNeeded = false;
				updateCount++;
				remaining = remainingTime - ((updateCount * remainingTime) / 6);
				//the next event lies beyond this boundary, so every moving ball is advanced to it and recorded
				int t = updateCount * remainingTime / 6;
				for (int i = 0; i < 16; i++) {
					if (ar1[i].foulIndex == -1) {
						int timeFromRecentEntry = (updateCount * remainingTime / 6) - elapsedTime;
						ar1[i].posX += (((ar1[i].dirX * timeFromRecentEntry) / 1000));
						ar1[i].posY += (((ar1[i].dirY * timeFromRecentEntry) / 1000));
						//reduce resulting speeds to 80 percent
						ar1[i].dirX = 80 * ar1[i].dirX/100;
						ar1[i].dirY = 80 * ar1[i].dirY /100;
						ar1[i].recordState(t,false);
					}
				}
				elapsedTime = t;
			}
			else {
				if (pairCollisionTimes[ptr1][ptr2] >= cushionTimes[wallTimePtr]) {
					//for single ball collisions
					fullRecomputeNeeded = false;
					singleRecomputeNeeded = true;
					pairRecomputeNeeded = false;
					pocketEventNext = true;
				}
				else {
					//for pair collisions
					fullRecomputeNeeded = false;
					pairRecomputeNeeded = true;
					singleRecomputeNeeded = false;
					pocketEventNext = false;
				}

				if (pocketEventNext) {
					Update.singleRecomputeIndex = wallTimePtr;
					int t = cushionTimes[wallTimePtr];
					if (t < remaining) {
						elapsedTime += t;
						for (int i = 0; i < 16; i++) {
							if (ar1[i].foulIndex == -1) {
								ar1[i].posX += ((ar1[i].dirX * t) / 1000);
								ar1[i].posY += ((ar1[i].dirY * t) / 1000);
							}
						}
						
						// Every cushion hit by the cue ball adds spin from the stored side and
						// front/back rotation, divided by cueStrikeCount so that the effect fades
						// with each contact.
						if (wallTimePtr == 0) {
							cueStrikeCount++;
							ar1[0].dirX *= dxSign[0];
							ar1[0].dirY *= dySign[0];
							int tempDirX = ar1[0].dirX;
							ar1[0].dirX += (sideHit * (-ar1[0].dirY) / 4 / cueStrikeCount) + (cueHit * tempDirX / 4 / cueStrikeCount);
							ar1[0].dirY += (sideHit * tempDirX / 4 / cueStrikeCount) + (cueHit * ar1[0].dirY / 4 / cueStrikeCount);
						}
						else {
						ar1[wallTimePtr].dirX *= dxSign[wallTimePtr];
						ar1[wallTimePtr].dirY *= dySign[wallTimePtr];
						}
						// The pocket is chosen from the position after the cushion move; corner
						// zones are 640 wide and side zones span y 7040 to 7680. A pocketed ball
						// gets foulIndex != -1, which excludes it from all further motion and time
						// calculations.
						if (ar1[wallTimePtr].posX <= 640 && ar1[wallTimePtr].posY <= 640) {
							System.out.println("ball " + wallTimePtr + " in upper left corner");
							ar1[wallTimePtr].foulIndex = 0;
							pocketIndex[wallTimePtr] = 0;
						} else if (ar1[wallTimePtr].posX >= 6656 && ar1[wallTimePtr].posY <= 640) {
							System.out.println("ball " + wallTimePtr + " in upper right corner");
							ar1[wallTimePtr].foulIndex = 3;
							pocketIndex[wallTimePtr] = 3;
						} else if (ar1[wallTimePtr].posX <= 640 && ar1[wallTimePtr].posY >= 14080) {
							ar1[wallTimePtr].foulIndex = 2;
							pocketIndex[wallTimePtr] = 2;
						} else if (ar1[wallTimePtr].posX >= 6656 && ar1[wallTimePtr].posY >= 14080) {
							System.out.println("ball " + wallTimePtr + " in lower right corner");
							ar1[wallTimePtr].foulIndex = 5;
							pocketIndex[wallTimePtr] = 5;
						} else if (ar1[wallTimePtr].posX <= 512 && ar1[wallTimePtr].posY >= 7040 && ar1[wallTimePtr].posY <= 7680) {
							System.out.println("ball " + wallTimePtr + " in left lose");
							ar1[wallTimePtr].foulIndex = 1;
							pocketIndex[wallTimePtr] = 1;
						} else if (ar1[wallTimePtr].posX >= 6784 && ar1[wallTimePtr].posY >= 7040 && ar1[wallTimePtr].posY <= 7680) {
							System.out.println("ball " + wallTimePtr + " in right lose");
							ar1[wallTimePtr].foulIndex = 4;
							pocketIndex[wallTimePtr] = 4;
						}
						else {
							ar1[wallTimePtr].ready = true;
						}
						// A pocketed ball stops. leftFlag and modeFlag are counted separately, and
						// hitValue is recomputed as their sum after every cushion event.
						if (ar1[wallTimePtr].foulIndex != -1) {
							ar1[wallTimePtr].dirX = 0;
							ar1[wallTimePtr].dirY = 0;
							if (ar1[wallTimePtr].inPocket) {
								RulesAn.leftFlag++;
							}
							else if (wallTimePtr != 0) {
								RulesAn.modeFlag++;
							}
						}
						RulesAn.hitValue = RulesAn.modeFlag + RulesAn.leftFlag;
						ar1[wallTimePtr].recordState(elapsedTime,false);
						remaining = remaining - t;
					}
					else {
						for (int i = 0; i < 16; i++) {
							if (ar1[i].foulIndex == -1) {
								int timeElapsed = remainingTime - remaining;
								ar1[i].posX += ((ar1[i].dirX * timeElapsed) / 1000);
								ar1[i].posY += ((ar1[i].dirY * timeElapsed) / 1000);
							}
						}
						elapsedTime = Update.remainingTime;
						for (int i = 0; i < 16; i++) {
							if (ar1[i].foulIndex == -1) {
								ar1[i].recordState(elapsedTime,false);							
							}
						}
						remaining = 0;
					}
					// All cached times are measured from now, so each one is reduced by the time
					// just spent to stay comparable with fresh values.
					for (int i = 0; i < 16; i++) {
						cushionTimes[i] = cushionTimes[i] - t;
					}
					for (int i = 0; i <= 14; i++) {
						for (int j = i + 1; j <= 15; j++) {
							pairCollisionTimes[i][j] = pairCollisionTimes[i][j] - t;
						}
					}
				}
				//updates if a collision between two balls happens
				else {
					Update.firstCollisionBall = ptr1;
					secondCollisionBall = ptr2;
					int t = pairCollisionTimes[ptr1][ptr2];
					if (t < remaining) {
						ar1[ptr1].sunk = true ;
						ar1[ptr2].sunk = true ;
						ar1[ptr1].unusedIndex = ptr2;
						ar1[ptr2].unusedIndex = ptr1;
						// Only the first contact of the cue ball is recorded, for the rules check.
						if ((ptr1 == 0) && (!firstCueHitDone)) {
							firstCueHitDone = true ;
							RulesAn.firstHitBall= ptr2; 
						}
						elapsedTime = elapsedTime + t;
						for (int i = 0; i < 16; i++) {
							if (ar1[i].foulIndex == -1) {
								ar1[i].posX = ar1[i].posX + ((ar1[i].dirX * t) / 1000);
								ar1[i].posY = ar1[i].posY + ((ar1[i].dirY * t) / 1000);
							}
						}
						// now change directions (alter dirX and dirY) of each of the balls colliding
						// for each ball, we split the velocity into two parts, one directed to the other ball,
						// and one perpendicular to it. 
						// find separation (dX and dY) between the balls
						int tempDirX;
						int tempDirY;
						int dirX1New;
						int dirY1New;
						int dirX2New;
						int dirY2New;
						// dX,dY is the line of centres at contact; |d|^2 is about 589824, so
						// dividing by it projects each velocity onto that line or onto its
						// perpendicular.
						int dX = ar1[ptr1].posX - ar1[ptr2].posX;
						int dY = ar1[ptr1].posY - ar1[ptr2].posY ;
						//the following implements the collision logic for each ball
						int squaredDifferenceOfPositions = dX * dX + dY * dY ;
						
						int dotProd1 = (-dY * ar1[ptr1].dirX + dX * ar1[ptr1].dirY);				
						velocityX = (int) ((long) dotProd1 * -dY / squaredDifferenceOfPositions);
						velocityY = (int) ((long) dotProd1 * dX / squaredDifferenceOfPositions);
						dirX1New = velocityX;
						dirY1New = velocityY;
						int dotProd2 = (-dY * ar1[ptr2].dirX + dX * ar1[ptr2].dirY);
						velocityX = (int) ((long) dotProd2 * -dY / squaredDifferenceOfPositions);
						velocityY = (int) ((long) dotProd2 * dX / squaredDifferenceOfPositions);
						dirX2New = velocityX;
						dirY2New = velocityY;	
						
						// The components along the line of centres are swapped: ball1's part goes
						// to ball2, and ball2's part goes to ball1.
						int dotProd3 = (dX * ar1[ptr1].dirX + dY * ar1[ptr1].dirY);
						velocityX = (int) ((long) dotProd3 * dX / squaredDifferenceOfPositions);
						velocityY = (int) ((long) dotProd3 * dY / squaredDifferenceOfPositions);
						int dirX2DelNew = velocityX;
						int dirY2DelNew = velocityY;
						int dotProd4 = (dX * ar1[ptr2].dirX + dY * ar1[ptr2].dirY);
						
						velocityX = (int) ((long) dotProd4 * dX / squaredDifferenceOfPositions);
						velocityY = (int) ((long) dotProd4 * dY / squaredDifferenceOfPositions);
						int dirX1DelNew = velocityX;
						int dirY1DelNew = velocityY;
						// each ball keeps its perpendicular part and takes over the other ball's part along the line of centres
				
						// copy existing direction of ball 0
						tempDirX = ar1[0].dirX;
						tempDirY = ar1[0].dirY;
						
						ar1[ptr1].dirX = dirX1New + dirX1DelNew;
						ar1[ptr1].dirY = dirY1New + dirY1DelNew;
						ar1[ptr2].dirX = dirX2New + dirX2DelNew;
						ar1[ptr2].dirY= dirY2New + dirY2DelNew;
						//cause balls to slow down by a bit
						ar1[ptr1].dirX = 97 * ar1[ptr1].dirX / 100;
						ar1[ptr1].dirY = 97 * ar1[ptr1].dirY / 100;
						ar1[ptr2].dirX = 97 * ar1[ptr2].dirX / 100;
						ar1[ptr2].dirY = 97 * ar1[ptr2].dirY / 100;
								
						//add rolling behaviour
						if (ptr1 == 0) { 
							cueStrikeCount++;
							ar1[0].dirX += (sideHit * (-tempDirY) / 4 / cueStrikeCount) + (cueHit * tempDirX / 4 / cueStrikeCount);
							ar1[0].dirY += (sideHit * tempDirX / 4 / cueStrikeCount) + (cueHit * tempDirY / 4 / cueStrikeCount);
						}	    		
						ar1[ptr1].recordState(elapsedTime,false);
						ar1[ptr2].recordState(elapsedTime,false);
						
						remaining = remaining - t;		
					}
					else {
						for (int i = 0; i < 16; i++) {
							if (ar1[i].foulIndex == -1) {
								int timeElapsed = remainingTime - remaining;
								ar1[i].posX = ar1[i].posX + ((ar1[i].dirX * timeElapsed) / 1000);
								ar1[i].posY = ar1[i].posY + ((ar1[i].dirY * timeElapsed) / 1000);
							}
						}
						elapsedTime = remainingTime;
						for (int i = 0; i < 16; i++) {
							if (ar1[i].foulIndex == -1) {
								ar1[i].recordState(elapsedTime,false);						
							}
						}
						remaining = 0;
					}
					for (int i = 0; i < 16; i++) {
						cushionTimes[i] = cushionTimes[i] - t;
					}
					for (int i = 0; i <= 14; i++) {
						for (int j = i + 1; j <= 15; j++) {
							pairCollisionTimes[i][j] = pairCollisionTimes[i][j] - t;
						}
					}			
				}
			}
	        anyBallMoving = false;
	        for(int i = 0; i<16 ;i++){
		        // Speeds below 64 count as stopped; a ball flagged as moved gets one zero-velocity
		        // record the first time it falls below that.
		        if ((Math.abs(ar1[i].dirX) >= 64) || (Math.abs(ar1[i].dirY) >= 64)) {
		        	anyBallMoving = true;
		        } 
		        else if (ar1[i].sunk) {
		        	ar1[i].sunk = false;
		        	
		        	ar1[i].dirX = 0;
		        	ar1[i].dirY = 0;	        	
			        ar1[i].recordState(elapsedTime,false);
		        }
	        }
	        // A ball whose record buffer is nearly full is frozen, and recordingStopped keeps its
	        // velocity zeroed on every later pass.
	        for (int i = 0; i < 16; i++) {
	        	if (ar1[i].nearlyFull) {
	        		ar1[i].dirX = 0;
	        		ar1[i].dirY = 0;
	        		ar1[i].sunk = false;
	        		ar1[i].recordState(elapsedTime,false);
	        		ar1[i].recordingStopped = true;
	        	}
	        }
		}
		// The final call with true marks the end of each ball's recording.
		for (int i = 0; i < 16; i++) {
			ar1[i].recordState(elapsedTime,true);
		}
	}
	
	/**
	 * Returns milliseconds until ball x reaches a cushion line (384 or 6912 in X, 384 or 14336 in
	 * Y), or Integer.MAX_VALUE if pocketed or stopped. Side effect: sets dxSign/dySign for the
	 * cushion chosen.
	 */
	protected static int timeToWall(int x,Ball[] ar1) {
		if (ar1[x].foulIndex != -1) {
			return Integer.MAX_VALUE;
		}
		int value, wallX = 0 ,wallY = 0 ,tOfMin = Integer.MAX_VALUE;
		if (((ar1[x].dirX == 0) && (ar1[x].dirY == 0))) {
			return Integer.MAX_VALUE;
		}
		//goes in a vertical line (changes only Y-value when it hits a wall)
		else if ((ar1[x].dirX == 0)) {
			int posX = ar1[x].posX;
			if (ar1[x].dirY > 0) { wallY = 14336; }
			if (ar1[x].dirY < 0) { wallY = 384 ; }		    
			
			// dxSign/dySign are only meaningful right after this call; simulate multiplies them
			// into the velocity when this ball's cushion event is processed.
			dySign[x] = -1;
			dxSign[x] = 1;
			// Times are milliseconds: speeds are units per second, so distance*1000/speed.
			// Example: 1000 units at speed 2000 gives 500 ms.
			value = Math.abs(1000 * (ar1[x].posY - wallY) / ar1[x].dirY);
			return value;
		}
		//goes in a horizontal line (changes only X-value when it hits a wall)
		else if ((ar1[x].dirY == 0)) {
			int posY = ar1[x].posY;
			if (ar1[x].dirX > 0) { wallX = 6912; }
			if (ar1[x].dirX < 0) { wallX = 384 ; }
			dySign[x] = 1;
			dxSign[x] = -1;
			return Math.abs(1000 * (ar1[x].posX - wallX) / ar1[x].dirX);
		}
		else if ((ar1[x].dirX > 0 && ar1[x].dirY > 0)) {
			int inter;
			int speedX = ar1[x].dirX;
			int speedY = ar1[x].dirY;
			int posX = ar1[x].posX;
			int posY = ar1[x].posY;
			// Y position at which the ball reaches the X wall
			inter = (int) ((((long) (6912 - posX) * speedY) << 7) / speedX >> 7) + posY;
			// If the straight path meets x=6912 before y reaches 14336, the X cushion is hit
			// first, so only dirX flips (dxSign -1).
			if ((inter < 14336)) {
				wallX = 6912;
				dxSign[x] = -1;
				dySign[x] = 1;
				value = Math.abs(1000 * (ar1[x].posX - wallX) / ar1[x].dirX);
				return value;
			}
			else {
				wallY = 14336;
				dySign[x] = -1;
				dxSign[x] = 1;
				value = Math.abs(1000 * (ar1[x].posY - wallY) / ar1[x].dirY);
				return value;
			}
		}
		else if ((ar1[x].dirX < 0 && ar1[x].dirY < 0)) {
			int inter;
			int speedX = ar1[x].dirX;
			int speedY = ar1[x].dirY;
			int posX = ar1[x].posX;
			int posY = ar1[x].posY;
			inter = (int) ((((long) (384 - posX) * speedY) << 7) / speedX >> 7) + posY;
			if (inter >= 384) {
				wallX = 384;
				dxSign[x] = -1;
				dySign[x] = 1;
				value = Math.abs(1000 * (ar1[x].posX - wallX) / ar1[x].dirX);
				return value;
			}
			else {
				wallY = 384;
				dySign[x] = -1;
				dxSign[x] = 1;
				value = Math.abs(1000 * (ar1[x].posY - wallY) / ar1[x].dirY);
				return value;
			}
		}
		else if ((ar1[x].dirX > 0 && ar1[x].dirY < 0)) {
			int inter;
			int speedX = ar1[x].dirX;
			int speedY = ar1[x].dirY;
			int posX = ar1[x].posX;
			int posY = ar1[x].posY;
			inter = (int) ((((long) (6912 - posX) * speedY) << 7) / speedX >> 7) + posY;
			if ((inter >= 384)) {
				wallX = 6912;
				dxSign[x] = -1;
				dySign[x] = 1;
				value = Math.abs(1000 * (ar1[x].posX - wallX) / ar1[x].dirX);
				return value;
			}
			else {
				wallY = 384;
				dySign[x] = -1;
				dxSign[x] = 1;
				value = Math.abs(1000 * (ar1[x].posY - wallY) / ar1[x].dirY);
				return value;
			}
		}
		else if ((ar1[x].dirX < 0 && ar1[x].dirY > 0)) {
			int inter;
			int speedX = ar1[x].dirX;
			int speedY = ar1[x].dirY;
			int posX = ar1[x].posX;
			int posY = ar1[x].posY;
			inter = (int) ((((long) (384 - posX) * speedY) << 7) / speedX >> 7) + posY;
			if ((inter < 14336)) {
				wallX = 384;
				dxSign[x] = -1;
				dySign[x] = 1;
				value = Math.abs(1000 * (ar1[x].posX - wallX) / ar1[x].dirX);
				return value;
			}
			else {
				wallY = 14336;
				dySign[x] = -1;
				dxSign[x] = 1;
				value = Math.abs(1000 * (ar1[x].posY - wallY) / ar1[x].dirY);
				return value;
			}
		}	
		return tOfMin;
	}
	
	/**
	 * Returns milliseconds until balls x and y touch, Integer.MAX_VALUE if they never will, and 0
	 * if they already overlap while closing. Uses long to keep squared distances and speeds from
	 * overflowing.
	 */
	protected static int timeToBallCollision(int x,int y,Ball[] ar1) {
		if ((ar1[x].foulIndex != -1) || (ar1[y].foulIndex != -1)){
			return Integer.MAX_VALUE;		
		}
		long det;
		int tOfMin = Integer.MAX_VALUE;
		long deltaSpeedX = ar1[y].dirX - ar1[x].dirX ;
		long deltaSpeedY = ar1[y].dirY - ar1[x].dirY ;
		long deltaPosX = ar1[y].posX - ar1[x].posX ;
		long deltaPosY = ar1[y].posY - ar1[x].posY ;
					
		long squaredSumOfVelocities = deltaSpeedX * deltaSpeedX + deltaSpeedY * deltaSpeedY ;
		// Equal velocities keep the gap fixed, and dividing by zero below must be avoided.
		if (squaredSumOfVelocities == 0) {
		    return Integer.MAX_VALUE;
		}
        long b = 2l * (deltaSpeedX *  deltaPosX + deltaSpeedY * deltaPosY) ;
		// Also catches the case where the gap is constant; only a negative b means the centres are
		// closing.
		if (b >= 0){// balls that do not approach each other cannot collide
		    return Integer.MAX_VALUE;
		}
		// 589824 is the squared distance of the centres at contact
		long discriminant = b * b -  2*2* squaredSumOfVelocities * (deltaPosX * deltaPosX + deltaPosY * deltaPosY - 589824L);
		if (discriminant < 0) {
		    return Integer.MAX_VALUE;
		}
		det = Utils.sqrtFixed(discriminant);
        // Roots of |dP + dV*t|^2 = 589824 with t in seconds, scaled by 1000 to milliseconds; b is
        // already 2*(dV.dP), so the quadratic's 2a is 2*squaredSumOfVelocities.
        long t1 = 1l * 1000 * (-b + det) / (2 * squaredSumOfVelocities) ;  
        long t2 = 1l * 1000 * (-b - det) / (2 * squaredSumOfVelocities);
		// A negative root means the centres are already within contact distance, so the collision
		// is reported as immediate (0) rather than in the past.
		if ((t1 < 0) || (t2 < 0)) {
		    return 0;
		}
		tOfMin = (int) Math.min(t1, t2) ;
		return tOfMin;
	}
}
