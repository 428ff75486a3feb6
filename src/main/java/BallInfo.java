/**
 * One timed sample of a ball's path; pocketed marks a state after which the ball is removed on
 * replay.
 */
public class BallInfo {

    public int posX;
    public int posY;
    public int velX;
    public int velY;
    public int time;
    public boolean pocketed = false;

    public BallInfo() {
    }
}
