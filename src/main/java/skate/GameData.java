/*
 * Holds the game's fixed tables and constants: menu and help text, palette and frame-size tables
 * for sprites, per-tile behaviour tables, animation sequences, enemy types, per-stage actor lists
 * and scroll thresholds. The type declares no methods; every field is a public static final
 * constant that other code reads by name or by index. Many tables are parallel: arrays indexed by
 * the same tile, frame, animation or stage number must keep matching lengths and order. A few
 * sizes and thresholds are computed from cellSize, so their declarations must stay after it.
 */
package skate;

public interface GameData {
    /**
     * 29 entries, looked up by position, so inserting or removing one shifts every later index.
     * final fixes only the array reference; its elements can still be written, and any write is
     * seen by every reader of the constant.
     */
    public static final String[] uiStrings = {
        "Resume", "Main menu", "Loading", "Get ready!!", "Back",
        "Clear", "High Score", "Controls", " ", "New record",
        "OK", "LIVES", "SCORE", "STAGE ", "press any key",
        "enter your name", "Stage Selection", "Select level", "NOT AVAILABLE", "THE END",
        "save game", "yes", "no", "STAGE COMPLETE ", "GAME OVER",
        "BONUS", "LIVES LEFT", "SAVE COMPLETE", "Ok"
    };

    /**
     * Three menus of five, three and three items; defaultMenuItems holds one value per row here.
     */
    public static final String[][] menuItems = {
        {"hiscore>", "controls>", "start>", "options>", "exit>"},
        {"vibration", "sound", "main menu>"},
        {"load>", "new game>", "main menu>"}
    };

    /**
     * " off>" sits at index 0 and " on>" at index 1, so a 0/1 setting can index this array
     * directly.
     */
    public static final String[] toggleSuffixes = {
        " off>", " on>"
    };

    /**
     * Nine pages. Only the first two open with a heading line; the other seven pages match
     * helpIcons, which also has seven entries.
     */
    public static final String[][] helpPages = {
        {"MOVIMIENTO", "6 : Derecha", "4 : Izquierda", "2 : Arriba", "8 : Abajo", "1,3,5 : Salto"},
        {"OBJETIVO", "Pinta todas las", "baldosas lisas", "para completar", "cada una de", "las 20 fases."},
        {"Usa este bloque", "para pasar las", "zonas de agua."},
        {"Borra todas las", "baldosas visibles", "ya pintadas."},
        {"Detiene todos", "los enemigos", "durante un", "tiempo."},
        {"Apaga durante", "un tiempo todas", "las baldosas", "electrificadas."},
        {"Usalo para", "transportarte", "a otra zona", "del mapa."},
        {"Covierte a tus", "enemigos en tu", "comida favorita."},
        {"Activalas para", "eliminar a los", "enemigos que", "te persiguen."}
    };

    /**
     * Five scores in non-increasing order, from 300000 down to two entries of 100000.
     */
    public static final int[] defaultHighScores = {300000, 250000, 200000, 100000, 100000};

    /**
     * Equals the number of rows in levelActors and the length of levelOrder.
     */
    public static final int stageCount = 20;

    public static final byte modeIdle = 0;
    public static final byte modeRunning = 1;
    public static final byte modePaused = 2;

    /**
     * Each value is a valid index into the matching menuItems row: 2 is below the five items of
     * the first menu, and 0 is below the three items of the others.
     */
    public static final byte[] defaultMenuItems = {2, 0, 0};

    /**
     * The y where the soft-key bar starts.
     */
    public static final short hudTop = 108;

    /**
     * The values run from 0 to 4. enemyRoutes and the third value of each levelActors entry use
     * only 1 to 4, the range from dirUp to dirRight.
     */
    public static final byte dirNone = 0;
    public static final byte dirUp = 1;
    public static final byte dirDown = 2;
    public static final byte dirLeft = 3;
    public static final byte dirRight = 4;

    public static final byte bonusLimit = 9;

