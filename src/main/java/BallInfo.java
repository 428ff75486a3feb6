/**
 * One timed sample of a ball's path; foul marks a state after which the ball is removed on replay.
 */
public class BallInfo {

    public int posX;
    public int posY;
    public int velX;
    public int velY;
    public int time;
    public boolean foul = false;

    public BallInfo() {
    }
}
