/*
 * Checks each game type's rules by building the table a shot leaves and calling
 * PoolCanvas.runRules directly, then reading scores, round flags and RulesAn's foul flags. rack
 * resets a game of the chosen type, offTable removes balls potted on earlier shots, pot drops
 * balls during this shot, and call sets the called ball and pocket. The canvas is the shared
 * running game, so rack first parks it in gameState 9 to keep the game thread from acting on the
 * staged table. Each scenario starts with rack because runRules changes the shared static state it
 * reads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The rule set of each game type, run through PoolCanvas.runRules() on the table a shot leaves:
 * balls off the table with their pocket, Update.pocketIndex, RulesAn.hitValue and firstHitBall.
 */
public class RulesAnTest {
    private static final PoolCanvas c = Game.start();

    /** A new game of the type with player one to shoot; the running game's phases stay idle. */
    private static void rack(int type) {
        // State 9, the paused state seen in the feature tests, is set before resetGame so the new
        // rack is not played on while the test stages a shot.
        c.gameState = 9;
        PoolCanvas.gameType = type;
        PoolCanvas.tournamentMode = false;
        PoolCanvas.practiceMode = false;
        c.resetGame();
        PoolCanvas.currentPlayer = 0;
        // A pocketIndex of -1 means the ball did not drop on this shot. resetGame leaves the
        // per-shot RulesAn fields to be cleared here.
        Arrays.fill(Update.pocketIndex, -1);
        RulesAn.hitValue = 0;
        RulesAn.solidsPocketed = 0;
        RulesAn.stripesPocketed = 0;
        RulesAn.firstHitBall = -1;
    }

    /** Ball i drops into the pocket during the shot. */
    private static void pot(int i, int pocket) {
        // hitValue counts the object balls potted so far on this shot. The cue ball (index 0)
        // counts in neither group, so pot(3, 0) followed by pot(0, 1) leaves hitValue at 1.
        c.balls[i].alive = false;
        c.balls[i].pocket = pocket;
        Update.pocketIndex[i] = pocket;
        if (c.balls[i].striped) {
            RulesAn.stripesPocketed++;
        } else if (i != 0) {
            RulesAn.solidsPocketed++;
        }
        RulesAn.hitValue = RulesAn.solidsPocketed + RulesAn.stripesPocketed;
    }

    /** Balls potted on earlier shots. */
    private static void offTable(int from, int to) {
        // Only alive and pocket change, while pocketIndex stays -1, so the rules see these balls
        // as gone on earlier shots.
        for (int i = from; i <= to; i++) {
            c.balls[i].alive = false;
            c.balls[i].pocket = 0;
        }
    }

    private static void call(int ball, int pocket) {
        PoolCanvas.savedBall = ball;
        PoolCanvas.savedPlacement = pocket;
    }

    private static void assertFoul(boolean missed, boolean penalty, boolean failed) {
        assertEquals("missed", missed, RulesAn.missed);
        assertEquals("penalty", penalty, RulesAn.penalty);
        assertEquals("failed", failed, RulesAn.failed);
    }

    private static void assertPutBack(int i) {
        assertTrue(c.balls[i].alive);
        assertEquals(-1, c.balls[i].pocket);
        // 3648 is the posX the tests expect a ball to take when it is put back on the table.
        assertEquals(3648, c.balls[i].posX);
    }

