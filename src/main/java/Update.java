/**
 * Runs an event-driven simulation of sixteen balls on a table and stores ball states through
 * Ball.recordState as their motion changes. simulate caches how long each ball takes to reach a
 * cushion (timeToWall) and how long each pair takes to touch (timeToBallCollision). It picks the
 * earliest event, moves every unpocketed ball forward by that many milliseconds, and applies the
 * bounce, pocketing or collision. It then subtracts the elapsed time from the whole cache and
 * refreshes just the entries of balls that changed direction, or all of them after a time-slice
 * boundary. timeToWall also leaves reflection signs in dxSign and dySign, which the cushion step
 * reads later, so the two must stay paired. All state is static and shared with RulesAn and
 * PoolCanvas.
 */
public class Update implements DATA{
	/**
	 * Scratch values for the projections computed in a pair collision; each pair of values is
	 * copied into a local right after being set.
	 */
	public static int velocityX;
	public static int velocityY;
	/**
	 * Milliseconds of simulated time reached so far; positions advance by dir * t / 1000, so dirX
	 * and dirY are position units per second.
	 */
	public static int elapsedTime;
	/**
	 * Length of a whole run in milliseconds (65000); it is split into six slices of 10833 ms each
	 * by integer division.
	 */
	public static int totalTime = 65 * 1000 ;
	/**
	 * Set on ball 0's first ball contact, so RulesAn.firstHitBall keeps only the first ball the
	 * cue ball touched.
	 */
	public static boolean firstCueHitDone = false ;
	public static boolean anyBallMoving = true ;
	/**
	 * Ball whose cached times are refreshed after a cushion event when singleRecomputeNeeded is
	 * set.
	 */
	public static int singleRecomputeIndex;
	/**
	 * The two balls of the last pair collision, with firstCollisionBall always the lower index,
	 * refreshed when pairRecomputeNeeded is set.
	 */
	public static int firstCollisionBall;
	public static int secondCollisionBall;
	/**
	 * Exactly one of these three flags is set on each pass; fullRecomputeNeeded starts true so the
	 * first pass fills the whole cache.
	 */
	public static boolean fullRecomputeNeeded = true;
	public static boolean pairRecomputeNeeded = false;
	public static boolean singleRecomputeNeeded = false;
	/**
	 * Per-ball factors of 1 or -1 written by timeToWall, telling which velocity component the
	 * coming cushion reverses.
	 */
	public static int[] dxSign = new int[16];
	public static int[] dySign = new int[16];
	/**
	 * True when the chosen event is a cushion rather than a pair collision; a tie goes to the
	 * cushion.
	 */
	public static boolean cushionEventNext;
	/**
	 * Milliseconds until each ball reaches a cushion, kept relative to elapsedTime by subtracting
	 * every elapsed step.
	 */
	public static int[] cushionTimes = new int[16];
	/**
	 * Only entries with row below column are filled and searched; timeToBallCollision gives
	 * Integer.MAX_VALUE for a pair that will not meet.
	 */
	public static int[][] pairCollisionTimes = new int[16][16];
	/**
	 * Counts spin applications to ball 0 in one run; each added spin is divided by it, so the
	 * second application adds half as much as the first.
	 */
	public static int cueStrikeCount = 0;
	/**
	 * Pocket number per ball, or -1 while it is on the table; set together with Ball.pocket.
	 */
	public static int[] pocketIndex = new int[16];
	
