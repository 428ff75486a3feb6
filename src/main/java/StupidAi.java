/**
 * Picks a ball for the computer player to pot and the direction to strike cue ball 0, leaving its
 * answer in static fields. chooseShot resets those fields and tests candidates with canPocket,
 * which needs isLineClear to find open paths from cue ball to ball and from ball to pocket and
 * isCueBehind to find a workable angle; it then calls computeDirection. canPocket sets the pocket
 * fields as a side effect, and computeDirection sets directionX and directionY.
 */
public class StupidAi implements DATA {

    public static int targetPocket;
    public static long directionX;
    public static long directionY;
    public static int chosenBall;
    public static long pocketX;
    public static long pocketY;
    public static boolean assisted = false;

    /**
     * The aim point is the shot ball moved back by 768 * dx / dist, away from the target; with
     * dist as the length of (dx, dy) that is 768 units, one 6-pixel ball width. The vector from
     * the cue ball to that point is scaled to length 10 * PoolCanvas.tableScale.
     */
    public static void computeDirection(long targetX, long targetY, Ball[] balls, int shotIndex) {
        long dx;
        long dy;
        dx = targetX - balls[shotIndex].posX;
        dy = targetY - balls[shotIndex].posY;
        long dist;
        dist = Utils.sqrtFixed(dx * dx + dy * dy);
        try {
            long aimX;
            long aimY;
            aimX = (balls[shotIndex].posX * dist - 768L * dx - balls[0].posX * dist) / dist;
            aimY = (balls[shotIndex].posY * dist - 768L * dy - balls[0].posY * dist) / dist;
            long mag;
            mag = Utils.sqrtFixed(aimX * aimX + aimY * aimY);
            directionX = aimX * 10L * PoolCanvas.tableScale / mag;
            directionY = aimY * 10L * PoolCanvas.tableScale / mag;
        } catch (Exception e) {
            System.out.println("Error in calculate_direction");
            directionX = balls[0].posX - balls[shotIndex].posX;
            directionY = balls[0].posY - balls[shotIndex].posY;
            long mag;
            mag = Utils.sqrtFixed(directionX * directionX + directionY * directionY);
            try {
                directionX = -(directionX * 10L * PoolCanvas.tableScale) / mag;
                directionY = -(directionY * 10L * PoolCanvas.tableScale) / mag;
            } catch (Exception e2) {
                System.out.println("Fuck ! Error in calculate_direction");
                directionX = -Utils.sinFixed(1570796L, 10 * PoolCanvas.tableScale);
                directionY = Utils.sinFixed(3141592L, 10 * PoolCanvas.tableScale);
            }
        }
    }

    /**
     * True when the cue ball lies within 60 degrees of straight behind the shot ball as seen from
     * the target: the dot product must be negative and 4 times its square at least the product of
     * the squared lengths, so the cosine is at most -1/2. Directly behind gives -1 and passes; off
     * to the side gives 0 and fails.
     */
    public static boolean isCueBehind(Ball[] balls, int shotIndex, long targetX, long targetY) {
        long dirX;
        long dirY;
        long cueDy;
        long cueDx;
        dirX = targetX - balls[shotIndex].posX;
        dirY = targetY - balls[shotIndex].posY;
        cueDx = balls[0].posX - balls[shotIndex].posX;
        cueDy = balls[0].posY - balls[shotIndex].posY;
        return dirX * cueDx + dirY * cueDy < 0L
                && 4L * (dirX * cueDx + dirY * cueDy) * (dirX * cueDx + dirY * cueDy)
                >= (dirX * dirX + dirY * dirY) * (cueDx * cueDx + cueDy * cueDy);
    }

    /**
     * The line through the shot ball and target is normalX*x + normalY*y + offset = 0, and along
     * points from shot ball to target. A live ball other than ignoreIndex blocks if it lies
     * strictly between the two ends along the line and its squared distance from it is under 768
     * squared = 589824, tested without division.
     */
    private static boolean isLineClear(Ball[] balls, int shotIndex, long targetX, long targetY, int ignoreIndex) {
        boolean clear;
        clear = true;
        long normalY;
        long normalX;
        long offset;
        long alongX;
        long alongY;
        normalX = balls[shotIndex].posY - targetY;
        normalY = targetX - balls[shotIndex].posX;
        offset = balls[shotIndex].posX * targetY - targetX * balls[shotIndex].posY;
        alongX = normalY;
        alongY = -normalX;
        for (int i = 0; i < 16; i++) {
            if (!balls[i].alive || i == ignoreIndex) {
                continue;
            }
            long dxCue;
            long dyCue;
            long dxPocket;
            long dyPocket;
            dxCue = balls[i].posX - balls[shotIndex].posX;
            dyCue = balls[i].posY - balls[shotIndex].posY;
            dxPocket = balls[i].posX - targetX;
            dyPocket = balls[i].posY - targetY;
            if (alongX * dxCue + alongY * dyCue <= 0L || alongX * dxPocket + alongY * dyPocket >= 0L) {
                continue;
            }
            if ((normalX * balls[i].posX + normalY * balls[i].posY + offset)
                    * (normalX * balls[i].posX + normalY * balls[i].posY + offset)
                    < 589824L * (normalX * normalX + normalY * normalY)) {
                clear = false;
            }
        }
        return clear;
    }