    @Test
    public void lowestBallFirstGamesSixAndNine() {
        rack(0);
        RulesAn.firstHitBall = 1;
        pot(6, 2);
        PoolCanvas.runRules();
        assertTrue("the 6 wins", PoolCanvas.roundWon);

        // Hitting ball 3 first while ball 1 is lowest is a miss and a failed turn without a
        // penalty, and one such foul does not lose the round.
        rack(0);
        RulesAn.firstHitBall = 3;
        pot(3, 0);
        PoolCanvas.runRules();
        assertFoul(true, false, true);
        assertFalse(PoolCanvas.roundLost);

        rack(0);
        // With leftSelector at 2, one more foul (the cue ball potted) is counted as the third in a
        // row and loses the round.
        PoolCanvas.leftSelector = 2;
        pot(0, 1);
        PoolCanvas.runRules();
        assertTrue("third foul in a row", PoolCanvas.roundLost);

        rack(10);
        RulesAn.firstHitBall = 1;
        pot(9, 5);
        PoolCanvas.runRules();
        assertTrue("the 9 wins", PoolCanvas.roundWon);

        rack(10);
        // The 9 potted together with the cue ball is a foul. It does not win, and the 9 is put
        // back.
        pot(9, 5);
        pot(0, 1);
        PoolCanvas.runRules();
        assertFoul(true, true, true);
        assertFalse(PoolCanvas.roundWon);
        assertPutBack(9);

        rack(13);
        RulesAn.firstHitBall = 1;
        // In type 13 balls 1 and 4 score their sum, 5.
        pot(1, 0);
        pot(4, 3);
        PoolCanvas.runRules();
        assertEquals(5, PoolCanvas.playerOneScore);
        assertFoul(false, false, false);

        rack(13);
        PoolCanvas.leftSelector = 2;
        RulesAn.firstHitBall = 2;
        pot(2, 0);
        PoolCanvas.runRules();
        assertTrue(PoolCanvas.roundLost);
        assertEquals(0, PoolCanvas.playerOneScore);
    }

    @Test
    public void calledBallGameTwoNeedsMoreThanADirectPot() {
        rack(2);
        call(5, 3);
        RulesAn.firstHitBall = 5;
        c.balls[5].hitCushion = true;
        pot(5, 3);
        PoolCanvas.runRules();
        assertEquals(1, PoolCanvas.playerOneScore);
        assertFalse(RulesAn.failed);

        rack(2);
        call(5, 3);
        RulesAn.firstHitBall = 5;
        // A last contact with ball 0 marks the pot as straight from the cue ball, which scores
        // nothing in type 2.
        c.balls[5].lastContactBall = 0;
        pot(5, 3);
        PoolCanvas.runRules();
        assertEquals("a direct pot does not count", 0, PoolCanvas.playerOneScore);
        assertTrue(RulesAn.failed);

        rack(2);
        pot(0, 4);
        PoolCanvas.runRules();
        assertEquals(-1, PoolCanvas.playerOneScore);
        assertFoul(true, true, true);

        rack(2);
        // Hitting ball 2 before the called 5 still lifts the score from -1 to 0, but ball 5 is put
        // back.
        PoolCanvas.playerOneScore = -1;
        call(5, 3);
        RulesAn.firstHitBall = 2;
        pot(5, 3);
        PoolCanvas.runRules();
        assertEquals(0, PoolCanvas.playerOneScore);
        assertPutBack(5);

        rack(2);
        PoolCanvas.playerOneScore = 7;
        call(5, 3);
        c.balls[5].hitCushion = true;
        pot(5, 3);
        PoolCanvas.runRules();
        assertTrue(PoolCanvas.roundWon);
    }

    @Test
    public void pyramidGamesThreeAndFiveScoreBallNumbersAndClearTheTable() {
        for (int type = 3; type <= 5; type += 2) {
            rack(type);
            call(1, 0);
            // The called ball 1 scores 11 and ball 4 scores its number, so 11 + 4 = 15. Clearing
            // the table gives 11 + 10 = 21.
            pot(1, 0);
            pot(4, 5);
            PoolCanvas.runRules();
            assertEquals("ball 1 scores 11", 15, PoolCanvas.playerOneScore);
            assertFalse(RulesAn.failed);

            rack(type);
            offTable(2, 15);
            call(1, 0);
            pot(1, 0);
            PoolCanvas.runRules();
            assertEquals("clearing the table adds 10", 21, PoolCanvas.playerOneScore);
            assertTrue(PoolCanvas.finalMessage);

            rack(type);
            call(1, 0);
            pot(1, 2);
            PoolCanvas.runRules();
            assertEquals("wrong pocket", 0, PoolCanvas.playerOneScore);
            assertTrue(RulesAn.failed);

            rack(type);
            // A third cue foul costs player one 25 and gives player two 5.
            PoolCanvas.leftSelector = 2;
            pot(0, 1);
            PoolCanvas.runRules();
            assertEquals(-25, PoolCanvas.playerOneScore);
            assertEquals(5, PoolCanvas.playerTwoScore);
            assertFoul(true, true, true);

            rack(type);
            // 55 + 6 = 61. Only type 5 counts the opponent's -10 in a way that makes this a win.
            PoolCanvas.playerOneScore = 55;
            PoolCanvas.playerTwoScore = -10;
            call(6, 1);
            pot(6, 1);
            PoolCanvas.runRules();
            assertEquals("a negative opponent lowers the target in type 5 only", type == 5, PoolCanvas.roundWon);
        }
    }

