/*
 * Tests the shot simulation on a table with the cue ball and one object ball, checking the first
 * ball hit, pocket indexes and the records handed between balls, then the time to a cushion and
 * replay past a ball's last record. Each table is built by the helper, which restarts the game and
 * zeroes the view rotations before Update runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Update's physics on a table with the cue ball and one object ball, the others potted, and a
 * ball's replay of its records.
 */
public class UpdateTest {
    /**
     * Index 0 must hold the cue ball; slots 2 to 15 get pocket 0.
     */
    private static Ball[] table(Ball cue, Ball ball) {
        Game.start();
        PoolCanvas.instance.leftRightRotation = 0;
        PoolCanvas.instance.frontBackRotation = 0;
        Ball[] balls = new Ball[16];
        balls[0] = cue;
        balls[1] = ball;
        for (int i = 2; i < 16; i++) {
            balls[i] = new Ball(3648, 7000, 0, 0, 0);
            balls[i].pocket = 0;
        }
        return balls;
    }

    @Test
    public void straightShotPotsBallAndRecordsItsPocket() {
        // The cue ball heads diagonally at the object ball and carries it into the corner pocket,
        // index 0.
        Ball[] balls = table(new Ball(2560, 2560, -1200, -1200, 8), new Ball(1280, 1280, 0, 0, 1));
        Update.simulate(balls);
        assertEquals(1, RulesAn.firstHitBall);
        assertEquals("upper left corner", 0, Update.pocketIndex[1]);
        assertEquals(0, balls[1].pocket);
        // -1 marks the unpotted cue ball.
        assertEquals(-1, Update.pocketIndex[0]);
        assertEquals(1, RulesAn.hitValue);
    }

    @Test
    public void shotIntoBallHandsOnItsMotion() {
        // Head-on along x 3648, the cue ball starts 4008 units away at 5000 a second.
        Ball[] balls = table(new Ball(3648, 11008, 0, -5000, 8), new Ball(3648, 7000, 0, 0, 1));
        Update.simulate(balls);
        assertEquals(1, RulesAn.firstHitBall);
        assertEquals(0, balls[1].lastContactBall);
        assertTrue("the object ball takes the speed", balls[1].infos[1].velY < -4500);
        assertTrue("the cue ball stops", Math.abs(balls[0].infos[1].velY) < 100);
        // Record 1 of each ball is the collision, so their times match.
        assertEquals(balls[0].infos[1].time, balls[1].infos[1].time);
        assertEquals(-1, Update.pocketIndex[1]);
    }

    @Test
    public void fastDiagonalBallMeetsTheNearerCushion() {
        Ball[] balls = table(new Ball(1000, 1000, 1000, 4000, 8), new Ball(1280, 1280, 0, 0, 1));
        // 13336 units at 4000 a second is 3.334 seconds, returned as 3334.
        assertEquals("the end cushion at y 14336 first, 13336 units away at 4000 a second", 3334, Update.timeToWall(0, balls));
        assertEquals(-1, Update.dySign[0]);
    }

    @Test
    public void replayPastTheLastRecordKeepsItsState() {
        Ball ball = new Ball(1280, 1280, 1000, 0, 1);
        // With dirX 0 and a record at 500 as its last, the update at 800 must leave the ball at
        // 1780 despite velX 1000.
        ball.posX = 1780;
        ball.dirX = 0;
        ball.recordState(500, false);
        ball.update(800);
        assertEquals("the ball stopped at its last record", 1780, ball.posX);
    }
}