	// this implements the physics of the whole simulation
	public static void simulate(Ball[] balls) {
		// Ball 0 starts in motion so that it gets a final stopped record once its speed falls below
		// the threshold.
		balls[0].inMotion = true ;
		// Resets the run and the scoring counters in RulesAn so a new shot starts without values
		// from the previous one.
		elapsedTime = 0;
		anyBallMoving = true;
		fullRecomputeNeeded = true;
		pairRecomputeNeeded = false;
		singleRecomputeNeeded = false;
		RulesAn.hitValue = 0;
		RulesAn.solidsPocketed = 0;
		RulesAn.stripesPocketed = 0;
		RulesAn.firstHitBall = -1;
		firstCueHitDone = false;
		// Counts down the milliseconds left in the run; the loop ends when it reaches zero or no
		// ball is moving.
		int remaining = Update.totalTime;
		// counts how many sixths of the total time have already passed
		int updateCount = 0;
		// Spin inputs are read once per shot; cueHit takes the negated front/back rotation.
		int sideHit = PoolCanvas.instance.leftRightRotation;
		int cueHit = -PoolCanvas.instance.frontBackRotation;
		cueStrikeCount = 0;
		
		// Clears per-ball bookkeeping so flags and record counts from a previous shot do not carry
		// into this one.
		for (int i = 0; i < 16; i++) {
			pocketIndex[i] = -1;
			balls[i].infoCount = 0;
			balls[i].lastContactBall = -1;
			balls[i].hitCushion = false;
			balls[i].recordingStopped = false;
			balls[i].nearlyFull = false;
		}
		
		while (remaining > 0 && anyBallMoving) {
			// Balls whose recording has stopped are held at zero velocity on every pass, so
			// timeToWall gives them no cushion event at the next recompute.
			for (int i = 0; i < 16; i++) {
				if (balls[i].recordingStopped) {
					balls[i].dirX = 0;
					balls[i].dirY = 0;
					balls[i].inMotion = false;
				}
			}

			// The cache is refreshed at the top of the pass, after the previous pass subtracted t
			// from it; this turns the entry that just fired, now 0, into a fresh time so it does
			// not fire again at once.
			if (fullRecomputeNeeded) {
				for (int i = 0; i < 16; i++) {
					Update.cushionTimes[i] = Update.timeToWall(i,balls);
				}
				for (int i = 0; i <= 14; i++) {
					for (int j = i + 1; j <= 15; j++) {
						Update.pairCollisionTimes[i][j] = Update.timeToBallCollision(i,j,balls);
					}
				}
			}
			else if (singleRecomputeNeeded) {
				// After a cushion event only the bouncing ball changed velocity, so only its
				// cushion time and its row and column of pair times are refreshed; the others stay
				// valid because the other balls move in straight lines.
				Update.cushionTimes[Update.singleRecomputeIndex] = Update.timeToWall(Update.singleRecomputeIndex,balls);
				for (int i = 0; i < Update.singleRecomputeIndex; i++) {
					Update.pairCollisionTimes[i][Update.singleRecomputeIndex] = Update.timeToBallCollision(i,Update.singleRecomputeIndex,balls);
				}
				for (int i = Update.singleRecomputeIndex + 1; i < 16; i++) {
					Update.pairCollisionTimes[Update.singleRecomputeIndex][i] = Update.timeToBallCollision(Update.singleRecomputeIndex,i,balls);
				}
 			}
			else if (pairRecomputeNeeded) {
				// Same refresh for both balls of the last collision.
				Update.cushionTimes[Update.firstCollisionBall] = Update.timeToWall(Update.firstCollisionBall,balls);
				for (int i = 0; i < Update.firstCollisionBall; i++) {
					Update.pairCollisionTimes[i][Update.firstCollisionBall] = Update.timeToBallCollision(i,Update.firstCollisionBall,balls);
				}
				for (int i = Update.firstCollisionBall + 1; i < 16; i++) {
					Update.pairCollisionTimes[Update.firstCollisionBall][i] = Update.timeToBallCollision(Update.firstCollisionBall,i,balls);
				}
				Update.cushionTimes[secondCollisionBall] = Update.timeToWall(secondCollisionBall,balls);
				for (int i = 0; i < secondCollisionBall; i++) {
					Update.pairCollisionTimes[i][secondCollisionBall] = Update.timeToBallCollision(i,secondCollisionBall,balls);
				}
				for (int i = secondCollisionBall + 1; i < 16; i++) {
					Update.pairCollisionTimes[secondCollisionBall][i] = Update.timeToBallCollision(secondCollisionBall,i,balls);
				}				
			}
			
			//finds the earliest events
			int pairFirst = 0;
			int pairSecond = 1;
			for (int i = 0; i <= 14; i++) {
				for (int j = i + 1; j <= 15; j++) {
					if (pairCollisionTimes[i][j] < pairCollisionTimes[pairFirst][pairSecond]) {
						pairFirst = i; pairSecond = j;
					}
				}
			}
			int wallBall = 0;
			for (int i = 0; i < 16; i++) {
				if (cushionTimes[i] < cushionTimes[wallBall]) {
					wallBall = i;
				}
			}
			// tMin is long so that adding Integer.MAX_VALUE, meaning nothing is scheduled, to
			// elapsedTime in the test below cannot overflow; such a value always triggers the
			// boundary branch.
			long tMin = Math.min(pairCollisionTimes[pairFirst][pairSecond],cushionTimes[wallBall]);
			
			//update ball positions at each sixth of the total time
			if (6 * (elapsedTime + tMin) / totalTime > updateCount) {
				// Taken when the next event lies past the next slice boundary; for example, with
				// updateCount 0, elapsedTime 10000 and tMin 1000, 6 * 11000 / 65000 is 1, so the
				// run stops at 10833 ms instead.
				fullRecomputeNeeded = true;
				pairRecomputeNeeded = false;
				singleRecomputeNeeded = false;
				updateCount++;
				// remaining becomes the time left after the boundary: 65000 - 10833 = 54167 after
				// the first slice.
				remaining = totalTime - ((updateCount * totalTime) / 6);
				//the next event lies beyond this boundary, so every moving ball is advanced to it and recorded
				int t = updateCount * totalTime / 6;
				for (int i = 0; i < 16; i++) {
					if (balls[i].pocket == -1) {
						// Each unpocketed ball moves from elapsedTime to the boundary before its
						// speed is cut; the cache is not shifted here because the full recompute
						// rebuilds it next pass.
						int timeFromRecentEntry = (updateCount * totalTime / 6) - elapsedTime;
						balls[i].posX += (((balls[i].dirX * timeFromRecentEntry) / 1000));
						balls[i].posY += (((balls[i].dirY * timeFromRecentEntry) / 1000));
						//reduce resulting speeds to 80 percent
						balls[i].dirX = 80 * balls[i].dirX/100;
						balls[i].dirY = 80 * balls[i].dirY /100;
						balls[i].recordState(t,false);
					}
				}
				elapsedTime = t;
			}
			else {
				if (pairCollisionTimes[pairFirst][pairSecond] >= cushionTimes[wallBall]) {
					//for single ball collisions
					fullRecomputeNeeded = false;
					singleRecomputeNeeded = true;
					pairRecomputeNeeded = false;
					cushionEventNext = true;
				}
				else {
					//for pair collisions
					fullRecomputeNeeded = false;
					pairRecomputeNeeded = true;
					singleRecomputeNeeded = false;
					cushionEventNext = false;
				}

				if (cushionEventNext) {
					Update.singleRecomputeIndex = wallBall;
					int t = cushionTimes[wallBall];
					// The event is applied only if it falls before the end of the run.
					if (t < remaining) {
						// All unpocketed balls advance by t, not just the bouncing one, so every
						// position matches the new elapsedTime.
						elapsedTime += t;
						for (int i = 0; i < 16; i++) {
							if (balls[i].pocket == -1) {
								balls[i].posX += ((balls[i].dirX * t) / 1000);
								balls[i].posY += ((balls[i].dirY * t) / 1000);
							}
						}
						
						// Ball 0 also gets spin: sideHit adds a quarter of the velocity turned by
						// 90 degrees, and cueHit adds a quarter of the velocity itself, both
						// divided by cueStrikeCount. Example: after the flip, (400, 0) with
						// sideHit 2, cueHit 0 and a first strike becomes (400, 200).
						if (wallBall == 0) {
							cueStrikeCount++;
							balls[0].dirX *= dxSign[0];
							balls[0].dirY *= dySign[0];
							int tempDirX = balls[0].dirX;
							balls[0].dirX += (sideHit * (-balls[0].dirY) / 4 / cueStrikeCount) + (cueHit * tempDirX / 4 / cueStrikeCount);
							balls[0].dirY += (sideHit * tempDirX / 4 / cueStrikeCount) + (cueHit * balls[0].dirY / 4 / cueStrikeCount);
						}
						else {
						balls[wallBall].dirX *= dxSign[wallBall];
						balls[wallBall].dirY *= dySign[wallBall];
						}
						// The pocket is chosen from the position after the cushion move; corner
						// zones are 640 wide and side zones span y 7040 to 7680. A pocketed ball
						// gets pocket != -1, which excludes it from all further motion and time
						// calculations.
						if (balls[wallBall].posX <= 640 && balls[wallBall].posY <= 640) {
							System.out.println("ball " + wallBall + " in upper left corner");
							balls[wallBall].pocket = 0;
							pocketIndex[wallBall] = 0;
						} else if (balls[wallBall].posX >= 6656 && balls[wallBall].posY <= 640) {
							System.out.println("ball " + wallBall + " in upper right corner");
							balls[wallBall].pocket = 3;
							pocketIndex[wallBall] = 3;
						} else if (balls[wallBall].posX <= 640 && balls[wallBall].posY >= 14080) {
							balls[wallBall].pocket = 2;
							pocketIndex[wallBall] = 2;
						} else if (balls[wallBall].posX >= 6656 && balls[wallBall].posY >= 14080) {
							System.out.println("ball " + wallBall + " in lower right corner");
							balls[wallBall].pocket = 5;
							pocketIndex[wallBall] = 5;
						} else if (balls[wallBall].posX <= 512 && balls[wallBall].posY >= 7040 && balls[wallBall].posY <= 7680) {
							System.out.println("ball " + wallBall + " in left lose");
							balls[wallBall].pocket = 1;
							pocketIndex[wallBall] = 1;
						} else if (balls[wallBall].posX >= 6784 && balls[wallBall].posY >= 7040 && balls[wallBall].posY <= 7680) {
							System.out.println("ball " + wallBall + " in right lose");
							balls[wallBall].pocket = 4;
							pocketIndex[wallBall] = 4;
						}
						else {
							// Only a ball that stays on the table is flagged as having hit a
							// cushion.
							balls[wallBall].hitCushion = true;
						}
						// A pocketed ball stops. stripesPocketed and solidsPocketed are counted
						// separately, and hitValue is recomputed as their sum after every cushion event.
						if (balls[wallBall].pocket != -1) {
							balls[wallBall].dirX = 0;
							balls[wallBall].dirY = 0;
							// A striped ball is counted whatever its index, while ball 0 is never
							// counted as a solid.
							if (balls[wallBall].striped) {
								RulesAn.stripesPocketed++;
							}
							else if (wallBall != 0) {
								RulesAn.solidsPocketed++;
							}
						}
						RulesAn.hitValue = RulesAn.solidsPocketed + RulesAn.stripesPocketed;
						// Only the bouncing ball is recorded; the others kept their velocity and
						// need no new entry.
						balls[wallBall].recordState(elapsedTime,false);
						remaining = remaining - t;
					}
					else {
						// The event lies at or past the end of the run: unpocketed balls move by
						// totalTime - remaining milliseconds, are recorded at totalTime, and
						// remaining becomes 0 so the loop ends.
						for (int i = 0; i < 16; i++) {
							if (balls[i].pocket == -1) {
								int timeElapsed = totalTime - remaining;
								balls[i].posX += ((balls[i].dirX * timeElapsed) / 1000);
								balls[i].posY += ((balls[i].dirY * timeElapsed) / 1000);
							}
						}
						elapsedTime = Update.totalTime;
						for (int i = 0; i < 16; i++) {
							if (balls[i].pocket == -1) {
								balls[i].recordState(elapsedTime,false);							
							}
						}
						remaining = 0;
					}
					// Shifts the whole cache by t so every entry stays relative to the new current
					// time; Integer.MAX_VALUE entries only drop slightly and stay far ahead.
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
					// pairFirst is always the lower index, so when ball 0 is involved it is always
					// pairFirst, which the cue checks below rely on.
					Update.firstCollisionBall = pairFirst;
					secondCollisionBall = pairSecond;
					int t = pairCollisionTimes[pairFirst][pairSecond];
					if (t < remaining) {
						balls[pairFirst].inMotion = true ;
						balls[pairSecond].inMotion = true ;
						balls[pairFirst].lastContactBall = pairSecond;
						balls[pairSecond].lastContactBall = pairFirst;
						// Records the first ball the cue ball touches in this shot.
						if ((pairFirst == 0) && (!firstCueHitDone)) {
							firstCueHitDone = true ;
							RulesAn.firstHitBall= pairSecond; 
						}
						elapsedTime = elapsedTime + t;
						for (int i = 0; i < 16; i++) {
							if (balls[i].pocket == -1) {
								balls[i].posX = balls[i].posX + ((balls[i].dirX * t) / 1000);
								balls[i].posY = balls[i].posY + ((balls[i].dirY * t) / 1000);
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
						// dX, dY point from the second ball's centre to the first, the line of
						// centres at contact.
						int dX = balls[pairFirst].posX - balls[pairSecond].posX;
						int dY = balls[pairFirst].posY - balls[pairSecond].posY ;
						//the following implements the collision logic for each ball
						int squaredDifferenceOfPositions = dX * dX + dY * dY ;
						
						// dotProd1 and dotProd2 project each velocity onto the perpendicular (-dY,
						// dX), and dotProd3 and dotProd4 onto the line of centres; dividing by the
						// squared distance scales each projection back to a velocity. Example: dX
						// 768, dY 0 and a first ball moving (-500, 100) give a perpendicular part
						// (0, 100) and a line part (-500, 0).
						int dotProd1 = (-dY * balls[pairFirst].dirX + dX * balls[pairFirst].dirY);				
						velocityX = (int) ((long) dotProd1 * -dY / squaredDifferenceOfPositions);
						velocityY = (int) ((long) dotProd1 * dX / squaredDifferenceOfPositions);
						dirX1New = velocityX;
						dirY1New = velocityY;
						int dotProd2 = (-dY * balls[pairSecond].dirX + dX * balls[pairSecond].dirY);
						velocityX = (int) ((long) dotProd2 * -dY / squaredDifferenceOfPositions);
						velocityY = (int) ((long) dotProd2 * dX / squaredDifferenceOfPositions);
						dirX2New = velocityX;
						dirY2New = velocityY;	
						
						// dirX2DelNew comes from the first ball's line part and goes to the second
						// ball, while dirX1DelNew comes from the second ball's line part and goes
						// to the first.
						int dotProd3 = (dX * balls[pairFirst].dirX + dY * balls[pairFirst].dirY);
						velocityX = (int) ((long) dotProd3 * dX / squaredDifferenceOfPositions);
						velocityY = (int) ((long) dotProd3 * dY / squaredDifferenceOfPositions);
						int dirX2DelNew = velocityX;
						int dirY2DelNew = velocityY;
						int dotProd4 = (dX * balls[pairSecond].dirX + dY * balls[pairSecond].dirY);
						
						velocityX = (int) ((long) dotProd4 * dX / squaredDifferenceOfPositions);
						velocityY = (int) ((long) dotProd4 * dY / squaredDifferenceOfPositions);
						int dirX1DelNew = velocityX;
						int dirY1DelNew = velocityY;
						// each ball keeps its perpendicular part and takes over the other ball's part along the line of centres
				
						// copy existing direction of ball 0
						tempDirX = balls[0].dirX;
						tempDirY = balls[0].dirY;
						
						balls[pairFirst].dirX = dirX1New + dirX1DelNew;
						balls[pairFirst].dirY = dirY1New + dirY1DelNew;
						balls[pairSecond].dirX = dirX2New + dirX2DelNew;
						balls[pairSecond].dirY= dirY2New + dirY2DelNew;
						//cause balls to slow down by a bit
						balls[pairFirst].dirX = 97 * balls[pairFirst].dirX / 100;
						balls[pairFirst].dirY = 97 * balls[pairFirst].dirY / 100;
						balls[pairSecond].dirX = 97 * balls[pairSecond].dirX / 100;
						balls[pairSecond].dirY = 97 * balls[pairSecond].dirY / 100;
								
						//add rolling behaviour
						if (pairFirst == 0) { 
							// Spin on ball 0 uses the same formula as at a cushion, applied to its
							// velocity from before this contact.
							cueStrikeCount++;
							balls[0].dirX += (sideHit * (-tempDirY) / 4 / cueStrikeCount) + (cueHit * tempDirX / 4 / cueStrikeCount);
							balls[0].dirY += (sideHit * tempDirX / 4 / cueStrikeCount) + (cueHit * tempDirY / 4 / cueStrikeCount);
						}	    		
						// Only the two colliding balls change velocity, so only they are recorded.
						balls[pairFirst].recordState(elapsedTime,false);
						balls[pairSecond].recordState(elapsedTime,false);
						
						remaining = remaining - t;		
					}
					else {
						// Same end-of-run handling as for a cushion event.
						for (int i = 0; i < 16; i++) {
							if (balls[i].pocket == -1) {
								int timeElapsed = totalTime - remaining;
								balls[i].posX = balls[i].posX + ((balls[i].dirX * timeElapsed) / 1000);
								balls[i].posY = balls[i].posY + ((balls[i].dirY * timeElapsed) / 1000);
							}
						}
						elapsedTime = totalTime;
						for (int i = 0; i < 16; i++) {
							if (balls[i].pocket == -1) {
								balls[i].recordState(elapsedTime,false);						
							}
						}
						remaining = 0;
					}
					// Same shift of the cache as after a cushion event.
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
		        // Speeds below 64 count as stopped; a ball in motion gets one zero-velocity
		        // record the first time it falls below that.
		        if ((Math.abs(balls[i].dirX) >= 64) || (Math.abs(balls[i].dirY) >= 64)) {
		        	anyBallMoving = true;
		        } 
		        else if (balls[i].inMotion) {
		        	balls[i].inMotion = false;
		        	
		        	balls[i].dirX = 0;
		        	balls[i].dirY = 0;	        	
			        balls[i].recordState(elapsedTime,false);
		        }
	        }
	        // A ball with nearlyFull set is stopped, gets a last record and is marked
	        // recordingStopped, which also holds it at rest in later passes.
	        for (int i = 0; i < 16; i++) {
	        	if (balls[i].nearlyFull) {
	        		balls[i].dirX = 0;
	        		balls[i].dirY = 0;
	        		balls[i].inMotion = false;
	        		balls[i].recordState(elapsedTime,false);
	        		balls[i].recordingStopped = true;
	        	}
	        }
		}
		// After the loop every ball gets one more record at the final time, with the flag set to
		// true, whether or not it was pocketed.
		for (int i = 0; i < 16; i++) {
			balls[i].recordState(elapsedTime,true);
		}
	}
	
	/**
	 * Returns milliseconds until the ball reaches a cushion line (384 or 6912 in X, 384 or 14336 in
	 * Y), or Integer.MAX_VALUE if pocketed or stopped. Side effect: sets dxSign/dySign for the
	 * cushion chosen.
	 */
	protected static int timeToWall(int ball,Ball[] balls) {
		// Pocketed and stationary balls never reach a cushion, so they return Integer.MAX_VALUE
		// and drop out of the minimum search.
		if (balls[ball].pocket != -1) {
			return Integer.MAX_VALUE;
		}
		int wallX = 0 ,wallY = 0 ,tOfMin = Integer.MAX_VALUE;
		if (((balls[ball].dirX == 0) && (balls[ball].dirY == 0))) {
			return Integer.MAX_VALUE;
		}
		//goes in a vertical line (changes only Y-value when it hits a wall)
		else if ((balls[ball].dirX == 0)) {
			if (balls[ball].dirY > 0) { wallY = 14336; }
			if (balls[ball].dirY < 0) { wallY = 384 ; }		    
			
			// A horizontal cushion reverses only dirY, so dySign is -1 and dxSign is 1.
			dySign[ball] = -1;
			dxSign[ball] = 1;
			// Time is distance over speed, scaled to milliseconds: posY 10336 moving at 2000
			// toward 14336 gives 1000 * 4000 / 2000 = 2000 ms.
			return Math.abs(1000 * (balls[ball].posY - wallY) / balls[ball].dirY);
		}
		//goes in a horizontal line (changes only X-value when it hits a wall)
		else if ((balls[ball].dirY == 0)) {
			if (balls[ball].dirX > 0) { wallX = 6912; }
			if (balls[ball].dirX < 0) { wallX = 384 ; }
			dySign[ball] = 1;
			dxSign[ball] = -1;
			return Math.abs(1000 * (balls[ball].posX - wallX) / balls[ball].dirX);
		}
		else if ((balls[ball].dirX > 0 && balls[ball].dirY > 0)) {
			int inter;
			int speedX = balls[ball].dirX;
			int speedY = balls[ball].dirY;
			int posX = balls[ball].posX;
			int posY = balls[ball].posY;
			// Y position at which the ball reaches the X wall
			inter = (int) ((((long) (6912 - posX) * speedY) << 7) / speedX >> 7) + posY;
			if ((inter < 14336)) {
				wallX = 6912;
				dxSign[ball] = -1;
				dySign[ball] = 1;
				return Math.abs(1000 * (balls[ball].posX - wallX) / balls[ball].dirX);
			}
			else {
				wallY = 14336;
				dySign[ball] = -1;
				dxSign[ball] = 1;
				return Math.abs(1000 * (balls[ball].posY - wallY) / balls[ball].dirY);
			}
		}
		else if ((balls[ball].dirX < 0 && balls[ball].dirY < 0)) {
			int inter;
			int speedX = balls[ball].dirX;
			int speedY = balls[ball].dirY;
			int posX = balls[ball].posX;
			int posY = balls[ball].posY;
			// Same test toward the left cushion at 384; an inter of 384 or more means the ball
			// meets x = 384 before y = 384.
			inter = (int) ((((long) (384 - posX) * speedY) << 7) / speedX >> 7) + posY;
			if (inter >= 384) {
				wallX = 384;
				dxSign[ball] = -1;
				dySign[ball] = 1;
				return Math.abs(1000 * (balls[ball].posX - wallX) / balls[ball].dirX);
			}
			else {
				wallY = 384;
				dySign[ball] = -1;
				dxSign[ball] = 1;
				return Math.abs(1000 * (balls[ball].posY - wallY) / balls[ball].dirY);
			}
		}
		else if ((balls[ball].dirX > 0 && balls[ball].dirY < 0)) {
			int inter;
			int speedX = balls[ball].dirX;
			int speedY = balls[ball].dirY;
			int posX = balls[ball].posX;
			int posY = balls[ball].posY;
			// Moving right with dirY falling: checks the right cushion against the line at y =
			// 384.
			inter = (int) ((((long) (6912 - posX) * speedY) << 7) / speedX >> 7) + posY;
			if ((inter >= 384)) {
				wallX = 6912;
				dxSign[ball] = -1;
				dySign[ball] = 1;
				return Math.abs(1000 * (balls[ball].posX - wallX) / balls[ball].dirX);
			}
			else {
				wallY = 384;
				dySign[ball] = -1;
				dxSign[ball] = 1;
				return Math.abs(1000 * (balls[ball].posY - wallY) / balls[ball].dirY);
			}
		}
		else if ((balls[ball].dirX < 0 && balls[ball].dirY > 0)) {
			int inter;
			int speedX = balls[ball].dirX;
			int speedY = balls[ball].dirY;
			int posX = balls[ball].posX;
			int posY = balls[ball].posY;
			// Moving left with dirY rising: checks the left cushion against the line at y = 14336.
			inter = (int) ((((long) (384 - posX) * speedY) << 7) / speedX >> 7) + posY;
			if ((inter < 14336)) {
				wallX = 384;
				dxSign[ball] = -1;
				dySign[ball] = 1;
				return Math.abs(1000 * (balls[ball].posX - wallX) / balls[ball].dirX);
			}
			else {
				wallY = 14336;
				dySign[ball] = -1;
				dxSign[ball] = 1;
				return Math.abs(1000 * (balls[ball].posY - wallY) / balls[ball].dirY);
			}
		}	
		return tOfMin;
	}
	
	/**
	 * Returns milliseconds until balls first and second touch, Integer.MAX_VALUE if they never
	 * will, and 0 if they already overlap while closing. Uses long to keep squared distances and
	 * speeds from overflowing.
	 */
	protected static int timeToBallCollision(int first,int second,Ball[] balls) {
		// A pocketed ball takes part in no collisions.
		if ((balls[first].pocket != -1) || (balls[second].pocket != -1)){
			return Integer.MAX_VALUE;		
		}
		long det;
		int tOfMin = Integer.MAX_VALUE;
		// Works in the first ball's frame: the gap deltaPos changes by deltaSpeed per second, and
		// contact happens when its length reaches 768.
		long deltaSpeedX = balls[second].dirX - balls[first].dirX ;
		long deltaSpeedY = balls[second].dirY - balls[first].dirY ;
		long deltaPosX = balls[second].posX - balls[first].posX ;
		long deltaPosY = balls[second].posY - balls[first].posY ;
					
		// Equal velocities keep the gap fixed, so contact is never reached; this also keeps the
		// divisions below from dividing by zero.
		long squaredSumOfVelocities = deltaSpeedX * deltaSpeedX + deltaSpeedY * deltaSpeedY ;
		if (squaredSumOfVelocities == 0) {
		    return Integer.MAX_VALUE;
		}
        long b = 2l * (deltaSpeedX *  deltaPosX + deltaSpeedY * deltaPosY) ;
		if (b >= 0){// balls that do not approach each other cannot collide
		    return Integer.MAX_VALUE;
		}
		// 589824 is the squared distance of the centres at contact
		long discriminant = b * b -  2*2* squaredSumOfVelocities * (deltaPosX * deltaPosX + deltaPosY * deltaPosY - 589824L);
		if (discriminant < 0) {
		    return Integer.MAX_VALUE;
		}
		det = Utils.sqrtFixed(discriminant);
        // Roots are scaled by 1000 to milliseconds. Example: gap (0, 1000) and relative speed (0,
        // -1000) give b = -2000000, c = 410176 and discriminant 2359296000000 with root 1536000,
        // so t1 = 1768 and t2 = 232 ms, the time to close 232 units.
        long t1 = 1l * 1000 * (-b + det) / (2 * squaredSumOfVelocities) ;  
        long t2 = 1l * 1000 * (-b - det) / (2 * squaredSumOfVelocities);
		// A negative root means the balls already overlap while closing, so contact is reported as
		// immediate.
		if ((t1 < 0) || (t2 < 0)) {
		    return 0;
		}
		// The smaller root is the moment of first contact.
		tOfMin = (int) Math.min(t1, t2) ;
		return tOfMin;
	}
}