    @Test
    public void pointPerBallGamesFourSixAndTwelve() {
        rack(4);
        pot(2, 0);
        pot(3, 1);
        PoolCanvas.runRules();
        assertEquals("the break is not called", 2, PoolCanvas.playerOneScore);
        // Only the per-shot fields are reset, not the rack, so this second shot keeps the break's
        // score of 2. The ball called for pocket 4 drops into pocket 2, so nothing is added.
        Arrays.fill(Update.pocketIndex, -1);
        RulesAn.hitValue = 0;
        RulesAn.solidsPocketed = 0;
        call(5, 4);
        pot(5, 2);
        PoolCanvas.runRules();
        assertEquals(2, PoolCanvas.playerOneScore);
        assertTrue(RulesAn.failed);

        rack(4);
        offTable(2, 15);
        RulesAn.skipCheck = false;
        call(1, 0);
        pot(1, 0);
        PoolCanvas.runRules();
        assertTrue(PoolCanvas.finalMessage);

        rack(4);
        offTable(7, 7);
        pot(0, 3);
        PoolCanvas.runRules();
        assertEquals(-1, PoolCanvas.playerOneScore);
        // A pocketIndex of 1 for a ball already off the table marks it to be put back after the
        // foul.
        assertEquals("a potted ball is marked to go back", 1, Update.pocketIndex[7]);

        rack(6);
        RulesAn.firstHitBall = 2;
        pot(2, 0);
        pot(0, 1);
        PoolCanvas.runRules();
        // In type 6 the cue ball potted after hitting ball 2 adds a point, making 2, yet it is
        // still a penalty, and ball 1 is also taken off.
        assertEquals("the cue ball scores after a contact", 2, PoolCanvas.playerOneScore);
        assertTrue(RulesAn.penalty);
        assertFalse("one more ball leaves the table", c.balls[1].alive);

        rack(6);
        pot(0, 1);
        PoolCanvas.runRules();
        assertEquals(-1, PoolCanvas.playerOneScore);
        assertFoul(true, true, true);

        rack(12);
        pot(3, 0);
        pot(5, 2);
        PoolCanvas.runRules();
        // Type 12 sums ball numbers: 3 + 5 = 8.
        assertEquals(8, PoolCanvas.playerOneScore);

        rack(12);
        PoolCanvas.runRules();
        assertTrue("nothing potted", RulesAn.failed);

        rack(12);
        // A cue ball foul takes the score from 2 to -1.
        PoolCanvas.playerOneScore = 2;
        pot(0, 5);
        PoolCanvas.runRules();
        assertEquals(-1, PoolCanvas.playerOneScore);
        assertFoul(true, true, true);
    }

    @Test
    public void anyBallAsCueGameSevenPutsBallsBack() {
        rack(7);
        RulesAn.firstHitBall = 3;
        pot(3, 0);
        PoolCanvas.runRules();
        assertEquals(1, PoolCanvas.playerOneScore);
        assertFalse(RulesAn.failed);

        rack(7);
        PoolCanvas.playerOneScore = 2;
        // Ball 4 was potted earlier. The cue foul costs 1 point and returns ball 4 to the table.
        offTable(4, 4);
        pot(0, 5);
        PoolCanvas.runRules();
        assertEquals(1, PoolCanvas.playerOneScore);
        assertFoul(true, true, true);
        assertPutBack(4);
    }