    /**
     * Requires a clear path from the cue ball to the shot ball first, then tries the six pockets,
     * numbered 0 to 2 down the left side and 3 to 5 down the right by their coordinates. Each
     * passing pocket overwrites the pocket fields, so the last passing one in the order 1, 4, 0,
     * 3, 2, 5 wins; on false the fields are untouched.
     */
    public static boolean canPocket(Ball[] balls, int shotIndex) {
        boolean found;
        found = false;
        if (!isLineClear(balls, 0, balls[shotIndex].posX, balls[shotIndex].posY, shotIndex)) {
            return false;
        }
        if (isLineClear(balls, shotIndex, 0L, 7360L, -1) && isCueBehind(balls, shotIndex, 0L, 7360L)) {
            found = true;
            targetPocket = 1;
            pocketX = 0L;
            pocketY = 7360L;
        }
        if (isLineClear(balls, shotIndex, 7296L, 7360L, -1) && isCueBehind(balls, shotIndex, 7296L, 7360L)) {
            found = true;
            targetPocket = 4;
            pocketX = 7296L;
            pocketY = 7360L;
        }
        if (isLineClear(balls, shotIndex, 384L, 384L, -1) && isCueBehind(balls, shotIndex, 384L, 384L)) {
            found = true;
            targetPocket = 0;
            pocketX = 384L;
            pocketY = 384L;
        }
        if (isLineClear(balls, shotIndex, 6912L, 384L, -1) && isCueBehind(balls, shotIndex, 6912L, 384L)) {
            found = true;
            targetPocket = 3;
            pocketX = 6912L;
            pocketY = 384L;
        }
        if (isLineClear(balls, shotIndex, 384L, 14336L, -1) && isCueBehind(balls, shotIndex, 384L, 14336L)) {
            found = true;
            targetPocket = 2;
            pocketX = 384L;
            pocketY = 14336L;
        }
        if (isLineClear(balls, shotIndex, 6912L, 14336L, -1) && isCueBehind(balls, shotIndex, 6912L, 14336L)) {
            found = true;
            targetPocket = 5;
            pocketX = 6912L;
            pocketY = 14336L;
        }
        return found;
    }

    public static void chooseShot(Ball[] balls) {
        int candidate;
        candidate = 1;
        boolean selected;
        assisted = false;
        if (PoolCanvas.helpEnabled == 2) {
            assisted = true;
        }
        selected = false;
        pocketX = 384L;
        pocketY = 384L;
        targetPocket = 0;
        chosenBall = 1;
        // These types try only the lowest-numbered live ball; the decrement undoes the loop's
        // extra idx++, and with no live ball idx ends at the last index.
        if (PoolCanvas.gameType == 0 || PoolCanvas.gameType == 10 || PoolCanvas.gameType == 13) {
            int idx;
            for (idx = 1; idx <= PoolCanvas.instance.balls.length - 1 && !selected; idx++) {
                if (PoolCanvas.instance.balls[idx].alive) {
                    selected = true;
                }
            }
            idx--;
            candidate = idx;
            selected = canPocket(balls, idx);
        } else if (PoolCanvas.gameType == 15) {
            targetPocket = 3;
            for (int i = 1; i < 16 && !selected; i++) {
                if (balls[i].alive
                        && isLineClear(balls, i, 6912L, 384L, -1)
                        && isLineClear(balls, 0, balls[i].posX, balls[i].posY, i)
                        && isCueBehind(balls, i, 6912L, 384L)) {
                    selected = true;
                    targetPocket = 3;
                    pocketX = 6912L;
                    pocketY = 384L;
                    candidate = i;
                }
            }
        } else {
            // Takes the first live ball that canPocket accepts; if none does, candidate is the
            // last live ball tried.
            for (int i = 1; i < 16 && !selected; i++) {
                if (balls[i].alive) {
                    selected = canPocket(balls, i);
                    candidate = i;
                }
            }
        }
        // Both branches keep candidate; after a failed search pocketX and pocketY still hold the
        // reset (384, 384), so the shot still aims candidate at that corner.
        if (selected) {
            System.out.println("Ai: found");
            chosenBall = candidate;
        } else {
            System.out.println("Ai:  not found");
            chosenBall = candidate;
        }
        computeDirection(pocketX, pocketY, balls, candidate);
    }
}