    /**
     * 16 entries.
     */
    public static final byte[] textSpacings = {1, 1, 1, 1, 1, 1, 2, 4, 6, 4, 2, 1, 2, 3, 6, 12};

    /**
     * Two sequences, of 11 and 9 values.
     */
    public static final byte[][] cheatCodes = {
        {50, 50, 52, 52, 54, 54, 56, 56, 53, 53, 53},
        {49, 49, 49, 51, 51, 51, 53, 55, 57}
    };

    public static final byte tileSize = 16;

    public static final byte keySlash = 47;

    /**
     * Each non-zero flag is a single bit, so flags combine with OR and are tested with AND. For
     * example, flagUp | flagRight gives 9, and flagJump (16) lies above all four direction bits.
     */
    public static final byte flagNone = 0;
    public static final byte flagUp = 1;
    public static final byte flagDown = 2;
    public static final byte flagLeft = 4;
    public static final byte flagRight = 8;
    public static final byte flagJump = 16;

    /**
     * The values 0 to 10 are consecutive; spriteHidden is 127, the largest byte value, kept apart
     * from that run.
     */
    public static final byte spriteNone = 0;
    public static final byte spriteWalk1 = 1;
    public static final byte spriteWalk2 = 2;
    public static final byte spriteJump = 3;
    public static final byte spriteFall = 4;
    public static final byte spriteLand = 5;
    public static final byte spriteHit = 6;
    public static final byte spriteDeath = 7;
    public static final byte spriteWin = 8;
    public static final byte spriteSpin = 9;
    public static final byte spriteBlink = 10;
    public static final byte spriteHidden = 127;

    public static final boolean[] screenTransparency = {false};

    public static final short[] screenRowSize = {128, 1};

    public static final byte[] rollerPalette = {5};

    public static final byte[] introPalette = {36};

    /**
     * Six values, read as three pairs, one per entry of backgroundPalettes and
     * backgroundTransparency: (128, 28), (88, 16) and (32, 32).
     */
    public static final short[] backgroundFrameSizes = {128, 28, 88, 16, 32, 32};

    public static final byte[] backgroundPalettes = {0, 1, 2};

    public static final boolean[] backgroundTransparency = {true, true, false};

    public static final byte[] fontPalette = {4};

    public static final byte startStage = 3;

    public static final byte maxLevel = 4;

    public static final short[] fontFrameSize = {8, 16};

    public static final boolean[] fontTransparency = {true};

    /**
     * 91 entries, one width per glyph position.
     */
    public static final byte[] glyphWidths = {
        5, 7, 8, 7, 7, 7, 7, 3, 7, 7, 7, 7, 7, 9, 7, 7,
        6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 7, 7, 7, 7, 7, 8,
        7, 6, 6, 6, 6, 6, 6, 6, 6, 3, 6, 6, 5, 7, 6, 6,
        6, 6, 6, 6, 5, 6, 6, 7, 6, 6, 6, 7, 7, 7, 7, 7,
        4, 6, 6, 6, 6, 6, 6, 6, 6, 3, 5, 6, 3, 7, 6, 6,
        6, 6, 6, 6, 6, 6, 6, 7, 6, 6, 6
    };

    public static final byte initialSpeed = 5;

    public static final byte[] loadingBarSize = {68, 6};

    /**
     * This and tileKinds, enemyWalkable, waterWalkable and blockWalkable each hold 45 entries.
     */
    public static final byte[] blockPalettes = {
        6, 6, 6, 6, 6, 6, 6, 6, 7, 7, 7, 7,
        11, 11, 11, 11, 11, 11, 11, 12, 12, 12, 12, 12,
        12, 12, 16, 16, 16, 27, 27, 27, 27, 28,
        28, 29, 31, 31, 32, 32, 32, 32, 34, 34, 29
    };

    public static final boolean[] blockTransparency = {false};

    /**
     * probeBox, playerHitbox and the scroll thresholds are computed from this value, so changing
     * it moves all of them.
     */
    public static final short[] cellSize = {20, 18};

