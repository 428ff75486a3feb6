/*
 * Drives one shared running game through its features, one test per feature, using key presses and
 * soft-key commands. The canvas comes from Game.start, so every test class in the run works on the
 * same emulator and the same static fields of PoolCanvas. Each test therefore begins with
 * Game.toMenu or Game.newGame to reach a known screen, whatever the previous test left behind, and
 * clears any TOURNAMENT or HIGHSCORE record store or flag it changes. The numbered test names fix
 * the run order under NAME_ASCENDING. Where keys cannot set up a table, a test parks the game in
 * gameState 9 and calls PoolCanvas.runRules itself.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One test per feature of the running game, driven by keys and soft keys. Exit ends the MIDlet and
 * its game thread, so it runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameFeaturesTest {
    /**
     * Loading the class starts the emulator. If another test class has already started it,
     * Game.start hands back the same cached canvas.
     */
    private static final PoolCanvas c = Game.start();

    /** Fire on the cue ball that waits to be placed, as the first turn of a game begins. */
    private static void placeCueBall() {
        // The turn is forced to player one so that the FIRE key acts as a player's input. In a
        // game against the computer, player two's turn plays by itself, as test06 shows.
        PoolCanvas.currentPlayer = 0;
        Game.key(Game.FIRE);
    }

    /**
     * After a shot the game stops in gameState 8 with messageStartTime set, and that is where the
     * RulesAn results can be read. The long timeout allows for the balls to come to rest.
     */
    private static void waitForRules() {
        Game.waitFor(() -> c.gameState == 8 && PoolCanvas.messageStartTime > 0, 30000);
    }

    @Test
    public void test01StartReachesMainMenu() {
        Game.toMenu();
        // Both images are null once the splash and the game logo have been shown.
        assertNull("the splash has passed", c.logoImage);
        assertNull("the game logo has passed", c.gameLogoImage);
        assertEquals("Main menu", PoolCanvas.resourceStrings[89]);
        assertEquals("New game", PoolCanvas.resourceStrings[PoolCanvas.menuItemsGame[0]]);
        assertEquals("Exit", PoolCanvas.resourceStrings[PoolCanvas.menuItemsGame[5]]);
    }

    @Test
    public void test02MainMenuOpensScreensAndContinuesSavedTournament() throws Exception {
        Game.toMenu();
        // The store is removed first so that only the save below creates it. With tournamentActive
        // false, main menu item 2 is the options screen (5) and item 1 is the high scores screen
        // (4).
        Utils.deleteRecordStoreIfExists("TOURNAMENT");
        PoolCanvas.tournamentActive = false;
        Game.choose(() -> PoolCanvas.mainMenuIndex, 2);
        assertEquals("options", 5, c.screenState);
        Game.command("backCommand");
        Game.key(Game.UP);
        assertEquals(1, PoolCanvas.mainMenuIndex);
        Game.key(Game.FIRE);
        assertEquals("high scores", 4, c.screenState);

        // Saves a tournament at game type 12, round 3, so the continue path below has known values
        // to restore.
        PoolCanvas.gameType = 12;
        PoolCanvas.tournamentRound = 3;
        PoolCanvas.saveTournament();
        // freshStart loads the game's classes again in a new class loader, so their static setup
        // reads the in-memory record store as a new program start would. The flag is read from
        // that new class, not from the shared PoolCanvas.
        assertTrue("a new start on the saved store offers to continue", Game.freshStart().getField("tournamentActive").getBoolean(null));
        Game.toMenu();
        // Type and round are zeroed so the assertions after continuing can only pass if the values
        // are loaded back from the store.
        PoolCanvas.gameType = 0;
        PoolCanvas.tournamentRound = 0;
        Game.choose(() -> PoolCanvas.mainMenuIndex, 0);
        Game.waitFor(() -> c.screenState == 2 && c.gameState == 5, 5000);
        assertTrue(PoolCanvas.tournamentMode && PoolCanvas.vsComputer);
        assertEquals(12, PoolCanvas.gameType);
        assertEquals(c.levelNames[3], PoolCanvas.levelLabel);
        Game.toMenu();
        Game.command("okCommand");
        Game.waitFor(() -> c.screenState == 2 && c.gameState == 5, 5000);
        assertTrue("the OK soft key continues against the computer too", PoolCanvas.tournamentMode && PoolCanvas.vsComputer);
        Game.toMenu();
        // Leaves no saved tournament behind, because an active tournament shifts the main menu
        // items used by Game.newGame.
        Utils.deleteRecordStoreIfExists("TOURNAMENT");
        PoolCanvas.tournamentActive = false;
    }

    @Test
    public void test03NewGameMenusSetTheGameAndRack() {
        // Each game type is reached through its menu path. Type 16 is practice (mode 0). Types 0
        // and 2 are mode 1 with opponent type/2. Types 3 to 7 are mode 2, difficulty 0, level
        // group type-3. Types 8 to 15 are difficulty 1, ball set type-8. For example, type 12
        // gives newGame(2, 1, 4). Type 1 is not tried here.
        for (int type = 0; type <= 16; type++) {
            if (type == 1) {
                continue;
            }
            if (type == 16) {
                Game.newGame(0);
            } else if (type <= 2) {
                Game.newGame(1, type / 2);
            } else {
                Game.newGame(2, type <= 7 ? 0 : 1, type <= 7 ? type - 3 : type - 8);
            }
            assertEquals(type, PoolCanvas.gameType);
            assertEquals(type == 16, PoolCanvas.practiceMode);
            assertFalse(PoolCanvas.vsComputer || PoolCanvas.tournamentMode);
            // Rack sizes the test expects: 6 object balls for type 0, 9 for type 10, and 15 for
            // every other type.
            assertEquals(type == 0 ? 6 : type == 10 ? 9 : 15, Game.ballsOnTable());
            boolean pyramid = type >= 3 && type <= 7;
            // Pyramid types 3 to 7 use tableScale 6, the rest use 9. Balls 1 and 2 share a row
            // value only in pyramid games.
            assertEquals(pyramid ? 6 : 9, PoolCanvas.tableScale);
            assertEquals("object balls share one colour in pyramid games", pyramid, c.balls[1].row == c.balls[2].row);
        }
        // Mode 3 with the same items as mode 2 gives the same game type 12, but against the
        // computer.
        Game.newGame(3, 1, 4);
        assertTrue(PoolCanvas.vsComputer && !PoolCanvas.tournamentMode);
        assertEquals(12, PoolCanvas.gameType);
        Game.toMenu();
        Game.choose(() -> PoolCanvas.mainMenuIndex, 0);
        // Stale flags are set on purpose. Three OK soft keys then confirm the game mode menu and
        // both of mode 2's sub-menus at their current selections. The assertion checks that
        // picking two players clears both flags.
        PoolCanvas.vsComputer = true;
        PoolCanvas.practiceMode = true;
        PoolCanvas.gameModeIndex = 2;
        Game.command("okCommand");
        Game.command("okCommand");
        Game.command("okCommand");
        Game.waitFor(() -> c.screenState == 2 && c.gameState == 5, 5000);
        assertFalse("two players picked with the OK soft key alone", PoolCanvas.vsComputer || PoolCanvas.practiceMode);
        // Mode 4 starts a tournament. Items 0 and 2 give type 3 + 2 = 5 at round 0, and the
        // tournament is written to its record store.
        Game.newGame(4, 0, 2);
        assertTrue(PoolCanvas.vsComputer && PoolCanvas.tournamentMode);
        assertEquals(5, PoolCanvas.gameType);
        assertEquals(0, PoolCanvas.tournamentRound);
        assertTrue(Utils.recordStoreExists("TOURNAMENT"));
        Game.toMenu();
        Utils.deleteRecordStoreIfExists("TOURNAMENT");
        PoolCanvas.tournamentActive = false;
    }

    @Test
    public void test04ShotByKeysRunsRulesAndNextTurn() {
        Game.newGame(2, 1, 4);
        // Before the first shot, holding LEFT and then RIGHT moves the cue ball awaiting
        // placement. Keys are held without Game.key so the movement can be watched before the
        // release.
        int x = c.balls[0].posX;
        c.keyPressed(Game.LEFT);
        Game.waitFor(() -> c.balls[0].posX < x, 2000);
        c.keyReleased(Game.LEFT);
        c.keyPressed(Game.RIGHT);
        Game.waitFor(() -> c.balls[0].posX >= x, 2000);
        c.keyReleased(Game.RIGHT);
        placeCueBall();
        assertEquals("aiming", 1, c.gameState);
        // Aiming starts straight up at full length. With tableScale 9 that is aimDy -90, within 1.
        assertEquals("the aim straight up has its full length", -10 * PoolCanvas.tableScale, c.aimDy, 1);
        Game.key(Game.RIGHT);
        Game.key(Game.LEFT);
        Game.key(Game.FIRE);
        assertEquals("spin", 2, c.gameState);
        // In the spin state, UP sets frontBackRotation to -1.
        Game.key(Game.UP);
        assertEquals(-1, c.frontBackRotation);
        // FIRE is held, not tapped. Power grows while the key is down until menuCursorY is past
        // menuBaseY + 20, and the release takes the shot.
        c.keyPressed(Game.FIRE);
        assertEquals("power", 3, c.gameState);
        Game.waitFor(() -> c.menuCursorY > c.menuBaseY + 20, 2000);
        int startX = c.balls[0].posX;
        int startY = c.balls[0].posY;
        c.keyReleased(Game.FIRE);
        waitForRules();
        assertTrue(Update.elapsedTime > 0 && c.balls[0].infoCount > 1);
        // Each position is packed into one long as x * 100000 + y, so a move on either axis
        // changes the value. For example, (3648, 2000) becomes 364800002000.
        assertNotEquals("the cue ball rolled", startX * 100000L + startY, c.balls[0].posX * 100000L + c.balls[0].posY);
        // The foul flags are read while the game is still in state 8, before the turn passes on.
        // After a failed shot player two (1) is to play. After a penalty the game returns to cue
        // ball placement (5) instead of aiming (1).
        boolean failed = RulesAn.failed;
        boolean penalty = RulesAn.penalty;
        Game.waitFor(() -> c.gameState != 8, 5000);
        assertEquals(failed ? 1 : 0, PoolCanvas.currentPlayer);
        assertEquals(penalty ? 5 : 1, c.gameState);
    }

    @Test
    public void test05CalledPocketAndBallAreWhatTheRulesRead() {
        // Mode 2, difficulty 1, ball set 0 is type 8, where a pocket and then a ball are called
        // after placing the cue ball.
        Game.newGame(2, 1, 0);
        placeCueBall();
        assertEquals("choose a pocket", 6, c.gameState);
        Game.key(Game.LEFT);
        Game.key(Game.UP);
        Game.key(Game.UP);
        Game.key(Game.RIGHT);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertEquals("choose a ball", 7, c.gameState);
        // The key path ends on pocket 4. The ball choice starts at ball 1, and one UP selects ball
        // 2.
        assertEquals(4, PoolCanvas.savedPlacement);
        assertEquals(1, PoolCanvas.selectedBallIndex);
        Game.key(Game.UP);
        Game.key(Game.FIRE);
        assertEquals(2, PoolCanvas.savedBall);
        assertEquals(1, c.gameState);

        // With the game parked in state 9, ball 2 is marked as dropped into pocket 4 by hand. This
        // checks that runRules scores against the call made by the keys above.
        c.gameState = 9;
        java.util.Arrays.fill(Update.pocketIndex, -1);
        c.balls[2].alive = false;
        c.balls[2].pocket = 4;
        Update.pocketIndex[2] = 4;
        RulesAn.hitValue = 1;
        PoolCanvas.runRules();
        assertFalse("the called ball went into the called pocket", RulesAn.failed);
        assertEquals(1, PoolCanvas.playerOneScore);
    }

    @Test
    public void test06ComputerPlaysItsTurnByItself() {
        Game.newGame(3, 1, 4);
        PoolCanvas.currentPlayer = 1;
        // Giving the turn to player two and restarting the transition timer makes the computer
        // choose and take its shot without any key input.
        PoolCanvas.transitionStartTime = System.currentTimeMillis();
        Game.waitFor(() -> c.gameState == 10, 5000);
        assertEquals(StupidAi.chosenBall, PoolCanvas.savedBall);
        assertEquals(StupidAi.targetPocket, PoolCanvas.savedPlacement);
        // aimDx is StupidAi.directionX scaled by 110/100 in integer arithmetic. For example, 51 *
        // 110 / 100 = 56.
        assertEquals(StupidAi.directionX * 110 / 100, c.aimDx);
        int startY = c.balls[0].posY;
        int startX = c.balls[0].posX;
        waitForRules();
        assertTrue(c.balls[0].infoCount > 1);
        assertNotEquals(startX * 100000L + startY, c.balls[0].posX * 100000L + c.balls[0].posY);
    }

    /** Player one wins the round of sum scoring (game type 12) with the ball that reaches 61. */
    private static void winRound() {
        c.gameState = 9;
        PoolCanvas.currentPlayer = 0;
        // In type 12 each potted ball adds its number, so ball 3 takes the score from 60 to 63.
        PoolCanvas.playerOneScore = 60;
        java.util.Arrays.fill(Update.pocketIndex, -1);
        c.balls[3].alive = false;
        Update.pocketIndex[3] = 0;
        PoolCanvas.runRules();
        assertTrue(PoolCanvas.roundWon);
    }

    @Test
    public void test07TournamentAdvancesRecordsAndEnds() {
        Game.newGame(4, 1, 4);
        // A fresh HIGHSCORE store is used, with slot 8 holding 3 and the player's entry "-" on 3
        // inserted at slot 9. The next win, giving 4, must then pass the entry above it.
        Utils.deleteRecordStoreIfExists("HIGHSCORE");
        c.loadHighScores();
        String passed = c.highScoreNames[8];
        PoolCanvas.highScores[7] = 7;
        PoolCanvas.highScores[8] = 3;
        c.newScoreSlot = 9;
        PoolCanvas.pendingScoreName = "-";
        PoolCanvas.finalScore = 3;
        c.insertHighScore();
        winRound();
        assertEquals(4, PoolCanvas.finalScore);
        Game.key(Game.FIRE);
        PoolCanvas.currentPlayer = 0;
        assertEquals(1, PoolCanvas.tournamentRound);
        assertEquals(c.levelNames[1], PoolCanvas.levelLabel);
        assertEquals(5, c.gameState);
        // The round is spoiled in memory so that loadTournament can only restore 1 if the advance
        // was saved to the store.
        PoolCanvas.tournamentRound = -1;
        PoolCanvas.loadTournament();
        assertEquals(1, PoolCanvas.tournamentRound);
        assertEquals(12, PoolCanvas.gameType);
        assertEquals("the player's entry passed the one above it", "-", c.highScoreNames[8]);
        winRound();
        Game.key(Game.FIRE);
        c.loadHighScores();
        assertEquals("the next win adds to the player's entry", 5, PoolCanvas.highScores[8]);
        assertEquals("-", c.highScoreNames[8]);
        assertEquals("the entry passed keeps its score", 3, PoolCanvas.highScores[9]);
        assertEquals(passed, c.highScoreNames[9]);

        // Setting the last round makes the next win end the tournament, which deletes the saved
        // tournament and its flag.
        PoolCanvas.tournamentRound = c.levelNames.length - 1;
        winRound();
        Game.key(Game.FIRE);
        assertTrue(PoolCanvas.tournamentOver);
        assertFalse(PoolCanvas.tournamentActive);
        assertFalse(Utils.recordStoreExists("TOURNAMENT"));
        Game.toMenu();
    }

    @Test
    public void test08PracticePreviewLeavesBallsInPlace() {
        Game.newGame(0);
        placeCueBall();
        assertEquals(1, c.gameState);
        int[] before = new int[32];
        for (int i = 0; i < 16; i++) {
            before[2 * i] = c.balls[i].posX;
            before[2 * i + 1] = c.balls[i].posY;
        }
        // In practice, STAR turns on the path preview. The path is computed, but every ball must
        // keep its position, stay alive and keep pocket -1, and the game stays in aiming.
        Game.key(Game.STAR);
        assertTrue(PoolCanvas.showTrail);
        assertTrue("the path is filled", c.balls[0].infoCount > 1);
        for (int i = 0; i < 16; i++) {
            assertEquals(before[2 * i], c.balls[i].posX);
            assertEquals(before[2 * i + 1], c.balls[i].posY);
            assertTrue(c.balls[i].alive && c.balls[i].pocket == -1);
        }
        assertEquals(1, c.gameState);
    }

    @Test
    public void test09BallNumbersAndRulesFromTheGame() {
        Game.newGame(2, 1, 4);
        placeCueBall();
        // The hints show only while 0 is held.
        c.keyPressed(Game.ZERO);
        assertTrue(PoolCanvas.hintsVisible);
        c.keyReleased(Game.ZERO);
        assertFalse(PoolCanvas.hintsVisible);
        // In this type 12 game, STAR opens the rules text (screen 17) for index 12. textLayout[1]
        // holds the line count, as test13 shows.
        Game.key(Game.STAR);
        assertEquals("rules text", 17, c.screenState);
        assertEquals(12, c.lastMenuIndex);
        assertTrue(c.textLayout[1] > 0);
        Game.command("playCommand");
        Game.waitFor(() -> c.screenState == 2 && !PoolCanvas.canSaveGame, 5000);
        assertEquals(1, c.gameState);
    }

    @Test
    public void test10PauseResumeAndLeave() {
        Game.newGame(2, 1, 4);
        placeCueBall();
        // From aiming, back pauses (9) and resume returns to aiming. Pause from the paused state
        // leaves for the main menu.
        Game.command("backCommand");
        assertEquals("paused", 9, c.gameState);
        Game.command("resumeCommand");
        assertEquals(1, c.gameState);
        Game.command("backCommand");
        Game.command("pauseCommand");
        Game.waitFor(() -> c.screenState == 1, 5000);
    }

    @Test
    public void test11HighScoreTable() {
        Game.toMenu();
        // Fixed scores give known ranks. 250 later lands in slot 1, between 386 and 232.
        System.arraycopy(new int[] {386, 232, 201, 120, 87, 20, 8, 7, 3, 0}, 0, PoolCanvas.highScores, 0, 10);
        Utils.deleteRecordStoreIfExists("HIGHSCORE");
        c.newScoreSlot = 9;
        Game.choose(() -> PoolCanvas.mainMenuIndex, 1);
        assertEquals(4, c.screenState);
        assertTrue("the first visit creates the table", Utils.recordStoreExists("HIGHSCORE"));
        assertEquals(PoolCanvas.resourceStrings[101], c.highScoreNames[0]);
        PoolCanvas.scrollOffset = 0;
        Game.key(Game.UP);
        // Scrolling clamps at both ends: UP at 0 stays at 0, and seven DOWN presses stop at 5.
        assertEquals(0, PoolCanvas.scrollOffset);
        for (int i = 0; i < 7; i++) {
            Game.key(Game.DOWN);
        }
        assertEquals(5, PoolCanvas.scrollOffset);

        int slot = 1;
        PoolCanvas.finalScore = 250;
        PoolCanvas.pendingScoreName = "ZED";
        c.insertHighScore();
        // The slot is cleared in memory so the values checked after loadHighScores must come from
        // the record store.
        PoolCanvas.highScores[slot] = 0;
        c.highScoreNames[slot] = null;
        c.loadHighScores();
        assertEquals(250, PoolCanvas.highScores[slot]);
        assertEquals("ZED", c.highScoreNames[slot]);
        Game.command("backCommand");
        assertEquals(1, c.screenState);
    }

    /**
     * Only RIGHT and DOWN are pressed. Reaching column 0 from column 6, as test12 does, depends on
     * the cursor wrapping round.
     */
    private static void moveTo(int column, int row) {
        while (PoolCanvas.columnIndex != column) {
            Game.key(Game.RIGHT);
        }
        while (PoolCanvas.rowIndex != row) {
            Game.key(Game.DOWN);
        }
    }

    @Test
    public void test12OptionsNameHelpAndSound() {
        Game.toMenu();
        Game.choose(() -> PoolCanvas.mainMenuIndex, 2);
        Game.choose(() -> PoolCanvas.optionsMenuIndex, 0);
        assertEquals("name entry", 8, c.screenState);
        // Column 6, row 4 acts as delete. Five deletes on an empty name leave it empty.
        moveTo(6, 4);
        for (int i = 0; i < 5; i++) {
            Game.key(Game.FIRE);
        }
        assertEquals("deleting from an empty name does nothing", "", PoolCanvas.playerName);
        moveTo(0, 0);
        Game.key(Game.FIRE);
        Game.key(Game.RIGHT);
        // A followed by four B presses is five letters, yet the test expects "ABBB", so the last B
        // is not added.
        for (int i = 0; i < 4; i++) {
            Game.key(Game.FIRE);
        }
        assertEquals("ABBB", PoolCanvas.playerName);
        moveTo(6, 4);
        Game.key(Game.FIRE);
        assertEquals("ABB", PoolCanvas.playerName);
        Utils.deleteRecordStoreIfExists("HIGHSCORE");
        // The player's entry "-" on 4 is placed at slot 8 above a 3 at slot 9, so the save below
        // can be checked to rename it in place.
        PoolCanvas.highScores[9] = 3;
        c.newScoreSlot = 8;
        PoolCanvas.pendingScoreName = "-";
        PoolCanvas.finalScore = 4;
        c.insertHighScore();
        PoolCanvas.finalScore = 0;
        Game.command("saveCommand");
        assertEquals(5, c.screenState);
        PoolCanvas.playerName = "";
        c.loadSettings();
        assertEquals("ABB", PoolCanvas.playerName);
        c.loadHighScores();
        assertEquals("the save renames the player's entry in its place", "ABB", c.highScoreNames[8]);
        assertEquals("and keeps its score", 4, PoolCanvas.highScores[8]);
        assertEquals("the entry below keeps its own", 3, PoolCanvas.highScores[9]);

        Game.choose(() -> PoolCanvas.optionsMenuIndex, 1);
        // The option menu opens on the current helpEnabled value. Choosing 2 with OK must be
        // written out, because loadSettings restores it after the field is zeroed.
        assertEquals(PoolCanvas.helpEnabled, PoolCanvas.volumeIndex);
        while (PoolCanvas.volumeIndex != 2) {
            Game.key(Game.DOWN);
        }
        Game.command("okCommand");
        PoolCanvas.helpEnabled = 0;
        c.loadSettings();
        assertEquals(2, PoolCanvas.helpEnabled);
        Game.key(Game.UP);
        Game.command("okCommand");
        Game.command("backCommand");

        Game.choose(() -> PoolCanvas.optionsMenuIndex, 2);
        // Item 1 turns sound off and saves it, which loadSettings shows by clearing the soundOn
        // set just before. UP and FIRE then turn it back on, and helpEnabled 1 shows the earlier
        // UP was saved too.
        Game.choose(() -> PoolCanvas.soundOnIndex, 1);
        Snd.soundOn = true;
        c.loadSettings();
        assertFalse(Snd.soundOn);
        Game.key(Game.UP);
        Game.key(Game.FIRE);
        assertTrue(Snd.soundOn);
        assertEquals(1, PoolCanvas.helpEnabled);
    }

    @Test
    public void test13RulesTextsOpenAndScroll() {
        Game.toMenu();
        Game.choose(() -> PoolCanvas.mainMenuIndex, 3);
        Game.choose(() -> PoolCanvas.tableTypeIndex, 0);
        assertEquals(17, c.screenState);
        // The layout holds a 9-value header and then three values per line. Index 9 + 3 * lines -
        // 2 is the second value of the last line, which must equal the text's length.
        // textLayout[8] is the scroll limit that textLayout[7] stops at below.
        assertEquals(PoolCanvas.resourceStrings[37].length(), c.textLayout[9 + 3 * c.textLayout[1] - 2]);
        assertTrue(c.textLayout[8] > 0);
        // The width fits "well-" plus 1, so "well-known" breaks after the hyphen. The second
        // line's first value, layout[12], is 5, the index of 'k'.
        int width = 1;
        for (char letter : "well-".toCharArray()) {
            width += DATA.textFont.charWidth(letter);
        }
        short[] layout = Utils.layoutWrappedText("well-known", DATA.textFont, Utils.makeIntRect(0, 0, width, 100));
        assertEquals("the line after the hyphen starts with its first letter", 5, layout[12]);
        // The text is 30 copies of "a\n", so 30 lines are expected.
        layout = Utils.layoutWrappedText(new String(new char[30]).replace("\0", "a\n"), DATA.textFont, Utils.makeIntRect(0, 0, width, 100));
        assertEquals(30, layout[1]);
        for (int i = 0; i < 30 && c.textLayout[7] < c.textLayout[8]; i++) {
            Game.key(Game.DOWN);
        }
        Game.key(Game.DOWN);
        assertEquals("scrolling stops at the end", c.textLayout[8], c.textLayout[7]);
        for (int i = 0; i < 30 && c.textLayout[7] > 0; i++) {
            Game.key(Game.UP);
        }
        assertEquals(0, c.textLayout[7]);
        Game.command("backCommand");
        // Each row holds a rules menu item, a sub-menu item (-1 when there is none) and the text
        // index expected. For example, {3, 4, 7} picks level group 4 under item 3 and expects text
        // 7. Back returns to the rules menu (6).
        int[][] texts = {{1, -1, 16}, {2, 0, 0}, {2, 1, 2}, {3, 0, 3}, {3, 4, 7}, {4, 0, 8}, {4, 7, 15}};
        for (int[] text : texts) {
            Game.choose(() -> PoolCanvas.tableTypeIndex, text[0]);
            if (text[1] >= 0) {
                Game.choose(text[0] == 2 ? () -> PoolCanvas.opponentIndex
                        : text[0] == 3 ? () -> PoolCanvas.levelGroupIndex : () -> PoolCanvas.ballSetIndex, text[1]);
            }
            assertEquals(17, c.screenState);
            assertEquals(text[2], c.lastMenuIndex);
            Game.command("backCommand");
            assertEquals(6, c.screenState);
        }
    }

    @Test
    public void test14AboutOpensAndGoesBack() {
        Game.toMenu();
        Game.choose(() -> PoolCanvas.mainMenuIndex, 4);
        assertEquals(7, c.screenState);
        Game.command("backCommand");
        assertEquals(1, c.screenState);
    }

    @Test
    public void test99ExitDestroysMidlet() {
        Game.toMenu();
        Game.choose(() -> PoolCanvas.mainMenuIndex, 5);
        Game.waitFor(() -> GameMidlet.destroyed, 5000);
    }
}