    @Test
    public void rackAgainGamesEightAndNine() {
        for (int type = 8; type <= 9; type++) {
            rack(type);
            call(3, 2);
            pot(3, 2);
            PoolCanvas.runRules();
            assertEquals(1, PoolCanvas.playerOneScore);

            rack(type);
            pot(0, 1);
            PoolCanvas.runRules();
            assertEquals(-1, PoolCanvas.playerOneScore);
            assertFoul(true, true, true);

            rack(type);
            // A third foul in types 8 and 9 costs 16 in all, counts as not failed, and racks the
            // balls again.
            PoolCanvas.leftSelector = 2;
            offTable(5, 5);
            pot(0, 1);
            PoolCanvas.runRules();
            assertEquals("the third foul costs 16", -16, PoolCanvas.playerOneScore);
            assertFalse(RulesAn.failed);
            assertTrue("the balls are racked again", c.balls[5].alive);
        }

        rack(8);
        // Potting the last object ball in type 8 racks all 15 again.
        offTable(2, 15);
        call(1, 0);
        pot(1, 0);
        PoolCanvas.runRules();
        assertEquals(15, Game.ballsOnTable());

        rack(9);
        // In type 9 the one ball left (object 12) moves to index 1, and the new ball at index 12
        // takes ball 1's former row.
        int ballOneRow = c.balls[1].row;
        Ball kept = c.balls[12];
        offTable(2, 11);
        offTable(13, 15);
        call(1, 0);
        pot(1, 0);
        PoolCanvas.runRules();
        assertSame("the ball left moves to index 1", kept, c.balls[1]);
        assertEquals("the new ball in its place takes ball 1's row", ballOneRow, c.balls[12].row);
        assertEquals(15, Game.ballsOnTable());
    }

    @Test
    public void groupsGameElevenDecidedByTheEight() {
        rack(11);
        // The first ball potted, 3, assigns groups: player one takes group 0 (balls 1 to 7) and
        // player two takes group 1.
        pot(3, 0);
        PoolCanvas.runRules();
        assertEquals("player one takes balls 1 to 7", 0, RulesAn.leftSide);
        assertEquals(1, RulesAn.rightSide);
        assertFalse(RulesAn.failed);

        rack(11);
        RulesAn.leftSide = 0;
        RulesAn.rightSide = 1;
        offTable(1, 7);
        // cuePlacementIndex is set to pocket 5, where the 8 drops. With balls 1 to 7 gone that
        // wins, while with the group still on the table it loses.
        PoolCanvas.cuePlacementIndex = 5;
        pot(8, 5);
        PoolCanvas.runRules();
        assertTrue(PoolCanvas.roundWon);

        rack(11);
        RulesAn.leftSide = 0;
        RulesAn.rightSide = 1;
        PoolCanvas.cuePlacementIndex = 5;
        pot(8, 5);
        PoolCanvas.runRules();
        assertTrue("the 8 before the group", PoolCanvas.roundLost);

        rack(11);
        pot(0, 2);
        PoolCanvas.runRules();
        assertFoul(true, true, true);
    }

    @Test
    public void bankGameFourteenAndPocketGameFifteen() {
        rack(14);
        // In type 14 a ball scores only after touching a cushion. Without that, the score is -1
        // and the turn is a miss and a failure.
        c.balls[2].hitCushion = true;
        pot(2, 1);
        PoolCanvas.runRules();
        assertEquals(1, PoolCanvas.playerOneScore);

        rack(14);
        pot(4, 1);
        PoolCanvas.runRules();
        assertEquals("no cushion before the pocket", -1, PoolCanvas.playerOneScore);
        assertTrue(RulesAn.missed && RulesAn.failed);

        rack(14);
        // Only ball 15 is left. Banking it empties the table, and the round goes to player one,
        // leading 1 to 0.
        offTable(1, 14);
        c.balls[15].hitCushion = true;
        pot(15, 0);
        PoolCanvas.runRules();
        assertTrue("the empty table goes to the higher score", PoolCanvas.roundWon);

        rack(15);
        // Three balls potted in type 15 give each player 1 and a delta of 1, and ball 7 is put
        // back.
        pot(2, 0);
        pot(5, 3);
        pot(7, 4);
        PoolCanvas.runRules();
        assertEquals(1, PoolCanvas.playerOneScore);
        assertEquals(1, PoolCanvas.playerTwoScore);
        assertEquals(1, RulesAn.delta);
        assertPutBack(7);

        rack(15);
        pot(0, 1);
        PoolCanvas.runRules();
        assertFoul(true, true, true);
        assertEquals(0, PoolCanvas.playerOneScore);
    }

    @Test
    public void practiceOnlyFlagsALostCueBall() {
        rack(16);
        pot(3, 0);
        PoolCanvas.runRules();
        assertEquals(1, RulesAn.delta);
        assertFalse(RulesAn.penalty);
        // The shot state is not reset, so ball 3 still counts as potted when the cue ball follows.
        // Only the lost cue ball raises a penalty.
        pot(0, 1);
        PoolCanvas.runRules();
        assertTrue(RulesAn.penalty);
    }
}
