import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Update.simulate on a table with the cue ball and one object ball, the others potted. */
public class UpdateTest {
    private static Ball[] table(Ball cue, Ball ball) {
        Game.start();
        PoolCanvas.instance.leftRightRotation = 0;
        PoolCanvas.instance.frontBackRotation = 0;
        Ball[] balls = new Ball[16];
        balls[0] = cue;
        balls[1] = ball;
        for (int i = 2; i < 16; i++) {
            balls[i] = new Ball(3648, 7000, 0, 0, 0);
            balls[i].foulIndex = 0;
        }
        return balls;
    }

    @Test
    public void straightShotPotsBallAndRecordsItsPocket() {
        Ball[] balls = table(new Ball(2560, 2560, -1200, -1200, 8), new Ball(1280, 1280, 0, 0, 1));
        Update.simulate(balls);
        assertEquals(1, RulesAn.firstHitBall);
        assertEquals("upper left corner", 0, Update.pocketIndex[1]);
        assertEquals(0, balls[1].foulIndex);
        assertEquals(-1, Update.pocketIndex[0]);
        assertEquals(1, RulesAn.hitValue);
    }

    @Test
    public void shotIntoBallHandsOnItsMotion() {
        Ball[] balls = table(new Ball(3648, 11008, 0, -1000, 8), new Ball(3648, 7000, 0, 0, 1));
        Update.simulate(balls);
        assertEquals(1, RulesAn.firstHitBall);
        assertEquals(0, balls[1].unusedIndex);
        assertTrue("the object ball takes the speed", balls[1].infos[1].velY < -900);
        assertTrue("the cue ball stops", Math.abs(balls[0].infos[1].velY) < 100);
        assertEquals(balls[0].infos[1].time, balls[1].infos[1].time);
        assertEquals(-1, Update.pocketIndex[1]);
    }
}
