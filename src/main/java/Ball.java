/*
 * Holds one pool ball's fixed-point position and velocity (128 units per screen pixel), draws it
 * and its shadow, and keeps a 50-slot timeline of timed states. recordState appends the current
 * position and velocity as the next slot, and update(time) replays that timeline by finding the
 * state in effect at a given time and moving posX and posY along its velocity.
 */
import javax.microedition.lcdui.Graphics;

public class Ball implements DATA{

    public int posX;
    public int posY;
    public int dirX;
    public int dirY;
    public int maxInfos;
    public boolean alive;
    public boolean striped;
    public boolean inMotion;
    public boolean nearlyFull;
    public boolean recordingStopped;

    public int frame;
    public int lastContactBall;

    public boolean hitCushion;
    public int pocket;
    public int row;
    public int infoCount;
    public BallInfo[] infos;

    public Ball(int x, int y, int dx, int dy, int rowIndex) {
        maxInfos = 50;
        alive = true;
        striped = false;
        inMotion = false;
        nearlyFull = false;
        recordingStopped = false;
        frame = 0;
        lastContactBall = -1;
        hitCushion = false;
        pocket = -1;
        infoCount = 0;
        // All 50 BallInfo objects are created up front, so recordState only overwrites fields;
        // slot 0 holds the start state at time 0, which update uses for any time up to the first
        // recorded state's time.
        infos = new BallInfo[maxInfos];

        posX = x;
        posY = y;
        dirX = dx;
        dirY = dy;
        row = rowIndex;

        for (int i = 0; i < maxInfos; i++) {
            infos[i] = new BallInfo();
        }
        infos[0].posX = posX;
        infos[0].posY = posY;
        infos[0].velX = dirX;
        infos[0].velY = dirY;
        infos[0].time = 0;
    }

    public void drawShadow(Graphics g) {
        // posX >> 7 turns the fixed-point position into pixels, minus 3 centers the 6-pixel
        // sprite, and +8 and +7 add a fixed screen offset; the 6 by 3 shadow clip sits 4 pixels
        // lower. Example: posX 1280 gives 10 - 3 + 8 = 15.
        g.setClip((posX >> 7) - 3 + 8, ((posY >> 7) - 3 + 7) + 4, 6, 3);
        g.drawImage(PoolCanvas.instance.shadowBallImage, (posX >> 7) - 3 + 8, ((posY >> 7) - 3 + 7) + 4, 0);
    }

    /**
     * x and y are fixed-point positions, as posX and posY are in drawShadow(Graphics).
     */
    public void drawShadow(int x, int y, Graphics g) {
        g.setClip((x >> 7) - 3 + 8, ((y >> 7) - 3 + 7) + 4, 6, 3);
        g.drawImage(PoolCanvas.instance.shadowBallImage, (x >> 7) - 3 + 8, ((y >> 7) - 3 + 7) + 4, 0);
    }

    public void draw(Graphics g) {
        if (!striped) {
            g.setClip((posX >> 7) - 3 + 8, (posY >> 7) - 3 + 7, 6, 6);
            // ballImage holds the solid balls stacked vertically in 6-pixel steps; raising the
            // image by row * 6 shows only this ball's sprite through the 6 by 6 clip.
            g.drawImage(PoolCanvas.instance.ballImage, (posX >> 7) - 3 + 8, ((posY >> 7) - row * 6) - 3 + 7, 0);
        } else {
            g.setClip((posX >> 7) - 3 + 8, (posY >> 7) - 3 + 7, 6, 6);
            // A striped ball: row picks the column and frame / 12 picks one of the rolling rows,
            // so frame 0..16 gives rows 0..1.
            g.drawImage(PoolCanvas.instance.ballMatrixImage, ((posX >> 7) - 3 + 8) - row * 6, ((posY >> 7) - 3 - (frame / 4 / 3) * 6) + 7, 0);
        }
    }

    /**
     * Same drawing as draw(Graphics) but at the given fixed-point position; the stripe frame still
     * comes from the field, and posX and posY are not changed.
     */
    public void draw(int x, int y, Graphics g) {
        if (!striped) {
            g.setClip((x >> 7) - 3 + 8, (y >> 7) - 3 + 7, 6, 6);
            g.drawImage(PoolCanvas.instance.ballImage, (x >> 7) - 3 + 8, ((y >> 7) - row * 6) - 3 + 7, 0);
        } else {
            g.setClip((x >> 7) - 3 + 8, (y >> 7) - 3 + 7, 6, 6);
            g.drawImage(PoolCanvas.instance.ballMatrixImage, ((x >> 7) - 3 + 8) - row * 6, ((y >> 7) - 3 - (frame / 4 / 3) * 6) + 7, 0);
        }
    }

    public void update(int time) {
        try {
            int idx = 1;
            // Stops at the first state at or after time; past the last state, idx ends at
            // infoCount + 1, so the last state is used.
            while (idx <= infoCount && time > infos[idx].time) {
                idx++;
            }
            idx--;
            if (infos[idx].pocketed) {
                System.out.println("LOSE.....");
                alive = false;
                return;
            }
            // Linear extrapolation from the chosen state, with velocity in units per 1000 time
            // steps: velX 2560, 50 steps after that state's time, gives 2560 * 50 / 1000 = 128,
            // one pixel.
            int newX = infos[idx].posX + (infos[idx].velX * (time - infos[idx].time)) / 1000;
            int newY = infos[idx].posY + (infos[idx].velY * (time - infos[idx].time)) / 1000;
            if (striped) {
                // Squared distance moved since the last update; 128 or more advances the stripe
                // frame, which wraps from 16 to 0, so the frames cycle through 17 values.
                int dist = ((posX - newX) * (posX - newX) + (posY - newY) * (posY - newY));
                if (dist >= 128) {
                    if (frame < 16) {
                        frame++;
                    } else {
                        frame = 0;
                    }
                }
            }
            posX = newX;
            posY = newY;
        } catch (Exception e) {
            System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        }
    }

    public void recordState(int time, boolean forceRecord) {
        if (!forceRecord) {
            if (!recordingStopped) {
                infoCount++;
                infos[infoCount].time = time;
                infos[infoCount].posX = posX;
                infos[infoCount].posY = posY;
                infos[infoCount].velX = dirX;
                infos[infoCount].velY = dirY;
                if (pocket >= 0) {
                    infos[infoCount].pocketed = true;
                } else {
                    infos[infoCount].pocketed = false;
                }
            }
            // With slot 0 taken by the start state, nearlyFull is set once infoCount reaches 44;
            // this check also runs while recordingStopped is true.
            if (infoCount >= maxInfos - 6) {
                nearlyFull = true;
            }
        } else {
            // A forced record appends even when recordingStopped is set and leaves nearlyFull
            // unchanged.
            infoCount++;
            infos[infoCount].time = time;
            infos[infoCount].posX = posX;
            infos[infoCount].posY = posY;
            infos[infoCount].velX = dirX;
            infos[infoCount].velY = dirY;
            if (pocket >= 0) {
                infos[infoCount].pocketed = true;
            } else {
                infos[infoCount].pocketed = false;
            }
        }
    }
}