    public static final byte cellEmpty = 0;
    public static final byte cellSolid = 1;
    public static final byte cellWater = 2;
    public static final byte cellPainted = 3;
    public static final byte cellBonus = 4;
    public static final byte cellSpring = 5;
    public static final byte cellIce = 6;
    public static final byte cellFire = 7;
    public static final byte cellExit = 8;
    public static final byte cellTrap = 9;
    public static final byte cellGoal = 10;
    public static final byte cellSwitch = 11;

    public static final byte maxCombo = 3;
    public static final byte comboStep = 5;
    public static final short baseScore = 100;

    public static final byte mapColumns = 29;
    public static final byte mapRows = 8;

    public static final byte defaultState = 0;

    public static final byte stepsPerRound = 12;

    public static final byte resetTimer = 44;

    public static final byte[] shadeVariants = {0, 3, 5, 4, 1, 2, 6, 6};

    public static final byte[] edgeColumnTiles = {0, 1, 6, 7, 0, 1, 6};

    public static final byte[] helpIcons = {26, 27, 28, 35, 38, 42, 36};

    /**
     * Every value lies in 0 to 11, the same range as cellEmpty through cellSwitch.
     */
    public static final byte[] tileKinds = {
        0, 0, 0, 0, 0, 0, 0, 0,
        1, 1, 1, 1,
        2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
        3, 4, 5, 6, 6, 6, 6,
        7, 7, 8, 9, 9, 10, 10, 10, 10, 11, 11, 8
    };

