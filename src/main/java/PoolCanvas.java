/*
 * Runs a pool game and its whole menu system on a fixed 128 by 128 pixel canvas. The static
 * instance holds the balls, the screen and play state machines, the images, and the record stores
 * for settings, high scores and a saved tournament. A thread started in the constructor repeats
 * updateGame, repaint and serviceRepaints. Timing, shot physics and rule checks therefore run in
 * updateGame, while paint first applies any pending nextScreen switch and then draws the current
 * screenState. Key events and soft commands mostly set flags, nextScreen or gameState; a shot goes
 * through aim and power states, one Update.simulate pass from saved positions, a timed replay in
 * state 0 and a runRules call that leads to the result state 8. Ball coordinates are fixed point
 * with 7 fractional bits and are drawn at pos >> 7 plus a table offset of 8 across and 7 down.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class PoolCanvas
        extends Canvas implements Runnable, DATA, CommandListener {
    /**
     * Created by the first static initialiser, so the constructor runs before the static fields
     * declared after this one are initialised. Each of those that has an initialiser is then
     * reassigned: for example currentPlayer goes back to 0, tableScale to 10 and levelLabel to
     * resourceStrings[68] after resetGame has set them. resourceStrings and hintStrings have no
     * initialiser and keep what the constructor read.
     */
    public static PoolCanvas instance = new PoolCanvas();
    /**
     * Forces a full table redraw. paintScene skips the background in state 5 unless this is set,
     * and the state 5 branch clears it again after one frame.
     */
    public static boolean needsRedraw = true;
    /**
     * Cleared when a shot is released, so game keys are ignored while it plays out. updateGame
     * sets it again when the roll ends, and applyScreenChange sets it on every screen switch.
     */
    public static boolean inputEnabled = true;
    /**
     * Set by updateGame once a shot has been simulated. Together with shotDone, or with gameState
     * -1 on the computer's turn, it starts the timed replay in state 0.
     */
    public boolean shooting = false;
    public boolean cueReady = false;
    public static String playerName = "";
    public static int helpEnabled = 1;
    /**
     * Time in ms when startTurn put the computer's turn into state 10; updateAnimation fires the
     * computer's shot 1000 ms later.
     */
    public static long aimStartTime = 0L;
    /**
     * Set by updateAnimation once the power pointer is back at its base in state 4, and cleared
     * when a new shot is released, so a human shot is replayed only after the pointer animation.
     */
    public static boolean shotDone = false;
    public static boolean vsComputer = false;
    /**
     * While true, the cue ball cannot be moved above y 11008 (86 pixels) during placement in state
     * 5. resetGame clears it only for game type 10.
     */
    public static boolean headLineActive = true;
    /**
     * Long.MIN_VALUE turns the 1500 ms result timeout in paintScene off: currentTimeMillis minus
     * MIN_VALUE overflows to a negative number, so the test stays false until a real time is
     * stored. transitionStartTime works the same way for the 500 ms delay in state 5.
     */
    public static long messageStartTime = Long.MIN_VALUE;
    public static long transitionStartTime = Long.MIN_VALUE;
    public static boolean tournamentMode = false;
    /**
     * Index into levelNames for the current tournament round, 0 to levelNames.length - 1;
     * resetGame uses it for the second panel label, and it is stored with gameType in the
     * TOURNAMENT store.
     */
    public static int tournamentRound = -1;
    public static boolean practiceMode = false;
    /**
     * While true and the balls are not animating, paintScene overlays each live object ball with
     * its number.
     */
    public static boolean hintsVisible = false;
    public static int playerOneScore = 0;
    public static int playerTwoScore = 0;
    public static boolean roundWon = false;
    public static boolean roundLost = false;
    public static boolean tournamentOver = false;
    public static boolean finalMessage = false;
    /**
     * Passed to Utils.sinFixed as 10 * tableScale and used to scale the drawn aim line to aimDx *
     * 9 / tableScale. resetGame sets 6 for game types 3 to 7 and 9 for the others.
     */
    public static int tableScale = 10;
    public static boolean cursorVisible = false;
    /**
     * Frame 0 to 2 of the selector strip in each player's panel. It steps and wraps after each
     * RulesAn.missed for that player and drops to 0 after any other result.
     */
    public static int leftSelector = 0;
    public static int rightSelector = 0;
    /**
     * Ball and pocket confirmed for the current shot, copied from selectedBallIndex and
     * cuePlacementIndex when a human confirms or when StupidAi chooses.
     */
    public static int savedBall = -1;
    public static int savedPlacement = -1;
    public static boolean showTrail = false;
    /**
     * 0 or 1. Player 1 is played by StupidAi when vsComputer is set, and the value flips when a
     * result shows RulesAn.failed.
     */
    public static int currentPlayer = 0;
    /**
     * Phase of play in screen 2, as the handlers treat it: 1 aiming, 2 moving the marker on the
     * ball image, 3 power rising, 4 pointer returning, -1 computer shot pending, 0 balls rolling,
     * 5 cue ball placement, 6 pocket choice, 7 object ball choice, 8 result message, 9 paused, 10
     * computer aiming. previousState holds the state that pausing returns to.
     */
    public int gameState = 1;
    public int previousState = 1;
    /**
     * Positions taken just before a shot or a '*' preview. Update.simulate moves the balls, and
     * they are put back from here so the replay starts where the shot began.
     */
    public static int[][] savedBallPositions = new int[16][2];
    public boolean touchActive = false;
    public boolean splashFirstFrame = true;
    /**
     * Y of the cue pointer image in the side panel. It grows from menuBaseY to at most 118 in
     * state 3, and menuCursorY - menuBaseY becomes shotPower on release.
     */
    public int menuCursorY;
    public int cursorX;
    /**
     * Resting pointer position, computed in applyScreenChange from the ball and table image sizes
     * when the game screen is entered. cursorX is menuBaseX moved 2 pixels per leftRightRotation
     * step.
     */
    public int menuBaseY;
    public int menuBaseX;
    public boolean pendingRepaint = false;
    public boolean ballsAnimating = false;
    public int aimAngle = 0;
    /**
     * Aim vector: from Utils.sinFixed for a human, or the StupidAi direction lengthened by 110/100
     * for the computer. launchCueBall turns it into the cue ball's starting velocity, and the aim
     * line is drawn from it.
     */
    public long aimDy;
    public long aimDx;
    /**
     * Milliseconds spent in the last Update.simulate call, measured by updateGame around it.
     */
    public long updateDuration = 0L;
    /**
     * Shared timer with two units. While aim keys are held and on the splash and logo screens it
     * holds a currentTime() stamp in ms; while balls roll in state 0 it holds the ticks since
     * shotClock (ms * 8). Each use sets it on entry before reading it.
     */
    public long stateTimer = 0L;
    /**
     * Pointer travel at release, from 0 up to 118 - menuBaseY; the computer's shot in
     * updateAnimation uses that maximum.
     */
    public int shotPower = 0;
    public Thread gameThread;
    public boolean firstPaint = true;
    /**
     * Where each ball was last drawn. States 0 and 5 use it to repaint only the 6 by 7 pixel table
     * patch under the old position before drawing the ball at its new one.
     */
    public int[][] renderedBallPositions = new int[16][2];
    /**
     * Current screen, normally changed only by applyScreenChange: -2 game logo, 0 splash, 1 main
     * menu, 2 game, 4 high scores, 5 options, 6 menuItemsTable list, 7 credits, 8 name entry, 9
     * and 10 option lists, 11 mode list, 13 to 16 game lists, 17 text page, 100 instructions.
     * Resuming a game from a text page sets 2 here directly.
     */
    public int screenState = 0;
    public Image logoImage;
    public Image backgroundImage;
    public Image gameLogoImage;
    public Image arrowMenuImage;
    public Image menuTopImage;
    public Image menuTopRightImage;
    public Image menuMiddleImage;
    public Image menuBottomImage;
    public Image boardImage1;
    public Image boardImage2;
    public Image shadowBallImage;
    public boolean shotReady = false;
    public static Image menuArrowsImage;
    public static Image tableImage;
    public static Image grayTextImage;
    public static Image cursorImage;
    public static Image selectorImage;
    public static Image ballLabelImage;
    public Image ballImage;
    public Image ballHighlightImage;
    public Image ballMatrixImage;
    public Image pointerImage;
    public Image clockImage;
    /**
     * Index 0 is the cue ball, the only one launchCueBall gives a velocity; 1 to 15 are object
     * balls. Balls whose alive flag is false are skipped when drawing and replaying.
     */
    public Ball[] balls = new Ball[16];
    /**
     * -1, 0 or 1, cycled in state 2 with up and down; it moves the small marker on the ball image
     * 2 pixels per step vertically, as leftRightRotation does horizontally through cursorX.
     */
    public int frontBackRotation = 0;
    public int leftRightRotation = 0;
    public boolean aimingUp = false;
    public boolean aimingDown = false;
    public boolean aimingLeft = false;
    public boolean aimingRight = false;
    /**
     * Nine strings, resourceStrings 101 to 109: the second panel label for each tournament round
     * or a random game, and the default high score names.
     */
    public String[] levelNames = new String[9];
    /**
     * Kept in step with highScores and highScoreRanks by index and written as one record by
     * insertHighScore.
     */
    public String[] highScoreNames = new String[10];
    private Command resumeCommand;
    private Command pauseCommand;
    public Command backCommand;
    public Command okCommand;
    private Command letterCommand;
    private Command saveCommand;
    private Command playCommand;
    public boolean redrawRequested = false;
    public long frameTime;
    public long shotClock;
    /**
     * Progress marker 1 to 4, set as updateGame passes each of its phases.
     */
    public int updateStep = 0;
    public boolean errorOccurred = false;
    /**
     * Table slot of the most recently inserted score, saved with the table. insertHighScore only
     * searches the slots above it and then moves it to the new entry.
     */
    public int newScoreSlot = 9;
    /**
     * stepSize starts from baseStep for each placement move. The move loop raises it before its
     * first test, so the smallest move is baseStep + 1 pixels.
     */
    public int baseStep = 1;
    public int stepSize = baseStep;
    /**
     * Scratch flags of the placement move loop in updateAnimation. blocked marks that the trial
     * position overlaps a ball; stepping stays true while a larger step is still being tried. Both
     * are reset when the loop ends.
     */
    public boolean blocked = false;
    public boolean stepping = true;
    /**
     * Direction keys held during cue ball placement in state 5: set on press, cleared on release.
     * On each frame in which one is set, updateAnimation moves the ball.
     */
    public boolean moveLeftHeld = false;
    public boolean moveRightHeld = false;
    public boolean moveUpHeld = false;
    public boolean moveDownHeld = false;
    public long holdStartTime = Long.MIN_VALUE;
    /**
     * True while a text page was opened from a running game with '*'. The page then offers the
     * play command, and returning keeps that game. The next paint after resuming clears it, and so
     * does leaving the page with back.
     */
    public static boolean canSaveGame = false;
    /**
     * When false, placeAllBalls places nothing.
     */
    public boolean placingBalls = true;
    public boolean slotFree = true;
    public boolean placementDone = false;
    /**
     * Loop state shared by placeSelectedBall and placeAllBalls; placementOffset counts 3-pixel
     * steps along the centre line from the starting y.
     */
    public int placementOffset = 0;
    /**
     * Set on every screen switch and after each name edit, so drawNameEntry repaints the whole
     * keyboard; otherwise it only repaints the two letters whose highlight changed.
     */
    public boolean needsTextRedraw = true;
    /**
     * Full 128 by 128 rectangle passed to the Utils clip and text helpers.
     */
    public static final int[] clipRegion = {0, 0, 128, 128};
    // Three key codes per game action: left, right, up, down, fire, ...
    public static final byte[] keyCodes = {
            2, 52, -15, 5, 54, -15, 1, 50, -15, 6,
            56, -15, 8, 53, -15, -15, -15, -15, -15, -15, -15
    };
    /**
     * One-shot flags set by key handlers and cleared by the next draw of the name keyboard or the
     * text page that consumes them.
     */
    public static boolean rowUpPressed = false;
    public static boolean rowDownPressed = false;
    public static boolean columnLeftPressed = false;
    public static boolean columnRightPressed = false;
    /**
     * Selection index of each menu, kept across visits; nextMenuIndex wraps each one within its
     * list's length.
     */
    public static int mainMenuIndex = 0;
    public static int unusedMenuIndex = 0;
    public static int optionsMenuIndex = 0;
    /**
     * Selected entry of the menuItemsVolume list. Confirming copies it to helpEnabled, and a
     * helpEnabled above 0 puts state 2 between aiming and power.
     */
    public static int volumeIndex = 1;
    public static int soundOnIndex = 0;
    public static int gameModeIndex = 0;
    public static int opponentIndex = 0;
    public static int difficultyIndex = 0;
    public static int levelGroupIndex = 0;
    public static int ballSetIndex = 0;
    public static int tableTypeIndex = 0;
    /**
     * Game variant 0 to 16. It chooses the rack in resetGame, the RulesAn method in runRules, the
     * turn steps in startTurn and the text page opened by '*'. 3 to 7 come from levelGroupIndex, 8
     * to 15 from ballSetIndex, 0 and 2 from the opponent list, and 16 from practice.
     */
    public static int gameType = 0;
    public static int lastPocketedBall = -1;
    /**
     * One of six pocket markers in two columns, 0 to 2 down the left and 3 to 5 down the right. Up
     * and down move within a column, and left and right jump between the columns by 3.
     */
    public static int cuePlacementIndex = 0;
    public static int selectedBallIndex = 1;
    public int defaultLevel = 1;
    public int lastDirection = -1;
    public static boolean soundKeyHeld = false;
    public static boolean softKeyHeld = false;
    /**
     * Filled by the constructor from /Resource.str and /Resource2.str. Menus and labels store
     * indexes into these arrays rather than text.
     */
    public static String[] resourceStrings;
    public static String[] hintStrings;
    /**
     * Reads resourceStrings during class initialisation, which works because the constructor has
     * already filled it; resetGame later replaces both labels with the player name and a
     * levelNames entry.
     */
    public static String playerLabel = resourceStrings[67];
    public static String levelLabel = resourceStrings[68];
    /**
     * Each menu list holds indexes into resourceStrings. menuItemsMain is menuItemsGame with entry
     * 0 in front, and it is the list shown while a saved tournament exists.
     */
    public static byte[] menuItemsMain = {0, 1, 2, 3, 4, 5, 6};
    public static byte[] menuItemsGame = {1, 2, 3, 4, 5, 6};
    public static byte[] menuItemsOptions = {7, 8, 9};
    public static byte[] menuItemsVolume = {10, 11, 12};
    public static byte[] menuItemsSound = {13, 14};
    public static String emptyText = "";
    public static byte[] menuItemsTable = {15, 16, 17, 18, 19};
    public static int menuContext = 0;
    /**
     * Layout array from Utils.layoutWrappedText for the text page; scrollText moves element 7
     * between 0 and element 8.
     */
    public short[] textLayout;
    public static final int fontHeight = DATA.textFont.getHeight();
    /**
     * Rows moved per page scroll, one fewer than fit below the title. With a 16-pixel title font
     * and a 12-pixel text font this is (128 - 16 - 12) / 12 - 1 = 7.
     */
    public static final int rowSpacing =
            (128 - DATA.titleFont.getHeight() - DATA.textFont.getHeight())
                    / fontHeight - 1;
    /**
     * Text page per game: pendingMenuIndex, either a gameType or a rules menu choice from 0 to 17,
     * selects an entry here.
     */
    public static byte[] menuItemsRows =
            {20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37};
    public static byte[] menuItemsCredits =
            {38, 39, 40, 41, 42, 43};
    /**
     * Five modes, handled by handleModeKey and selectMenuItem: practice, the opponent list, the
     * difficulty list, the difficulty list against the computer, and a tournament.
     */
    public static byte[] gameModeItems =
            {44, 45, 46, 47, 48};
    public static byte[] modeItems =
            {49, 51};
    public static byte[] difficultyItems =
            {52, 53};
    public static byte[] levelItems =
            {54, 55, 56, 57, 58};
    public static byte[] ballSetItems =
            {59, 60, 61, 62, 63, 64, 65, 66};
    public static int scrollOffset = 0;
    /**
     * Default table used until the HIGHSCORE store exists. Scores are shown as value / 100 with
     * two decimals, so 386 reads 3.86.
     */
    public static int[] highScores = {386, 232, 201, 120, 87, 20, 8, 7, 3, 0};
    public static int[] highScoreRanks = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    public static int finalScore = 0;
    public static String pendingScoreName = "-";
    /**
     * Requested screen, applied at the start of the next paint; -1 means nothing is pending.
     */
    public int nextScreen = 0;
    /**
     * Text page to show on screen 17. applyScreenChange copies it into lastMenuIndex, which paint
     * reads.
     */
    public int pendingMenuIndex = 0;
    public int lastMenuIndex = 0;
    public static int previousColumn = 0;
    public static int previousRow = 0;
    public static int columnIndex = 0;
    public static int rowIndex = 0;
    /**
     * Top of the content area below the title font with 3 pixels on each side; bottomMargin is
     * just above the soft key font line.
     */
    public static final int topMargin =
            3 + DATA.titleFont.getHeight() + 3;
    public static final int bottomMargin =
            128 - DATA.softKeyFont.getHeight() - 1;
    public boolean needsInit = true;
    public boolean ballsSettled = false;
    public int hintSubIndex = 0;
    public int highlightRow = 4;
    public long lastMusicTime = Long.MIN_VALUE;
    // No initialiser: the constructor, run before this line, sets it from the TOURNAMENT store.
    public static boolean tournamentActive;
    /**
     * Stops applyScreenChange from starting the intro music on the first arrival at the main menu,
     * because paintLogoScreen has just started it.
     */
    public boolean firstScreenPending = true;
    /**
     * Set when a game is resumed from a text page by setting screenState directly. The next paint
     * skips applyScreenChange once and clears canSaveGame, so play continues without the resetGame
     * that entering screen 2 through nextScreen would run.
     */
    public static boolean skipNextPaint = false;

    /**
     * Loads the two string tables before anything that indexes them, including the Command labels
     * and the static fields initialised after instance. A failed read only prints a stack trace
     * and leaves that array unset.
     */
    public PoolCanvas() {
        try {
            try {
                resourceStrings = Utils.readStringArray(this, "/Resource.str");
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            try {
                hintStrings = Utils.readStringArray(this, "/Resource2.str");
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            // levelNames takes strings 101 to 109, one per tournament round.
            for (int i = 0; i <= 8; i++) {
                levelNames[i] = resourceStrings[101 + i];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            logoImage = Image.createImage("/logo.png");
            backgroundImage = Image.createImage("/kusok.png");
        } catch (IOException e) {
            System.out.println("C: Error loading images..");
        }
        // okCommand and saveCommand share the label resourceStrings[84] but are separate objects;
        // commandAction tells them apart by identity.
        resumeCommand = new Command(resourceStrings[83], Command.SCREEN, 1);
        pauseCommand = new Command(resourceStrings[82], Command.SCREEN, 2);
        backCommand = new Command(resourceStrings[85], Command.SCREEN, 2);
        okCommand = new Command(resourceStrings[84], Command.SCREEN, 1);
        letterCommand = new Command(resourceStrings[86], Command.SCREEN, 1);
        saveCommand = new Command(resourceStrings[84], Command.SCREEN, 2);
        playCommand = new Command(resourceStrings[87], Command.SCREEN, 1);
        // The loop in run starts here and keeps going until GameMidlet.destroyed is set.
        gameThread = new Thread(this);
        gameThread.start();
        gameThread.setPriority(Thread.MAX_PRIORITY);
        // Chooses between the seven-entry main list with a resume entry and the six-entry one.
        tournamentActive = Utils.recordStoreExists("TOURNAMENT");
        setCommandListener(this);
        // resetGame loads the settings and fills balls, so the array is filled before any paint
        // reads it.
        resetGame();
    }

    /**
     * Soft commands mirror keys: pauseCommand acts like action 6, okCommand like a confirm through
     * selectMenuItem, letterCommand like confirm and saveCommand like action 6 on the name screen.
     * Any exception is swallowed, so a failing step leaves the earlier steps done.
     */
    public void commandAction(Command c, Displayable d) {
        try {
            if (c == pauseCommand) {
                // From a win or loss message, go straight to the main menu and clear both flags.
                if (gameState == 8 && (roundWon || roundLost)) {
                    nextScreen = 1;
                    roundWon = false;
                    roundLost = false;
                    return;
                } else if (gameState == 9) {
                    if (tournamentMode) {
                        saveTournament();
                    }
                    nextScreen = 1;
                }
                // From any state except rolling (0) or paused, remember where to resume and pause.
                if (gameState != 0 && gameState != 9) {
                    previousState = gameState;
                    gameState = 9;
                }
            } else if (c == resumeCommand) {
                // Resuming restores the state saved when pausing; needsRedraw makes paintScene
                // redraw the table that the pause box covered.
                needsRedraw = true;
                removeAllCommands();
                addCommand(backCommand);
                gameState = previousState;
            } else if (c == backCommand) {
                goBack();
            } else if (c == okCommand) {
                selectMenuItem();
            } else if (c == letterCommand) {
                String letters = resourceStrings[100];
                // Keyboard cell is row * 7 + column, so column 6 on row 4 gives 34, the
                // bottom-right cell, which deletes the last letter. Names hold at most four
                // letters.
                int index = columnIndex + rowIndex * 7;
                if (index == 34) {
                    if (playerName.length() > 0) {
                        needsTextRedraw = true;
                        playerName =
                                playerName.substring(0, playerName.length() - 1);
                    }
                } else if (playerName.length() < 4) {
                    needsTextRedraw = true;
                    playerName = playerName + letters.charAt(index);
                }
            } else if (c == saveCommand) {
                // Saves the name, then inserts the score already held at newScoreSlot again under
                // that name. Unless it beats an entry above it, insertHighScore only rewrites that
                // slot's name.
                saveSettings();
                loadHighScores();
                finalScore = highScores[newScoreSlot];
                pendingScoreName = playerName;
                insertHighScore();
                nextScreen = 5;
            } else if (c == playCommand) {
                needsRedraw = true;
                // Offered only on a text page opened from a game. The game images come back and
                // screenState is set directly, so the running game resumes without the resetGame
                // of a normal screen 2 entry.
                if (canSaveGame) {
                    screenState = 2;
                    try {
                        arrowMenuImage = null;
                        menuArrowsImage = null;
                        menuTopImage = null;
                        menuTopRightImage = null;
                        menuMiddleImage = null;
                        menuBottomImage = null;
                        boardImage1 = null;
                        boardImage2 = null;
                        System.gc();
                        // The game images were dropped when the text page opened; this check
                        // reloads them only when they are missing.
                        if (tableImage == null
                                || ballHighlightImage == null) {
                            tableImage =
                                    Image.createImage("/game_table.png");
                            grayTextImage =
                                    Image.createImage("/game_gr_txt.png");
                            cursorImage =
                                    Image.createImage("/cursor.png");
                            selectorImage =
                                    Image.createImage("/0_3.png");
                            ballLabelImage =
                                    Image.createImage("/0_9_2.png");
                            ballImage =
                                    Image.createImage("/boll.png");
                            ballMatrixImage =
                                    Image.createImage("/balls_matrix.png");
                            pointerImage =
                                    Image.createImage("/kiy.png");
                            ballHighlightImage =
                                    Image.createImage("/boll2.png");
                            clockImage =
                                    Image.createImage("/clock.png");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    skipNextPaint = true;
                    removeAllCommands();
                    // If the game was paused when '*' was pressed, restore the pause commands;
                    // otherwise show only back.
                    if (gameState == 9) {
                        addCommand(pauseCommand);
                        addCommand(resumeCommand);
                    } else {
                        addCommand(backCommand);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts a shot: every ball's infos[0] is reset to its current position at rest, then the cue
     * ball gets the velocity (aimD << 7) * shotPower / (10 * (128 - menuBaseY)). For example aimDx
     * 90, shotPower 68 and menuBaseY 50 give 11520 * 68 / 780 = 1004. Since shotPower is at most
     * 118 - menuBaseY, the scale factor stays below 1/10. Callers save savedBallPositions before
     * calling and set shotReady after.
     */
    public final void launchCueBall() {
        for (int i = 0; i < 16; i++) {
            // infos[0] holds each ball's start point in posX and posY and its starting
            // velocity in velX and velY.
            balls[i].infos[0].posX = balls[i].posX;
            balls[i].infos[0].posY = balls[i].posY;
            balls[i].infos[0].velX = 0;
            balls[i].infos[0].velY = 0;
            balls[i].dirX = 0;
            balls[i].dirY = 0;
            balls[i].inMotion = false;
            balls[i].infos[0].time = 0;
        }
        balls[0].dirX = (int) ((aimDx << 7) * shotPower / (10 * (128 - menuBaseY)));
        balls[0].dirY = (int) ((aimDy << 7) * shotPower / (10 * (128 - menuBaseY)));
        balls[0].infos[0].posX = balls[0].posX;
        balls[0].infos[0].posY = balls[0].posY;
        balls[0].infos[0].velX = balls[0].dirX;
        balls[0].infos[0].velY = balls[0].dirY;
        ballsAnimating = true;
    }

    /**
     * Moves every live ball to its state at tick stateTimer through Ball.update. Once stateTimer
     * is past Update.elapsedTime nothing is updated, and updateGame ends the roll instead.
     */
    public final void advanceBalls() {
        if (stateTimer <= Update.elapsedTime) {
            for (int i = 0; i < 16; i++) {
                if (instance.balls[i].alive) {
                    instance.balls[i].update((int) instance.stateTimer);
                }
            }
        }
    }

    /**
     * One tick of game logic on the loop thread, in phases marked by updateStep: start the replay
     * of a simulated shot, advance or finish the replay in state 0, and simulate a newly released
     * shot. The phases run in this order, so a shot simulated in one call starts its replay in a
     * later call at the earliest.
     */
    public void updateGame() {
        long now = currentTicks();
        frameTime = now;
        updateStep = 1;
        // A human shot waits for shotDone (pointer back at rest); a computer shot, left in state
        // -1, starts at once. The replay clock restarts at shotClock, and firstPaint asks
        // paintScene for one full table redraw.
        if (instance.shooting && shotDone
                || instance.shooting && instance.gameState == -1) {
            Snd.playBallHit();
            instance.ballsAnimating = false;
            instance.shooting = false;
            instance.firstPaint = true;
            instance.gameState = 0;
            instance.stateTimer = 0L;
            shotClock = currentTicks();
        }
        updateStep = 2;
        if (instance.gameState == 0) {
            long elapsed = now - frameTime;
            // Replay finished: balls that ended with a pocket are taken off, input comes back, and
            // runRules is called before state 8 reads roundWon, roundLost and the RulesAn flags.
            // messageStartTime then starts the 1500 ms result timeout.
            if (instance.stateTimer >= Update.elapsedTime) {
                for (int i = 0; i < 16; i++) {
                    if (instance.balls[i].pocket != -1) {
                        instance.balls[i].alive = false;
                    }
                }
                inputEnabled = true;
                instance.gameState = 8;
                try {
                    runRules();
                    if (roundWon) {
                        Snd.playWin();
                    }
                    if (roundLost) {
                        Snd.playEnd();
                    }
                } catch (Exception e) {
                }
                messageStartTime = System.currentTimeMillis();
            } else {
                // Replay time in ticks of 1/8 ms since shotClock: 250 ms after the start
                // stateTimer is 2000.
                instance.stateTimer = currentTicks() - shotClock;
                advanceBalls();
            }
            Thread.yield();
        }
        updateStep = 3;
        // Simulates the released shot in one pass, timed into updateDuration, then puts every ball
        // back at its saved start so the replay in state 0 shows the motion from the beginning.
        // State 4 lets the pointer return first; on the computer's turn the state stays -1.
        if (instance.shotReady) {
            instance.redrawRequested = true;
            instance.shotReady = false;
            instance.updateDuration = System.currentTimeMillis();
            Update.simulate(instance.balls);
            for (int i = 0; i < 16; i++) {
                instance.balls[i].posX = savedBallPositions[i][0];
                instance.balls[i].posY = savedBallPositions[i][1];
            }
            instance.updateDuration =
                    System.currentTimeMillis() - instance.updateDuration;
            needsRedraw = true;
            if (!vsComputer || (vsComputer && currentPlayer == 0)) {
                instance.gameState = 4;
            }
            hintsVisible = false;
            instance.shooting = true;
        }
        updateStep = 4;
    }

    /**
     * Each pass runs updateGame, then repaint and serviceRepaints, which waits until paint has
     * run, so logic and drawing alternate and the frame rate follows paint time. An exception from
     * updateGame sets errorOccurred and the loop carries on.
     */
    public void run() {
        while (!GameMidlet.destroyed) {
            try {
                updateGame();
            } catch (Exception e) {
                errorOccurred = true;
                e.printStackTrace();
            }
            repaint();
            serviceRepaints();
            Thread.yield();
            try {
                Thread.sleep(1L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Coming back on screen forces a full redraw, since paintScene only repaints parts of the
     * table in several states.
     */
    protected void showNotify() {
        super.showNotify();
        needsRedraw = true;
    }

    protected void hideNotify() {
        super.hideNotify();
    }

    /**
     * Reads record 1 of HIGHSCORE: ten rank, name and score triples, then newScoreSlot, the layout
     * insertHighScore writes. A read error stops partway and keeps the entries read so far.
     * Without the store, default names come from levelNames and the last slot shows '-'.
     */
    public final void loadHighScores() {
        if (Utils.recordStoreExists("HIGHSCORE")) {
            RecordStore rs = null;
            try {
                rs = RecordStore.openRecordStore("HIGHSCORE", false);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                for (int i = 0; i < 10; i++) {
                    highScoreRanks[i] = in.readInt();
                    highScoreNames[i] = in.readUTF();
                    highScores[i] = in.readInt();
                }
                newScoreSlot = in.readInt();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (RecordStoreException rse) {
                rse.printStackTrace();
            }
        } else {
            // Only the names are reset here; highScores and highScoreRanks keep whatever values
            // they hold.
            for (int i = 0; i < 9; i++) {
                highScoreNames[i] = levelNames[i];
            }
            highScoreNames[9] = "-";
        }
    }

    /**
     * Puts finalScore under pendingScoreName into the table and rewrites the whole store. The
     * entry above it moves to newScoreSlot rather than everything shifting down, and newScoreSlot
     * then follows the new entry; only the slots above it are searched, so a score beating
     * none of them stays in newScoreSlot.
     */
    public final void insertHighScore() {
        // Reloading first makes the table and newScoreSlot match the saved copy before the new
        // score is placed.
        if (Utils.recordStoreExists("HIGHSCORE")) {
            loadHighScores();
        }
        int slot = newScoreSlot;
        // Example: with newScoreSlot 9, the default scores and finalScore 100, the first lower
        // entry is slot 4 (87). 87 moves to slot 9, 100 takes slot 4, and newScoreSlot becomes 4.
        for (int i = 0; i < newScoreSlot; i++) {
            if (finalScore > highScores[i]) {
                slot = i;
                break;
            }
        }
        if (slot != newScoreSlot) {
            highScoreNames[newScoreSlot] = highScoreNames[slot];
            highScores[newScoreSlot] = highScores[slot];
            highScoreNames[slot] = pendingScoreName;
            highScores[slot] = finalScore;
            newScoreSlot = slot;
        } else {
            highScoreNames[newScoreSlot] = pendingScoreName;
            highScores[newScoreSlot] = finalScore;
        }
        try {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bs);
            for (int i = 0; i < 10; i++) {
                out.writeInt(highScoreRanks[i]);
                out.writeUTF(highScoreNames[i]);
                out.writeInt(highScores[i]);
            }
            out.writeInt(newScoreSlot);
            // The store is deleted and created again, so the table is written as record 1 of a
            // fresh store, which is the record loadHighScores reads.
            Utils.deleteRecordStoreIfExists("HIGHSCORE");
            RecordStore rs = null;
            try {
                rs = RecordStore.openRecordStore("HIGHSCORE", true);
                rs.addRecord(bs.toByteArray(), 0, bs.size());
            } catch (RecordStoreException rse) {
                rse.printStackTrace();
            }
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (RecordStoreException rse) {
                rse.printStackTrace();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Saves gameType and tournamentRound as record 1 of a fresh TOURNAMENT store and sets
     * tournamentActive, which switches the main menu to menuItemsMain with its resume entry.
     */
    public static void saveTournament() {
        try {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bs);
            out.writeInt(gameType);
            out.writeInt(tournamentRound);
            Utils.deleteRecordStoreIfExists("TOURNAMENT");
            RecordStore rs = null;
            try {
                rs = RecordStore.openRecordStore("TOURNAMENT", true);
                rs.addRecord(bs.toByteArray(), 0, bs.size());
            } catch (RecordStoreException rse) {
                rse.printStackTrace();
            }
            tournamentActive = true;
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (RecordStoreException rse) {
                rse.printStackTrace();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Reads the two ints in the order saveTournament writes them; without the store both fields
     * keep their current values.
     */
    public static void loadTournament() {
        if (Utils.recordStoreExists("TOURNAMENT")) {
            RecordStore rs = null;
            try {
                rs = RecordStore.openRecordStore("TOURNAMENT", false);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                gameType = in.readInt();
                tournamentRound = in.readInt();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (RecordStoreException rse) {
                rse.printStackTrace();
            }
        }
    }

    /**
     * Reads the sound flag, player name and helpEnabled from record 1 of SETTINGS in the order
     * saveSettings writes them. Snd.setSoundOn is called only when the saved flag differs from the
     * current one.
     */
    public final void loadSettings() {
        if (Utils.recordStoreExists("SETTINGS")) {
            RecordStore rs = null;
            try {
                rs = RecordStore.openRecordStore("SETTINGS", false);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                boolean soundOnSaved = in.readBoolean();
                if (Snd.soundOn != soundOnSaved) {
                    Snd.setSoundOn(soundOnSaved);
                }
                playerName = in.readUTF();
                helpEnabled = in.readInt();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (RecordStoreException rse) {
                rse.printStackTrace();
            }
        }
    }

    /**
     * Writes the current sound flag, playerName and helpEnabled as the single record of a fresh
     * SETTINGS store.
     */
    public final void saveSettings() {
        try {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bs);
            out.writeBoolean(Snd.soundOn);
            out.writeUTF(playerName);
            out.writeInt(helpEnabled);
            Utils.deleteRecordStoreIfExists("SETTINGS");
            RecordStore rs = null;
            try {
                rs = RecordStore.openRecordStore("SETTINGS", true);
                rs.addRecord(bs.toByteArray(), 0, bs.size());
            } catch (RecordStoreException rse) {
                rse.printStackTrace();
            }
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (RecordStoreException rse) {
                rse.printStackTrace();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Key presses in screen 2. Actions 0 to 3 act per state (aim, cue ball placement, pocket and
     * ball choice, marker), 4 and 5 confirm the current step, 6 pauses or quits, '0' shows ball
     * numbers, and '*' previews the path in practice or opens the game's text page. Nothing
     * happens while inputEnabled is false, i.e. while a shot plays.
     */
    protected void handleGameKeyPress(int key) {
        if (!inputEnabled) {
            return;
        }
        if (isKeyBound(key, 4)
                || isKeyBound(key, 5)) {
            hintsVisible = false;
        }
        if (isKeyBound(key, 2)) {
            // Up while placing the cue ball starts a held move, timed from holdStartTime.
            if (gameState == 5) {
                moveUpHeld = true;
                holdStartTime = currentTime();
            }
            if (gameState == 7) {
                try {
                    // Next live ball upward: step grows past dead balls, and passing 15 restarts
                    // from the lowest allowed ball (0 for game type 7, otherwise 1). With 14
                    // selected and 15 dead it wraps to the lowest live ball. With 15 selected,
                    // balls[16] throws and the catch picks the lowest live ball instead.
                    int step = 1;
                    while (!balls[selectedBallIndex + step].alive
                            || selectedBallIndex + step == 16) {
                        ++step;
                        if (selectedBallIndex + step > 15) {
                            selectedBallIndex = gameType == 7 ? 0 : 1;
                            step = 0;
                        }
                    }
                    selectedBallIndex += step;
                } catch (Exception e) {
                    int step = gameType == 7 ? 0 : 1;
                    while (!balls[step].alive) {
                        ++step;
                    }
                    selectedBallIndex = step;
                }
            }
            if (gameState == 6) {
                // Up moves within a pocket column (1 to 0, 2 to 1, 4 to 3, 5 to 4); the top cells
                // 0 and 3 stay put.
                if (cuePlacementIndex == 1
                        || cuePlacementIndex == 2
                        || cuePlacementIndex == 4
                        || cuePlacementIndex == 5) {
                    --cuePlacementIndex;
                }
            }
            // Aim keys set a held flag that paintScene turns into repeated angle changes;
            // stateTimer marks the press so that holding longer than 1000 ms speeds them up.
            if (gameState == 1) {
                aimingUp = true;
                stateTimer = currentTime();
            } else if (gameState == 2) {
                // In state 2, up cycles the vertical marker offset 0, -1, 1, 0; down runs the same
                // cycle the other way.
                if (frontBackRotation == 0) {
                    frontBackRotation = -1;
                } else if (frontBackRotation == -1) {
                    frontBackRotation = 1;
                } else if (frontBackRotation == 1) {
                    frontBackRotation = 0;
                }
                System.out.println("fb rotation: " + frontBackRotation);
            }
        }
        if (isKeyBound(key, 3)) {
            if (gameState == 5) {
                moveDownHeld = true;
                holdStartTime = currentTime();
            }
            if (gameState == 7) {
                try {
                    // Same search downward: going below the lowest allowed ball wraps to 15. From
                    // 1 outside game type 7, ball 0 counts as below the limit, so the search jumps
                    // to 15. From 0 in game type 7, index -1 throws and the catch takes the
                    // highest live ball.
                    int step = 1;
                    while (!balls[selectedBallIndex - step].alive
                            || selectedBallIndex - step < (gameType == 7 ? 0 : 1)) {
                        ++step;
                        if (selectedBallIndex - step < (gameType == 7 ? 0 : 1)) {
                            selectedBallIndex = 15;
                            step = 0;
                        }
                    }
                    selectedBallIndex -= step;
                } catch (Exception e) {
                    e.printStackTrace();
                    int step = 15;
                    while (!balls[step].alive) {
                        --step;
                    }
                    selectedBallIndex = step;
                }
            }
            if (gameState == 6) {
                // Down moves within a pocket column; the bottom cells 2 and 5 stay put.
                if (cuePlacementIndex == 0
                        || cuePlacementIndex == 1
                        || cuePlacementIndex == 3
                        || cuePlacementIndex == 4) {
                    ++cuePlacementIndex;
                }
            }
            if (gameState == 1) {
                aimingDown = true;
                stateTimer = currentTime();
            } else if (gameState == 2) {
                if (frontBackRotation == 0) {
                    frontBackRotation = 1;
                } else if (frontBackRotation == -1) {
                    frontBackRotation = 0;
                } else if (frontBackRotation == 1) {
                    frontBackRotation = -1;
                }
                System.out.println("fb rotation: " + frontBackRotation);
            }
        }
        if (isKeyBound(key, 0)) {
            if (gameState == 5) {
                moveLeftHeld = true;
                holdStartTime = currentTime();
            }
            if (gameState == 6) {
                // Left moves a right-column pocket to its partner in the left column. The ifs run
                // in sequence, but each result (0 to 2) is none of the later tested values, so one
                // press moves one column.
                if (cuePlacementIndex == 3) {
                    cuePlacementIndex = 0;
                }
                if (cuePlacementIndex == 4) {
                    cuePlacementIndex = 1;
                }
                if (cuePlacementIndex == 5) {
                    cuePlacementIndex = 2;
                }
            }
            if (gameState == 1) {
                // Left turns the aim one degree at once; the held flag then keeps turning it in
                // paintScene.
                --aimAngle;
                aimingLeft = true;
                stateTimer = currentTime();
            }
            if (gameState == 2) {
                // Left and right cycle leftRightRotation the same way as up and down, and move the
                // marker x 2 pixels per step from menuBaseX.
                if (leftRightRotation == 0) {
                    leftRightRotation = -1;
                } else if (leftRightRotation == -1) {
                    leftRightRotation = 1;
                } else if (leftRightRotation == 1) {
                    leftRightRotation = 0;
                }
                System.out.println("lr rotation: " + leftRightRotation);
                cursorX = menuBaseX + leftRightRotation * 2;
            }
        }
        if (isKeyBound(key, 1)) {
            if (gameState == 5) {
                moveRightHeld = true;
                holdStartTime = currentTime();
            }
            if (gameState == 6) {
                // Right maps 0, 1, 2 to 3, 4, 5; each result is none of the later tested values,
                // so one press moves one column.
                if (cuePlacementIndex == 0) {
                    cuePlacementIndex = 3;
                }
                if (cuePlacementIndex == 1) {
                    cuePlacementIndex = 4;
                }
                if (cuePlacementIndex == 2) {
                    cuePlacementIndex = 5;
                }
            }
            if (gameState == 1) {
                ++aimAngle;
                aimingRight = true;
                stateTimer = currentTime();
            }
            if (gameState == 2) {
                if (leftRightRotation == 0) {
                    leftRightRotation = 1;
                } else if (leftRightRotation == -1) {
                    leftRightRotation = 0;
                } else if (leftRightRotation == 1) {
                    leftRightRotation = -1;
                }
                System.out.println("lr rotation: " + leftRightRotation);
                cursorX = menuBaseX + leftRightRotation * 2;
            }
        }
        if (isKeyBound(key, 5)
                || isKeyBound(key, 4)) {
            switch (gameState) {
                // Aiming ends: the held flags drop, the pointer returns to its base, and state 2
                // comes next only when helpEnabled is above 0.
                case 1:
                    aimingUp = false;
                    aimingDown = false;
                    aimingLeft = false;
                    aimingRight = false;
                    menuCursorY = menuBaseY;
                    if (helpEnabled > 0) {
                        gameState = 2;
                        break;
                    }
                    gameState = 3;
                    break;
                case 2:
                    gameState = 3;
                    break;
                case 5:
                    // Confirming cue ball placement starts the turn through startTurn.
                    startTurn();
                    break;
                case 6:
                    // After a pocket is chosen, the first live object ball is preselected and ball
                    // choice (state 7) starts; game type 11 skips ball choice. With no live object
                    // ball, gameState stays 6.
                    savedPlacement = cuePlacementIndex;
                    if (gameType == 11) {
                        gameState = 1;
                        break;
                    }
                    for (int i = 1; i <= 15; ++i) {
                        if (!balls[i].alive) continue;
                        selectedBallIndex = i;
                        gameState = 7;
                        return;
                    }
                    break;
                case 7: {
                    // In game type 7 the chosen ball swaps position and row with the ball at
                    // RulesAn.firstBallIdx, so it sits where that ball was; the other types only
                    // record it.
                    if (gameType != 7) {
                        savedBall = selectedBallIndex;
                        gameState = 1;
                        break;
                    }
                    savedBall = selectedBallIndex;
                    int swapX = balls[RulesAn.firstBallIdx].posX;
                    int swapY = balls[RulesAn.firstBallIdx].posY;
                    int swapRow = balls[RulesAn.firstBallIdx].row;
                    balls[RulesAn.firstBallIdx].posX = balls[savedBall].posX;
                    balls[RulesAn.firstBallIdx].posY = balls[savedBall].posY;
                    balls[RulesAn.firstBallIdx].row = instance.balls[savedBall].row;
                    balls[savedBall].posX = swapX;
                    balls[savedBall].posY = swapY;
                    balls[savedBall].row = swapRow;
                    gameState = 1;
                    break;
                }
                case 8: {
                    // Confirming a result. A tournament win moves on a round, saves it, racks
                    // again and goes to cue ball placement; after the last levelNames round it
                    // ends the tournament and deletes its store. Any other win, or a loss,
                    // requests the main menu.
                    if (roundWon) {
                        if (tournamentMode) {
                            if (tournamentRound < levelNames.length - 1) {
                                ++tournamentRound;
                                saveTournament();
                                resetGame();
                                needsRedraw = true;
                                gameState = 5;
                                transitionStartTime = System.currentTimeMillis();
                            } else {
                                tournamentOver = true;
                                tournamentActive = false;
                                Utils.deleteRecordStoreIfExists("TOURNAMENT");
                            }
                            return;
                        }
                        roundWon = false;
                        nextScreen = 1;
                    }
                    if (roundLost) {
                        roundWon = false;
                        nextScreen = 1;
                    }
                    // The player's selector frame steps 0, 1, 2, 0 on each miss and drops to 0
                    // after any other result.
                    if (RulesAn.missed) {
                        if (currentPlayer == 0) {
                            if (leftSelector < 2) {
                                ++leftSelector;
                            } else {
                                leftSelector = 0;
                            }
                        } else if (rightSelector < 2) {
                            ++rightSelector;
                        } else {
                            rightSelector = 0;
                        }
                    } else if (currentPlayer == 0) {
                        leftSelector = 0;
                    } else {
                        rightSelector = 0;
                    }
                    // A penalty puts the RulesAn.firstBallIdx ball back on the centre line.
                    if (RulesAn.penalty) {
                        System.out.println("place bitok 1");
                        needsRedraw = true;
                        placeSelectedBall();
                    }
                    if (RulesAn.failed) {
                        // On RulesAn.failed the turn passes over. For game types other than 7, 10
                        // and 11, the balls with an Update.pocketIndex entry other than -1 are put
                        // back on the centre line.
                        currentPlayer = currentPlayer == 0 ? 1 : 0;
                        if (currentPlayer == 0) {
                            // Back on the human's turn, only the back command is shown; startTurn
                            // removed the commands for the computer's turn.
                            removeAllCommands();
                            addCommand(backCommand);
                        }
                        System.out.println("update place balls");
                        if (gameType != 7 && gameType != 10 && gameType != 11) {
                            placeAllBalls();
                        }
                    }
                    // After a penalty play goes to cue ball placement with a fresh 500 ms delay;
                    // otherwise the next turn starts at once.
                    if (RulesAn.penalty) {
                        placeSelectedBall();
                        needsRedraw = true;
                        gameState = 5;
                        transitionStartTime = System.currentTimeMillis();
                        break;
                    }
                    startTurn();
                    break;
                }
                case 9: {
                    needsRedraw = true;
                    gameState = previousState;
                    break;
                }
                default:
                    break;
            }
        }
        // Action 6 behaves like pauseCommand in commandAction.
        if (isKeyBound(key, 6)) {
            if (gameState == 8
                    && (roundWon || roundLost)) {
                nextScreen = 1;
                roundWon = false;
                roundLost = false;
                return;
            }
            if (gameState == 9) {
                if (tournamentMode) {
                    saveTournament();
                }
                nextScreen = 1;
            }
            if (gameState != 0
                    && gameState != 9) {
                previousState = gameState;
                gameState = 9;
            }
        }
        // '0' shows ball numbers except while rolling, placing, on results or during the
        // computer's turn.
        if (key == Canvas.KEY_NUM0) {
            if (gameState != 0
                    && gameState != 5
                    && gameState != 10
                    && gameState != 8) {
                hintsVisible = true;
            }
        }
        // '*' in practice mode previews the shot trajectory
        if (key == Canvas.KEY_STAR
                && gameType == 16
                && gameState == 1) {
            // Runs the simulation with unit power to fill each ball's path for the trail, then
            // restores positions and clears pocket marks so nothing is actually played.
            for (int i = 0; i < 16; ++i) {
                balls[i].infos[0].posX = balls[i].posX;
                balls[i].infos[0].posY = balls[i].posY;
                balls[i].infos[0].velX = 0;
                balls[i].infos[0].velY = 0;
                balls[i].infos[0].velX = 0;
                balls[i].dirY = 0;
                balls[i].dirX = 0;
                balls[i].infos[0].time = 0;
                balls[i].inMotion = false;
            }
            // The int cast applies before the division. The result equals what launchCueBall gives
            // when shotPower is 128 - menuBaseY, a value the pointer cannot reach, since it stops
            // at 118.
            balls[0].dirX = (int) (aimDx << 7) / 10;
            balls[0].dirY = (int) (aimDy << 7) / 10;
            balls[0].infos[0].posX = balls[0].posX;
            balls[0].infos[0].posY = balls[0].posY;
            balls[0].infos[0].velX = balls[0].dirX;
            balls[0].infos[0].velY = balls[0].dirY;
            ballsAnimating = true;
            for (int i = 0; i < 16; ++i) {
                savedBallPositions[i][0] = balls[i].posX;
                savedBallPositions[i][1] = balls[i].posY;
            }
            Update.simulate(instance.balls);
            for (int i = 0; i < 16; ++i) {
                balls[i].posX = savedBallPositions[i][0];
                balls[i].posY = savedBallPositions[i][1];
                if (!balls[i].alive) continue;
                balls[i].pocket = -1;
            }
            ballsAnimating = false;
            showTrail = true;
        }
        // '*' outside practice opens the text page for the current game type; canSaveGame lets
        // that page resume this game instead of starting a new one.
        if (key == Canvas.KEY_STAR
                && gameState != 0
                && gameType != 16) {
            canSaveGame = true;
            nextScreen = 17;
            pendingMenuIndex = gameType;
        }
    }

    /**
     * Returns the ball at RulesAn.firstBallIdx to the centre line, trying spots 3 units apart from
     * y 86 upwards (offsets 0, 1, ... 7) and then downwards, until no other live ball is within
     * 768 (6 units) of the spot. The free check uses x 3584 while the ball is placed at 3648.
     * Loops forever if every spot is taken.
     */
    public void placeSelectedBall() {
        // slotFree is not reset on entry. Both placement methods leave it true when they finish,
        // and this search relies on that.
        placementDone = false;
        placementOffset = 0;
        int step = 1;
        while (!placementDone) {
            for (int i = 0; i <= balls.length - 1; ++i) {
                // A spot is taken when a live ball, other than the one being placed, lies within
                // 768 (6 pixels) of it on both axes.
                if (!balls[i].alive || i == RulesAn.firstBallIdx
                        || Math.abs(balls[i].posX - 3584) >= 768
                        || Math.abs(balls[i].posY - (86 - 3 * placementOffset << 7)) >= 768)
                    continue;

                slotFree = false;
            }

            if (slotFree) {
                balls[RulesAn.firstBallIdx].alive = true;
                balls[RulesAn.firstBallIdx].pocket = -1;
                balls[RulesAn.firstBallIdx].posX = 3648;
                balls[RulesAn.firstBallIdx].posY = 86 - 3 * placementOffset << 7;
                placementDone = true;
            } else {
                // placementOffset runs 0, -1 ... -7, i.e. y 86, 89 ... 107 pixels. After -7 it
                // restarts at 0 with step -1 and goes 1, 2 and on, i.e. y 83, 80 and further, with
                // no bound.
                if (placementOffset == -7) {
                    placementOffset = 0;
                    step = -1;
                }
                placementOffset -= step;
                slotFree = true;
            }
        }
    }

    /**
     * Puts back each ball i from 1 whose Update.pocketIndex entry is not -1. It tries y 28, then
     * 25, 22 ... 7 (offsets 1 to 7), then 31, 34 and on, until no live ball is within 6 pixels.
     * Each placed ball is live for the balls placed after it. While placingBalls is false nothing
     * is placed.
     */
    public void placeAllBalls() {
        placementOffset = 0;
        for (int i = 1; i <= Update.pocketIndex.length - 1; ++i) {
            slotFree = true;
            placementOffset = 0;
            placementDone = false;
            int step = 1;
            if (Update.pocketIndex[i] == -1
                    || !placingBalls) continue;
            while (!placementDone) {
                for (int j = 0; j <= balls.length - 1; ++j) {
                    if (!balls[j].alive
                            || Math.abs(balls[j].posX - 3584) >= 768
                            || Math.abs(balls[j].posY - (28 - 3 * placementOffset << 7)) >= 768)
                        continue;

                    slotFree = false;
                }

                if (slotFree) {
                    balls[i].alive = true;
                    balls[i].pocket = -1;
                    balls[i].posX = 3648;
                    balls[i].posY = 28 - 3 * placementOffset << 7;
                    placementDone = true;
                    continue;
                }
                if (placementOffset == 7) {
                    placementOffset = 0;
                    step = -1;
                }
                placementOffset += step;
                slotFree = true;
            }
            placementDone = false;
        }
    }

    /**
     * Key releases in screen 2 clear the held flags set on press. Releasing a confirm key in state
     * 3 fires the shot with the power reached so far.
     */
    protected void handleGameKeyRelease(int key) {
        if (!inputEnabled) {
            return;
        }
        if (isKeyBound(key, 4)
                || isKeyBound(key, 5)) {
            hintsVisible = false;
        }
        if (isKeyBound(key, 1)) {
            if (gameState == 1) {
                aimingRight = false;
            }
            if (gameState == 5) {
                moveRightHeld = false;
            }
        }
        if (isKeyBound(key, 0)) {
            if (gameState == 1) {
                aimingLeft = false;
            }
            if (gameState == 5) {
                moveLeftHeld = false;
            }
        }
        if (isKeyBound(key, 2)) {
            if (gameState == 1) {
                aimingUp = false;
            }
            if (gameState == 5) {
                moveUpHeld = false;
            }
        }
        if (isKeyBound(key, 3)) {
            if (gameState == 1) {
                aimingDown = false;
            }
            if (gameState == 5) {
                moveDownHeld = false;
            }
        }
        if ((isKeyBound(key, 5)
                || isKeyBound(key, 4))
                && gameState == 3) {
            // Firing keeps input off until the roll ends, saves the positions so they can be
            // restored after the simulation, and uses shotReady to hand the shot to updateGame on
            // the loop thread. Example: pointer at 90 with base 50 gives shotPower 40.
            inputEnabled = false;
            shotPower = menuCursorY - menuBaseY;
            System.out.println("speed =  " + shotPower);
            for (int i = 0; i < 16; ++i) {
                savedBallPositions[i][0] = balls[i].posX;
                savedBallPositions[i][1] = balls[i].posY;
            }
            launchCueBall();
            shotReady = true;
            shotDone = false;
        }
        if (key == Canvas.KEY_NUM0) {
            hintsVisible = false;
        }
    }

    /**
     * Plays Snd.playBallHit outside the game, clears the practice trail on any key, then passes
     * the key to the handler for screenState. Screens without a case here (0, -2, 100) ignore
     * keys.
     */
    protected void keyPressed(int key) {
        if (screenState != 2) {
            Snd.playBallHit();
        }
        super.keyPressed(key);
        showTrail = false;
        switch (screenState) {
            case 1: {
                handleMainMenuKey(key);
                break;
            }
            case 11: {
                handleModeKey(key);
                break;
            }
            case 13: {
                handleOpponentKey(key);
                break;
            }
            case 14: {
                handleDifficultyKey(key);
                break;
            }
            case 17: {
                handleLogoKey(key);
                break;
            }
            case 15: {
                handleLevelGroupKey(key);
                break;
            }
            case 16: {
                handleBallSetKey(key);
                break;
            }
            case 5: {
                handleOptionsKey(key);
                break;
            }
            case 9: {
                handleVolumeKey(key);
                break;
            }
            case 10: {
                handleSoundKey(key);
                break;
            }
            case 8: {
                handleNameKey(key);
                break;
            }
            case 4: {
                handleHighScoreKey(key);
                break;
            }
            case 6: {
                handleLevelKey(key);
                break;
            }
            case 2: {
                handleGameKeyPress(key);
                break;
            }
            case 7: {
                handleHelpKey(key);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Only the main menu, the game and the text page react to key releases.
     */
    protected void keyReleased(int key) {
        super.keyReleased(key);
        switch (screenState) {
            case 1: {
                handleAimKeyRelease(key);
                break;
            }
            case 2: {
                handleGameKeyRelease(key);
                break;
            }
            case 17: {
                handleSettingsKeyRelease(key);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Draws screen 2. While balls are not animating, the table is redrawn in full on most frames,
     * without the side panel in states 2 to 4; in state 5 only when needsRedraw is set. State 0
     * repaints only the patches under moving balls. The state's overlay follows, then ball numbers
     * when hintsVisible. The timed moves on from states 5 and 8 also run here, so they depend on
     * paint being called.
     */
    public final synchronized void paintScene(Graphics g) {
        String SOFT_LABEL_LEFT = resourceStrings[84];
        String SOFT_LABEL_RIGHT = resourceStrings[85];
        if (!ballsAnimating
                && gameState != 0
                && (gameState != 5 || needsRedraw)) {
            if (gameState != 2
                    && gameState != 3
                    && gameState != 4) {
                drawTableScreen(g, false);
            } else {
                drawTableScreen(g, true);
            }
            // Outside aiming the balls are drawn here; state 1 draws them itself after updating
            // the aim.
            if (gameState != 1
                    && !ballsAnimating) {
                for (int i = 0; i < 16; ++i) {
                    if (!balls[i].alive) continue;
                    balls[i].drawShadow(g);
                }
                for (int i = 0; i < 16; ++i) {
                    if (!balls[i].alive) continue;
                    balls[i].draw(g);
                }
            }
            // Trail from the '*' preview: up to 11 segments per live ball joining its first 12
            // infos points, coloured from DATA.palette by row, with 9 added for striped balls.
            if (showTrail) {
                g.setClip(0, 0, 128, 128);
                for (int i = 0; i < 16; ++i) {
                    for (int k = 0; k < balls[i].infoCount
                            && k <= 10; ++k) {
                        if (!balls[i].alive) continue;
                        if (!balls[i].striped) {
                            g.setColor(DATA.palette[balls[i].row]);
                        } else {
                            g.setColor(DATA.palette[balls[i].row + 9]);
                        }
                        g.drawLine((balls[i].infos[k].posX >> 7) + 8,
                                (balls[i].infos[k].posY >> 7) + 7,
                                (balls[i].infos[k + 1].posX >> 7) + 8,
                                (balls[i].infos[k + 1].posY >> 7) + 7);
                    }
                }
            }
        }
        int menuX = 0;
        int menuY = 0;
        if (redrawRequested) {
            redrawRequested = false;
        }
        switch (gameState) {
            case 0: {
                // firstPaint gives one full table redraw at the start of a replay; after that only
                // 6 by 7 patches are restored.
                if (firstPaint) {
                    firstPaint = false;
                    drawTableScreen(g, false);
                }
                // Restore the table under each ball's previous position
                for (int i = 0; i < 16; ++i) {
                    g.setClip((renderedBallPositions[i][0] >> 7) - 3 + 8,
                            (renderedBallPositions[i][1] >> 7) - 3 + 7,
                            6, 7);
                    g.drawImage(tableImage, 0, 0, 0);
                    renderedBallPositions[i][0] = balls[i].posX;
                    renderedBallPositions[i][1] = balls[i].posY;
                }
                for (int i = 0; i < 16; ++i) {
                    if (!balls[i].alive) continue;
                    balls[i].drawShadow(renderedBallPositions[i][0],
                            renderedBallPositions[i][1],
                            g);
                    balls[i].draw(renderedBallPositions[i][0],
                            renderedBallPositions[i][1],
                            g);
                }
                break;
            }
            case 1: {
                drawEmptyFooter(g, SOFT_LABEL_LEFT, SOFT_LABEL_RIGHT);
                // Held aim keys: within 1000 ms of the press, left and right turn 1 degree per
                // frame and up and down 6; after that 4 and 12.
                if (aimingRight) {
                    if (currentTime() - stateTimer <= 1000L) {
                        ++aimAngle;
                    } else {
                        aimAngle += 4;
                    }
                }
                if (aimingLeft) {
                    if (currentTime() - stateTimer <= 1000L) {
                        --aimAngle;
                    } else {
                        aimAngle -= 4;
                    }
                }
                if (aimingUp) {
                    if (currentTime() - stateTimer <= 1000L) {
                        aimAngle += 6;
                    } else {
                        aimAngle += 12;
                    }
                }
                if (aimingDown) {
                    if (currentTime() - stateTimer <= 1000L) {
                        aimAngle -= 6;
                    } else {
                        aimAngle -= 12;
                    }
                }
                aimDy = -Utils.sinFixed(Utils.degreesToRadians(aimAngle) + 1570796L, 10 * tableScale);
                aimDx = Utils.sinFixed(Utils.degreesToRadians(aimAngle) + 3141592L, 10 * tableScale);
                long aimLineX = aimDx * 9L / tableScale;
                long aimLineY = aimDy * 9L / tableScale;
                if (!ballsAnimating) {
                    for (int i = 0; i < 16; ++i) {
                        if (!balls[i].alive) continue;
                        balls[i].drawShadow(g);
                    }
                    for (int i = 0; i < 16; ++i) {
                        if (!balls[i].alive) continue;
                        balls[i].draw(g);
                    }
                }
                g.setClip(0, 0, getWidth(), getHeight());
                // Aim line colour is black for game types 3 to 7 and white otherwise; the clip
                // that follows keeps it inside the playing area.
                if (gameType >= 3
                        && gameType <= 7) {
                    g.setColor(0);
                } else {
                    g.setColor(0xFFFFFF);
                }
                g.setClip(8, 7, 57, 115);
                if (!ballsAnimating) {
                    // Dotted aiming line from the cue ball
                    for (int i = 1; i < 40; ++i) {
                        // Each of the 39 dots is one pixel at i/40 of the line, so an 80-pixel
                        // line has dots 2 pixels apart.
                        g.drawLine((balls[0].posX >> 7) + 8 + (int) (i * aimLineX / 40L),
                                (balls[0].posY >> 7) + 7 + (int) (i * aimLineY / 40L),
                                (balls[0].posX >> 7) + 8 + (int) (i * aimLineX / 40L),
                                (balls[0].posY >> 7) + 7 + (int) (i * aimLineY / 40L));
                    }
                }
                break;
            }
            case 2:
            case 3:
            case 4: {
                // Side panel for marker and power: the ball image centred at y 34, a 1-pixel
                // marker moved by the two rotations, and the pointer at cursorX, menuCursorY.
                g.setClip(0, 0, getWidth(), getHeight());
                g.setColor(0);
                g.drawImage(ballHighlightImage,
                        tableImage.getWidth()
                                + (128
                                - tableImage.getWidth()) / 2
                                - ballHighlightImage.getWidth() / 2,
                        34 - ballHighlightImage.getHeight() / 2,
                        0);
                g.drawRoundRect(cursorX + pointerImage.getWidth() / 2 - 1,
                        34 + 2 * frontBackRotation - 1,
                        1, 1, 1, 1);
                g.drawImage(pointerImage, cursorX, menuCursorY, 0);
                break;
            }
            case 5: {
                needsRedraw = false;
                // 500 ms after entering state 5, the computer starts its turn if it is to play.
                // transitionStartTime then becomes Long.MIN_VALUE, so this runs once.
                if (System.currentTimeMillis() - transitionStartTime > 500L) {
                    if (currentPlayer == 1
                            && vsComputer) {
                        startTurn();
                    }
                    transitionStartTime = Long.MIN_VALUE;
                }
                drawEmptyFooter(g, SOFT_LABEL_LEFT, SOFT_LABEL_RIGHT);
                // The cue ball is moved patch by patch: restore the 6 by 7 patch at its old place,
                // draw it at the new one, remember that place.
                g.setClip((renderedBallPositions[0][0] >> 7) - 3 + 8,
                        (renderedBallPositions[0][1] >> 7) - 3 + 7,
                        6, 7);
                g.drawImage(tableImage, 0, 0, 0);
                balls[0].drawShadow(g);
                balls[0].draw(g);
                renderedBallPositions[0][0] = balls[0].posX;
                renderedBallPositions[0][1] = balls[0].posY;
                g.setClip(0, 0, 128, 128);
                g.setColor(0x5EFC4D);
                g.setFont(DATA.textFont);
                g.drawString(resourceStrings[69], 1, tableImage.getHeight() / 2 + 10, 0);
                break;
            }
            case 6: {
                drawEmptyFooter(g, SOFT_LABEL_LEFT, SOFT_LABEL_RIGHT);
                g.setClip(0, 0, 128, 128);
                g.setFont(DATA.textFont);
                g.setColor(0x5EFC4D);
                g.drawString(resourceStrings[70], 1, 74, 0);
                // Screen offset of the marker for each of the six pocket cells, relative to the 8,
                // 7 table origin.
                switch (cuePlacementIndex) {
                    case 0: {
                        menuX = -3;
                        menuY = -3;
                        break;
                    }
                    case 1: {
                        menuX = -5;
                        menuY = 54;
                        break;
                    }
                    case 2: {
                        menuX = -3;
                        menuY = 112;
                        break;
                    }
                    case 3: {
                        menuX = 54;
                        menuY = -3;
                        break;
                    }
                    case 4: {
                        menuX = 56;
                        menuY = 54;
                        break;
                    }
                    case 5: {
                        menuX = 54;
                        menuY = 112;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // frame stays 0, so only the top 6-pixel cell of ballImage shows through the clip.
                int frame = 0;
                g.setClip(menuX + 8, menuY + 7, 6, 6);
                g.drawImage(instance.ballImage,
                        menuX + 8,
                        menuY - frame * 6 + 7,
                        0);
                break;
            }
            case 7: {
                drawEmptyFooter(g, SOFT_LABEL_LEFT, SOFT_LABEL_RIGHT);
                g.setClip(0, 0, 128, 128);
                g.setFont(DATA.textFont);
                g.setColor(0x5EFC4D);
                g.drawString(resourceStrings[71], 1, 74, 0);
                // The cursor image is placed 2 pixels left of and 3 above the selected ball's box.
                int ballX = (balls[selectedBallIndex].posX >> 7) + 8 - 3;
                int ballY = (balls[selectedBallIndex].posY >> 7) + 8 - 3;
                g.setClip(ballX - 2, ballY - 3, cursorImage.getWidth(), cursorImage.getHeight());
                g.drawImage(cursorImage, ballX - 2, ballY - 3, 0);
                break;
            }
            case 8: {
                drawEmptyFooter(g, SOFT_LABEL_LEFT, SOFT_LABEL_RIGHT);
                g.setFont(DATA.textFont);
                // Result screen. finalMessage adds its line; a finished tournament, a win or a
                // loss each draw their message and return, so the timed advance below runs only
                // for ordinary shot results.
                if (finalMessage) {
                    String lineMsg = resourceStrings[110];
                    g.setClip(0, 0, 128, 128);
                    g.drawImage(backgroundImage,
                            0,
                            tableImage.getHeight() / 2
                                    - DATA.textFont.getHeight(),
                            0);
                    g.setColor(0xFFFFFF);
                    g.drawString(lineMsg,
                            tableImage.getWidth() / 2
                                    - DATA.textFont.stringWidth(lineMsg) / 2,
                            tableImage.getHeight() / 2,
                            0);
                }
                if (tournamentOver) {
                    String lineOne = resourceStrings[72];
                    String lineTwo = resourceStrings[73];
                    g.setClip(0, 0, 128, 128);
                    g.drawImage(backgroundImage,
                            0,
                            tableImage.getHeight() / 2
                                    - DATA.textFont.getHeight(),
                            0);
                    g.setColor(0xFFFFFF);
                    g.drawString(lineOne,
                            tableImage.getWidth() / 2
                                    - DATA.textFont.stringWidth(lineOne) / 2,
                            tableImage.getHeight() / 2,
                            0);
                    g.drawString(lineTwo,
                            tableImage.getWidth() / 2
                                    - DATA.textFont.stringWidth(lineTwo) / 2,
                            tableImage.getHeight() / 2
                                    + DATA.textFont.getHeight(),
                            0);
                    return;
                }
                if (roundWon) {
                    g.setClip(0, 0, 128, 128);
                    g.drawImage(backgroundImage,
                            0,
                            tableImage.getHeight() / 2
                                    - DATA.textFont.getHeight(),
                            0);
                    g.setColor(0xFFFFFF);
                    g.drawString(playerLabel,
                            tableImage.getWidth() / 2
                                    - DATA.textFont.stringWidth(playerLabel) / 2,
                            tableImage.getHeight() / 2,
                            0);
                    String lineThree = resourceStrings[74];
                    g.drawString(lineThree,
                            tableImage.getWidth() / 2
                                    - DATA.textFont.stringWidth(lineThree) / 2,
                            tableImage.getHeight() / 2
                                    + DATA.textFont.getHeight(),
                            0);
                    if (tournamentMode) {
                        g.setClip(6,
                                tableImage.getHeight() / 2
                                        - 2
                                        + 2 * DATA.textFont.getHeight(),
                                61,
                                DATA.textFont.getHeight() + 4);
                        g.setColor(0xFFFFFF);
                        // Round text: rounds 0 and 1 print their number; later rounds print
                        // 1/2^(levelNames.length - round - 1), e.g. round 6 of 9 gives 1/4, and
                        // the last round prints hintStrings[0].
                        if (tournamentRound == 0) {
                            g.drawString(hintStrings[2] + " 1",
                                    tableImage.getWidth() / 2
                                            - DATA.textFont.stringWidth(hintStrings[2] + " 1") / 2,
                                    tableImage.getHeight() / 2
                                            + 2 * DATA.textFont.getHeight(),
                                    0);
                        } else if (tournamentRound == 1) {
                            g.drawString(hintStrings[2] + " 2",
                                    tableImage.getWidth() / 2
                                            - DATA.textFont.stringWidth(hintStrings[2] + " 2") / 2,
                                    tableImage.getHeight() / 2
                                            + 2 * DATA.textFont.getHeight(),
                                    0);
                        } else {
                            int fraction = 1;
                            for (int k = 1; k <= levelNames.length - tournamentRound - 1; ++k) {
                                fraction *= 2;
                            }
                            if (fraction == 1) {
                                g.drawString(hintStrings[0],
                                        tableImage.getWidth() / 2
                                                - DATA.textFont.stringWidth(hintStrings[0]) / 2,
                                        tableImage.getHeight() / 2
                                                + 2 * DATA.textFont.getHeight(),
                                        0);
                            } else {
                                g.drawString("1/" + fraction + " " + hintStrings[1],
                                        tableImage.getWidth() / 2
                                                - DATA.textFont.stringWidth("1/" + fraction + " " + hintStrings[1]) / 2,
                                        tableImage.getHeight() / 2
                                                + 2 * DATA.textFont.getHeight(),
                                        0);
                            }
                        }
                    }
                    return;
                }
                if (roundLost) {
                    g.setClip(0, 0, 128, 128);
                    g.drawImage(backgroundImage,
                            0,
                            tableImage.getHeight() / 2
                                    - DATA.textFont.getHeight(),
                            0);
                    g.setColor(0xFFFFFF);
                    g.drawString(levelLabel,
                            tableImage.getWidth() / 2
                                    - DATA.textFont.stringWidth(levelLabel) / 2,
                            tableImage.getHeight() / 2,
                            0);
                    String lineThree = resourceStrings[74];
                    g.drawString(lineThree,
                            tableImage.getWidth() / 2
                                    - DATA.textFont.stringWidth(lineThree) / 2,
                            tableImage.getHeight() / 2
                                    + DATA.textFont.getHeight(),
                            0);
                    if (tournamentMode) {
                        g.setClip(0, 0, 128, 128);
                        g.setColor(0xFFFFFF);
                        if (tournamentRound == 0) {
                            g.drawString(hintStrings[2] + " 1",
                                    tableImage.getWidth() / 2
                                            - DATA.textFont.stringWidth(hintStrings[2] + " 1") / 2,
                                    tableImage.getHeight() / 2
                                            + 2 * DATA.textFont.getHeight(),
                                    0);
                        } else if (tournamentRound == 1) {
                            g.drawString(hintStrings[2] + " 2",
                                    tableImage.getWidth() / 2
                                            - DATA.textFont.stringWidth(hintStrings[2] + " 2") / 2,
                                    tableImage.getHeight() / 2
                                            + 2 * DATA.textFont.getHeight(),
                                    0);
                        } else {
                            int fraction = 1;
                            for (int k = 1; k <= levelNames.length - tournamentRound - 1; ++k) {
                                fraction *= 2;
                            }
                            if (fraction == 1) {
                                g.drawString(hintStrings[0],
                                        tableImage.getWidth() / 2
                                                - DATA.textFont.stringWidth(hintStrings[0]) / 2,
                                        tableImage.getHeight() / 2
                                                + 2 * DATA.textFont.getHeight(),
                                        0);
                            } else {
                                g.drawString("1/" + fraction + " " + hintStrings[1],
                                        tableImage.getWidth() / 2
                                                - DATA.textFont.stringWidth("1/" + fraction + " " + hintStrings[1]) / 2,
                                        tableImage.getHeight() / 2
                                                + 2 * DATA.textFont.getHeight(),
                                        0);
                            }
                        }
                    }
                    return;
                }
                String lineA = resourceStrings[75];
                String lineB = resourceStrings[76];
                String lineC = resourceStrings[77];
                String emptyLine = "";
                String roundLabel;
                // Count label: delta 1 or 21 uses resourceStrings[78], 2 to 4 uses [79], anything
                // else [80]; delta 3 gives "3 " followed by [79].
                if (RulesAn.delta != 1
                        && RulesAn.delta != 21) {
                    if (RulesAn.delta > 1
                            && RulesAn.delta <= 4) {
                        roundLabel = RulesAn.delta + " " + resourceStrings[79];
                    } else {
                        roundLabel = RulesAn.delta + " " + resourceStrings[80];
                    }
                } else {
                    roundLabel = RulesAn.delta + " " + resourceStrings[78];
                }
                // Only one message is shown: a miss, else a failure, else the count label for game
                // types other than 0, 10 and 11.
                if (RulesAn.missed) {
                    g.setClip(0, 0, 128, 128);
                    g.drawImage(backgroundImage,
                            0,
                            tableImage.getHeight() / 2
                                    - DATA.textFont.getHeight(),
                            0);
                    g.setColor(0xFFFFFF);
                    g.drawString(lineA,
                            tableImage.getWidth() / 2
                                    - DATA.textFont.stringWidth(lineA) / 2,
                            tableImage.getHeight() / 2,
                            0);
                } else if (RulesAn.failed) {
                    g.setClip(0, 0, 128, 128);
                    g.drawImage(backgroundImage,
                            0,
                            tableImage.getHeight() / 2
                                    - DATA.textFont.getHeight(),
                            0);
                    g.setColor(0xFFFFFF);
                    g.drawString(lineB,
                            tableImage.getWidth() / 2
                                    - DATA.textFont.stringWidth(lineB) / 2,
                            tableImage.getHeight() / 2,
                            0);
                    g.drawString(lineC,
                            tableImage.getWidth() / 2
                                    - DATA.textFont.stringWidth(lineC) / 2,
                            tableImage.getHeight() / 2
                                    + DATA.textFont.getHeight(),
                            0);
                } else if (gameType != 10
                        && gameType != 11
                        && gameType != 0) {
                    g.setClip(0, 0, 128, 128);
                    g.drawImage(backgroundImage,
                            0,
                            tableImage.getHeight() / 2
                                    - DATA.textFont.getHeight(),
                            0);
                    g.setColor(0xFFFFFF);
                    g.drawString(roundLabel,
                            tableImage.getWidth() / 2
                                    - DATA.textFont.stringWidth(roundLabel) / 2,
                            tableImage.getHeight() / 2,
                            0);
                }
                // After the message has been shown, continue automatically
                if (System.currentTimeMillis() - messageStartTime > 1500L) {
                    // Same steps as confirming a result with a key in handleGameKeyPress.
                    // messageStartTime then becomes Long.MIN_VALUE, so it runs once.
                    if (RulesAn.missed) {
                        if (currentPlayer == 0) {
                            if (leftSelector < 2) {
                                ++leftSelector;
                            } else {
                                leftSelector = 0;
                            }
                        } else if (rightSelector < 2) {
                            ++rightSelector;
                        } else {
                            rightSelector = 0;
                        }
                    } else if (currentPlayer == 0) {
                        leftSelector = 0;
                    } else {
                        rightSelector = 0;
                    }
                    if (RulesAn.penalty) {
                        needsRedraw = true;
                        System.out.println("place bitok 2");
                        placeSelectedBall();
                    }
                    if (RulesAn.failed) {
                        currentPlayer = currentPlayer == 0 ? 1 : 0;
                        if (currentPlayer == 0) {
                            removeAllCommands();
                            addCommand(backCommand);
                        }
                        if (gameType != 7 && gameType != 10 && gameType != 11) {
                            placeAllBalls();
                        }
                    }
                    if (RulesAn.penalty) {
                        needsRedraw = true;
                        placeSelectedBall();
                        gameState = 5;
                        transitionStartTime = System.currentTimeMillis();
                    } else {
                        startTurn();
                    }
                    messageStartTime = Long.MIN_VALUE;
                }
                break;
            }
            case 9: {
                // Pause box: lines every 2 pixels across x 20 to 108 and over two text heights
                // around y 64 make a grid, and the label is centred on it.
                g.setClip(0, 0, 128, 128);
                g.setColor(0);
                String menuLabel = resourceStrings[81];
                int inset = 20;
                for (int k = 0; k <= DATA.textFont.getHeight()
                        * 2; k += 2) {
                    g.drawLine(inset,
                            64
                                    - DATA.textFont.getHeight()
                                    + k,
                            128
                                    - inset,
                            64
                                    - DATA.textFont.getHeight()
                                    + k);
                }
                for (int k = 0; k <= 128
                        - 2
                        * inset; k += 2) {
                    g.drawLine(inset
                                    + k,
                            64
                                    - DATA.textFont.getHeight(),
                            inset
                                    + k,
                            64
                                    + DATA.textFont.getHeight());
                }
                g.setColor(0xFFFFFF);
                g.setFont(DATA.textFont);
                g.drawString(menuLabel,
                        64
                                - DATA.textFont.stringWidth(menuLabel)
                                / 2,
                        64
                                - DATA.textFont.getHeight()
                                / 2,
                        0);
                break;
            }
            case 10: {
                // Computer's aim: the line uses aimDx and aimDy without the tableScale scaling.
                // When cursorVisible is set, the chosen pocket and ball markers are drawn as in
                // states 6 and 7.
                g.setClip(8, 7, 57, 115);
                if (gameType >= 3
                        && gameType <= 7) {
                    g.setColor(0);
                } else {
                    g.setColor(0xFFFFFF);
                }
                for (int i = 1; i < 40; ++i) {
                    g.drawLine((balls[0].posX >> 7) + 8 + (int) (i * aimDx / 40L),
                            (balls[0].posY >> 7) + 7 + (int) (i * aimDy / 40L),
                            (balls[0].posX >> 7) + 8 + (int) (i * aimDx / 40L),
                            (balls[0].posY >> 7) + 7 + (int) (i * aimDy / 40L));
                }
                int frameTick = 0;
                Object bitmap = null;
                if (cursorVisible) {
                    switch (cuePlacementIndex) {
                        case 0: {
                            menuX = -3;
                            menuY = -3;
                            break;
                        }
                        case 1: {
                            menuX = -5;
                            menuY = 54;
                            break;
                        }
                        case 2: {
                            menuX = -3;
                            menuY = 112;
                            break;
                        }
                        case 3: {
                            menuX = 54;
                            menuY = -3;
                            break;
                        }
                        case 4: {
                            menuX = 56;
                            menuY = 54;
                            break;
                        }
                        case 5: {
                            menuX = 54;
                            menuY = 112;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    int frameOffset = 0;
                    g.setClip(menuX + 8, menuY + 7, 6, 6);
                    g.drawImage(instance.ballImage, menuX + 8, menuY - frameOffset * 6 + 7, 0);
                    int cursorBallX = (balls[selectedBallIndex].posX >> 7) + 8 - 3;
                    int cursorBallY = (balls[selectedBallIndex].posY >> 7) + 8 - 3;
                    g.setClip(cursorBallX - 2, cursorBallY - 3, cursorImage.getWidth(), cursorImage.getHeight());
                    g.drawImage(cursorImage, cursorBallX - 2, cursorBallY - 3, 0);
                }
                break;
            }
            default:
                break;
        }
        int markW = 3;
        int markH = 7;
        if (hintsVisible
                && !ballsAnimating) {
            // Ball numbers are cut out of the digit strip image
            for (int i = 1; i <= balls.length - 1; ++i) {
                if (!balls[i].alive) continue;
                g.setColor(0xFFFFFF);
                g.setFont(DATA.textFont);
                // Balls 10 to 15 take two digits: digit 1 in a 3-pixel clip left of centre, then
                // digit i - 10 to its right. Ball 12 shows strip columns 3 to 5, then 6 to 9.
                if (10 - i <= 0) {
                    g.setClip((balls[i].posX >> 7) + 8 - markW,
                            (balls[i].posY >> 7) + 7 - markH / 2,
                            markW, markH);
                    g.drawImage(ballLabelImage,
                            (balls[i].posX >> 7) + 8 - markW * 2,
                            (balls[i].posY >> 7) + 7
                                    - markH / 2,
                            0);
                    g.setClip((balls[i].posX >> 7) + 8,
                            (balls[i].posY >> 7) + 7 - markH / 2,
                            markW + 1,
                            markH);
                    g.drawImage(ballLabelImage,
                            (balls[i].posX >> 7) + 8 - markW * (i - 10),
                            (balls[i].posY >> 7) + 7 - markH / 2,
                            0);
                    continue;
                }
                // Single digits: the strip is shifted left by 3 * i, so ball 3 shows strip columns
                // 9 to 12 in a 4-pixel clip.
                g.setClip((balls[i].posX >> 7) + 8 - markW / 2 - 1,
                        (balls[i].posY >> 7) + 7 - markH / 2,
                        markW + 1,
                        markH);
                g.drawImage(ballLabelImage,
                        (balls[i].posX >> 7) + 8 - markW / 2 - markW * i - 1,
                        (balls[i].posY >> 7) + 7 - markH / 2,
                        0);
            }
        }
    }

    /**
     * Shows hintStrings[3] in a grid box and requests screen 2, so the next paint's
     * applyScreenChange loads the game images and racks a new game.
     */
    public final synchronized void paintInstructions(Graphics g) {
        g.setClip(0, 0, 128, 128);
        g.setColor(0x2E592A);
        String text = hintStrings[3];
        int inset = 10;
        for (int k = 0; k <= DATA.textFont.getHeight()
                * 2; k += 2) {
            g.drawLine(inset,
                    64
                            - DATA.textFont.getHeight()
                            + k,
                    128
                            - inset,
                    64
                            - DATA.textFont.getHeight()
                            + k);
        }
        for (int k = 0; k <= 128
                - 2
                * inset; k += 2) {
            g.drawLine(inset
                            + k,
                    64
                            - DATA.textFont.getHeight(),
                    inset
                            + k,
                    64
                            + DATA.textFont.getHeight());
        }
        g.setColor(0xFFFFFF);
        g.setFont(DATA.textFont);
        g.drawString(text,
                64
                        - DATA.textFont.stringWidth(text)
                        / 2,
                64
                        - DATA.textFont.getHeight()
                        / 2,
                0);
        nextScreen = 2;
    }

    /**
     * Shows the logo for 3000 ms from its first frame, then frees it, loads the game logo and
     * requests screen -2. splashFirstFrame is set again so paintLogoScreen times itself from its
     * own first frame.
     */
    public final synchronized void paintSplash(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        g.drawImage(logoImage, 0, 0, 0);
        if (splashFirstFrame) {
            splashFirstFrame = false;
            stateTimer = currentTime();
        } else if (currentTime() - stateTimer >= 3000L) {
            nextScreen = -2;
            splashFirstFrame = true;
            logoImage = null;
            System.gc();
            try {
                gameLogoImage = Image.createImage("/logo_Game.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the game logo and starts the intro music on its first frame; after 3000 ms it requests
     * the main menu and frees the image.
     */
    public final synchronized void paintLogoScreen(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        g.drawImage(gameLogoImage, 0, 0, 0);
        if (splashFirstFrame) {
            splashFirstFrame = false;
            stateTimer = currentTime();
            DATA.introMusic.play();
        } else if (currentTime() - stateTimer >= 3000L) {
            nextScreen = 1;
            gameLogoImage = null;
            System.gc();
        }
    }

    public static final long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Ticks for the replay clock, 8 per millisecond; shotClock and stateTimer in state 0 are in
     * these units.
     */
    public static final long currentTicks() {
        return System.currentTimeMillis() * 8L;
    }

    /**
     * Applies a pending screen switch first, so image loading and setup happen in the paint that
     * draws the new screen, then draws screenState. Exceptions while drawing are swallowed and the
     * frame stays as drawn so far. updateCommands afterwards only acts if a switch is still
     * pending.
     */
    protected void paint(Graphics g) {
        try {
            // skipNextPaint holds any pending switch back for one frame after resuming from a text
            // page, and ends that page's canSaveGame.
            if (!skipNextPaint) {
                applyScreenChange();
            } else {
                skipNextPaint = false;
                canSaveGame = false;
            }
            String SOFT_LABEL_LEFT = resourceStrings[84];
            String SOFT_LABEL_RIGHT = resourceStrings[85];
            switch (screenState) {
                case -2: {
                    paintLogoScreen(g);
                    break;
                }
                case 0: {
                    paintSplash(g);
                    break;
                }
                case 1: {
                    // The tournament list has the resume entry first; mainMenuIndex is read
                    // against whichever list is current.
                    if (tournamentActive) {
                        drawMenu(g,
                                resourceStrings[89],
                                SOFT_LABEL_LEFT,
                                "",
                                menuItemsMain,
                                mainMenuIndex,
                                0);
                        break;
                    }
                    drawMenu(g,
                            resourceStrings[89],
                            SOFT_LABEL_LEFT,
                            "",
                            menuItemsGame,
                            mainMenuIndex,
                            0);
                    break;
                }
                case 2: {
                    updateAnimation();
                    paintScene(g);
                    break;
                }
                case 4: {
                    drawHighScores(g);
                    break;
                }
                case 5: {
                    drawMenu(g,
                            resourceStrings[90],
                            SOFT_LABEL_LEFT,
                            SOFT_LABEL_RIGHT,
                            menuItemsOptions,
                            optionsMenuIndex,
                            0);
                    break;
                }
                case 6: {
                    drawMenu(g,
                            resourceStrings[93],
                            SOFT_LABEL_LEFT,
                            SOFT_LABEL_RIGHT,
                            menuItemsTable,
                            tableTypeIndex,
                            0);
                    break;
                }
                case 7: {
                    drawCredits(g);
                    break;
                }
                case 8: {
                    drawNameEntry(g);
                    break;
                }
                case 9: {
                    drawMenu(g,
                            resourceStrings[91],
                            SOFT_LABEL_LEFT,
                            SOFT_LABEL_RIGHT,
                            menuItemsVolume,
                            volumeIndex,
                            0);
                    break;
                }
                case 10: {
                    drawMenu(g,
                            resourceStrings[92],
                            SOFT_LABEL_LEFT,
                            SOFT_LABEL_RIGHT,
                            menuItemsSound,
                            soundOnIndex,
                            1);
                    break;
                }
                case 11: {
                    drawMenu(g,
                            resourceStrings[88],
                            SOFT_LABEL_LEFT,
                            SOFT_LABEL_RIGHT,
                            gameModeItems,
                            gameModeIndex,
                            0);
                    break;
                }
                case 13: {
                    drawMenu(g,
                            resourceStrings[95],
                            SOFT_LABEL_LEFT,
                            SOFT_LABEL_RIGHT,
                            modeItems,
                            opponentIndex,
                            1);
                    break;
                }
                case 14: {
                    drawMenu(g,
                            resourceStrings[94],
                            SOFT_LABEL_LEFT,
                            SOFT_LABEL_RIGHT,
                            difficultyItems,
                            difficultyIndex,
                            1);
                    break;
                }
                case 15: {
                    drawMenu(g,
                            resourceStrings[96],
                            SOFT_LABEL_LEFT,
                            SOFT_LABEL_RIGHT,
                            levelItems,
                            levelGroupIndex,
                            0);
                    break;
                }
                case 16: {
                    drawMenu(g,
                            resourceStrings[97],
                            SOFT_LABEL_LEFT,
                            SOFT_LABEL_RIGHT,
                            ballSetItems,
                            ballSetIndex,
                            0);
                    break;
                }
                case 17: {
                    // Text page: apply pending scroll, then draw the page chosen when the screen
                    // was entered.
                    scrollText();
                    drawScrollText(g, resourceStrings[menuItemsRows[lastMenuIndex]]);
                    break;
                }
                case 100: {
                    removeAllCommands();
                    paintInstructions(g);
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
        }
        updateCommands();
    }

    /**
     * True when the mapped key equals any of the three keyCodes entries for the action; action 4
     * checks entries 12, 13 and 14.
     */
    public final boolean isKeyBound(int key,
                                    int action) {
        int base = action
                * 3;
        if (keyCodes[base]
                == Utils.mapKeyCode(key, this)) {
            return true;
        }
        if (keyCodes[base + 1]
                != Utils.mapKeyCode(key, this) && keyCodes[base + 2]
                != Utils.mapKeyCode(key, this)) {
            return false;
        }
        return true;
    }

    /**
     * Title right-aligned 3 pixels from the right edge, clipped to the top 20 pixels.
     */
    public static void drawTitle(Graphics g,
                                 String label) {
        g.setColor(0xFFFFFF);
        g.setClip(0, 0, 128, 20);
        g.setFont(DATA.titleFont);
        g.drawString(label,
                128
                        - DATA.titleFont.stringWidth(label)
                        - 3,
                1,
                0);
    }

    /**
     * Style 2 is the plain frame; style 0 adds a framed green panel below the top image; style 1
     * draws two boards, with boardImage2 beside row 0 or row 1 according to selection. Style 1
     * uses the same row height (menuFont + 5) and centre (64 + rowH / 4) as the two-item layout in
     * drawMenuItems.
     */
    public void drawBackground(Graphics g, int style, int selection) {
        g.setClip(0, 0, 128, 128);
        g.setColor(0x025001);
        g.fillRect(0, DATA.titleFont.getHeight(), 128,
                128 - 2 * DATA.titleFont.getHeight());
        g.setColor(0x17870B);
        g.fillRect(0, 0, 128, DATA.titleFont.getHeight());
        g.fillRect(0, 128 - DATA.titleFont.getHeight(), 128,
                DATA.titleFont.getHeight());
        g.drawImage(menuMiddleImage, 0, DATA.titleFont.getHeight(), 0);
        g.drawImage(menuBottomImage, 0, 128 - DATA.titleFont.getHeight()
                - menuBottomImage.getHeight(), 0);
        if (style != 2) {
            g.drawImage(menuTopImage, 3, 3, 0);
        }
        if (style == 0) {
            int inset = 2;
            g.drawImage(menuTopRightImage, 128 - inset
                            - menuTopRightImage.getWidth(),
                    1
                            + menuTopImage.getHeight() + 2
                            - menuTopRightImage.getHeight(),
                    0);
            g.setColor(0x17A117);
            g.fillRect(inset,
                    1 + menuTopImage.getHeight() + 1,
                    128 - 2 * inset,
                    127 - menuTopImage.getHeight() - 1 - DATA.textFont.getHeight() - menuBottomImage.getHeight() - 5);
            g.setColor(0);
            g.drawLine(inset,
                    1 + menuTopImage.getHeight() + 1,
                    128 - inset - menuTopRightImage.getWidth(),
                    1 + menuTopImage.getHeight() + 1);
            g.drawLine(inset,
                    1 + menuTopImage.getHeight() + 1,
                    inset,
                    128 - DATA.textFont.getHeight() - menuBottomImage.getHeight() - 5);
            g.drawLine(inset,
                    128 - DATA.textFont.getHeight() - menuBottomImage.getHeight() - 5,
                    128 - inset,
                    128 - DATA.textFont.getHeight() - menuBottomImage.getHeight() - 5);
            g.drawLine(128 - inset - 1,
                    1 + menuTopImage.getHeight() + 1,
                    128 - inset - 1,
                    128 - DATA.textFont.getHeight() - menuBottomImage.getHeight() - 5);
        }
        if (style == 1) {
            int blockH = DATA.menuFont.getHeight() + 5;
            int blockY = 64 + blockH / 4;
            g.drawImage(boardImage1, 128 - boardImage1.getWidth(), blockY, 0);
            g.drawImage(boardImage1, 128 - boardImage1.getWidth(), blockY - blockH, 0);
            int boardY;
            if (selection == 0) {
                boardY = blockY - blockH;
            } else {
                boardY = blockY;
            }
            g.drawImage(boardImage2, 0, boardY - 2, 0);
        }
    }

    public static void drawEmptyFooter(Graphics g, String softLabelLeft, String softLabelRight) {
    }

    /**
     * For lists other than two items, a carousel: the selected entry sits on a dark band at 64 +
     * rowH / 4, with up to visible - 1 neighbours above and below, wrapping with positiveMod.
     * visible is the smaller of (length + 1) / 2 and the rows that fit between the margins. In a
     * 7-item list with entry 0 selected, entry 6 is above and entry 1 below. Two-item lists keep
     * both entries in fixed order, and drawBackground style 1 shows which one is selected.
     */
    protected final void drawMenuItems(Graphics g, byte[] items, int selected) {
        int current = selected;
        Font font = DATA.menuFont;
        int rowH = font.getHeight() + 5;
        int length = items.length;
        int visible = Math.min((length + 1) / 2,
                (bottomMargin - topMargin) / 2 / rowH);
        int centerY = 64 + rowH / 4;
        if (length != 2) {
            g.setColor(0x4D00);
            int bandY = centerY - rowH / 2;
            Utils.setClipRect(g, clipRegion);
            g.fillRect(3, bandY, 122, rowH);
            Utils.drawAlignedText(g, resourceStrings[items[current]], 64, centerY, 3,
                    clipRegion, font, 0xE0E0FF, 0);
            for (int step = 1; step < visible; ++step) {
                Utils.drawAlignedText(g, resourceStrings[items[Utils.positiveMod(current - step, length)]], 64,
                        centerY - rowH * step, 3,
                        clipRegion, font,
                        Utils.blendColor(0x63EC63, 0x63EC63, step, visible),
                        Utils.blendColor(0, 0, step, visible));
                Utils.drawAlignedText(g, resourceStrings[items[Utils.positiveMod(current + step, length)]], 64,
                        centerY + rowH * step, 3,
                        clipRegion, font,
                        Utils.blendColor(0x63EC63, 0x63EC63, step, visible),
                        Utils.blendColor(0, 0, step, visible));
            }
        } else if (current == 0) {
            Utils.drawAlignedText(g, resourceStrings[items[current]], 64, centerY - rowH / 2 - 1, 3,
                    clipRegion, font, 0xE0E0FF, 0);
            Utils.drawAlignedText(g, resourceStrings[items[current + 1]], 64, centerY + rowH / 2, 3,
                    clipRegion, font, 0xE0E0FF, 0);
        } else if (current == 1) {
            Utils.drawAlignedText(g, resourceStrings[items[current]], 64, centerY + rowH / 2, 3,
                    clipRegion, font, 0xE0E0FF, 0);
            Utils.drawAlignedText(g, resourceStrings[items[current - 1]], 64, centerY - rowH / 2 - 1, 3,
                    clipRegion, font, 0xE0E0FF, 0);
        }
    }

    /**
     * Removes all seven soft commands; on a Displayable, removing a command that is not present
     * does nothing.
     */
    public void removeAllCommands() {
        removeCommand(resumeCommand);
        removeCommand(pauseCommand);
        removeCommand(backCommand);
        removeCommand(okCommand);
        removeCommand(letterCommand);
        removeCommand(saveCommand);
        removeCommand(playCommand);
    }

    /**
     * Sets the soft commands for the screen about to be shown. It acts only while nextScreen is
     * pending, which is why applyScreenChange calls it before clearing the request.
     */
    protected final void updateCommands() {
        if (nextScreen == -1) {
            return;
        }
        removeAllCommands();
        switch (nextScreen) {
            case 1:
                addCommand(okCommand);
                break;
            case 2:
            case 4:
            case 7:
                addCommand(backCommand);
                break;
            case 5:
            case 6:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                addCommand(okCommand);
                addCommand(backCommand);
                break;
            case 8:
                addCommand(letterCommand);
                addCommand(saveCommand);
                break;
            case 17:
                addCommand(backCommand);
                if (canSaveGame) {
                    addCommand(playCommand);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Performs the switch requested in nextScreen: frees the images of the screen being left,
     * loads the ones needed next, runs setup for the new screen, then sets screenState,
     * lastMenuIndex and the commands and clears the request. Input is re-enabled on every switch.
     */
    protected final void applyScreenChange() {
        if (nextScreen == -1) {
            return;
        }
        if (!inputEnabled) {
            inputEnabled = true;
        }
        switch (nextScreen) {
            case -3:
                GameMidlet.destroyed = true;
                GameMidlet.instance.destroyApp(true);
                return;
            case 1:
                // The first arrival at the menu skips the music that paintLogoScreen has already
                // started.
                if (!firstScreenPending) {
                    DATA.introMusic.play();
                }
                firstScreenPending = false;
                try {
                    // Game images are dropped and collected before the menu images load, so only
                    // one set is held at a time.
                    tableImage = null;
                    ballImage = null;
                    ballMatrixImage = null;
                    pointerImage = null;
                    ballHighlightImage = null;
                    grayTextImage = null;
                    cursorImage = null;
                    selectorImage = null;
                    ballLabelImage = null;
                    shadowBallImage = null;
                    System.gc();
                    if (gameLogoImage == null || menuBottomImage == null) {
                        arrowMenuImage = Image.createImage("/strelka_menu.png");
                        menuArrowsImage = Image.createImage("/menu_arrows.png");
                        menuTopImage = Image.createImage("/menu0.png");
                        menuTopRightImage = Image.createImage("/menu1.png");
                        menuMiddleImage = Image.createImage("/menu2.png");
                        menuBottomImage = Image.createImage("/menu3.png");
                        boardImage1 = Image.createImage("/menu_board_1.png");
                        boardImage2 = Image.createImage("/menu_board_2.png");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                needsRedraw = true;
                try {
                    arrowMenuImage = null;
                    menuArrowsImage = null;
                    menuTopImage = null;
                    menuTopRightImage = null;
                    menuMiddleImage = null;
                    menuBottomImage = null;
                    boardImage1 = null;
                    boardImage2 = null;
                    System.gc();
                    if (tableImage == null || ballHighlightImage == null) {
                        tableImage = Image.createImage("/game_table.png");
                        grayTextImage = Image.createImage("/game_gr_txt.png");
                        cursorImage = Image.createImage("/cursor.png");
                        selectorImage = Image.createImage("/0_3.png");
                        ballLabelImage = Image.createImage("/0_9_2.png");
                        ballImage = Image.createImage("/boll.png");
                        ballMatrixImage = Image.createImage("/balls_matrix.png");
                        pointerImage = Image.createImage("/kiy.png");
                        ballHighlightImage = Image.createImage("/boll2.png");
                        shadowBallImage = Image.createImage("/shodou_boll.png");
                        clockImage = Image.createImage("/clock.png");
                    }
                    // Pointer rest position: just below the ball image centred at y 34, and
                    // centred across the panel to the right of the table.
                    menuBaseY = 34 + ballHighlightImage.getHeight() / 2 + 1;
                    menuBaseX = tableImage.getWidth() + (128 - tableImage.getWidth()) / 2 - pointerImage.getWidth() / 2;
                    cursorX = menuBaseX;
                    menuCursorY = menuBaseY;
                    // Entering the game through nextScreen racks a new game and starts in cue ball
                    // placement, with the 500 ms delay before a computer turn.
                    resetGame();
                    needsRedraw = true;
                    gameState = 5;
                    transitionStartTime = System.currentTimeMillis();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                // First visit creates HIGHSCORE from the defaults. With the default scores and
                // newScoreSlot 9, finalScore 0 beats no slot above 9, so slot 9 becomes the
                // player's name with score 0.
                if (!Utils.recordStoreExists("HIGHSCORE")) {
                    loadSettings();
                    pendingScoreName = playerName;
                    finalScore = 0;
                    for (int i = 0; i <= 8; i++) {
                        highScoreNames[i] = resourceStrings[101 + i];
                    }
                    highScoreNames[9] = "-";
                    insertHighScore();
                    break;
                }
                loadHighScores();
                break;
            case 8:
                loadSettings();
                break;
            case 9:
                loadSettings();
                // The lists open on the stored values: volumeIndex from helpEnabled, and
                // soundOnIndex 0 for sound on and 1 for off.
                volumeIndex = helpEnabled;
                break;
            case 10:
                loadSettings();
                soundOnIndex = Snd.soundOn ? 0 : 1;
                break;
            case 17: {
                // When the page is opened from a game with '*', the menu images come back now; the
                // play command swaps back to the game images.
                if (canSaveGame) {
                    try {
                        tableImage = null;
                        ballImage = null;
                        ballMatrixImage = null;
                        pointerImage = null;
                        ballHighlightImage = null;
                        grayTextImage = null;
                        cursorImage = null;
                        selectorImage = null;
                        ballLabelImage = null;
                        System.gc();
                        if (gameLogoImage == null || menuBottomImage == null) {
                            arrowMenuImage = Image.createImage("/strelka_menu.png");
                            menuArrowsImage = Image.createImage("/menu_arrows.png");
                            menuTopImage = Image.createImage("/menu0.png");
                            menuTopRightImage = Image.createImage("/menu1.png");
                            menuMiddleImage = Image.createImage("/menu2.png");
                            menuBottomImage = Image.createImage("/menu3.png");
                            boardImage1 = Image.createImage("/menu_board_1.png");
                            boardImage2 = Image.createImage("/menu_board_2.png");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Lays out the page chosen by pendingMenuIndex through its menuItemsRows entry, in
                // a rectangle starting x 12 just below the title and sized to rowSpacing text
                // rows.
                textLayout = Utils.layoutWrappedText(resourceStrings[menuItemsRows[pendingMenuIndex]], DATA.textFont,
                        Utils.makeIntRect(12, topMargin + 1, 116, topMargin + fontHeight * rowSpacing));
                Object released = null;
                System.gc();
                break;
            }
            default:
                break;
        }
        // updateCommands runs while nextScreen still names the new screen; only after that is the
        // request cleared.
        updateCommands();
        screenState = nextScreen;
        lastMenuIndex = pendingMenuIndex;
        nextScreen = -1;
        needsTextRedraw = true;
    }

    /**
     * Racks the balls for layout 15, 14, 9 or 6 in fixed point (pixels << 7). Rows lie 6 pixels
     * apart, from the apex at y 33 to y 9. Balls in a row sit around x 3648 (28.5 pixels): 3264
     * and 4032 are 3 pixels either side, 2880 and 4416 are 6, 2496 and 4800 are 9, 2112 and 5184
     * are 12. renderedBallPositions is seeded so the first patch repaint starts from the rack.
     */
    public void spawnBalls(int level, boolean useAltSet) {
        int rowLift = 6;
        int rowBase = 5;
        // Layout 15: a full triangle of 15 balls; outside game types 3 to 7 balls 9 to 15 are
        // flagged striped.
        if (level == 15) {
            // The cue ball starts at 3648, 11008, i.e. 28.5 and 86 pixels.
            balls[0] = new Ball(3648, 11008, 0, 0, useAltSet ? 8 : 7);
            balls[1] = new Ball(3648, 28 + rowBase << 7, 0, 0, useAltSet ? 3 : 8);
            balls[2] = new Ball(2112, 28 - 4 * rowLift + rowBase << 7, 0, 0, useAltSet ? 1 : 8);
            balls[3] = new Ball(5184, 28 - 4 * rowLift + rowBase << 7, 0, 0, useAltSet ? 2 : 8);
            balls[4] = new Ball(2880, 28 - 4 * rowLift + rowBase << 7, 0, 0, useAltSet ? 0 : 8);
            balls[5] = new Ball(3264, 28 - rowLift + rowBase << 7, 0, 0, useAltSet ? 4 : 8);
            balls[6] = new Ball(4032, 28 - rowLift + rowBase << 7, 0, 0, useAltSet ? 5 : 8);
            balls[7] = new Ball(2880, 28 - 2 * rowLift + rowBase << 7, 0, 0, useAltSet ? 6 : 8);
            balls[8] = new Ball(4416, 28 - 2 * rowLift + rowBase << 7, 0, 0, useAltSet ? 7 : 8);
            balls[9] = new Ball(2496, 28 - 3 * rowLift + rowBase << 7, 0, 0, useAltSet ? 1 : 8);
            balls[10] = new Ball(4800, 28 - 3 * rowLift + rowBase << 7, 0, 0, useAltSet ? 2 : 8);
            balls[11] = new Ball(4416, 28 - 4 * rowLift + rowBase << 7, 0, 0, useAltSet ? 3 : 8);
            balls[12] = new Ball(3648, 28 - 4 * rowLift + rowBase << 7, 0, 0, useAltSet ? 4 : 8);
            balls[13] = new Ball(4032, 28 - 3 * rowLift + rowBase << 7, 0, 0, useAltSet ? 5 : 8);
            balls[14] = new Ball(3264, 28 - 3 * rowLift + rowBase << 7, 0, 0, useAltSet ? 6 : 8);
            balls[15] = new Ball(3648, 28 - 2 * rowLift + rowBase << 7, 0, 0, useAltSet ? 0 : 8);
            for (int i = 0; i < 16; ++i) {
                renderedBallPositions[i][0] = balls[i].posX;
                renderedBallPositions[i][1] = balls[i].posY;
            }
            if (gameType < 3
                    || gameType > 7) {
                balls[9].striped = true;
                balls[10].striped = true;
                balls[11].striped = true;
                balls[12].striped = true;
                balls[13].striped = true;
                balls[14].striped = true;
                balls[15].striped = true;
            }
        } else if (level == 14) {
            // Layout 14 replaces balls 2 to 15 only, in rows of 2, 3, 4 and 5 behind the apex, and
            // leaves balls 0 and 1 as they are.
            balls[2] = new Ball(3264, 28 - rowLift + rowBase << 7, 0, 0, 1);
            balls[3] = new Ball(4032, 28 - rowLift + rowBase << 7, 0, 0, 2);
            balls[4] = new Ball(2880, 28 - 2 * rowLift + rowBase << 7, 0, 0, 3);
            balls[5] = new Ball(3648, 28 - 2 * rowLift + rowBase << 7, 0, 0, 4);
            balls[6] = new Ball(4416, 28 - 2 * rowLift + rowBase << 7, 0, 0, 5);
            balls[7] = new Ball(2496, 28 - 3 * rowLift + rowBase << 7, 0, 0, 6);
            balls[8] = new Ball(3264, 28 - 3 * rowLift + rowBase << 7, 0, 0, 7);
            balls[9] = new Ball(4032, 28 - 3 * rowLift + rowBase << 7, 0, 0, 1);
            balls[10] = new Ball(4800, 28 - 3 * rowLift + rowBase << 7, 0, 0, 2);
            balls[11] = new Ball(2112, 28 - 4 * rowLift + rowBase << 7, 0, 0, 3);
            balls[12] = new Ball(2880, 28 - 4 * rowLift + rowBase << 7, 0, 0, 4);
            balls[13] = new Ball(3648, 28 - 4 * rowLift + rowBase << 7, 0, 0, 5);
            balls[14] = new Ball(4416, 28 - 4 * rowLift + rowBase << 7, 0, 0, 6);
            balls[15] = new Ball(5184, 28 - 4 * rowLift + rowBase << 7, 0, 0, 0);
            for (int i = 0; i < 16; ++i) {
                renderedBallPositions[i][0] = balls[i].posX;
                renderedBallPositions[i][1] = balls[i].posY;
            }
            if (gameType < 3
                    || gameType > 7) {
                balls[9].striped = true;
                balls[10].striped = true;
                balls[11].striped = true;
                balls[12].striped = true;
                balls[13].striped = true;
                balls[14].striped = true;
                balls[15].striped = true;
            }
        } else if (level == 9) {
            // Layout 9 racks nine balls: 10 to 15 start off the table with pocket 0.
            balls[1] = new Ball(3648, 28 + rowBase << 7, 0, 0, 0);
            balls[2] = new Ball(3264, 28 - rowLift + rowBase << 7, 0, 0, 1);
            balls[3] = new Ball(4032, 28 - rowLift + rowBase << 7, 0, 0, 2);
            balls[4] = new Ball(2880, 28 - 2 * rowLift + rowBase << 7, 0, 0, 3);
            balls[5] = new Ball(4032, 28 - 3 * rowLift + rowBase << 7, 0, 0, 4);
            balls[6] = new Ball(4416, 28 - 2 * rowLift + rowBase << 7, 0, 0, 5);
            balls[7] = new Ball(3648, 28 - 4 * rowLift + rowBase << 7, 0, 0, 6);
            balls[8] = new Ball(3264, 28 - 3 * rowLift + rowBase << 7, 0, 0, 7);
            balls[9] = new Ball(3648, 28 - 2 * rowLift + rowBase << 7, 0, 0, 4);
            balls[10] = new Ball(4800, 28 - 3 * rowLift + rowBase << 7, 0, 0, 2);
            balls[11] = new Ball(2112, 28 - 4 * rowLift + rowBase << 7, 0, 0, 3);
            balls[12] = new Ball(2880, 28 - 4 * rowLift + rowBase << 7, 0, 0, 4);
            balls[13] = new Ball(2496, 28 - 3 * rowLift + rowBase << 7, 0, 0, 6);
            balls[14] = new Ball(4416, 28 - 4 * rowLift + rowBase << 7, 0, 0, 6);
            balls[15] = new Ball(5184, 28 - 4 * rowLift + rowBase << 7, 0, 0, 0);
            for (int i = 0; i < 16; ++i) {
                renderedBallPositions[i][0] = balls[i].posX;
                renderedBallPositions[i][1] = balls[i].posY;
            }
            balls[13].alive = false;
            balls[13].pocket = 0;
            balls[11].alive = false;
            balls[11].pocket = 0;
            balls[12].alive = false;
            balls[12].pocket = 0;
            balls[14].alive = false;
            balls[14].pocket = 0;
            balls[15].alive = false;
            balls[15].pocket = 0;
            balls[10].alive = false;
            balls[10].pocket = 0;
            balls[9].striped = true;
        } else if (level == 6) {
            // Layout 6 keeps balls 1 to 6 in rows of 1, 2 and 3; balls 7 to 15 are created but
            // start off the table with pocket 0.
            balls[1] = new Ball(3648, 28 + rowBase << 7, 0, 0, 0);
            balls[2] = new Ball(3264, 28 - rowLift + rowBase << 7, 0, 0, 1);
            balls[3] = new Ball(4032, 28 - rowLift + rowBase << 7, 0, 0, 2);
            balls[4] = new Ball(2880, 28 - 2 * rowLift + rowBase << 7, 0, 0, 3);
            balls[5] = new Ball(4416, 28 - 2 * rowLift + rowBase << 7, 0, 0, 5);
            balls[6] = new Ball(3648, 28 - 2 * rowLift + rowBase << 7, 0, 0, 4);
            balls[7] = new Ball(2496, 28 - 3 * rowLift + rowBase << 7, 0, 0, 6);
            balls[8] = new Ball(3264, 28 - 3 * rowLift + rowBase << 7, 0, 0, 7);
            balls[9] = new Ball(4032, 28 - 3 * rowLift + rowBase << 7, 0, 0, 1);
            balls[10] = new Ball(4800, 28 - 3 * rowLift + rowBase << 7, 0, 0, 2);
            balls[11] = new Ball(2112, 28 - 4 * rowLift + rowBase << 7, 0, 0, 3);
            balls[12] = new Ball(2880, 28 - 4 * rowLift + rowBase << 7, 0, 0, 4);
            balls[13] = new Ball(3648, 28 - 4 * rowLift + rowBase << 7, 0, 0, 5);
            balls[14] = new Ball(4416, 28 - 4 * rowLift + rowBase << 7, 0, 0, 6);
            balls[15] = new Ball(5184, 28 - 4 * rowLift + rowBase << 7, 0, 0, 0);
            for (int i = 0; i < 16; ++i) {
                renderedBallPositions[i][0] = balls[i].posX;
                renderedBallPositions[i][1] = balls[i].posY;
            }
            for (int i = 7; i < 16; ++i) {
                balls[i].alive = false;
                balls[i].pocket = 0;
            }
        }
    }

    /**
     * Prepares a new game or tournament round. It sets the table scale, scores, selectors and a
     * random first player, and the panel labels: the saved round's name in a tournament, a random
     * levelNames entry otherwise, cleared in practice. It also sets the RulesAn side and check
     * flags and the rack for gameType. Settings are reloaded, so playerLabel follows the stored
     * name.
     */
    protected void resetGame() {
        inputEnabled = true;
        if (gameType >= 3
                && gameType <= 7) {
            tableScale = 6;
        } else {
            tableScale = 9;
        }
        aimAngle = 0;
        if (gameType == 7) {
            RulesAn.firstShot = true;
        }
        roundWon = false;
        roundLost = false;
        tournamentOver = false;
        finalMessage = false;
        playerOneScore = 0;
        playerTwoScore = 0;
        leftSelector = 0;
        rightSelector = 0;
        currentPlayer = Utils.randomUpTo(1);
        loadSettings();
        playerLabel = playerName;
        if (tournamentMode) {
            loadTournament();
            levelLabel = levelNames[tournamentRound];
        } else {
            levelLabel = levelNames[Utils.randomUpTo(levelNames.length - 1)];
        }
        if (practiceMode) {
            levelLabel = "";
        }
        RulesAn.leftSide = -1;
        RulesAn.rightSide = -1;
        RulesAn.skipCheck = true;
        balls[0] = new Ball(3648, 11008, 0, 0, 8);
        // Game types 3 to 7 get layout 15 with no stripes; type 10 gets the nine-ball rack, type 0
        // six balls, all others layout 15 with balls 9 to 15 striped.
        if (gameType >= 3
                && gameType <= 7) {
            spawnBalls(15, false);
        } else if (gameType == 10) {
            spawnBalls(9, true);
        } else if (gameType == 0) {
            spawnBalls(6, true);
        } else {
            spawnBalls(15, true);
        }
        if (gameType != 10) {
            headLineActive = true;
        } else {
            headLineActive = false;
        }
    }

    /**
     * Chooses how the next turn starts. Practice aims at once. On the computer's turn StupidAi
     * picks ball, pocket and a direction lengthened by 10%, and every branch below then gives
     * state 10. Otherwise game types 2, 3, 4, 5, 8, 9 and 11 ask for a pocket first: type 4 skips
     * it while RulesAn.skipCheck holds, and type 11 while RulesAn.shouldRetry is false. Type 7
     * after its first shot asks for a ball. The rest aim at once.
     */
    protected void startTurn() {
        if (practiceMode) {
            gameState = 1;
            return;
        }
        if (vsComputer
                && currentPlayer == 1) {
            StupidAi.chooseShot(balls);
            selectedBallIndex = StupidAi.chosenBall;
            savedBall = selectedBallIndex;
            System.out.println("Ai: ball = " + selectedBallIndex);
            cuePlacementIndex = StupidAi.targetPocket;
            savedPlacement = cuePlacementIndex;
            System.out.println("Ai: lose = " + cuePlacementIndex);
            aimDx = StupidAi.directionX * 110L / 100L;
            aimDy = StupidAi.directionY * 110L / 100L;
            removeAllCommands();
            gameState = 10;
        }
        if (gameType != 2
                && gameType != 3
                && gameType != 4
                && gameType != 5
                && gameType != 8
                && gameType != 9
                && gameType != 11) {
            cursorVisible = false;
            if (gameType == 7) {
                if (!RulesAn.firstShot) {
                    // The loop counts down from 15 and keeps overwriting, so it ends on the lowest
                    // live object ball: with 3, 8 and 12 live it picks 3, and with none it stays
                    // -1.
                    int firstAlive = -1;
                    for (int i = 15; i >= 1; --i) {
                        if (!instance.balls[i].alive) continue;
                        firstAlive = i;
                    }
                    selectedBallIndex = firstAlive;
                    System.out.println("game_num_sel_ball : " + selectedBallIndex);
                    gameState = vsComputer && currentPlayer == 1 ? 10 : 7;
                } else {
                    gameState = vsComputer && currentPlayer == 1 ? 10 : 1;
                }
            } else {
                gameState = vsComputer && currentPlayer == 1 ? 10 : 1;
            }
        } else {
            cursorVisible = true;
            if (gameType == 4
                    && RulesAn.skipCheck) {
                cursorVisible = false;
                gameState = vsComputer && currentPlayer == 1 ? 10 : 1;
                return;
            }
            if (gameType == 11
                    && !RulesAn.shouldRetry) {
                RulesAn.shouldRetry = false;
                cursorVisible = false;
                gameState = vsComputer && currentPlayer == 1 ? 10 : 1;
                return;
            }
            gameState = vsComputer && currentPlayer == 1 ? 10 : 6;
        }
        // aimStartTime starts the computer's 1000 ms delay, which updateAnimation waits out.
        if (gameState == 10) {
            aimStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Per-frame motion, called from paint for screen 2: the power pointer in states 3 and 4, cue
     * ball placement in state 5, and the computer's delayed shot in state 10.
     */
    protected void updateAnimation() {
        int i;
        switch (gameState) {
            case 3: {
                // The pointer grows 1 pixel per frame up to 118 while balls are not animating.
                if (!ballsAnimating
                        && menuCursorY < 118) {
                    ++menuCursorY;
                }
                break;
            }
            case 4: {
                // The pointer returns 40 pixels per frame, then shotDone lets updateGame start the
                // replay. From 110 with base 50 it goes 70, then 50, then shotDone is set.
                if (menuCursorY > menuBaseY) {
                    if (menuCursorY - menuBaseY > 40) {
                        menuCursorY -= 40;
                        break;
                    }
                    menuCursorY = menuBaseY;
                    break;
                }
                shotDone = true;
                break;
            }
            case 5: {
                // Move the cue ball while a direction key is held, skipping over other balls
                if (moveLeftHeld) {
                    // Each pass raises stepSize by 1 (all three hold-time branches do the same)
                    // and tests the new x against balls 1 to 15 within 768 on both axes. A blocked
                    // step is retried larger, which hops over a ball: from x 3648 with a ball at
                    // 3072 on the same row, steps 2 to 10 are blocked and step 11 lands at 2240. A
                    // free step beyond the limit 384 is dropped and the ball stays put.
                    while (stepping) {
                        if (currentTime() - holdStartTime <= 1000L) {
                            ++stepSize;
                        } else if (currentTime() - holdStartTime <= 1500L) {
                            ++stepSize;
                        } else {
                            ++stepSize;
                        }
                        for (int i2 = 1; i2 <= 15; ++i2) {
                            if (balls[0].posX - (stepSize << 7) < balls[i2].posX + 768 && balls[0].posX - (stepSize << 7) > balls[i2].posX - 768 && balls[0].posY > balls[i2].posY - 768 && balls[0].posY < balls[i2].posY + 768) {
                                blocked = true;
                            }
                        }
                        if (blocked) {
                            blocked = false;
                            continue;
                        }
                        stepping = false;
                        if (balls[0].posX - (stepSize << 7) < 384) continue;
                        balls[0].posX -= stepSize << 7;
                    }
                    stepping = true;
                    stepSize = baseStep;
                }
                if (moveRightHeld) {
                    // Right mirrors left, with the limit 6912.
                    while (stepping) {
                        if (currentTime() - holdStartTime <= 1000L) {
                            ++stepSize;
                        } else if (currentTime() - holdStartTime <= 1500L) {
                            ++stepSize;
                        } else {
                            ++stepSize;
                        }
                        for (int i2 = 1; i2 <= 15; ++i2) {
                            if (balls[0].posX + (stepSize << 7) < balls[i2].posX + 768 && balls[0].posX + (stepSize << 7) > balls[i2].posX - 768 && balls[0].posY > balls[i2].posY - 768 && balls[0].posY < balls[i2].posY + 768) {
                                blocked = true;
                            }
                        }
                        if (blocked) {
                            blocked = false;
                            continue;
                        }
                        stepping = false;
                        if (balls[0].posX + (stepSize << 7) > 6912) continue;
                        balls[0].posX += stepSize << 7;
                    }
                    stepping = true;
                    stepSize = baseStep;
                }
                if (moveUpHeld) {
                    // Up stops at 11008 while headLineActive holds, otherwise at 384.
                    while (stepping) {
                        if (currentTime() - holdStartTime <= 1000L) {
                            ++stepSize;
                        } else if (currentTime() - holdStartTime <= 1500L) {
                            ++stepSize;
                        } else {
                            ++stepSize;
                        }
                        for (int i2 = 1; i2 <= 15; ++i2) {
                            if (balls[0].posY - (stepSize << 7) > balls[i2].posY - 768 && balls[0].posY - (stepSize << 7) < balls[i2].posY + 768 && balls[0].posX - 768 < balls[i2].posX && balls[0].posX + 768 > balls[i2].posX) {
                                blocked = true;
                            }
                        }
                        if (blocked) {
                            blocked = false;
                            continue;
                        }
                        stepping = false;
                        if (balls[0].posY - (stepSize << 7) < (headLineActive ? 11008 : 384)) continue;
                        balls[0].posY -= stepSize << 7;
                    }
                    stepping = true;
                    stepSize = baseStep;
                }
                if (moveDownHeld) {
                    // Down stops at 14336.
                    while (stepping) {
                        if (currentTime() - holdStartTime <= 1000L) {
                            ++stepSize;
                        } else if (currentTime() - holdStartTime <= 1500L) {
                            ++stepSize;
                        } else {
                            ++stepSize;
                        }
                        for (int i2 = 1; i2 <= 15; ++i2) {
                            if (balls[0].posY + (stepSize << 7) > balls[i2].posY - 768 && balls[0].posY + (stepSize << 7) < balls[i2].posY + 768 && balls[0].posX - 768 < balls[i2].posX && balls[0].posX + 768 > balls[i2].posX) {
                                blocked = true;
                            }
                        }
                        if (blocked) {
                            blocked = false;
                            continue;
                        }
                        stepping = false;
                        if (balls[0].posY + (stepSize << 7) > 14336) continue;
                        balls[0].posY += stepSize << 7;
                    }
                    stepping = true;
                    stepSize = baseStep;
                }
                break;
            }
            case 10: {
                // One second after startTurn, the computer shoots at full power (118 - menuBaseY)
                // along the same path as a released confirm key. gameState -1 tells updateGame to
                // start the replay without the pointer animation.
                if (System.currentTimeMillis() - aimStartTime >= 1000L) {
                    shotPower = 118 - menuBaseY;
                    for (i = 0; i < 16; ++i) {
                        savedBallPositions[i][0] = balls[i].posX;
                        savedBallPositions[i][1] = balls[i].posY;
                    }
                    launchCueBall();
                    shotReady = true;
                    gameState = -1;
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Calls the RulesAn method that belongs to gameType 0 to 16; any other value applies no rules.
     */
    public static void runRules() {
        switch (gameType) {
            case 0: {
                RulesAn.handleMinBallRoll();
                break;
            }
            case 1: {
                RulesAn.onIdle();
                break;
            }
            case 2: {
                RulesAn.scoreBonus();
                break;
            }
            case 3: {
                RulesAn.safeCalcPyramid();
                break;
            }
            case 4: {
                RulesAn.scoreSimpleRound();
                break;
            }
            case 5: {
                RulesAn.calcPyramidScore();
                break;
            }
            case 6: {
                RulesAn.scoreTurn();
                break;
            }
            case 7: {
                RulesAn.applyHit();
                break;
            }
            case 8: {
                RulesAn.scoreRound15();
                break;
            }
            case 9: {
                RulesAn.scoreSlotShift();
                break;
            }
            case 10: {
                RulesAn.handleMinBall();
                break;
            }
            case 11: {
                RulesAn.updateSides();
                break;
            }
            case 12: {
                RulesAn.scoreSum3();
                break;
            }
            case 13: {
                RulesAn.handleMinBallScore();
                break;
            }
            case 14: {
                RulesAn.scorePocketCount();
                break;
            }
            case 15: {
                RulesAn.collectSpecials();
                break;
            }
            case 16: {
                RulesAn.checkFirstBall();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Moves the text page one page (fontHeight * rowSpacing pixels) per key press, clamped between
     * 0 and textLayout[8], then clears both flags.
     */
    protected final void scrollText() {
        if (rowUpPressed && textLayout[7] > 0) {
            textLayout[7] = (short) Math.max(0, textLayout[7] - fontHeight * rowSpacing);
        }
        if (rowDownPressed && textLayout[7] < textLayout[8] + fontHeight) {
            textLayout[7] = (short) Math.min(textLayout[8], textLayout[7] + fontHeight * rowSpacing);
        }
        rowUpPressed = false;
        rowDownPressed = false;
    }

    /**
     * Yellow outline 47 by 14 pixels around the current player's panel.
     */
    protected void drawFrame(Graphics g, int x, int y) {
        g.setColor(0xFFF700);
        g.setClip(x + 5, y + 7, 45, 1);
        g.fillRect(x + 5, y + 7, 45, 1);
        g.setClip(x + 4, y + 8, 1, 12);
        g.fillRect(x + 4, y + 8, 1, 12);
        g.setClip(x + 5, y + 20, 45, 1);
        g.fillRect(x + 5, y + 20, 45, 1);
        g.setClip(x + 50, y + 8, 1, 12);
        g.fillRect(x + 50, y + 8, 1, 12);
    }

    /**
     * Draws the table image and green border. Unless compact is set, it also draws the two player
     * panels stacked in the right strip, each with label, score and selector frame, plus drawFrame
     * around the current player's. panelY is (118 - 2 * panel height) / 3, so with 40-pixel panels
     * it is 12 and the second panel starts at 64.
     */
    protected final void drawTableScreen(Graphics g, boolean compact) {
        try {
            g.setClip(0, 0, 128, 128);
            g.drawImage(tableImage, 0, 0, 0);
            g.setColor(0x16860A);
            g.fillRect(tableImage.getWidth(), 0,
                    128 - tableImage.getWidth(), 128);
            g.fillRect(0, tableImage.getHeight(), 128,
                    128 - tableImage.getHeight());
            if (!compact) {
                g.setClip(tableImage.getWidth(), 0,
                        128 - tableImage.getWidth(), 118);
                g.setColor(0x16860A);
                g.fillRect(tableImage.getWidth(), 0,
                        128 - tableImage.getWidth(), 118);
                int panelY = (118 - grayTextImage.getHeight()
                        * 2)
                        / 3;
                g.drawImage(grayTextImage, tableImage.getWidth(), panelY, 0);
                g.drawImage(grayTextImage, tableImage.getWidth(), 2
                        * panelY
                        + grayTextImage.getHeight(), 0);
                if (currentPlayer == 0) {
                    drawFrame(g, tableImage.getWidth(), panelY);
                } else {
                    drawFrame(g,
                            tableImage.getWidth(),
                            2
                                    * panelY
                                    + grayTextImage.getHeight());
                }
                g.setClip(0, 0, 128, 128);
                g.setColor(0xFFFFFF);
                g.drawLine(tableImage.getWidth()
                                + 45,
                        2
                                * panelY
                                + grayTextImage.getHeight(),
                        tableImage.getWidth()
                                + 45,
                        2
                                * panelY
                                + grayTextImage.getHeight()
                                + 4);
                g.setFont(DATA.textFont);
                int textY = 9;
                int scoreY = 28;
                int selectorY = 42;
                g.drawString(playerLabel, tableImage.getWidth()
                                + (128
                                - tableImage.getWidth()) / 2
                                - DATA.textFont.stringWidth(playerLabel) / 2,
                        panelY
                                + textY
                                - 3,
                        0);
                g.drawString(levelLabel, tableImage.getWidth()
                                + (128
                                - tableImage.getWidth()) / 2
                                - DATA.textFont.stringWidth(levelLabel) / 2,
                        2
                                * panelY
                                + grayTextImage.getHeight()
                                + textY
                                - 3,
                        0);
                String leftScore = "";
                String rightScore = "";
                // Game type 11 shows ball ranges for each side instead of scores, once
                // RulesAn.leftSide is 0 or 1.
                if (gameType == 11) {
                    if (RulesAn.leftSide == 0) {
                        leftScore = "1-7";
                        rightScore = "9-15";
                    }
                    if (RulesAn.leftSide == 1) {
                        rightScore = "1-7";
                        leftScore = "9-15";
                    }
                } else {
                    leftScore = "" + playerOneScore;
                    rightScore = "" + playerTwoScore;
                }
                g.drawString(leftScore,
                        tableImage.getWidth()
                                + 20
                                - DATA.textFont.stringWidth(leftScore) / 2,
                        panelY + scoreY - 3,
                        0);
                g.drawString(rightScore,
                        tableImage.getWidth()
                                + 20
                                - DATA.textFont.stringWidth(rightScore) / 2,
                        2 * panelY + grayTextImage.getHeight() + scoreY - 3,
                        0);
                // selectorImage is a strip of four frames; the clip shows one quarter, and
                // shifting the image by leftSelector quarters puts that frame in it.
                g.setClip(tableImage.getWidth()
                                + 33,
                        panelY + selectorY,
                        selectorImage.getWidth() / 4,
                        selectorImage.getHeight());
                g.drawImage(selectorImage, tableImage.getWidth()
                                + 33
                                - leftSelector
                                * (selectorImage.getWidth() / 4),
                        panelY
                                + selectorY,
                        0);
                g.setClip(tableImage.getWidth()
                                + 33,
                        2
                                * panelY
                                + grayTextImage.getHeight()
                                + selectorY,
                        selectorImage.getWidth() / 4,
                        selectorImage.getHeight());
                g.drawImage(selectorImage, tableImage.getWidth()
                                + 33
                                - rightSelector
                                * (selectorImage.getWidth() / 4),
                        2
                                * panelY
                                + grayTextImage.getHeight()
                                + selectorY,
                        0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final void drawMenu(Graphics g,
                                  String title,
                                  String softLabelLeft,
                                  String softLabelRight,
                                  byte[] items,
                                  int selection,
                                  int style) {
        drawBackground(g,
                style,
                selection);
        drawTitle(g,
                title);
        drawEmptyFooter(g,
                softLabelLeft,
                softLabelRight);
        drawMenuItems(g,
                items,
                selection);
    }

    /**
     * Name keyboard of 5 rows by 7 letters taken from resourceStrings[100]. At most one pending
     * move flag is applied per frame, wrapping at the edges. A full redraw happens while
     * needsTextRedraw is set; otherwise only the old and new highlighted letters are redrawn.
     * Letter x is 8 + 112 * (col + 1) / 8: column 0 at 22, column 3 at 64, column 6 at 106, beside
     * the delete mark at 103.
     */
    protected final void drawNameEntry(Graphics g) {
        if (columnLeftPressed) {
            previousColumn = columnIndex;
            previousRow = rowIndex;
            if (columnIndex > 0) {
                --columnIndex;
            } else {
                columnIndex = 6;
            }
            columnLeftPressed = false;
        } else if (columnRightPressed) {
            previousColumn = columnIndex;
            previousRow = rowIndex;
            if (columnIndex < 6) {
                ++columnIndex;
            } else {
                columnIndex = 0;
            }
            columnRightPressed = false;
        } else if (rowUpPressed) {
            previousRow = rowIndex;
            previousColumn = columnIndex;
            if (rowIndex > 0) {
                --rowIndex;
            } else {
                rowIndex = 4;
            }
            rowUpPressed = false;
        } else if (rowDownPressed) {
            previousRow = rowIndex;
            previousColumn = columnIndex;
            if (rowIndex < 4) {
                ++rowIndex;
            } else {
                rowIndex = 0;
            }
            rowDownPressed = false;
        }
        String letters = resourceStrings[100];
        int baseY = topMargin - 1 + 25;
        if (needsTextRedraw) {
            drawBackground(g, 2, 0);
            String labelA = resourceStrings[86];
            String labelB = resourceStrings[84];
            drawTitle(g, resourceStrings[98]);
            drawEmptyFooter(g, labelA, labelB);
            g.setClip(0, 0, 128, 128);
            g.setColor(0);
            g.fillRect(10, topMargin + 2, 108, DATA.textFont.getHeight());
            Utils.drawAlignedText(g, playerName, 64, topMargin + 10 - 1, 3,
                    clipRegion, DATA.textFont, 0xFFFFFF, 0);
            int letterIndex = 0;
            for (int row = 0; row < 5; ++row) {
                for (int col = 0; col < 7; ++col) {
                    String letter = "" + letters.charAt(letterIndex++);
                    g.setClip(0, 0, 128, 128);
                    int letterX = 8 + 112 * (col + 1) / 8;
                    if (col == columnIndex && row == rowIndex) {
                        Utils.drawAlignedText(g, letter, letterX, baseY, 3,
                                clipRegion, DATA.textFont, 0xFFFF00, 0);
                    } else {
                        Utils.drawAlignedText(g, letter, letterX, baseY, 3,
                                clipRegion, DATA.textFont, 0xFFFFFF, 0);
                    }
                }
                baseY += DATA.keyboardFont.getHeight() - 2;
            }
            Utils.drawAlignedText(g, "<", 103,
                    baseY - (DATA.keyboardFont.getHeight() - 2) + 1, 3,
                    clipRegion, DATA.textFont, 0xFFFFFF, 0);
            needsTextRedraw = false;
        } else {
            // Only repaint the previously and currently highlighted letters
            int prevY = baseY + (DATA.keyboardFont.getHeight() - 2) * previousRow;
            int prevX = 8 + 112 * (previousColumn + 1) / 8;
            Utils.drawAlignedText(g, "" + letters.charAt(previousRow * 7 + previousColumn), prevX, prevY, 3,
                    clipRegion, DATA.textFont, 0xFFFFFF, 0);
            int curY = baseY + (DATA.keyboardFont.getHeight() - 2) * rowIndex;
            int curX = 8 + 112 * (columnIndex + 1) / 8;
            Utils.drawAlignedText(g, "" + letters.charAt(rowIndex * 7 + columnIndex), curX, curY, 3,
                    clipRegion, DATA.textFont, 0xFFFF00, 0);
            // The delete mark turns yellow when the cursor is on the bottom-right cell (x 106, row
            // 4).
            if (106 == 8 + 112 * (columnIndex + 1) / 8
                    && baseY + (DATA.keyboardFont.getHeight() - 2) * 4 == baseY + (DATA.keyboardFont.getHeight() - 2) * rowIndex) {
                Utils.drawAlignedText(g, "<", 103,
                        baseY + (DATA.keyboardFont.getHeight() - 2) * 4 + 1, 3,
                        clipRegion, DATA.textFont, 0xFFFF00, 0);
            } else {
                Utils.drawAlignedText(g, "<", 103,
                        baseY + (DATA.keyboardFont.getHeight() - 2) * 4 + 1, 3,
                        clipRegion, DATA.textFont, 0xFFFFFF, 0);
            }
        }
    }

    /**
     * Shows five of the ten entries from scrollOffset (0 to 5), with arrows when there are more
     * above or below. Each score is printed as value / 100 and two padded digits, so 7 reads 0.07.
     */
    protected final void drawHighScores(Graphics g) {
        drawBackground(g,
                2,
                0);
        String labelRight = resourceStrings[85];
        drawTitle(g,
                resourceStrings[99]);
        int rowY = topMargin + 10;
        Font rowFont = DATA.scoreFont;
        int rowH = rowFont.getHeight() - 2;
        int width = menuArrowsImage.getWidth();
        int half = menuArrowsImage.getHeight() / 2;
        if (scrollOffset > 0) {
            g.setClip(5, rowY - half - 2, width,
                    half);
            g.drawImage(menuArrowsImage, 5, rowY - half - 2, 0);
        }
        if (scrollOffset < 5) {
            g.setClip(5, 7 * rowH + half + 2 - 2, width,
                    half);
            g.drawImage(menuArrowsImage, 5, 7 * rowH + 2 - 2, 0);
        }
        for (int i = 0; i < 5; ++i) {
            g.setClip(0, 0, 128, 128);
            g.setColor(0x658812);
            g.drawLine(0, rowY + rowH - 1, 128, rowY + rowH - 1);
            // Rows without a name show '-' as their score; negative ranks also show '-'.
            boolean hasName = highScoreNames[i + scrollOffset] != null;
            String rankText;
            if (highScoreRanks[i + scrollOffset] >= 0) {
                rankText = "" + highScoreRanks[i + scrollOffset];
            } else {
                rankText = "-";
            }
            Utils.drawAlignedText(g, rankText, 8, rowY, 4,
                    clipRegion, rowFont, 0x2CF116, 0);
            Utils.drawAlignedText(g, highScoreNames[i + scrollOffset], 64, rowY, 1,
                    clipRegion, rowFont, 0xFFFFFF, 0);
            String scoreText;
            if (hasName) {
                scoreText = "" + highScores[i + scrollOffset] / 100
                        + "."
                        + Utils.zeroPadInt(highScores[i + scrollOffset] % 100, 2);
            } else {
                scoreText = "-";
            }
            Utils.drawAlignedText(g, scoreText, 120, rowY, 8,
                    clipRegion, rowFont, 0x2CF116, 0);
            rowY += rowH;
        }
    }

    /**
     * Text page: plain background, title resourceStrings[93], and the wrapped text from
     * textLayout; the play label shows only when canSaveGame is set. The scroll flags are cleared
     * after drawing.
     */
    protected final void drawScrollText(Graphics g, String text) {
        drawBackground(g,
                2,
                0);
        String SOFT_LABEL_RIGHT = resourceStrings[85];
        String SOFT_LABEL_LEFT = resourceStrings[87];
        drawTitle(g,
                resourceStrings[93]);
        if (canSaveGame) {
            drawEmptyFooter(g,
                    SOFT_LABEL_LEFT,
                    SOFT_LABEL_RIGHT);
        } else {
            drawEmptyFooter(g,
                    "",
                    SOFT_LABEL_RIGHT);
        }
        try {
            Utils.drawWrappedText(g,
                    (textLayout[5]
                            - textLayout[3]
                            - textLayout[2])
                            / 2,
                    0,
                    text,
                    textLayout,
                    0,
                    0xFFFFFF);
        } catch (Exception e) {
            e.printStackTrace();
        }
        rowUpPressed = false;
        rowDownPressed = false;
    }

    /**
     * Six credit lines around the middle between the margins, at fixed fractions of the line
     * height: with lineH 10 the offsets are -22, -12, -5, +10, +18 and +27 pixels.
     */
    protected final void drawCredits(Graphics g) {
        drawBackground(g,
                2,
                0);
        String SOFT_LABEL_RIGHT = resourceStrings[85];
        drawTitle(g,
                resourceStrings[5]);
        Font creditFont = DATA.creditsFont;
        int lineH = creditFont.getHeight() - 2;
        int startY = (topMargin
                + bottomMargin
                - lineH) / 2;
        Utils.drawAlignedText(g, resourceStrings[menuItemsCredits[0]], 64, startY
                        - lineH
                        * 9
                        / 4,
                3,
                clipRegion,
                creditFont,
                0xFFFFFF,
                0);
        Utils.drawAlignedText(g, resourceStrings[menuItemsCredits[1]], 64, startY
                        - lineH
                        * 5
                        / 4,
                3,
                clipRegion,
                creditFont,
                0xFFFFFF,
                0);
        Utils.drawAlignedText(g, resourceStrings[menuItemsCredits[2]], 64, startY
                        - lineH
                        * 2
                        / 4,
                3,
                clipRegion,
                creditFont,
                0xFFFFFF,
                0);
        Utils.drawAlignedText(g, resourceStrings[menuItemsCredits[3]], 64, startY
                        + lineH
                        * 4
                        / 4,
                3,
                clipRegion,
                creditFont,
                0xFFFFFF,
                0);
        Utils.drawAlignedText(g, resourceStrings[menuItemsCredits[4]], 64, startY
                        + lineH
                        * 15
                        / 8,
                3,
                clipRegion,
                creditFont,
                0xFFFFFF,
                0);
        Utils.drawAlignedText(g, resourceStrings[menuItemsCredits[5]], 64, startY
                        + lineH
                        * 11
                        / 4,
                3,
                clipRegion,
                creditFont,
                0xFFFFFF,
                0);
    }

    /**
     * Up or left moves to the previous entry and down or right to the next, wrapping; in a 5-item
     * list, up from 0 gives 4. Other keys leave the index unchanged.
     */
    protected int nextMenuIndex(int key, int current, byte[] items) {
        byte[] list = items;
        int index = current;
        if (!isKeyBound(key, 2)
                && !isKeyBound(key, 0)) {
            if (isKeyBound(key, 3)
                    || isKeyBound(key, 1)) {
                if (index < list.length - 1) {
                    ++index;
                } else {
                    index = 0;
                }
            }
        } else if (index > 0) {
            --index;
        } else {
            index = list.length - 1;
        }
        return index;
    }

    /**
     * Moves through the current main list and opens the chosen screen on confirm. The tournament
     * list has resume at 0, so every other entry sits one index later. Quitting calls destroyApp
     * directly here, while selectMenuItem requests screen -3 instead.
     */
    protected void handleMainMenuKey(int key) {
        if (tournamentActive) {
            mainMenuIndex = nextMenuIndex(key, mainMenuIndex, menuItemsMain);
        } else {
            mainMenuIndex = nextMenuIndex(key, mainMenuIndex, menuItemsGame);
        }
        // The non-short-circuit | evaluates both calls, but the result is the same as with ||.
        if (isKeyBound(key, 4)
                | isKeyBound(key, 5)) {
            if (tournamentActive) {
                switch (mainMenuIndex) {
                    case 0: {
                        loadTournament();
                        tournamentMode = true;
                        vsComputer = true;
                        nextScreen = 100;
                        break;
                    }
                    case 1: {
                        Snd.playBallHitAlt();
                        tournamentMode = false;
                        nextScreen = 11;
                        break;
                    }
                    case 2: {
                        Snd.playBallHitAlt();
                        loadSettings();
                        nextScreen = 4;
                        break;
                    }
                    case 3: {
                        Snd.playBallHitAlt();
                        nextScreen = 5;
                        break;
                    }
                    case 4: {
                        Snd.playBallHitAlt();
                        nextScreen = 6;
                        break;
                    }
                    case 5: {
                        Snd.playBallHitAlt();
                        nextScreen = 7;
                        break;
                    }
                    case 6: {
                        GameMidlet.destroyed = true;
                        GameMidlet.instance.destroyApp(true);
                        break;
                    }
                    default:
                        break;
                }
            } else {
                switch (mainMenuIndex) {
                    case 0: {
                        Snd.playBallHitAlt();
                        tournamentMode = false;
                        nextScreen = 11;
                        break;
                    }
                    case 1: {
                        Snd.playBallHitAlt();
                        loadSettings();
                        nextScreen = 4;
                        break;
                    }
                    case 2: {
                        Snd.playBallHitAlt();
                        nextScreen = 5;
                        break;
                    }
                    case 3: {
                        Snd.playBallHitAlt();
                        nextScreen = 6;
                        break;
                    }
                    case 4: {
                        Snd.playBallHitAlt();
                        nextScreen = 7;
                        break;
                    }
                    case 5: {
                        GameMidlet.destroyed = true;
                        GameMidlet.instance.destroyApp(true);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Every key press here clears vsComputer, and only modes 3 and 4 set it again on confirm.
     * Practice (gameType 16) goes to the instructions screen; the other modes continue to a
     * further list, with a tournament starting at round 0.
     */
    protected void handleModeKey(int key) {
        vsComputer = false;
        gameModeIndex =
                nextMenuIndex(key,
                        gameModeIndex, gameModeItems);
        if (isKeyBound(key, 4)
                | isKeyBound(key, 5)) {
            menuContext = 0;
            tournamentMode = false;
            switch (gameModeIndex) {
                case 0: {
                    practiceMode = true;
                    gameType = 16;
                    nextScreen = 100;
                    break;
                }
                case 1: {
                    nextScreen = 13;
                    break;
                }
                case 2: {
                    nextScreen = 14;
                    break;
                }
                case 3: {
                    vsComputer = true;
                    nextScreen = 14;
                    break;
                }
                case 4: {
                    vsComputer = true;
                    tournamentMode = true;
                    tournamentRound = 0;
                    tournamentOver = false;
                    nextScreen = 14;
                    break;
                }
                default:
                    break;
            }
        }
        if (isKeyBound(key, 6)) {
            nextScreen = 1;
        }
    }

    /**
     * Difficulty 0 leads to the level group list (game types 3 to 7) and 1 to the ball set list (8
     * to 15).
     */
    protected void handleDifficultyKey(int key) {
        difficultyIndex = nextMenuIndex(key, difficultyIndex, difficultyItems);
        practiceMode = false;
        if (isKeyBound(key, 4)
                | isKeyBound(key, 5)) {
            switch (difficultyIndex) {
                case 0: {
                    nextScreen = 15;
                    break;
                }
                case 1: {
                    nextScreen = 16;
                    break;
                }
                default:
                    break;
            }
        }
        if (isKeyBound(key, 6)) {
            nextScreen = 1;
        }
    }

    /**
     * With menuContext 0 the choice starts game type 0 or 2 through the instructions screen; with
     * menuContext 1 it shows text page 0 or 2 instead.
     */
    protected void handleOpponentKey(int key) {
        opponentIndex = nextMenuIndex(key, opponentIndex, modeItems);
        practiceMode = false;
        if (isKeyBound(key, 4)
                | isKeyBound(key, 5)) {
            if (menuContext == 0) {
                if (opponentIndex == 0) {
                    gameType = 0;
                } else {
                    gameType = 2;
                }
                nextScreen = 100;
            } else {
                if (opponentIndex == 0) {
                    pendingMenuIndex = 0;
                } else {
                    pendingMenuIndex = 2;
                }
                nextScreen = 17;
            }
        }
        if (isKeyBound(key, 6)) {
            if (menuContext == 0) {
                nextScreen = 11;
            } else {
                nextScreen = 6;
            }
        }
    }

    /**
     * levelGroupIndex 0 to 4 gives gameType 3 to 7. A tournament starts at round 0 and is saved at
     * once, so it can be resumed from the main menu.
     */
    protected void handleLevelGroupKey(int key) {
        levelGroupIndex = nextMenuIndex(key, levelGroupIndex, levelItems);
        if (isKeyBound(key, 4)
                | isKeyBound(key, 5)) {
            if (menuContext == 0) {
                gameType = levelGroupIndex + 3;
                if (tournamentMode) {
                    tournamentRound = 0;
                    saveTournament();
                }
                nextScreen = 100;
            } else {
                nextScreen = 17;
                pendingMenuIndex = levelGroupIndex + 3;
            }
        }
        if (isKeyBound(key, 6)) {
            if (menuContext == 0) {
                nextScreen = 11;
            } else {
                nextScreen = 6;
            }
        }
    }

    /**
     * ballSetIndex 0 to 7 gives gameType 8 to 15 (2 gives 10), and from the rules menu text page
     * ballSetIndex + 8.
     */
    protected void handleBallSetKey(int key) {
        ballSetIndex = nextMenuIndex(key, ballSetIndex, ballSetItems);
        if (isKeyBound(key, 4)
                | isKeyBound(key, 5)) {
            if (menuContext == 0) {
                gameType = ballSetIndex + 3 + 5;
                if (tournamentMode) {
                    tournamentRound = 0;
                    saveTournament();
                }
                nextScreen = 100;
            } else {
                nextScreen = 17;
                pendingMenuIndex = ballSetIndex + 8;
            }
        }
        if (isKeyBound(key, 6)) {
            if (menuContext == 0) {
                nextScreen = 11;
            } else {
                nextScreen = 6;
            }
        }
    }

    /**
     * Options lead to the name entry, the menuItemsVolume list and the sound list; action 6
     * returns to the main menu.
     */
    protected void handleOptionsKey(int key) {
        optionsMenuIndex = nextMenuIndex(key, optionsMenuIndex, menuItemsOptions);
        if (isKeyBound(key, 4)
                | isKeyBound(key, 5)) {
            switch (optionsMenuIndex) {
                case 0: {
                    nextScreen = 8;
                    break;
                }
                case 1: {
                    nextScreen = 9;
                    break;
                }
                case 2: {
                    nextScreen = 10;
                    break;
                }
                default:
                    break;
            }
        } else if (isKeyBound(key, 6)) {
            nextScreen = 1;
        }
    }

    /**
     * Only action 5 stores the choice as helpEnabled and saves it; action 6 returns to options.
     */
    protected void handleVolumeKey(int key) {
        volumeIndex =
                nextMenuIndex(key,
                        volumeIndex, menuItemsVolume);
        if (isKeyBound(key, 5)) {
            helpEnabled = volumeIndex;
            saveSettings();
        }
        if (isKeyBound(key, 6)) {
            nextScreen = 5;
        }
    }

    /**
     * Either confirm action stores the sound choice, with index 0 meaning on, and saves it.
     */
    protected void handleSoundKey(int key) {
        soundOnIndex = nextMenuIndex(key, soundOnIndex, menuItemsSound);
        if (isKeyBound(key, 5)
                || isKeyBound(key, 4)) {
            Snd.soundOn = soundOnIndex == 0;
            saveSettings();
        }
        if (isKeyBound(key, 6)) {
            nextScreen = 5;
        }
    }

    /**
     * Action 6 saves the name and gives it to the score at newScoreSlot, as saveCommand does.
     * Movement sets one-shot flags for drawNameEntry, and confirm types or deletes at the cursor
     * cell. The raw key code -8 also deletes the last letter.
     */
    protected void handleNameKey(int key) {
        if (isKeyBound(key, 6)) {
            saveSettings();
            loadHighScores();
            finalScore = highScores[newScoreSlot];
            pendingScoreName = playerName;
            insertHighScore();
            nextScreen = 5;
        }
        if (isKeyBound(key, 0)) {
            columnLeftPressed = true;
        } else if (isKeyBound(key, 1)) {
            columnRightPressed = true;
        } else if (isKeyBound(key, 2)) {
            rowUpPressed = true;
        } else if (isKeyBound(key, 3)) {
            rowDownPressed = true;
        } else if (isKeyBound(key, 4)
                | isKeyBound(key, 5)) {
            String letters = resourceStrings[100];
            int index = columnIndex + rowIndex * 7;
            if (index == 34) {
                if (playerName.length() > 0) {
                    needsTextRedraw = true;
                    playerName = playerName.substring(0, playerName.length() - 1);
                }
            } else if (playerName.length() < 4) {
                needsTextRedraw = true;
                playerName = playerName + letters.charAt(index);
            }
        }
        if (key == -8 && playerName.length() > 0) {
            needsTextRedraw = true;
            playerName = playerName
                    .substring(0, playerName.length() - 1);
        }
    }

    /**
     * scrollOffset stays within 0 to 5, so the five visible rows cover all ten entries.
     */
    protected void handleHighScoreKey(int key) {
        if (isKeyBound(key, 6)) {
            nextScreen = 1;
        }
        if (isKeyBound(key, 2)
                | isKeyBound(key, 0)) {
            if (scrollOffset > 0) {
                --scrollOffset;
            }
        }
        if (isKeyBound(key, 3)
                | isKeyBound(key, 1)) {
            if (scrollOffset < 5) {
                ++scrollOffset;
            }
        }
    }

    /**
     * Rules menu, menuContext 1: entries 0 and 1 show text pages 17 and 16 at once; 2 to 4 open
     * the opponent, level group and ball set lists, whose choices then show text pages.
     */
    protected void handleLevelKey(int key) {
        tableTypeIndex = nextMenuIndex(key, tableTypeIndex, menuItemsTable);
        if (isKeyBound(key, 4)
                | isKeyBound(key, 5)) {
            menuContext = 1;
            if (tableTypeIndex == 0) {
                pendingMenuIndex = 17;
            } else {
                pendingMenuIndex = 16;
            }
            switch (tableTypeIndex) {
                case 0:
                case 1: {
                    nextScreen = 17;
                    break;
                }
                case 2: {
                    nextScreen = 13;
                    break;
                }
                case 3: {
                    nextScreen = 15;
                    break;
                }
                case 4: {
                    nextScreen = 16;
                    break;
                }
                default:
                    break;
            }
        }
        if (isKeyBound(key, 6)) {
            nextScreen = 1;
        }
    }

    /**
     * Text page keys: up and down scroll, action 6 returns to the rules menu, and action 5 on a
     * page opened from a game resumes it the same way as the play command.
     */
    protected void handleLogoKey(int key) {
        if (isKeyBound(key, 2)) {
            rowUpPressed = true;
        }
        if (isKeyBound(key, 3)) {
            rowDownPressed = true;
        }
        if (isKeyBound(key, 6)) {
            nextScreen = 6;
            canSaveGame = false;
        }
        if (isKeyBound(key, 5)
                && canSaveGame) {
            needsRedraw = true;
            screenState = 2;
            try {
                arrowMenuImage = null;
                menuArrowsImage = null;
                menuTopImage = null;
                menuTopRightImage = null;
                menuMiddleImage = null;
                menuBottomImage = null;
                boardImage1 = null;
                boardImage2 = null;
                System.gc();
                if (tableImage == null
                        || ballHighlightImage == null) {
                    tableImage =
                            Image.createImage("/game_table.png");
                    grayTextImage =
                            Image.createImage("/game_gr_txt.png");
                    cursorImage =
                            Image.createImage("/cursor.png");
                    selectorImage =
                            Image.createImage("/0_3.png");
                    ballLabelImage =
                            Image.createImage("/0_9_2.png");
                    ballImage =
                            Image.createImage("/boll.png");
                    ballMatrixImage =
                            Image.createImage("/balls_matrix.png");
                    pointerImage =
                            Image.createImage("/kiy.png");
                    ballHighlightImage =
                            Image.createImage("/boll2.png");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            skipNextPaint = true;
        }
    }

    protected void handleHelpKey(int key) {
        if (isKeyBound(key, 6)) {
            nextScreen = 1;
        }
    }

    protected void handleSettingsKeyRelease(int key) {
    }

    /**
     * Main menu releases: up or left clears softKeyHeld, down or right clears soundKeyHeld.
     */
    protected void handleAimKeyRelease(int key) {
        if (!isKeyBound(key, 2)
                && !isKeyBound(key, 0)) {
            if (isKeyBound(key, 3)
                    || isKeyBound(key, 1)) {
                soundKeyHeld = false;
            }
        } else {
            softKeyHeld = false;
        }
    }

    /**
     * Back command: in the game it pauses and shows the pause and resume commands. Elsewhere it
     * returns to the parent screen; lists 13, 15 and 16 go to the mode list or the rules menu
     * according to menuContext.
     */
    public void goBack() {
        switch (screenState) {
            case 2: {
                removeAllCommands();
                addCommand(pauseCommand);
                addCommand(resumeCommand);
                previousState = gameState;
                gameState = 9;
                break;
            }
            case 4:
            case 5:
            case 6:
            case 7:
            case 11:
            case 14: {
                nextScreen = 1;
                break;
            }
            case 9: {
                nextScreen = 5;
                break;
            }
            case 10: {
                nextScreen = 5;
                break;
            }
            case 13: {
                if (menuContext == 0) {
                    nextScreen = 11;
                    break;
                }
                nextScreen = 6;
                break;
            }
            case 15: {
                if (menuContext == 0) {
                    nextScreen = 11;
                    break;
                }
                nextScreen = 6;
                break;
            }
            case 16: {
                if (menuContext == 0) {
                    nextScreen = 11;
                    break;
                }
                nextScreen = 6;
                break;
            }
            case 17: {
                nextScreen = 6;
                canSaveGame = false;
                break;
            }
            default:
                break;
        }
    }

    /**
     * okCommand handler: repeats, for the current selection, the confirm branch of each screen's
     * key handler, without the menu sounds. The instructions screen ignores it.
     */
    public void selectMenuItem() {
        if (screenState == 100) {
            return;
        }
        switch (screenState) {
            case 1: {
                if (Utils.recordStoreExists("TOURNAMENT")) {
                    switch (mainMenuIndex) {
                        case 0: {
                            loadTournament();
                            tournamentMode = true;
                            vsComputer = true;
                            nextScreen = 100;
                            break;
                        }
                        case 1: {
                            tournamentMode = false;
                            nextScreen = 11;
                            break;
                        }
                        case 2: {
                            loadSettings();
                            nextScreen = 4;
                            break;
                        }
                        case 3: {
                            nextScreen = 5;
                            break;
                        }
                        case 4: {
                            nextScreen = 6;
                            break;
                        }
                        case 5: {
                            nextScreen = 7;
                            break;
                        }
                        case 6: {
                            nextScreen = -3;
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                switch (mainMenuIndex) {
                    case 0: {
                        tournamentMode = false;
                        nextScreen = 11;
                        break;
                    }
                    case 1: {
                        loadSettings();
                        nextScreen = 4;
                        break;
                    }
                    case 2: {
                        nextScreen = 5;
                        break;
                    }
                    case 3: {
                        nextScreen = 6;
                        break;
                    }
                    case 4: {
                        nextScreen = 7;
                        break;
                    }
                    case 5: {
                        nextScreen = -3;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 2: {
                switch (gameState) {
                    case 1: {
                        menuCursorY = menuBaseY;
                        if (helpEnabled > 0) {
                            gameState = 2;
                            break;
                        }
                        gameState = 3;
                        break;
                    }
                    case 2: {
                        gameState = 3;
                        break;
                    }
                    case 5: {
                        startTurn();
                        break;
                    }
                    case 6: {
                        savedPlacement = cuePlacementIndex;
                        if (gameType == 11) {
                            gameState = 1;
                            break;
                        }
                        for (int i = 1; i <= 15; ++i) {
                            if (!balls[i].alive) continue;
                            selectedBallIndex = i;
                            gameState = 7;
                            return;
                        }
                        break;
                    }
                    case 7: {
                        if (gameType != 7) {
                            savedBall = selectedBallIndex;
                            gameState = 1;
                            break;
                        }
                        savedBall = selectedBallIndex;
                        int swapX = balls[RulesAn.firstBallIdx].posX;
                        int swapY = balls[RulesAn.firstBallIdx].posY;
                        int swapRow = balls[RulesAn.firstBallIdx].row;
                        balls[RulesAn.firstBallIdx].posX = balls[savedBall].posX;
                        balls[RulesAn.firstBallIdx].posY = balls[savedBall].posY;
                        balls[RulesAn.firstBallIdx].row = instance.balls[savedBall].row;
                        balls[savedBall].posX = swapX;
                        balls[savedBall].posY = swapY;
                        balls[savedBall].row = swapRow;
                        gameState = 1;
                        break;
                    }
                    case 8: {
                        // Same result handling as a confirm key in handleGameKeyPress; here a
                        // penalty calls placeSelectedBall once before state 5.
                        if (roundWon) {
                            if (tournamentMode) {
                                if (tournamentRound < levelNames.length - 1) {
                                    ++tournamentRound;
                                    saveTournament();
                                    resetGame();
                                    needsRedraw = true;
                                    gameState = 5;
                                    transitionStartTime = System.currentTimeMillis();
                                } else {
                                    tournamentOver = true;
                                    tournamentActive = false;
                                    Utils.deleteRecordStoreIfExists("TOURNAMENT");
                                }
                                return;
                            }
                            roundWon = false;
                            nextScreen = 1;
                        }
                        if (roundLost) {
                            roundWon = false;
                            nextScreen = 1;
                        }
                        if (RulesAn.missed) {
                            if (currentPlayer == 0) {
                                if (leftSelector < 2) {
                                    ++leftSelector;
                                } else {
                                    leftSelector = 0;
                                }
                            } else if (rightSelector < 2) {
                                ++rightSelector;
                            } else {
                                rightSelector = 0;
                            }
                        } else if (currentPlayer == 0) {
                            leftSelector = 0;
                        } else {
                            rightSelector = 0;
                        }
                        if (RulesAn.penalty) {
                            System.out.println("place bitok 1");
                            placeSelectedBall();
                        }
                        if (RulesAn.failed) {
                            currentPlayer = currentPlayer == 0 ? 1 : 0;
                            if (currentPlayer == 0) {
                                removeAllCommands();
                                addCommand(backCommand);
                            }
                            System.out.println("update place balls");
                            if (gameType != 7 && gameType != 10 && gameType != 11) {
                                placeAllBalls();
                            }
                        }
                        if (RulesAn.penalty) {
                            needsRedraw = true;
                            gameState = 5;
                            transitionStartTime = System.currentTimeMillis();
                            break;
                        }
                        startTurn();
                        break;
                    }
                    case 9: {
                        gameState = previousState;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 5: {
                switch (optionsMenuIndex) {
                    case 0: {
                        nextScreen = 8;
                        break;
                    }
                    case 1: {
                        nextScreen = 9;
                        break;
                    }
                    case 2: {
                        nextScreen = 10;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 6: {
                menuContext = 1;
                if (tableTypeIndex == 0) {
                    pendingMenuIndex = 17;
                } else {
                    pendingMenuIndex = 16;
                }
                switch (tableTypeIndex) {
                    case 0:
                    case 1: {
                        nextScreen = 17;
                        break;
                    }
                    case 2: {
                        nextScreen = 13;
                        break;
                    }
                    case 3: {
                        nextScreen = 15;
                        break;
                    }
                    case 4: {
                        nextScreen = 16;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 9: {
                // The volume choice is stored on okCommand here, as action 5 does in
                // handleVolumeKey.
                helpEnabled = volumeIndex;
                saveSettings();
                break;
            }
            case 10: {
                Snd.soundOn = soundOnIndex == 0;
                saveSettings();
                break;
            }
            case 11: {
                vsComputer = false;
                menuContext = 0;
                tournamentMode = false;
                switch (gameModeIndex) {
                    case 0: {
                        practiceMode = true;
                        gameType = 16;
                        nextScreen = 100;
                        break;
                    }
                    case 1: {
                        nextScreen = 13;
                        break;
                    }
                    case 2: {
                        nextScreen = 14;
                        break;
                    }
                    case 3: {
                        vsComputer = true;
                        nextScreen = 14;
                        break;
                    }
                    case 4: {
                        vsComputer = true;
                        tournamentMode = true;
                        tournamentRound = 0;
                        tournamentOver = false;
                        nextScreen = 14;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 13: {
                practiceMode = false;
                if (menuContext == 0) {
                    if (opponentIndex == 0) {
                        gameType = 0;
                    } else {
                        gameType = 2;
                    }
                    nextScreen = 100;
                    break;
                }
                if (opponentIndex == 0) {
                    pendingMenuIndex = 0;
                } else {
                    pendingMenuIndex = 2;
                }
                nextScreen = 17;
                break;
            }
            case 14: {
                practiceMode = false;
                switch (difficultyIndex) {
                    case 0: {
                        nextScreen = 15;
                        break;
                    }
                    case 1: {
                        nextScreen = 16;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 15: {
                if (menuContext == 0) {
                    gameType = levelGroupIndex + 3;
                    if (tournamentMode) {
                        tournamentRound = 0;
                        saveTournament();
                    }
                    nextScreen = 100;
                    break;
                }
                nextScreen = 17;
                pendingMenuIndex = levelGroupIndex + 3;
                break;
            }
            case 16: {
                if (menuContext == 0) {
                    gameType = ballSetIndex + 3 + 5;
                    if (tournamentMode) {
                        tournamentRound = 0;
                        saveTournament();
                    }
                    nextScreen = 100;
                    break;
                }
                nextScreen = 17;
                pendingMenuIndex = ballSetIndex + 8;
                break;
            }
            default:
                break;
        }
    }
}