    /**
     * Only 0 and 2 appear in this table, in waterWalkable and in blockWalkable.
     */
    public static final byte[] enemyWalkable = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2,
        2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 0, 2, 2, 0, 0, 0,
        0, 2, 2, 2, 2, 2, 0, 0, 0, 0, 2, 2, 2
    };

    public static final byte[] waterWalkable = {
        0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0
    };

    public static final byte[] blockWalkable = {
        0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * 30 entries. The 1s sit at indexes 4, 9, 13, 17, 20, 23, 25, 27 and 29, so the gaps narrow
     * from 5 to 4, then 3, then 2.
     */
    public static final byte[] blinkPattern = {
        0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 1, 0, 1, 0, 1
    };

    /**
     * 46 entries. The 1s come in pairs, and the runs of 0 between them shrink from four to two.
     */
    public static final byte[] invulnBlinkPattern = {
        0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 1, 1,
        0, 0, 0, 1, 1, 0, 0,
        0, 1, 1, 0, 0,
        1, 1, 0, 0, 1, 1, 0, 0,
        1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1
    };

    /**
     * 19 entries, half of the 38 values in playerFrameSizes, so each palette entry lines up with
     * one pair of sizes.
     */
    public static final byte[] playerPalettes = {9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 18, 18, 18, 18};

    public static final boolean[] playerTransparency = {true};

    /**
     * 38 entries, the same count as playerFrameOffsets.
     */
    public static final short[] playerFrameSizes = {
        24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24,
        24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 28, 31, 36, 35, 18,
        22, 18, 23, 14, 25, 16, 14
    };

    /**
     * The int result of the arithmetic needs a short cast. probeBox is {20 - 2, 18 - 2} = {18,
     * 16}, and playerHitbox is {20 - 8, 18 - 8} = {12, 10}.
     */
    public static final short[] probeBox = {(short)(cellSize[0] - 2), (short)(cellSize[1] - 2)};
    public static final short[] playerHitbox = {(short)(cellSize[0] - 8), (short)(cellSize[1] - 8)};

    public static final short[] playerFrameOffsets = {
        12, 17, 12, 17, 12, 17, 12, 17, 12, 17, 12, 17, 12, 17, 12, 17,
        12, 17, 12, 17, 12, 17, 12, 17, 12, 17, 12, 21, 18, 22, 9, 13,
        8, 17, 7, 17, 7, 7
    };

    public static final byte maxHits = 3;
    public static final byte hitsPerEnemy = 1;

    public static final byte rowCount = 22;
    public static final byte timeoutFrames = 50;

    /**
     * The kinds are numbered 0 to 8 with no gaps.
     */
    public static final byte kindPlayer = 0;
    public static final byte kindEnemy = 1;
    public static final byte kindBlock = 2;
    public static final byte kindItem = 3;
    public static final byte kindBoss = 4;
    public static final byte kindBullet = 5;
    public static final byte kindProjectile = 6;
    public static final byte kindPickup = 7;
    public static final byte kindTrap = 8;

    /**
     * Twelve rows, one for each anim constant from animIdle (0) to animSpecial (11). Rows 3 to 6
     * hold their values in pairs, so their lengths are even (28, 28, 6 and 4).
     */
    public static final int[][] animFrames = {
        {3},
        {10},
        {0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 2, 2, 2, 2},
        {8, 0, 8, 0, 8, 0, 9, 0, 9, 0, 9, 0, 9, 0, 8, 1, 8, 1, 8, 1, 9, 1, 9, 1, 9, 1, 9, 1},
        {6, 0, 6, 0, 6, 0, 7, 0, 7, 0, 7, 0, 7, 0, 6, 1, 6, 1, 6, 1, 7, 1, 7, 1, 7, 1, 7, 1},
        {13, 8, 13, 8, 14, 12},
        {13, 8, 13, 8},
        {12},
        {15, 15, 15, 16, 16, 16, 17, 17, 17, 18, 18, 18, 18},
        {4, 4, 4, 4, 4, 4, 4, 3, 3, 3, 3, 3, 3, 3},
        {5, 5, 3, 3, 5, 5, 3, 3},
        {11, 11, 11, 11, 11, 11, 11, 10, 10, 10, 10, 10, 10, 10}
    };

    /**
     * 24 values, read as twelve pairs, one per row of animFrames. The first value of a pair equals
     * that row's length, or half of it for rows 3 to 6: 28 gives 14, 6 gives 3 and 4 gives 2. The
     * second value is always 0 or 1.
     */
    public static final byte[] animInfo = {
        1, 1, 1, 1, 14, 0, 14, 0,
        14, 0, 3, 1, 2, 0, 1, 0,
        13, 1, 14, 1, 8, 1, 14, 1
    };

    public static final byte animIdle = 0;
    public static final byte animWalk = 1;
    public static final byte animRun = 2;
    public static final byte animJump = 3;
    public static final byte animFall = 4;
    public static final byte animClimb = 5;
    public static final byte animPush = 6;
    public static final byte animHurt = 7;
    public static final byte animDie = 8;
    public static final byte animWin = 9;
    public static final byte animTaunt = 10;
    public static final byte animSpecial = 11;

    /**
     * Seven entries, matching the 14 values of miscFrameSizes read as seven pairs.
     */
    public static final byte[] miscPalettes = {9, 9, 33, 33, 33, 37, 37};

    public static final boolean[] miscTransparency = {true};

    public static final short[] miscFrameSizes = {24, 13, 18, 9, 20, 18, 20, 18, 20, 18, 18, 18, 18, 18};

    /**
     * Nine pairs: (0,0), then steps of 1 and 2 in each direction along the first value, then the
     * same along the second value.
     */
    public static final byte[] sparkOffsets = {
        0, 0, 1, 0, 2, 0, -1, 0, -2, 0, 0, 1, 0, 2, 0, -1, 0, -2
    };

    public static final byte[] sparkFrames = {1, 1, 2, 3, 4, 5};

    public static final byte maxSpeed = 9;

    /**
     * Six pairs that form a three-by-two grid: x values 9, 28 and 47 (a step of 19), and y values
     * 38 and 54.
     */
    public static final byte[] lifeIconPositions = {9, 38, 28, 38, 47, 38, 9, 54, 28, 54, 47, 54};

    /**
     * 34 entries, each value repeated twice in a row, giving 17 pairs.
     */
    public static final byte[] enemyPalettes = {
        8, 8, 10, 10, 13, 13, 20, 20, 25, 25, 26, 26, 19, 19,
        30, 30, 23, 23, 22, 22, 15, 15, 24, 24, 17, 17, 14, 14,
        21, 21, 35, 35, 38, 38
    };

    public static final boolean[] enemyTransparency = {true};

    /**
     * hitboxSize is 4 smaller than spriteSize on both axes: 20 - 4 = 16 and 18 - 4 = 14.
     */
    public static final short[] spriteSize = {20, 18};
    public static final short[] hitboxSize = {16, 14};
    public static final short[] cornerOffset = {10, 11};

    public static final short lifeCount = 2;
    public static final byte continueCount = 2;

    public static final short timerMax = 200;
    public static final short timeBonus = 300;

    public static final short fadeFrames = 30;
    public static final byte retryLimit = 15;

    /**
     * Twelve entries. The values rise by 1000 up to 8000 at index 7, and indexes 7 to 11 all give
     * 8000.
     */
    public static final short[] popupScores = {1000, 2000, 3000, 4000, 5000, 6000, 7000, 8000, 8000, 8000, 8000, 8000};

    public static final byte layerBack = 0;
    public static final byte layerMid = 1;
    public static final byte layerFront = 2;
    public static final byte layerHud = 3;

    /**
     * Each flag is a single bit, so they combine with OR. flagShadow (0x08) is the lowest bit of
     * the four.
     */
    public static final byte flagBorder = 0x10;
    public static final byte flagGlow = 0x20;
    public static final byte flagHighlight = 0x40;
    public static final byte flagShadow = 0x08;

    /**
     * Three routes of 16, 16 and 10 steps. Every value lies in 1 to 4.
     */
    public static final byte[][] enemyRoutes = {
        {1, 1, 3, 3, 1, 1, 1, 1, 2, 2, 2, 2, 4, 4, 2, 2},
        {4, 4, 4, 4, 1, 1, 3, 3, 2, 2, 2, 2, 3, 3, 1, 1},
        {4, 2, 2, 2, 3, 3, 1, 1, 1, 4}
    };

    /**
     * 18 rows of four bytes, so valid row indexes are 0 to 17.
     */
    public static final byte[][] enemyTypes = {
        {1, 17, 0, -20}, {2, 17, 1, 80}, {2, 49, 2, 100}, {1, 0, 3, 0},
        {2, 19, 4, 100}, {2, 17, 5, 100}, {2, 2, 6, 0}, {2, 18, 6, 20},
        {2, 18, 6, 60}, {1, 0, 7, 0}, {2, 17, 8, 40}, {2, 64, 9, 0},
        {2, 65, 9, 10}, {2, 32, 10, 0}, {2, 32, 12, 0}, {2, 17, 13, 60},
        {2, 17, 14, 20}, {2, 17, 4, 100}
    };

    /**
     * One row per stage, 20 in all. Most entries hold four values; three entries hold five. In
     * every entry the third value is 1 to 4 and the fourth is 0 to 17, which keeps it within the
     * rows of enemyTypes.
     */
    public static final byte[][][] levelActors = {
        {{5, 6, 3, 5}, {7, 1, 4, 2}, {19, 5, 3, 2}, {21, 3, 3, 13}, {11, 5, 1, 14}, {15, 1, 2, 14}, {22, 6, 4, 1}, {25, 3, 3, 12}, {29, 1, 3, 12}, {32, 1, 3, 10}, {4, 1, 4, 1}},
        {{2, 0, 2, 5}, {16, 1, 3, 4, 2}, {19, 6, 1, 9}, {32, 6, 4, 3}, {30, 6, 1, 9}, {32, 0, 3, 10}, {14, 0, 4, 3}, {8, 2, 4, 11}, {22, 3, 3, 6}},
        {{12, 3, 4, 4, 1}, {23, 4, 3, 16}, {31, 4, 3, 11}, {1, 0, 2, 9}, {5, 6, 1, 9}},
        {{12, 3, 3, 13}, {4, 0, 3, 16}, {4, 6, 3, 0}, {27, 0, 3, 10}, {27, 6, 4, 10}, {17, 5, 2, 15}, {15, 6, 1, 1}, {22, 5, 2, 0}},
        {{3, 1, 2, 5}, {11, 3, 4, 13}, {16, 1, 3, 1}, {23, 3, 3, 13}, {25, 6, 1, 14}, {32, 3, 3, 13}, {28, 0, 3, 2}, {29, 6, 4, 5}, {20, 3, 3, 8}},
        {{8, 2, 2, 9}, {12, 6, 1, 9}, {10, 6, 4, 16}, {22, 6, 3, 13}, {23, 3, 4, 6}, {6, 4, 1, 9}, {10, 0, 2, 9}, {14, 4, 1, 9}, {19, 0, 4, 13}, {6, 0, 4, 10}, {30, 2, 1, 16}},
        {{4, 1, 2, 0}, {11, 6, 3, 3}, {20, 1, 3, 10}, {20, 5, 3, 10}, {32, 1, 3, 13}, {32, 6, 1, 9}, {28, 1, 2, 14}, {28, 5, 4, 13}, {11, 0, 3, 3}, {10, 0, 2, 9}, {16, 3, 4, 6}},
        {{7, 3, 3, 3}, {4, 1, 3, 5}, {12, 3, 4, 12}, {17, 6, 1, 9}, {19, 0, 2, 14}, {24, 0, 3, 13}, {15, 0, 2, 9}, {28, 6, 3, 1}, {32, 4, 2, 15}},
        {{5, 2, 3, 3}, {8, 0, 2, 9}, {29, 2, 4, 0}, {32, 2, 3, 3}},
        {{1, 1, 4, 13}, {6, 6, 4, 1}, {7, 0, 3, 0}, {12, 4, 3, 1}, {18, 3, 1, 9}, {14, 0, 4, 5}, {24, 2, 3, 3}, {28, 6, 1, 15}, {32, 0, 2, 14}, {26, 0, 2, 16}},
        {{3, 0, 3, 2}, {30, 3, 4, 12}, {6, 1, 3, 10}, {25, 0, 2, 9}, {27, 6, 1, 14}, {10, 2, 3, 1}, {23, 6, 1, 16}, {21, 0, 4, 0}, {14, 0, 2, 14}, {19, 6, 1, 4, 0}},
        {{28, 0, 4, 2}, {27, 4, 4, 12}, {22, 6, 1, 11}, {20, 1, 1, 10}, {16, 6, 1, 1}, {4, 6, 1, 5}, {1, 0, 4, 13}},
        {{7, 4, 1, 10}, {14, 6, 1, 14}, {9, 5, 1, 12}, {4, 0, 3, 0}, {11, 6, 4, 16}, {23, 0, 4, 3}, {32, 6, 1, 9}, {30, 4, 3, 13}, {25, 6, 1, 1}},
        {{7, 0, 4, 1}, {13, 0, 4, 17}, {19, 0, 4, 5}, {25, 0, 4, 0}, {31, 0, 4, 10}, {9, 0, 3, 16}, {15, 0, 3, 15}, {21, 0, 3, 17}, {27, 0, 3, 5}, {11, 2, 4, 11}, {31, 3, 4, 11}, {3, 3, 4, 11}},
        {{1, 1, 4, 13}, {5, 5, 4, 15}, {15, 3, 4, 12}, {24, 1, 4, 3}, {25, 6, 1, 1}, {31, 3, 1, 0}},
        {{17, 4, 4, 3}, {22, 4, 3, 5}, {26, 6, 3, 13}, {28, 2, 1, 1}, {18, 0, 4, 0}, {7, 1, 4, 15}, {1, 0, 4, 3}},
        {{3, 1, 2, 9}, {5, 5, 1, 10}, {10, 3, 2, 11}, {19, 2, 3, 16}, {32, 3, 1, 0}, {23, 5, 4, 11}, {19, 5, 4, 6}},
        {{4, 1, 2, 14}, {9, 3, 3, 1}, {10, 6, 4, 3}, {10, 0, 4, 3}, {16, 6, 1, 9}, {21, 1, 4, 11}, {26, 6, 4, 0}, {30, 1, 2, 1}},
        {{8, 0, 3, 13}, {11, 0, 4, 13}, {16, 1, 3, 2}, {4, 6, 4, 0}, {6, 6, 3, 1}, {8, 6, 4, 10}, {10, 6, 3, 15}, {13, 5, 4, 16}, {14, 6, 1, 5}, {17, 5, 1, 10}, {31, 2, 4, 15}, {30, 4, 4, 1}},
        {{3, 1, 3, 3}, {10, 1, 2, 0}, {27, 0, 3, 10}, {27, 6, 3, 16}, {5, 6, 3, 3}}
    };

    public static final byte spawnDelay = 20;

    public static final byte nullTileId = 34;
    public static final byte spawnBase = 7;

    /**
     * A permutation of 0 to 19, with each stage index appearing exactly once, so every value is a
     * valid row of levelActors.
     */
    public static final byte[] levelOrder = {
        8, 19, 2, 6, 3, 1, 17, 14, 13, 16, 15, 5, 12, 9, 10, 7,
        11, 18, 0, 4
    };

    /**
     * One five-frame cycle repeated four times, 20 entries in total. paintedPalettes and
     * wallFrameSkips have the same shape.
     */
    public static final byte[] wallPalettes = {
        6, 43, 44, 46, 45, 6, 43, 44, 46, 45,
        6, 43, 44, 46, 45, 6, 43, 44, 46, 45
    };

    public static final byte[] paintedPalettes = {
        12, 40, 39, 42, 41, 12, 40, 39, 42, 41,
        12, 40, 39, 42, 41, 12, 40, 39, 42, 41
    };

    /**
     * The values are multiples of 8 (0, 0, 8, 24, 16), repeating in step with the five-entry cycle
     * of wallPalettes.
     */
    public static final byte[] wallFrameSkips = {
        0, 0, 8, 24, 16, 0, 0, 8, 24, 16, 0, 0, 8, 24, 16, 0, 0, 8, 24, 16
    };

    public static final byte bonusCount = 6;
    public static final byte bonusCountDelta = 7;

    public static final byte rowPadding = 4;
    public static final byte emptyFlag = 1;
    public static final byte tileBytes = 8;
    public static final byte intBytes = 8;

    /**
     * With cellSize[0] = 20 and integer division giving 10, the four values are 4*20 + 4 - 10 =
     * 74, 20 + 4 = 24, 2*20 + 4 + 10 = 54 and 5*20 + 4 = 104.
     */
    public static final short scrollRightX = (short)(4 * cellSize[0] + 4 - cellSize[0] / 2);
    public static final short autoScrollLeftX = (short)(1 * cellSize[0] + 4);
    public static final short scrollLeftX = (short)(2 * cellSize[0] + 4 + cellSize[0] / 2);
    public static final short autoScrollRightX = (short)(5 * cellSize[0] + 4);
    /**
     * 24 + 10 + 8 = 42. It depends on autoScrollLeftX, so it must stay below it.
     */
    public static final short scrollRightStopX = (short)(autoScrollLeftX + cellSize[0] / 2 + 8);
    /**
     * 104 - 10 - 8 = 86. It depends on autoScrollRightX, so it must stay below it.
     */
    public static final short scrollLeftStopX = (short)(autoScrollRightX - cellSize[0] / 2 - 8);

    public static final byte zeroValue = 0;
    public static final byte one = 1;
    public static final byte noIndex = -1;

    public static final short minDistance = 50;

    /**
     * 21 entries, one more than stageCount. The values rise by 200 from 500 to 4300, and the last
     * entry is 4700.
     */
    public static final short[] lifeBonuses = {
        500, 700, 900, 1100, 1300, 1500, 1700, 1900, 2100, 2300,
        2500, 2700, 2900, 3100, 3300, 3500, 3700, 3900, 4100,
        4300, 4700
    };

}
