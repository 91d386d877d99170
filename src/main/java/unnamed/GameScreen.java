/*
 * Runs a fishing game's main play screen: a lake map where the boat is steered to one of four
 * fishing spots, a cast-and-reel scene, a shop and a time-up screen, all chosen by the static
 * state field. update() calls updateLogic in fixed steps, and paintOverlay draws whatever state is
 * current, so both must agree on what each state number means. Nearly all game data is static and
 * shared with FishingScreen, EnemyManager and Levels: the lure position, rod angle, line tension,
 * owned items, money and every competitor's catches. saveState and loadState write and read the
 * same fields in the same order, and beginLevel applies the run data that loadState kept aside.
 */
package unnamed;

import com.slg.j2me.game.GameApp;
import com.slg.j2me.lib.sys.Application;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Positions, speeds and angles are 16.16 fixed point unless noted otherwise.
public final class GameScreen {
  /**
   * Single generator behind randomRange; every random pick here (sprite frames, hints, competitor
   * rolls, the marked spot) draws from it.
   */
  public static java.util.Random random = new java.util.Random();
  /**
   * Shop sub-state read by updateShop: 0 browsing to buy, 1 buy confirm, 2 browsing to sell, 3
   * sell confirm, 4 exit confirm, 5 and 10 notices, 6 the buy/sell tab row, 7 the notice shown
   * when a row holds a single owned item, 8 the closing dialog, 9 a notice that returns to 0.
   */
  public int menuState = 0;
  /**
   * Shop side: 0 buys at the listed price, 1 sells for the price minus 30 percent; paintShop
   * slides the item boxes in from the left or the right to match.
   */
  public int shopMode = 0;
  /**
   * Cast phase inside state 1: 1 aiming, 2 swinging the target back, 3 settling it toward its rest
   * point while the rod lifts, 4 lure in flight or in the water; updateSwing2 acts only in phase 4
   * and paintTrail draws nothing while it is 1 or 2.
   */
  public int phase = 1;
  /**
   * Screen state shared by logic and paint: 0 lake map, 1 casting, 2 lure on the water, 3 catch
   * shown rising, 4 lure reeled back without a fish, 5 message set by showMessage, 6 a scrollable
   * picture, 7 shop, 8 time-up dialog.
   */
  public static int state = 0;
  /**
   * True while a direction or reel key is held on the water; paintTrail uses the stronger 0.8 pull
   * on the slack line when this or an active fish is set.
   */
  public static boolean moving = false;
  /**
   * Set on steps where a reel or direction key acted; paintTrajectory advances the reel animation
   * only while it is true.
   */
  public static boolean actionTaken = false;
  public boolean levelDone = false;
  /**
   * Records whether the bit-8 key was held while a fish was active; showMessage clears it.
   */
  public static boolean fireHeld = false;
  /**
   * Line tension in 16.16. It rises while a fish is active and the rod is below its top angle of
   * 192, falls by the fish kind's cost when the rod sits at 192 or whenever accelerate raises it,
   * is floored at 0, makes the fish recover once its whole part reaches 100, and above 80.0
   * paintPrompts shows an extra prompt.
   */
  public static int power = 0;
  /**
   * Tension cost per fish kind 0, 1 and 2 (0.7, 0.6, 0.5), indexed by EnemyManager.currentKind.
   */
  public static final int[] powerCosts = {FixedMath.parse("0.7"), FixedMath.parse("0.6"), FixedMath.parse("0.5")};
  /**
   * Lure position as x, y, z; z is the height that updateDescent brings down to 0 to end the
   * flight.
   */
  public static int[] position = {FixedMath.parse("0.0"), FixedMath.parse("10.0"), FixedMath.parse("0.0")};
  /**
   * Lure velocity added to position each step; damped by 0.95 per step on the water and pulled
   * down 0.06 per step in flight.
   */
  public static int[] velocity = {FixedMath.parse("0.0"), FixedMath.parse("0.0"), FixedMath.parse("0.0")};
  /**
   * Cast target animated in phases 2 and 3 and copied into position; on the water its x also moves
   * 0.5 per direction tap, but only while inside ±7.0, so it can end at most half a unit beyond
   * that.
   */
  public static int[] target = {FixedMath.parse("0.0"), FixedMath.parse("-10.0"), FixedMath.parse("15.0")};
  /**
   * Base reel rate in 16.16; a sideways tap sets the x velocity to it and reeling without a fish
   * sets the y velocity to twice it, negated.
   */
  public int speed = FixedMath.parse("0.07");
  /**
   * Boat thrust factor on the map; dragAlt replaces it when gear item 2 is owned.
   */
  public static int drag = FixedMath.parse("0.5");
  public static int dragAlt = FixedMath.parse("0.72");
  /**
   * Scratch output for Projector.project, reused by every projection in this class, so each result
   * must be read before the next project call.
   */
  public static int[] projected = new int[4];
  /**
   * Sprite pool of 10 slots held as parallel arrays; a slot is in use when spriteActive is 1, and
   * spawnSprite fills the first free one.
   */
  public static int[] spriteX = new int[10];
  public static int[] spriteY = new int[10];
  public static int[] spriteType = new int[10];
  public static int[] spriteActive = new int[10];
  public static int[] spriteFrame = new int[10];
  public static int[] spriteTick = new int[10];
  public static int[] spriteRate = new int[10];
  /**
   * Per-slot extra value: for types 4 and 5 a loop countdown refilled with 15 to 20, for type 6
   * the bubble size 0 to 2.
   */
  public static int[] spriteParam = new int[10];
  /**
   * True while a type-4 sprite exists; spawnSprite refuses a second one and clearBosses removes
   * it.
   */
  public static boolean bossActive = false;
  /**
   * Sheet used by type-5 sprites, chosen in spawnSprite from the fish kind and shared by all
   * type-5 slots.
   */
  public static SpriteSheet currentImage;
  /**
   * Offset added to the line end in paintTrail, taken from the frame tables below by updateSprites
   * and zeroed while the type-4 sprite is hidden.
   */
  public static int effectX = 0;
  public static int effectY = 0;
  /**
   * Offsets indexed by the type-4 sprite's frame, so that sheet must not have more than 3 frames.
   */
  public static final int[] animX = {Game.scaleX(-12), Game.scaleX(0), Game.scaleX(11)};
  public static final int[] animY = {Game.scale(-10), Game.scale(-10), Game.scale(-10)};
  /**
   * Offsets indexed by the type-5 sprite's frame; the 9 entries bound that sheet to at most 9
   * frames.
   */
  public static final int[] animDx = {Game.scaleX(0), Game.scaleX(-8), Game.scaleX(0), Game.scaleX(0), Game.scaleX(-8),
      Game.scaleX(0), Game.scaleX(0), Game.scaleX(-8), Game.scaleX(0)};
  public static final int[] animDy = {Game.scale(10), Game.scale(8), Game.scale(10), Game.scale(10), Game.scale(8),
      Game.scale(10), Game.scale(10), Game.scale(8), Game.scale(10)};
  /**
   * Fish controller owned by this screen; fish updates, drawing and fight events all go through
   * it.
   */
  public EnemyManager fish;
  /**
   * Fishing renderer kept as a static; resource loading, backgrounds and music are delegated to
   * it.
   */
  public static FishingScreen renderer;
  /**
   * Lake picture drawn first in paintScene; when null, paintScene has the renderer reload its
   * resources before drawing.
   */
  public Image mapImage;
  /**
   * Boat position on the map in 16.16 map pixels; the start value is 116.0, 240.0, the same point
   * paintScene checks for the start highlight.
   */
  public static int cursorX = 7602176;
  public static int cursorY = 15728640;
  /**
   * Boat velocity, set from the heading while thrusting and multiplied by 0.98 each step.
   */
  public static int velX;
  public static int velY;
  /**
   * Heading as a frame index of the map boat sheet, wrapping over that sheet's frame count.
   */
  public int selected = 0;
  /**
   * Turn throttle: the heading changes only on every third step.
   */
  public int tick = 0;
  /**
   * Scroll position of the ticker message, moved one pixel left per paint and reset to the right
   * edge when new text arrives.
   */
  public static int textX = Game.screenWidth;
  public static int textWidth;
  public static String message;
  /**
   * Lake collision grid; a value above 0 at the boat's pixel blocks the move.
   */
  public CollisionMap map = new CollisionMap();
  /**
   * Four fishing spots in map pixels, each a circle of radius 16 tested by nearestHotspot.
   */
  public int[] spotX = new int[4];
  public int[] spotY = new int[4];
  public int[] spotRadius = new int[4];
  /**
   * Spot under the boat as found during the last paintHotspots call, 4 when none; it picks the
   * spot label.
   */
  public static int hotspot = 0;
  /**
   * Spot chosen by resetTimer, 0 to 3, that gets an extra marker on the map when gear item 4 is
   * owned.
   */
  public static int targetSlot = 0;
  public static int hitX;
  public static int hitY;
  public int animCounter = 0;
  /**
   * Counts thrust steps; every seventh one leaves three wake particles.
   */
  public int shakeTimer = 0;
  /**
   * Wake particle pool; a slot is free when its life is 0 or below.
   */
  public int[] particleX = new int[10];
  public int[] particleY = new int[particleX.length];
  public int[] particleLife = new int[particleX.length];
  /**
   * Phase for the map and shop wobble effects, kept within 0 to 255.
   */
  public int wavePhase = 0;
  /**
   * Nonzero while a timed run is on; gates the clock, the timer display and recording the player's
   * catches.
   */
  public static int timerOn = 0;
  public Image shopImage;
  /**
   * Row (item category 0 to 3) and column (item 0 to 4) under the cursor, shared by the shop, the
   * equipment dialog and the owned-item search helpers, which move them as they search.
   */
  public int menuRow = 0;
  public int menuCol = 0;
  /**
   * Price table [category][item], filled in the constructor; selling returns the price minus 30
   * percent.
   */
  public int[][] prices;
  /**
   * Current x of the left-hand item boxes per row (buy side) and of the right-hand boxes (sell
   * side), moved a little on each paintShop call.
   */
  public int[] slideX = new int[4];
  public int[] slideTargetX = new int[4];
  /**
   * Player cash. The shop shows money plus earned, so after a purchase the shown amount counts
   * down from the old total.
   */
  public static int money;
  /**
   * Amount just spent; paintShop lowers it by 10 per paint until 0 to animate the cash display.
   */
  public int earned;
  public static GameScreen instance;
  /**
   * Shared text box used as the body of every showDialog box and of the equipment dialog; each
   * caller rewrites its bounds.
   */
  public static Cursor dialog;
  /**
   * Owned flags per item of categories 0 to 3; every loop over them uses ownedRods.length, so all
   * four arrays must keep the same length.
   */
  public static boolean[] ownedRods = new boolean[5];
  public static boolean[] ownedLines = new boolean[5];
  public static boolean[] ownedLures = new boolean[5];
  public static boolean[] ownedGear = new boolean[5];
  /**
   * Line strength per line item, indexed by selectedLine in cappedAngle; a larger value lets a
   * heavier fish be fought before the cap is reached.
   */
  public static int[] thresholds;
  /**
   * Equipped item of categories 0 to 2; the rod index also sets the rod colour, its segment length
   * and the reel pull.
   */
  public static int selectedRod;
  public static int selectedLine;
  public static int selectedLure;
  /**
   * Item granted and equipped in categories 0 to 2 at start and on resetGame.
   */
  public static int defaultItem = 0;
  /**
   * Unscaled dialog top used by most showDialog calls.
   */
  public int textY = 50;
  /**
   * True while the equipment dialog is open; updateLogic then routes all input to updateDialog and
   * skips everything else, including the clock.
   */
  public static boolean dialogOpen = false;
  /**
   * Equipment dialog step: 0 choosing an item, 1 confirming it.
   */
  public static int dialogState = 0;
  /**
   * Kind of each competitor, index 0 being the player; null until setupCompetitors, and
   * updateCompetitors runs only once it is set.
   */
  private static int[] competitorTypes;
  /**
   * Milliseconds until each computer competitor's next catch roll.
   */
  private static int[] competitorTimers;
  /**
   * Best catch weights per competitor [competitor][slot], row 0 being the player; keepBest keeps
   * the largest values.
   */
  public static int[][] catches;
  public static Cursor tipDialog;
  public static Cursor titleDialog;
  public static Cursor messageDialog;
  public static Cursor scoreDialog;
  public static Cursor resultDialog;
  /**
   * Set while a run can be resumed; saveState writes the run data only when it is set, and
   * advanceStage and resetGame clear it.
   */
  public static boolean hasSave;
  /**
   * Set by loadState once run data was read.
   */
  public static boolean restored;
  public static boolean shopOpen;
  /**
   * Catches read by loadState, copied into catches by beginLevel.
   */
  public static int[][] savedCatches;
  /**
   * Boat position read from a save; beginLevel restores cursorX and cursorY from it.
   */
  public static int backupCamX;
  public static int backupCamY;
  public SpriteSheet[] icons;
  public static String messageTitle;
  /**
   * Time still owed to fixed logic steps; a negative value means steps are due.
   */
  public static int frameAccumulator;
  /**
   * Which categories hold at least one item, rebuilt by each hasOwned call and read by
   * paintMenuDialog.
   */
  public static boolean[] hasCategory;
  /**
   * Counts logic steps and menu paints; its bit value 8 toggles the arrow nudge every 8 counts.
   */
  public int frameCount;
  /**
   * Eased pointer position in the shop, moving a quarter of the way to its goal each paint.
   */
  public int iconX;
  public int iconY;
  /**
   * Draws a pulsing ring around the boat near its start point until the player turns or thrusts.
   */
  public static boolean highlight;
  private static String levelText;
  private static String extraText;
  /**
   * Vertical bob in pixels computed in paintGame and added to every projected rod point.
   */
  public int horizonOffset = 0;
  public int scrollX = 0;
  public int scrollY = 0;
  /**
   * Number of rod segments walked by updateFrames and paintTrajectory.
   */
  public int segments = 5;
  /**
   * Rod angle in 16.16 passed to FixedMath.sin; accelerate and decelerate keep it within 128 to
   * 192, and each round restarts at 128.
   */
  public static int distance;
  /**
   * Extra angle added between rod segments, so a larger value bends the rod more; updateSwing2
   * sets it from the hooked fish's kind.
   */
  public int swing = FixedMath.parse("10.0");
  /**
   * Screen position of the rod tip from the last rod walk; the slack line starts here.
   */
  public int lastX;
  public int lastY;
  /**
   * Rest point of the rod base, copied into aim and position by resetRound.
   */
  public static final int[] startAim;
  /**
   * Rod base point; its x is steered in updateSwing and kept to whole values from -8 to 8, and its
   * y is the line the lure must pass to end a fishless round.
   */
  public static int[] aim;
  /**
   * Sideways push in phase 4, set to ±2.0 by a key and multiplied by 0.9 each step.
   */
  public static int swingBoost;
  public int animFrame = 0;
  /**
   * Colour of the first rod segment per rod item.
   */
  public static final int[] lineColors;
  public static int panelColorA;
  public static int panelColorB;
  /**
   * Stages the player may pick; advanceStage opens the next one.
   */
  public static boolean[] unlockedStages;
  public Image shopman;
  /**
   * Seeds the slack line nodes on the first draw only.
   */
  public boolean firstTrail = true;
  /**
   * Node count of the slack line; the node arrays are sized once from it, so it must not grow
   * afterwards.
   */
  public static int trailLength;
  /**
   * Rest spacing between line nodes in pixels, lowered toward 1 while a fish pulls.
   */
  public static int trailSpeed;
  public static int[] trailX;
  public static int[] trailY;
  public static int[] trailVel;
  /**
   * Seconds played in the current timed run, compared with Levels.timeLimit.
   */
  public static int playSeconds;
  /**
   * Wall-clock time at which the next second is counted.
   */
  public static long lastSecondMillis;
  /**
   * Asks the next logic step to restart the clock, so time spent loading is not charged to the
   * run.
   */
  public static boolean resetPending;
  /**
   * Steps during which the time-up dialog ignores confirm, set to 32.
   */
  public int endTimer = 0;
  private static String scoreText;
  /**
   * Player's 1-based rank among competitors, set by refreshBest.
   */
  public static int level;
  private static int[] bestScores;
  /**
   * Middle entry of the sorted totals, shown as the reference score in the ticker.
   */
  private static int bestScore;
  /**
   * Geometry and colours of the generic dialog box; dialogHeightNow grows toward dialogHeight in
   * paintDialogBox.
   */
  public int dialogX;
  public int dialogY;
  public int dialogWidth;
  public int dialogHeightNow;
  public int dialogHeight;
  public int dialogTextY;
  /**
   * Bit value 2 shows the left key icon and bit value 4 the right key icon once the box is open.
   */
  public int dialogFlags;
  public int dialogTitleColor;
  public int dialogBodyColor;
  /**
   * 1 while a box set up by showDialog is shown; closeDialog sets it to 0.
   */
  public int dialogActive;
  public String dialogTitle;
  /**
   * Running sums of catch chances per fish kind, rebuilt before each roll in updateCompetitors.
   */
  private static int[] chanceSums;

  static {
    int[] sizes = {40, 60, 80, 100};
    // Static defaults; the catch tables stay null until setupCompetitors or loadState fills them.
    competitorTypes = null;
    competitorTimers = null;
    catches = null;
    hasSave = false;
    restored = false;
    shopOpen = false;
    backupCamX = 0;
    backupCamY = 0;
    messageTitle = "";
    frameAccumulator = 0;
    hasCategory = new boolean[4];
    highlight = false;
    levelText = "";
    extraText = "";
    distance = FixedMath.parse("128.0");
    startAim = new int[]{FixedMath.parse("5.0"), FixedMath.parse("-12.0"), FixedMath.parse("-18.0")};
    aim = new int[3];
    swingBoost = 0;
    lineColors = new int[]{3098, 2115693, 3758651, 11442530, 13193738};
    panelColorA = 6970174;
    panelColorB = 9732686;
    // Only the first stage starts unlocked.
    unlockedStages = new boolean[]{true, false, false};
    trailLength = 10;
    trailSpeed = 6;
    // The trail arrays take their size from trailLength assigned just above; static initializers
    // run in order, so moving these lines before it would size them wrongly.
    trailX = new int[trailLength];
    trailY = new int[trailLength];
    trailVel = new int[trailLength];
    resetPending = false;
    scoreText = "";
    level = 1;
    bestScores = null;
    bestScore = 0;
    chanceSums = new int[3];
  }

  /**
   * Reads Levels.spawnTable[type][column]; columns 0 to 2 are catch chances per fish kind in
   * percent, summed in updateCompetitors, and column 3 feeds spawnInterval.
   */
  public static final int spawnChance(int type, int column) {
    return Levels.spawnTable[type][column];
  }

  /**
   * Label of spot 0 to 4 from the string table; any other value gives an empty string.
   */
  public static final String spotName(int spot) {
    switch(spot) {
    case 0:
      return StringTable.getString(71);
    case 1:
      return StringTable.getString(72);
    case 2:
      return StringTable.getString(73);
    case 3:
      return StringTable.getString(74);
    case 4:
      return StringTable.getString(75);
    default:
      return "";
    }
  }

  /**
   * Items per category; every category holds 5, matching the owned arrays and the price rows.
   */
  public static final int rowLength(int category) {
    switch(category) {
    case 0:
      return 5;
    case 1:
      return 5;
    case 2:
      return 5;
    case 3:
      return 5;
    default:
      return 0;
    }
  }

  /**
   * Maps a category and item to its name string; unknown pairs give an empty string.
   */
  public static final String itemName(int category, int item) {
    switch(category) {
    case 0:
      switch(item) {
      case 0:
        return StringTable.getString(122);
      case 1:
        return StringTable.getString(123);
      case 2:
        return StringTable.getString(124);
      case 3:
        return StringTable.getString(125);
      case 4:
        return StringTable.getString(126);
      default:
        return "";
      }
    case 1:
      switch(item) {
      case 0:
        return StringTable.getString(127);
      case 1:
        return StringTable.getString(128);
      case 2:
        return StringTable.getString(129);
      case 3:
        return StringTable.getString(130);
      case 4:
        return StringTable.getString(131);
      default:
        return "";
      }
    case 2:
      switch(item) {
      case 0:
        return StringTable.getString(132);
      case 1:
        return StringTable.getString(133);
      case 2:
        return StringTable.getString(134);
      case 3:
        return StringTable.getString(135);
      case 4:
        return StringTable.getString(136);
      default:
        return "";
      }
    case 3:
      switch(item) {
      case 0:
        return StringTable.getString(137);
      case 1:
        return StringTable.getString(138);
      case 2:
        return StringTable.getString(139);
      case 3:
        return StringTable.getString(140);
      case 4:
        return StringTable.getString(141);
      default:
        return "";
      }
    default:
      break;
    }
    return "";
  }

  /**
   * Category names for rows 0 to 3 of the shop and the equipment dialog.
   */
  public static final String categoryName(int category) {
    switch(category) {
    case 0:
      return StringTable.getString(118);
    case 1:
      return StringTable.getString(119);
    case 2:
      return StringTable.getString(120);
    case 3:
      return StringTable.getString(121);
    default:
      return "";
    }
  }

  /**
   * Titles of the buy tab (0, drawn on the left) and the sell tab (1, drawn on the right).
   */
  public static final String tabName(int tab) {
    switch(tab) {
    case 0:
      return StringTable.getString(142);
    case 1:
      return StringTable.getString(143);
    default:
      return "";
    }
  }

  /**
   * Labels for nine stages; stageCount must match the number of cases.
   */
  public static final String stageLabel(int stage) {
    switch(stage) {
    case 0:
      return StringTable.getString(165);
    case 1:
      return StringTable.getString(166);
    case 2:
      return StringTable.getString(167);
    case 3:
      return StringTable.getString(168);
    case 4:
      return StringTable.getString(169);
    case 5:
      return StringTable.getString(170);
    case 6:
      return StringTable.getString(171);
    case 7:
      return StringTable.getString(172);
    case 8:
      return StringTable.getString(173);
    default:
      return "";
    }
  }

  public static final int stageCount() {
    return 9;
  }

  /**
   * Hint strings 0 to 6; hintCount must stay equal to the case count because randomHint picks
   * within it.
   */
  public static final String hintText(int hint) {
    switch(hint) {
    case 0:
      return StringTable.getString(175);
    case 1:
      return StringTable.getString(176);
    case 2:
      return StringTable.getString(177);
    case 3:
      return StringTable.getString(178);
    case 4:
      return StringTable.getString(179);
    case 5:
      return StringTable.getString(180);
    case 6:
      return StringTable.getString(181);
    default:
      return "";
    }
  }

  public static final int hintCount() {
    return 7;
  }

  /**
   * Builds the screen once: registers itself and the renderer as statics, loads the lake grid,
   * places the four spots, links the icon sheets and prices, grants the default items with 1000
   * cash, sizes the shared dialog box and creates the fixed prompt boxes. FishingScreen's icon
   * sheets and the fonts are read here, so they must exist before construction.
   */
  public GameScreen(FishingScreen screen) {
    renderer = screen;
    instance = this;
    this.fish = new EnemyManager();
    this.map.load("/lake_1bpp.raw", 65536, 240, 320);
    // Spot centres and radii are in the same map pixels as the collision grid and the boat
    // position.
    this.spotX[0] = 68;
    this.spotY[0] = 55;
    this.spotRadius[0] = 16;
    this.spotX[1] = 150;
    this.spotY[1] = 95;
    this.spotRadius[1] = 16;
    this.spotX[2] = 106;
    this.spotY[2] = 230;
    this.spotRadius[2] = 16;
    this.spotX[3] = 160;
    this.spotY[3] = 148;
    this.spotRadius[3] = 16;
    this.icons = new SpriteSheet[4];
    this.icons[0] = FishingScreen.rodIconAnim;
    this.icons[1] = FishingScreen.lineIconAnim;
    this.icons[2] = FishingScreen.lureIconAnim;
    this.icons[3] = FishingScreen.infoBookAnim;
    this.prices = new int[4][];
    // Price rows follow category order; index them with menuRow, then menuCol.
    this.prices[0] = new int[]{88, 136, 265, 425, 850};
    this.prices[1] = new int[]{25, 55, 85, 145, 230};
    // Line strengths grow with the line index, so a better line delays the cap in cappedAngle.
    thresholds = new int[]{5, 7, 13, 21, 40};
    this.prices[2] = new int[]{30, 70, 150, 205, 295};
    this.prices[3] = new int[]{39, 50, 250, 750, 1000};
    // Fresh arrays drop any earlier ownership; then only the default item is owned in categories 0
    // to 2, and category 3 starts empty.
    ownedRods = new boolean[5];
    ownedLines = new boolean[ownedRods.length];
    ownedLures = new boolean[ownedRods.length];
    ownedGear = new boolean[ownedRods.length];
    ownedRods[defaultItem] = true;
    ownedLines[defaultItem] = true;
    ownedLures[defaultItem] = true;
    selectedRod = defaultItem;
    selectedLine = defaultItem;
    selectedLure = defaultItem;
    money = 1000;
    dialog = new Cursor();
    dialog.lineCount = 1;
    // Four lines tall and 180 scaled pixels wide until showDialog or openEquipDialog resizes it.
    dialog.lineHeight = Fonts.displayFont.getLineHeight();
    ((Component) dialog).bounds.width = (short)Game.scaleX(180);
    ((Component) dialog).bounds.height = (short)(dialog.lineHeight * 4);
    dialog.clearText();
    // The box is primed with a single space so it has laid-out content before the first real text.
    dialog.appendText(Fonts.displayFont, " ");
    dialog.layout();
    // Picks the first marked spot.
    this.resetTimer();
    initDialogs();
  }

  /**
   * Builds the fixed prompt boxes; paintPrompts sets their y just before each paint.
   */
  public static final void initDialogs() {
    tipDialog = createDialog(StringTable.getString(85));
    titleDialog = createDialog(StringTable.getString(112));
    scoreDialog = createDialog(StringTable.getString(108));
    resultDialog = createDialog(StringTable.getString(83) + "\n" + StringTable.getString(84));
  }

  /**
   * Makes a three-line text box 200 scaled pixels wide, centred horizontally, holding the given
   * text; the caller sets its y.
   */
  public static final Cursor createDialog(String text) {
    new Cursor();
    Cursor box = new Cursor();
    box.lineCount = 1;
    box.lineHeight = Fonts.displayFont.getLineHeight();
    ((Component) box).bounds.width = (short)Game.scaleX(200);
    ((Component) box).bounds.x = (short)(Game.screenWidth - ((Component) box).bounds.width >> 1);
    ((Component) box).bounds.height = (short)(box.lineHeight * 3);
    box.clearText();
    box.appendText(Fonts.displayFont, text);
    box.layout();
    return box;
  }

  /**
   * Starts a fresh career: default items only, zero cash, stage 0, cursor on the first row and no
   * resumable run; unlike the constructor, cash starts at 0 here.
   */
  public final void resetGame() {
    ownedRods = new boolean[5];
    ownedLines = new boolean[ownedRods.length];
    ownedLures = new boolean[ownedRods.length];
    ownedGear = new boolean[ownedRods.length];
    ownedRods[defaultItem] = true;
    ownedLines[defaultItem] = true;
    ownedLures[defaultItem] = true;
    selectedRod = defaultItem;
    selectedLine = defaultItem;
    selectedLure = defaultItem;
    this.resetTimer();
    money = 0;
    Levels.stage = 0;
    this.menuRow = 0;
    this.menuCol = 0;
    hasSave = false;
  }

  /**
   * Writes the career, then, only when hasSave is set, the run: rank, the catch table's shape,
   * every catch value row by row, and the boat position. loadState reads exactly this order, so
   * any change must be made in both.
   */
  public static final void saveState(DataOutputStream stream) throws IOException {
    // Owned flags are interleaved per item: all four categories for item 0, then for item 1, and
    // so on.
    for(int item = 0; item < ownedRods.length; ++item) {
      stream.writeBoolean(ownedRods[item]);
      stream.writeBoolean(ownedLines[item]);
      stream.writeBoolean(ownedLures[item]);
      stream.writeBoolean(ownedGear[item]);
    }

    stream.writeInt(selectedRod);
    stream.writeInt(selectedLine);
    stream.writeInt(selectedLure);
    stream.writeInt(Levels.stage);
    stream.writeInt(Levels.area);
    stream.writeInt(playSeconds);
    stream.writeInt(money);
    stream.writeBoolean(hasSave);
    stream.writeBoolean(shopOpen);
    if(hasSave) {
      stream.writeInt(level);
      // Row count first, then each row's length, then all values, so the reader can size its loops
      // before reading the values.
      stream.writeInt(catches.length);

      for(int competitor = 0; competitor < catches.length; ++competitor) {
        stream.writeInt(catches[competitor].length);
      }

      for(int competitor = 0; competitor < catches.length; ++competitor) {
        for(int slot = 0; slot < catches[competitor].length; ++slot) {
          stream.writeInt(catches[competitor][slot]);
        }
      }

      stream.writeInt(cursorX);
      stream.writeInt(cursorY);
    }
  }

  /**
   * Reads what saveState wrote, in the same order, into the static career fields; when a run was
   * saved it keeps the catches in savedCatches and the boat position in backupCamX/Y for
   * beginLevel to apply.
   */
  public static final void loadState(DataInputStream stream) throws IOException {
    for(int item = 0; item < ownedRods.length; ++item) {
      ownedRods[item] = stream.readBoolean();
      ownedLines[item] = stream.readBoolean();
      ownedLures[item] = stream.readBoolean();
      ownedGear[item] = stream.readBoolean();
    }

    selectedRod = stream.readInt();
    selectedLine = stream.readInt();
    selectedLure = stream.readInt();
    Levels.stage = stream.readInt();
    Levels.area = stream.readInt();
    playSeconds = stream.readInt();
    money = stream.readInt();
    hasSave = stream.readBoolean();
    shopOpen = stream.readBoolean();
    if(hasSave) {
      level = stream.readInt();
      int competitors = stream.readInt();
      int[] lengths = new int[competitors];

      for(int competitor = 0; competitor < competitors; ++competitor) {
        lengths[competitor] = stream.readInt();
      }

      savedCatches = new int[competitors][];

      for(int competitor = 0; competitor < lengths.length; ++competitor) {
        // Rows are sized by the catch slot count of the area read just above, not by the saved
        // length; the saved values fill them from index 0.
        savedCatches[competitor] = new int[Levels.catchSlots[Levels.area]];

        for(int slot = 0; slot < lengths[competitor]; ++slot) {
          savedCatches[competitor][slot] = stream.readInt();
        }
      }

      backupCamX = stream.readInt();
      backupCamY = stream.readInt();
      if(hasSave) {
        // Marks that run data is waiting for beginLevel.
        restored = true;
      }
    }
  }

  /**
   * Starts play on the fishing screen. renderer.startLevel and the main menu's reset can change
   * the area, stage and clock, so their values are kept in locals first and written back
   * afterwards; for a new game the area, clock and rank are zeroed beforehand instead.
   */
  public final void beginLevel(boolean newGame) {
    timerOn = 1;
    if(newGame) {
      Levels.area = 0;
      playSeconds = 0;
      level = 1;
    }

    int area = Levels.area;
    int stage = Levels.stage;
    int seconds = playSeconds;
    int rank = level;
    state = 0;
    renderer.startLevel(FishingScreen.currentLevel);
    Levels.area = area;
    Levels.stage = stage;
    resetPending = true;
    MainMenuScreen.gameScreen.reset(true);
    // Resume path: rank, catches and boat position come from loadState. catches must be allocated
    // by this point, with no row longer than its savedCatches row.
    if(!newGame) {
      level = rank;

      for(int competitor = 0; competitor < catches.length; ++competitor) {
        for(int slot = 0; slot < catches[competitor].length; ++slot) {
          catches[competitor][slot] = savedCatches[competitor][slot];
        }
      }

      // The boat resumes at the saved map position.
      cursorX = backupCamX;
      cursorY = backupCamY;
    }

    playSeconds = seconds;
    // Hands painting and input to the fishing renderer, then starts its music.
    Game.setRenderer(renderer);
    FishingScreen.updateMusic();
  }

  /**
   * Sets the ticker text: one string on the map (state 0), another in any other state.
   */
  public final void showPrompt() {
    if(state == 0) {
      randomRange(0, 3);
      setMessage(StringTable.getString(202));
      return;
    }
    setMessage(StringTable.getString(203));
  }

  /**
   * Full return to the map after a run: clears the fish flags, resets the round and the boat,
   * shows the map prompt with the start highlight, picks a new marked spot, re-enables fish and
   * equips the best owned items.
   */
  public final void restartRun() {
    EnemyManager.active = false;
    EnemyManager.engaged = false;
    this.resetStats();
    state = 0;
    highlight = true;
    this.showPrompt();
    this.resetTimer();
    EnemyManager.disabled = false;
    EnemyManager.initCounts();
    // resetCursor equips the highest-indexed owned item in each of categories 0 to 2.
    this.resetCursor();
  }

  /**
   * Picks a random spot 0 to 3 to mark on the map.
   */
  public final void resetTimer() {
    targetSlot = randomRange(0, 3);
  }

  /**
   * Resets the round and puts the boat at 160.0, 290.0 with no speed and heading frame 8, then
   * picks a new marked spot; state ends at 0 although resetRound had set it to 1.
   */
  public final void resetStats() {
    this.resetRound();
    state = 0;
    velX = 0;
    velY = 0;
    cursorX = 10485760;
    cursorY = 19005440;
    this.selected = 8;
    this.resetTimer();
  }

  /**
   * Prepares a new cast: frees all sprites, drops the rod to angle 128 with no bend, sets state 1
   * phase 1, zeroes the lure speed, puts lure and rod base at the rest point, loosens the slack
   * line and clears fight flags and tension. Input is consumed so the key that started the round
   * does not also act within it.
   */
  public final void resetRound() {
    for(int slot = 0; slot < spriteActive.length; ++slot) {
      spriteActive[slot] = 0;
    }

    distance = FixedMath.parse("128.0");
    this.swing = 0;
    state = 1;
    this.phase = 1;
    velocity[0] = FixedMath.parse("0.0");
    velocity[1] = FixedMath.parse("0.0");
    velocity[2] = FixedMath.parse("0.0");
    position[0] = startAim[0];
    position[1] = startAim[1];
    position[2] = startAim[2];
    aim[0] = startAim[0];
    aim[1] = startAim[1];
    aim[2] = startAim[2];
    trailSpeed = Game.scale(6);
    bossActive = false;
    EnemyManager.active = false;
    EnemyManager.engaged = false;
    moving = false;
    this.levelDone = false;
    actionTaken = false;
    power = 0;
    EnemyManager.pauseTimer = 0;
    Game.consumeInput();
  }

  /**
   * Ends the fight with a message: builds a box for the title, removes the underwater fish sprite
   * and every other sprite, tells the fish to flee, stops the lure and switches to state 5, whose
   * paint shows the box.
   */
  public final void showMessage(String title) {
    messageTitle = title;
    messageDialog = createDialog(messageTitle);
    clearBosses();
    bossActive = false;
    EnemyManager.active = false;
    moving = false;
    this.levelDone = true;
    actionTaken = false;
    EnemyManager.engaged = false;
    fireHeld = false;

    for(int slot = 0; slot < spriteActive.length; ++slot) {
      spriteActive[slot] = 0;
    }

    this.fish.setFleeing();
    state = 5;
    velocity[0] = 0;
    velocity[1] = 0;
    velocity[2] = 0;
  }

  /**
   * Steers the rod base sideways with keys 2 and 4. Before phase 4 each held step moves it one
   * whole unit; in phase 4 a key sets a push of ±2.0 that is added each step and shrinks by 0.9.
   * The result is clamped to -8..8 and cut to its whole part: after release, 5.0 plus the next 1.8
   * gives 6.8, stored as 6.0.
   */
  public final void updateSwing() {
    if((Game.inputState & 2) != 0) {
      if(this.phase < 4) {
        aim[0] -= 65536;
      } else {
        swingBoost = FixedMath.parse("-2.0");
      }
    } else if((Game.inputState & 4) != 0) {
      if(this.phase < 4) {
        aim[0] += 65536;
      } else {
        swingBoost = FixedMath.parse("2.0");
      }
    }

    if(this.phase >= 4) {
      aim[0] += swingBoost;
    }

    if(this.phase >= 4) {
      // 16.16 product of the push and 0.9, computed in long and shifted back by 16, so the push
      // decays geometrically.
      swingBoost = ((swingBoost ^ FixedMath.parse("0.9")) & 0x8000000) != 0?-(int)((long)(-swingBoost) * FixedMath.parse("0.9") >> 16):(int)((long)swingBoost * FixedMath.parse("0.9") >> 16);
    }

    int steer;
    // Whole part truncated toward zero: -3.5 gives -3, not -4.
    if((steer = aim[0] < 0?-(-aim[0] >> 16):aim[0] >> 16) < -8) {
      steer = -8;
    } else if(steer > 8) {
      steer = 8;
    }

    aim[0] = steer < 0?-(-steer << 16):steer << 16;
  }

  /**
   * Ends the fight once cappedAngle has hit its cap: the cap returns exactly 1.0, while any
   * uncapped value has a whole part below 1.
   */
  public final void checkLanding() {
    if((this.cappedAngle() < 0?-(-this.cappedAngle() >> 16):this.cappedAngle() >> 16) == 1) {
      this.showMessage(StringTable.getString(87));
    }
  }

  /**
   * Advances the lure by state. In state 1 it runs the cast phases; in state 2 it reads the reel
   * and direction keys, moves and damps the lure, ends a fishless round once the lure passes the
   * rod base and, while a fish is on, updates the tension; in state 3 it lifts the caught fish
   * until its upward speed runs out.
   */
  public final void updateFlight() {
    switch(state) {
    case 1:
      switch(this.phase) {
      case 1:
        this.updateSwing();
        // Newly pressed test: the bit is set now but was not in the previous step, so holding the
        // key starts the swing only once.
        if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 0x10) != 0) {
          this.phase = 2;
          target[0] = aim[0];
        }
        break;
      // Phase 2 pulls the target back and up one unit per step and keeps the lure on it until y
      // drops below -20.0.
      case 2:
        target[1] -= 65536;
        target[2] += 65536;
        position[0] = aim[0];
        position[1] = target[1];
        position[2] = target[2];
        if(target[1] < -1310720) {
          this.phase = 3;
        }
        break;
      case 3: {
        // Phase 3 halves the gap to the rest point (-10.0, 15.0) each step; a gap of 11 goes 11,
        // 5.5, 2.75, 1.375, and the check below moves on once either gap's whole part is 1 or
        // less, here on the fourth step.
        int dy = FixedMath.parse("-10.0") - target[1];
        int dz = FixedMath.parse("15.0") - target[2];
        target[1] += dy >> 1;
        target[2] += dz >> 1;
        // The rod lifts 15 per step toward 160 during this phase.
        int angle = distance < 0?-(-distance >> 16):distance >> 16;
        if(angle < 160) {
          angle += 15;
          if(angle > 160) {
            angle = 160;
          }
          distance = angle < 0?-(-angle << 16):angle << 16;
        }

        if(Math.abs(dy < 0?-(-dy >> 16):dy >> 16) > 1 && Math.abs(dz < 0?-(-dz >> 16):dz >> 16) > 1) {
          break;
        }

        this.phase = 4;
        velocity[0] = 0;
        // Launch: no sideways speed, y speed 0.5 plus 0.1 per rod index (rod 2 gives 0.7), upward
        // speed 0.5.
        velocity[1] = FixedMath.parse("0.5") + ((((selectedRod < 0?-(-selectedRod << 16):selectedRod << 16) ^ FixedMath.parse("0.1")) & 0x8000000) != 0?-(int)((long)(-(selectedRod < 0?-(-selectedRod << 16):selectedRod << 16)) * FixedMath.parse("0.1") >> 16):(int)((long)(selectedRod < 0?-(-selectedRod << 16):selectedRod << 16) * FixedMath.parse("0.1") >> 16));
        velocity[2] = FixedMath.parse("0.5");
        break;
      }
      case 4:
        this.updateDescent();
        break;
      default:
        break;
      }
      return;
    // State 2: the lure is in the water.
    case 2: {
      actionTaken = false;
      // Held bit-8 key: a fish that is engaged but not yet active is struck; with a fish already
      // on, fireHeld records the hold.
      if((Game.inputState & 8) != 0) {
        if(!EnemyManager.active && EnemyManager.engaged) {
          this.fish.startAttack();
        } else if(EnemyManager.active) {
          fireHeld = true;
        } else {
          fireHeld = false;
        }
      }

      // Holding the reel key with a fish on moves the fish's y by a step. Pull is speed plus 0.02
      // per rod level (rod 0 gives 0.09), 0.02 more with gear item 1; above gauge 30 it is reduced
      // by gauge/100 times speed (gauge 50 gives 0.09 - 0.035 = 0.055), otherwise raised by 0.07.
      // Without any fish, reeling drags the lure back at twice the base speed.
      if((Game.inputState & 0x10) != 0) {
        if(EnemyManager.active) {
          int pull = this.speed + ((((selectedRod + 1 < 0?-(-(selectedRod + 1) << 16):selectedRod + 1 << 16) ^ FixedMath.parse("0.02")) & 0x8000000) != 0?-(int)((long)(-(selectedRod + 1 < 0?-(-(selectedRod + 1) << 16):selectedRod + 1 << 16)) * FixedMath.parse("0.02") >> 16):(int)((long)(selectedRod + 1 < 0?-(-(selectedRod + 1) << 16):selectedRod + 1 << 16) * FixedMath.parse("0.02") >> 16));
          if(ownedGear[1]) {
            pull += FixedMath.parse("0.02");
          }

          int step;
          if(EnemyManager.gauge > 30) {
            step = pull - (((this.angleBoost() ^ this.speed) & 0x8000000) != 0?-(int)((long)(-this.angleBoost()) * this.speed >> 16):(int)((long)this.angleBoost() * this.speed >> 16));
          } else {
            step = pull + FixedMath.parse("0.07");
          }

          this.fish.positions[EnemyManager.currentIndex][1] -= step;
        } else if(!EnemyManager.engaged) {
          velocity[1] = -(this.speed * 2);
        }

        actionTaken = true;
      }

      // Only one newly pressed key acts per step, checked in the order 8, 2, 4; keys 2 and 4 give
      // a sideways kick and shift the target x by 0.5.
      if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 8) != 0) {
        moving = false;
        this.fish.onKey(8);
        actionTaken = true;
      } else if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 2) != 0) {
        velocity[0] = -this.speed;
        if(target[0] > -458752) {
          target[0] -= FixedMath.parse("0.5");
        }

        this.fish.onKey(2);
        actionTaken = true;
      } else if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 4) != 0) {
        velocity[0] = this.speed;
        if(target[0] < 458752) {
          target[0] += FixedMath.parse("0.5");
        }

        this.fish.onKey(4);
        actionTaken = true;
      }

      // moving stays true while any of the three keys is held, and with a fish engaged it is not
      // cleared when they are released.
      if((Game.inputState & 2) != 0) {
        moving = true;
      } else if((Game.inputState & 4) != 0) {
        moving = true;
      } else if((Game.inputState & 0x10) != 0) {
        moving = true;
      } else if(!EnemyManager.engaged) {
        moving = false;
      }

      this.updateSwing();
      position[0] += velocity[0];
      position[1] += velocity[1];
      position[2] += velocity[2];
      // Speeds lose 5 percent per step, so a lone kick of 0.07 falls below 0.04 after about 11
      // steps.
      int damping = FixedMath.parse("0.95");
      velocity[0] = ((velocity[0] ^ damping) & 0x8000000) != 0?-(int)((long)(-velocity[0]) * damping >> 16):(int)((long)velocity[0] * damping >> 16);
      velocity[1] = ((velocity[1] ^ damping) & 0x8000000) != 0?-(int)((long)(-velocity[1]) * damping >> 16):(int)((long)velocity[1] * damping >> 16);
      velocity[2] = ((velocity[2] ^ damping) & 0x8000000) != 0?-(int)((long)(-velocity[2]) * damping >> 16):(int)((long)velocity[2] * damping >> 16);
      // Lure pulled past the rod base line with no fish on: the round is over and state 4 waits
      // for the next cast.
      if(!EnemyManager.active && position[1] < aim[1]) {
        this.levelDone = true;
        actionTaken = false;
        state = 4;
      }

      // Tension while a fish is on. With the rod at 192 it drains by the fish kind's cost per step
      // and is set to 0 once its whole part is 0 or less. Below 192 it grows by the cost times 0.3
      // when the gauge is 20 or less, otherwise times speedRatio; kind 0 (cost 0.7) at angle 160
      // adds 0.35 per step, so about 286 steps reach 100, where the fish recovers.
      if(EnemyManager.active) {
        int angle = distance < 0?-(-distance >> 16):distance >> 16;
        if(angle >= 192) {
          switch(EnemyManager.currentKind) {
          case 0:
            power -= powerCosts[0];
            break;
          case 1:
            power -= powerCosts[1];
            break;
          case 2:
            power -= powerCosts[2];
            break;
          default:
            break;
          }

          if((power < 0?-(-power >> 16):power >> 16) <= 0) {
            power = 0;
          }
        } else {
          int cost = 0;
          switch(EnemyManager.currentKind) {
          case 0:
            cost = powerCosts[0];
            break;
          case 1:
            cost = powerCosts[1];
            break;
          case 2:
            cost = powerCosts[2];
            break;
          default:
            break;
          }

          if(EnemyManager.gauge <= 20) {
            power += ((cost ^ FixedMath.parse("0.3")) & 0x8000000) != 0?-(int)((long)(-cost) * FixedMath.parse("0.3") >> 16):(int)((long)cost * FixedMath.parse("0.3") >> 16);
          } else {
            power += ((cost ^ this.speedRatio()) & 0x8000000) != 0?-(int)((long)(-cost) * this.speedRatio() >> 16):(int)((long)cost * this.speedRatio() >> 16);
          }

          if((power < 0?-(-power >> 16):power >> 16) >= 100) {
            this.fish.setRecovering();
            return;
          }
        }
        return;
      }
      break;
    }
    // Caught fish rising: height grows by an upward speed that loses 0.1 per step and stops at 0;
    // from startRound's 1.5 that takes about 15 steps.
    case 3:
      position[2] += velocity[2];
      velocity[2] -= FixedMath.parse("0.1");
      if(velocity[2] < 0) {
        velocity[2] = 0;
      }
      break;
    default:
      break;
    }
  }

  /**
   * Flight of the cast lure: the rod lifts 8 per step toward 192 (draining tension if a fish is
   * on), the lure moves by its speed and falls by 0.06 per step, and touching z 0 stops it and
   * switches to state 2. Launched upward at 0.5 it climbs for about 8 steps before falling back.
   */
  public final void updateDescent() {
    this.accelerate(8);
    position[0] += velocity[0];
    position[1] += velocity[1];
    position[2] += velocity[2];
    velocity[2] -= FixedMath.parse("0.06");
    if(position[2] <= 0) {
      position[2] = 0;
      velocity[0] = 0;
      velocity[1] = 0;
      velocity[2] = 0;
      state = 2;
    }
  }

  /**
   * Input for the equipment dialog. Keys 2 and 4 move between categories, skipping empty ones, and
   * put the cursor on that category's equipped item; keys 1 and 8 step through owned items of the
   * row; each move rewrites the body with name and description. Confirm opens a yes/no step where
   * confirm equips the item, and the back key closes or returns.
   */
  public final void updateDialog() {
    switch(dialogState) {
    case 0:
      if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 2) != 0) {
        // Step first, then search: the search starts from the neighbour so the current row is not
        // found again.
        if(--this.menuRow < 0) {
          this.menuRow = 2;
        }

        this.menuRow = this.prevOwnedGroup();
        switch(this.menuRow) {
        case 0:
          this.menuCol = selectedRod;
          break;
        case 1:
          this.menuCol = selectedLine;
          break;
        case 2:
          this.menuCol = selectedLure;
          break;
        default:
          break;
        }

        dialog.clearText();
        dialog.appendText(Fonts.displayFont, itemName(this.menuRow, this.menuCol) + ": " + this.itemDescription(this.menuRow, this.menuCol));
        ((Component) dialog).bounds.height = (short)Game.screenHeight;
        dialog.layout();
        return;
      }

      if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 4) != 0) {
        if(++this.menuRow > 2) {
          this.menuRow = 0;
        }

        this.menuRow = this.nextOwnedGroup();
        switch(this.menuRow) {
        case 0:
          this.menuCol = selectedRod;
          break;
        case 1:
          this.menuCol = selectedLine;
          break;
        case 2:
          this.menuCol = selectedLure;
          break;
        default:
          break;
        }

        dialog.clearText();
        dialog.appendText(Fonts.displayFont, itemName(this.menuRow, this.menuCol) + ": " + this.itemDescription(this.menuRow, this.menuCol));
        ((Component) dialog).bounds.height = (short)Game.screenHeight;
        dialog.layout();
        return;
      }

      if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 1) != 0) {
        if(--this.menuCol < 0) {
          this.menuCol = rowLength(0) - 1;
        }

        this.menuCol = this.prevOwned();
        dialog.clearText();
        dialog.appendText(Fonts.displayFont, itemName(this.menuRow, this.menuCol) + ": " + this.itemDescription(this.menuRow, this.menuCol));
        ((Component) dialog).bounds.height = (short)Game.screenHeight;
        dialog.layout();
        return;
      }

      if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 8) != 0) {
        if(++this.menuCol > rowLength(0) - 1) {
          this.menuCol = 0;
        }

        this.menuCol = this.nextOwned();
        dialog.clearText();
        dialog.appendText(Fonts.displayFont, itemName(this.menuRow, this.menuCol) + ": " + this.itemDescription(this.menuRow, this.menuCol));
        ((Component) dialog).bounds.height = (short)Game.screenHeight;
        dialog.layout();
        return;
      }

      // Neither confirm key (0x10 or 0x8000) was newly pressed: only the back key (0x10000) is
      // handled, closing the dialog.
      if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 0x10) == 0 && ((Game.inputState ^ Game.lastInputState) & Game.inputState & 0x8000) == 0) {
        if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 0x10000) != 0) {
          dialogOpen = false;
          this.closeDialog();
          return;
        }
        break;
      }

      // Confirm: asks about the category plus item name and moves to step 1.
      String choice = new String(categoryName(this.menuRow) + " " + itemName(this.menuRow, this.menuCol));
      this.showDialog(StringTable.getString(208), choice, Game.scaleX(60), Game.scale(this.textY), 6, 4218985, 5275282);
      dialogState = 1;
      return;
    case 1:
      if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 0x10) == 0 && ((Game.inputState ^ Game.lastInputState) & Game.inputState & 0x8000) == 0) {
        if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 0x10000) != 0) {
          dialogState = 0;
          this.closeDialog();
          this.openEquipDialog();
        }
        break;
      }

      // Confirmed: equips the cursor item in its category, then rebuilds the dialog from scratch.
      dialogState = 0;
      switch(this.menuRow) {
      case 0:
        selectedRod = this.menuCol;
        break;
      case 1:
        selectedLine = this.menuCol;
        break;
      case 2:
        selectedLure = this.menuCol;
        break;
      default:
        break;
      }

      this.closeDialog();
      this.openEquipDialog();
      return;
    default:
      break;
    }
  }

  /**
   * Description string of an item by category and item index; unknown pairs yield an empty string.
   */
  public final String itemDescription(int category, int item) {
    String text = "";
    switch(category) {
    case 0:
      switch(item) {
      case 0:
        text = StringTable.getString(182);
        break;
      case 1:
        text = StringTable.getString(183);
        break;
      case 2:
        text = StringTable.getString(184);
        break;
      case 3:
        text = StringTable.getString(185);
        break;
      case 4:
        text = StringTable.getString(186);
        break;
      default:
        break;
      }
      break;
    case 1:
      switch(item) {
      case 0:
        text = StringTable.getString(187);
        break;
      case 1:
        text = StringTable.getString(188);
        break;
      case 2:
        text = StringTable.getString(189);
        break;
      case 3:
        text = StringTable.getString(190);
        break;
      case 4:
        text = StringTable.getString(191);
        break;
      default:
        break;
      }
      break;
    case 2:
      switch(item) {
      case 0:
        text = StringTable.getString(192);
        break;
      case 1:
        text = StringTable.getString(193);
        break;
      case 2:
        text = StringTable.getString(194);
        break;
      case 3:
        text = StringTable.getString(195);
        break;
      case 4:
        text = StringTable.getString(196);
        break;
      default:
        break;
      }
      break;
    case 3:
      switch(item) {
      case 0:
        text = StringTable.getString(197);
        break;
      case 1:
        text = StringTable.getString(198);
        break;
      case 2:
        text = StringTable.getString(199);
        break;
      case 3:
        text = StringTable.getString(200);
        break;
      case 4:
        text = StringTable.getString(201);
        break;
      default:
        break;
      }
      break;
    default:
      break;
    }
    return text;
  }

  /**
   * Shop input, one menuState at a time; each branch reacts only to keys newly pressed this step.
   * With the cheat flag on, key 0x1000 first adds 1000 cash.
   */
  public final void updateShop() {
    if(MainMenuScreen.cheatEnabled && ((Game.inputState ^ Game.lastInputState) & Game.inputState & 0x1000) != 0) {
      money += 1000;
    }

    switch(this.menuState) {
    case 0:
      // Moving up from the top row leaves the list for the buy/sell tab row.
      if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 1) != 0) {
        this.menuCol = 0;
        if(--this.menuRow < 0) {
          this.menuState = 6;
          this.menuRow = 0;
          this.menuCol = 0;
        }
      } else if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 8) != 0) {
        this.menuCol = 0;
        if(++this.menuRow > 3) {
          this.menuRow = 0;
        }
      } else if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 2) != 0) {
        if(--this.menuCol < 0) {
          this.menuCol = 0;
        }
      } else if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 4) != 0) {
        // The last gear item (row 3) is held back: the cursor stops one short unless the stage is
        // 2 or higher and the area 3 or higher, and paintShop shows the matching total of 4.
        ++this.menuCol;
        if(this.menuCol >= rowLength(0) - 1 && this.menuRow == 3) {
          if(Levels.stage < 2) {
            this.menuCol = rowLength(0) - 2;
          } else if(Levels.area < 3) {
            this.menuCol = rowLength(0) - 2;
          }
        }

        if(this.menuCol > rowLength(0) - 1) {
          this.menuCol = rowLength(0) - 1;
        }
      } else if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 0x10) == 0 && ((Game.inputState ^ Game.lastInputState) & Game.inputState & 0x8000) == 0) {
        if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 0x10000) != 0) {
          this.menuState = 4;
          this.showDialog("Exit Shop", StringTable.getString(149), Game.scaleX(60), Game.scale(this.textY), 6, panelColorA, panelColorB);
        }
      } else {
        this.menuState = 1;
        this.showDialog(StringTable.getString(144), this.itemDescription(this.menuRow, this.menuCol), Game.scaleX(60), Game.scale(this.textY), 6, panelColorA, panelColorB);
      }
      break;
    case 1:
      if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 0x10) == 0 && ((Game.inputState ^ Game.lastInputState) & Game.inputState & 0x8000) == 0) {
        if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 0x10000) != 0) {
          this.menuState = 0;
          this.closeDialog();
        }
        break;
      }

      // Buying needs cash at least equal to the price; 100 against a price of 136 shows a notice
      // and changes nothing.
      if(money - this.prices[this.menuRow][this.menuCol] < 0) {
        this.menuState = 5;
        this.showDialog(StringTable.getString(147), StringTable.getString(148), Game.scaleX(60), Game.scale(this.textY), 2, panelColorA, panelColorB);
        return;
      }

      // The flag is set before testing whether it was already set; for an owned item that only
      // writes true again.
      boolean alreadyOwned = false;
      switch(this.menuRow) {
      case 0:
        alreadyOwned = ownedRods[this.menuCol];
        ownedRods[this.menuCol] = true;
        break;
      case 1:
        alreadyOwned = ownedLines[this.menuCol];
        ownedLines[this.menuCol] = true;
        break;
      case 2:
        alreadyOwned = ownedLures[this.menuCol];
        ownedLures[this.menuCol] = true;
        break;
      case 3:
        alreadyOwned = ownedGear[this.menuCol];
        ownedGear[this.menuCol] = true;
        break;
      default:
        break;
      }

      // A new item is paid for and, in categories 0 to 2, equipped when its index is higher than
      // the equipped one; a repeat purchase shows a notice and costs nothing.
      if(!alreadyOwned) {
        switch(this.menuRow) {
        case 0:
          if(this.menuCol > selectedRod) {
            selectedRod = this.menuCol;
          }
          break;
        case 1:
          if(this.menuCol > selectedLine) {
            selectedLine = this.menuCol;
          }
          break;
        case 2:
          if(this.menuCol > selectedLure) {
            selectedLure = this.menuCol;
          }
          break;
        default:
          break;
        }

        money -= this.prices[this.menuRow][this.menuCol];
        // earned holds the amount spent so the shown cash counts down instead of jumping.
        this.earned += this.prices[this.menuRow][this.menuCol];
        this.menuState = 0;
        this.closeDialog();
      } else {
        this.menuState = 5;
        this.showDialog(null, StringTable.getString(153), Game.scaleX(60), Game.scale(this.textY), 2, panelColorA, panelColorB);
      }
      break;
    // Selling list: moving to another row equips the item under the cursor in the row being left.
    case 2:
      if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 1) != 0) {
        switch(this.menuRow) {
        case 0:
          selectedRod = this.menuCol;
          break;
        case 1:
          selectedLine = this.menuCol;
          break;
        case 2:
          selectedLure = this.menuCol;
          break;
        default:
          break;
        }

        if(--this.menuRow < 0) {
          this.menuState = 6;
          this.menuRow = 0;
          this.menuCol = selectedRod;
          return;
        }

        // If the first row with items is the one just left, nothing above it is owned, so the
        // cursor returns to the tab row.
        if(this.firstOwnedGroup() == this.menuRow + 1) {
          this.menuState = 6;
          this.menuRow = 0;
          this.menuCol = selectedRod;
        } else {
          this.menuRow = this.prevOwnedGroup();
          switch(this.menuRow) {
          case 0:
            this.menuCol = selectedRod;
            break;
          case 1:
            this.menuCol = selectedLine;
            break;
          case 2:
            this.menuCol = selectedLure;
            break;
          case 3:
            this.menuCol = this.nextOwned();
            break;
          default:
            break;
          }
        }
      } else if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 8) != 0) {
        switch(this.menuRow) {
        case 0:
          selectedRod = this.menuCol;
          break;
        case 1:
          selectedLine = this.menuCol;
          break;
        case 2:
          selectedLure = this.menuCol;
          break;
        default:
          break;
        }

        if(++this.menuRow > 3) {
          this.menuRow = 0;
        }

        this.menuRow = this.nextOwnedGroup();
        switch(this.menuRow) {
        case 0:
          this.menuCol = selectedRod;
          break;
        case 1:
          this.menuCol = selectedLine;
          break;
        case 2:
          this.menuCol = selectedLure;
          break;
        case 3:
          this.menuCol = this.nextOwned();
          break;
        default:
          break;
        }
      } else if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 2) != 0) {
        if(--this.menuCol < 0) {
          this.menuCol = rowLength(0) - 1;
        }

        this.menuCol = this.prevOwned();
      } else if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 4) != 0) {
        if(++this.menuCol > rowLength(0) - 1) {
          this.menuCol = 0;
        }

        this.menuCol = this.nextOwned();
      } else if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 0x10) == 0 && ((Game.inputState ^ Game.lastInputState) & Game.inputState & 0x8000) == 0) {
        if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 0x10000) != 0) {
          this.menuState = 4;
          this.showDialog(StringTable.getString(146), StringTable.getString(149), Game.scaleX(60), Game.scale(this.textY), 6, panelColorA, panelColorB);
        }
      } else if(this.countOwned() == 1 && this.menuRow != 3) {
        // A row with a single owned item (categories 0 to 2) cannot be sold from; state 7 shows a
        // notice instead of the sell confirm.
        this.menuState = 7;
        this.showDialog(StringTable.getString(151), StringTable.getString(152), Game.scaleX(60), Game.scale(this.textY), 2, panelColorA, panelColorB);
      } else {
        this.menuState = 3;
        this.showDialog(StringTable.getString(145), StringTable.getString(150), Game.scaleX(60), Game.scale(this.textY), 6, panelColorA, panelColorB);
      }
      break;
    case 3:
      if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 0x10) == 0 && ((Game.inputState ^ Game.lastInputState) & Game.inputState & 0x8000) == 0) {
        if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 0x10000) != 0) {
          this.menuState = 2;
          this.closeDialog();
        }
        break;
      }

      this.menuState = 2;
      // Refund is the price minus 30 percent with integer division: 136 returns 136 - 40 = 96.
      money += this.prices[this.menuRow][this.menuCol] - this.prices[this.menuRow][this.menuCol] * 30 / 100;
      this.closeDialog();
      switch(this.menuRow) {
      case 0:
        ownedRods[this.menuCol] = false;
        break;
      case 1:
        ownedLines[this.menuCol] = false;
        break;
      case 2:
        ownedLures[this.menuCol] = false;
        break;
      case 3:
        ownedGear[this.menuCol] = false;
        break;
      default:
        break;
      }

      // Selling the very last item of all rows drops back to buying with a notice.
      if(!this.hasOwned()) {
        this.shopMode = 0;
        this.menuState = 5;
        this.showDialog(null, StringTable.getString(154), Game.scaleX(60), Game.scale(this.textY), 2, panelColorA, panelColorB);
        this.menuCol = 0;
        this.menuRow = 0;
        return;
      }

      // The cursor moves to the next row and item still owned and equips it, so a sold item in
      // categories 0 to 2 is not left equipped.
      this.menuRow = this.nextOwnedGroup();
      this.menuCol = this.nextOwned();
      switch(this.menuRow) {
      case 0:
        selectedRod = this.menuCol;
        break;
      case 1:
        selectedLine = this.menuCol;
        break;
      case 2:
        selectedLure = this.menuCol;
        break;
      default:
        break;
      }
      break;
    // Exit confirm: back returns to the list the player came from, confirm shows the closing
    // dialog (state 8).
    case 4:
      if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 0x10) == 0 && ((Game.inputState ^ Game.lastInputState) & Game.inputState & 0x8000) == 0) {
        if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 0x10000) != 0) {
          if(this.shopMode == 0) {
            this.menuState = 0;
          } else {
            this.menuState = 2;
          }

          this.closeDialog();
        }
        break;
      }

      this.menuState = 8;
      this.showDialog(StringTable.getString(155), StringTable.getString(156), Game.scaleX(60), Game.scale(this.textY), 2, panelColorA, panelColorB);
      break;
    // Notices close on confirm; state 10 returns to the tab row with the equipped rod under the
    // cursor, state 5 returns to buying.
    case 5:
    case 10:
      if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 0x10) == 0 && ((Game.inputState ^ Game.lastInputState) & Game.inputState & 0x8000) == 0) {
        break;
      }

      if(this.menuState == 10) {
        this.menuState = 6;
        this.menuRow = 0;
        this.menuCol = selectedRod;
      } else {
        this.menuState = 0;
      }

      this.closeDialog();
      break;
    // Tab row: key 2 picks buying, key 4 picks selling when anything is owned, key 8 enters the
    // chosen list, back asks to exit.
    case 6:
      if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 2) != 0) {
        this.shopMode = 0;
        this.menuRow = 0;
        this.menuCol = 0;
      } else if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 4) != 0) {
        if(this.hasOwned()) {
          this.shopMode = 1;
          this.menuRow = 0;
          this.menuCol = selectedRod;
        } else {
          this.menuState = 5;
          this.menuRow = 0;
          this.showDialog(StringTable.getString(157), StringTable.getString(158), Game.scaleX(60), Game.scale(this.textY), 2, panelColorA, panelColorB);
        }
      } else if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 8) != 0) {
        if(this.shopMode == 0) {
          this.menuState = 0;
        } else {
          this.menuState = 2;
        }
      } else if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 0x10000) != 0) {
        this.menuState = 4;
        this.showDialog(StringTable.getString(146), StringTable.getString(149), Game.scaleX(60), Game.scale(this.textY), 6, panelColorA, panelColorB);
      }
      break;
    case 7:
      if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 0x10) == 0 && ((Game.inputState ^ Game.lastInputState) & Game.inputState & 0x8000) == 0) {
        break;
      }

      this.menuState = 2;
      this.closeDialog();
      break;
    // Leaving the shop: frees memory, returns to the map with a fresh clock, picks a new marked
    // spot, equips the best owned items, reloads the map resources and records stage progress.
    case 8:
      if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 0x10) == 0 && ((Game.inputState ^ Game.lastInputState) & Game.inputState & 0x8000) == 0) {
        break;
      }

      Application.collectGarbage();
      this.shopMode = 0;
      state = 0;
      Game.consumeInput();
      resetPending = true;
      this.closeDialog();
      this.leaveShop();
      renderer.releaseResources();
      this.resetTimer();
      this.resetCursor();
      renderer.loadForState();
      playSeconds = 0;
      GameApp.recordProgress(Levels.stage);
      break;
    case 9:
      if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 0x10) == 0 && ((Game.inputState ^ Game.lastInputState) & Game.inputState & 0x8000) == 0) {
        break;
      }

      this.menuState = 0;
      this.closeDialog();
      break;
    default:
      break;
    }
  }

  /**
   * Equips the highest-indexed owned item of categories 0 to 2 by searching downward from item 4
   * in each row; with rods 0 and 2 owned the search tries 4, 3 and stops at 2. menuRow is left at
   * 2 and menuCol on the lure found.
   */
  public final void resetCursor() {
    this.menuRow = 0;
    this.menuCol = 4;
    selectedRod = this.prevOwned();
    this.menuRow = 1;
    this.menuCol = 4;
    selectedLine = this.prevOwned();
    this.menuRow = 2;
    this.menuCol = 4;
    selectedLure = this.prevOwned();
  }

  // Runs the game logic in fixed steps of 3072 time units, at most two per call.
  public final void update() {
    int delta = Application.frameDelta;
    frameAccumulator -= delta;
    int steps = 3;
    // The pre-decrement lets the loop run at most twice. A delta of 9000 goes -9000, -5928, -2856,
    // then steps hits 0 and the remaining debt is dropped; if the accumulator stops being negative
    // first, steps stays above 0 and nothing is dropped.
    while(frameAccumulator < 0 && --steps > 0) {
      this.updateLogic();
      frameAccumulator += 3072;
      // Previous input is stored after each step so a newly pressed key counts in one step only.
      Game.lastInputState = Game.inputState;
    }

    if(steps == 0) {
      frameAccumulator = 0;
    }
  }

  /**
   * One fixed logic step. The equipment dialog takes all input while open; otherwise the clock is
   * restarted when asked, the current state runs, and then computer competitors update outside the
   * shop and the run clock outside the shop and time-up states.
   */
  private void updateLogic() {
    if(dialogOpen) {
      this.updateDialog();
      return;
    }

    if(resetPending) {
      resetClock();
      resetPending = false;
    }

    switch(state) {
    case 0: {
      this.updateParticles();
      boolean turn = false;
      // The heading changes every third step so holding a key turns at a steady rate.
      if(++this.tick > 2) {
        this.tick = 0;
        turn = true;
      }

      if(turn) {
        if((Game.inputState & 4) != 0) {
          if(--this.selected < 0) {
            this.selected = FishingScreen.mapBoatAnim.frameCount - 1;
          }

          highlight = false;
        }

        if((Game.inputState & 2) != 0) {
          if(++this.selected > FishingScreen.mapBoatAnim.frameCount - 1) {
            this.selected = 0;
          }

          highlight = false;
        }
      }

      // Thrust: the heading angle is the frame index times the frame count, and the velocity takes
      // sin of that angle and sin of the angle plus 64.0, each times the boat factor (0.5, or 0.72
      // with gear item 2).
      if((Game.inputState & 1) != 0) {
        highlight = false;
        int heading = this.selected * FishingScreen.mapBoatAnim.frameCount;
        int boatSpeed = drag;
        if(ownedGear[2]) {
          boatSpeed = dragAlt;
        }

        velX = ((FixedMath.sin(heading < 0?-(-heading << 16):heading << 16) ^ boatSpeed) & 0x8000000) != 0?-(int)((long)(-FixedMath.sin(heading < 0?-(-heading << 16):heading << 16)) * boatSpeed >> 16):(int)((long)FixedMath.sin(heading < 0?-(-heading << 16):heading << 16) * boatSpeed >> 16);
        velY = ((FixedMath.sin((heading < 0?-(-heading << 16):heading << 16) + 4194304) ^ boatSpeed) & 0x8000000) != 0?-(int)((long)(-FixedMath.sin((heading < 0?-(-heading << 16):heading << 16) + 4194304)) * boatSpeed >> 16):(int)((long)FixedMath.sin((heading < 0?-(-heading << 16):heading << 16) + 4194304) * boatSpeed >> 16);
        // Three wake particles every seventh thrust step, at the boat's whole-pixel position.
        if(++this.shakeTimer > 6) {
          this.shakeTimer = 0;
          this.spawnParticle(cursorX < 0?-(-cursorX >> 16):cursorX >> 16, cursorY < 0?-(-cursorY >> 16):cursorY >> 16);
          this.spawnParticle(cursorX < 0?-(-cursorX >> 16):cursorX >> 16, cursorY < 0?-(-cursorY >> 16):cursorY >> 16);
          this.spawnParticle(cursorX < 0?-(-cursorX >> 16):cursorX >> 16, cursorY < 0?-(-cursorY >> 16):cursorY >> 16);
        }
      }

      // Move, then undo the move with a full stop if the new pixel is blocked on the collision
      // grid.
      cursorX += velX;
      cursorY += velY;
      if(this.map.valueAt(cursorX < 0?-(-cursorX >> 16):cursorX >> 16, cursorY < 0?-(-cursorY >> 16):cursorY >> 16) > 0) {
        cursorX -= velX;
        cursorY -= velY;
        velX = 0;
        velY = 0;
      }

      // Water friction: speed keeps 98 percent each step.
      velX = ((velX ^ FixedMath.parse("0.98")) & 0x8000000) != 0?-(int)((long)(-velX) * FixedMath.parse("0.98") >> 16):(int)((long)velX * FixedMath.parse("0.98") >> 16);
      velY = ((velY ^ FixedMath.parse("0.98")) & 0x8000000) != 0?-(int)((long)(-velY) * FixedMath.parse("0.98") >> 16):(int)((long)velY * FixedMath.parse("0.98") >> 16);
      // Confirm on a spot starts casting there, loading fishing resources and reallocating fish
      // for the level; off a spot it does nothing.
      if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 0x10) != 0 && this.nearestHotspot() != 4) {
        state = 1;
        renderer.setCameraIndex(0);
        this.showPrompt();
        renderer.releaseResources();
        this.fish.reallocateForLevel();
        Application.collectGarbage();
        renderer.loadForState();
      }
      break;
    }
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
      // In state 3 the fish and rod input pause; only the rising catch and the sprites move.
      if(state != 3) {
        this.fish.update();
        this.updateSwing2();
        if(EnemyManager.active && state != 3) {
          this.checkLanding();
        }
      }

      this.updateFlight();
      updateSprites();
      // After a fishless round or a message, confirm starts a new cast and clears the
      // legendary-fish flag.
      if(state == 4 || state == 5) {
        this.updateSwing();
        if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 0x10) != 0) {
          this.resetRound();
          state = 1;
          if(EnemyManager.legendaryHooked) {
            EnemyManager.legendaryHooked = false;
          }

          Game.consumeInput();
        }
      }

      if(state == 3) {
        // The catch can be dismissed only once it has stopped rising; until then input is
        // discarded so it cannot carry over.
        if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 0x10) != 0 && velocity[2] == 0) {
          this.resetRound();
          state = 1;
          break;
        }

        Game.consumeInput();
        break;
      }

      // Back while no fish is on returns to the map.
      if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 0x10000) != 0 && !EnemyManager.active) {
        this.resetRound();
        state = 0;
        this.resetTimer();
      }
      break;
    // Scrolls the picture with held keys, clamped so its edge never passes the screen edge.
    case 6:
      if((Game.inputState & 4) != 0 && this.scrollX < Game.screenWidth - FishingScreen.moneyShotLargeAnim.getRegionWidth(0)) {
        this.scrollX++;
      }

      if((Game.inputState & 2) != 0 && this.scrollX > 0) {
        this.scrollX--;
      }

      if((Game.inputState & 8) != 0 && this.scrollY < Game.screenHeight - FishingScreen.moneyShotLargeAnim.getRegionHeight(0)) {
        this.scrollY++;
      }

      if((Game.inputState & 1) != 0 && this.scrollY > 0) {
        this.scrollY--;
      }
      break;
    case 7:
      this.updateShop();
      break;
    // Time-up: confirm is ignored for 32 steps, then it closes the dialog and moves on to the shop
    // check.
    case 8:
      if(--this.endTimer <= 0) {
        this.endTimer = 0;
        if(((Game.inputState ^ Game.lastInputState) & Game.inputState & 0x8000) == 0 && ((Game.inputState ^ Game.lastInputState) & Game.inputState & 0x10) == 0) {
          break;
        }

        this.closeDialog();
        FishingScreen.showShopIfNeeded();
      }
      break;
    default:
      break;
    }

    // Computer competitors keep fishing in every state except the shop, once they were set up.
    if(state != 7 && competitorTypes != null) {
      this.updateCompetitors();
    }

    if(timerOn != 0 && state != 7 && state != 8) {
      this.updateClock();
      // Cheat key: records an 800 catch for the player and ends the time at once.
      if(MainMenuScreen.cheatEnabled && timerOn != 0 && ((Game.inputState ^ Game.lastInputState) & Game.inputState & 0x1000) != 0) {
        addCatch(0, 800);
        this.timeUp();
      }
    }

    this.frameCount++;
  }

  /**
   * Counts owned items in the row under the cursor.
   */
  public final int countOwned() {
    int count = 0;
    switch(this.menuRow) {
    case 0:
      for(int item = 0; item < ownedRods.length; ++item) {
        if(ownedRods[item]) {
          ++count;
        }
      }
      break;
    case 1:
      for(int item = 0; item < ownedRods.length; ++item) {
        if(ownedLines[item]) {
          ++count;
        }
      }
      break;
    case 2:
      for(int item = 0; item < ownedRods.length; ++item) {
        if(ownedLures[item]) {
          ++count;
        }
      }
      break;
    case 3:
      for(int item = 0; item < ownedRods.length; ++item) {
        if(ownedGear[item]) {
          ++count;
        }
      }
      break;
    default:
      break;
    }
    return count;
  }

  /**
   * Searches the cursor row for an owned item, starting at menuCol and stepping down with wrap to
   * 4; returns its index and leaves menuCol on it. With items 0 and 2 owned, a start of 4 tries 4,
   * 3, 2 and returns 2; with nothing owned, five misses bring menuCol back to its start and 0 is
   * returned.
   */
  public final int prevOwned() {
    int found = 0;
    switch(this.menuRow) {
    case 0:
      for(int tries = 0; tries < ownedRods.length; ++tries) {
        if(ownedRods[this.menuCol]) {
          found = this.menuCol;
          break;
        }

        if(--this.menuCol < 0) {
          this.menuCol = ownedRods.length - 1;
        }
      }
      break;
    case 1:
      for(int tries = 0; tries < ownedRods.length; ++tries) {
        if(ownedLines[this.menuCol]) {
          found = this.menuCol;
          break;
        }

        if(--this.menuCol < 0) {
          this.menuCol = ownedRods.length - 1;
        }
      }
      break;
    case 2:
      for(int tries = 0; tries < ownedRods.length; ++tries) {
        if(ownedLures[this.menuCol]) {
          found = this.menuCol;
          break;
        }

        if(--this.menuCol < 0) {
          this.menuCol = ownedRods.length - 1;
        }
      }
      break;
    case 3:
      for(int tries = 0; tries < ownedRods.length; ++tries) {
        if(ownedGear[this.menuCol]) {
          found = this.menuCol;
          break;
        }

        if(--this.menuCol < 0) {
          this.menuCol = ownedRods.length - 1;
        }
      }
      break;
    default:
      break;
    }
    return found;
  }

  /**
   * Same search stepping upward with wrap to 0: with items 0 and 2 owned, a start of 3 tries 3, 4,
   * 0 and returns 0.
   */
  public final int nextOwned() {
    int found = 0;
    switch(this.menuRow) {
    case 0:
      for(int tries = 0; tries < ownedRods.length; ++tries) {
        if(ownedRods[this.menuCol]) {
          found = this.menuCol;
          break;
        }

        if(++this.menuCol > ownedRods.length - 1) {
          this.menuCol = 0;
        }
      }
      break;
    case 1:
      for(int tries = 0; tries < ownedRods.length; ++tries) {
        if(ownedLines[this.menuCol]) {
          found = this.menuCol;
          break;
        }

        if(++this.menuCol > ownedRods.length - 1) {
          this.menuCol = 0;
        }
      }
      break;
    case 2:
      for(int tries = 0; tries < ownedRods.length; ++tries) {
        if(ownedLures[this.menuCol]) {
          found = this.menuCol;
          break;
        }

        if(++this.menuCol > ownedRods.length - 1) {
          this.menuCol = 0;
        }
      }
      break;
    case 3:
      for(int tries = 0; tries < ownedRods.length; ++tries) {
        if(ownedGear[this.menuCol]) {
          found = this.menuCol;
          break;
        }

        if(++this.menuCol > ownedRods.length - 1) {
          this.menuCol = 0;
        }
      }
      break;
    default:
      break;
    }
    return found;
  }

  /**
   * First category holding any item, checked from 0 to 3; also 0 when none holds any.
   */
  public final int firstOwnedGroup() {
    if(!ownedRods[0] && !ownedRods[1] && !ownedRods[2] && !ownedRods[3] && !ownedRods[4]) {
      if(!ownedLines[0] && !ownedLines[1] && !ownedLines[2] && !ownedLines[3] && !ownedLines[4]) {
        if(!ownedLures[0] && !ownedLures[1] && !ownedLures[2] && !ownedLures[3] && !ownedLures[4]) {
          if(!ownedGear[0] && !ownedGear[1] && !ownedGear[2] && !ownedGear[3] && !ownedGear[4]) {
            return 0;
          }
          return 3;
        }
        return 2;
      }
      return 1;
    }
    return 0;
  }

  /**
   * From menuRow, steps back with wrap to 3 until a category holds an item, at most four checks,
   * and stores and returns that row; with no items at all it ends where it started.
   */
  public final int prevOwnedGroup() {
    for(int tries = 0; tries < 4; ++tries) {
      boolean found = false;
      switch(this.menuRow) {
      case 0:
        for(int item = 0; item < ownedRods.length; ++item) {
          if(ownedRods[item]) {
            found = true;
            break;
          }
        }
        break;
      case 1:
        for(int item = 0; item < ownedRods.length; ++item) {
          if(ownedLines[item]) {
            found = true;
            break;
          }
        }
        break;
      case 2:
        for(int item = 0; item < ownedRods.length; ++item) {
          if(ownedLures[item]) {
            found = true;
            break;
          }
        }
        break;
      case 3:
        for(int item = 0; item < ownedRods.length; ++item) {
          if(ownedGear[item]) {
            found = true;
            break;
          }
        }
        break;
      default:
        break;
      }

      if(found) {
        break;
      }

      if(--this.menuRow < 0) {
        this.menuRow = 3;
      }
    }

    return this.menuRow;
  }

  /**
   * Same search stepping forward with wrap to 0.
   */
  public final int nextOwnedGroup() {
    for(int tries = 0; tries < 4; ++tries) {
      boolean found = false;
      switch(this.menuRow) {
      case 0:
        for(int item = 0; item < ownedRods.length; ++item) {
          if(ownedRods[item]) {
            found = true;
            break;
          }
        }
        break;
      case 1:
        for(int item = 0; item < ownedRods.length; ++item) {
          if(ownedLines[item]) {
            found = true;
            break;
          }
        }
        break;
      case 2:
        for(int item = 0; item < ownedRods.length; ++item) {
          if(ownedLures[item]) {
            found = true;
            break;
          }
        }
        break;
      case 3:
        for(int item = 0; item < ownedRods.length; ++item) {
          if(ownedGear[item]) {
            found = true;
            break;
          }
        }
        break;
      default:
        break;
      }

      if(found) {
        break;
      }

      if(++this.menuRow > 3) {
        this.menuRow = 0;
      }
    }

    return this.menuRow;
  }

  /**
   * Rebuilds hasCategory as a side effect and returns whether any category holds an item.
   */
  public final boolean hasOwned() {
    hasCategory = new boolean[4];

    for(int item = 0; item < ownedRods.length; ++item) {
      if(ownedRods[item]) {
        hasCategory[0] = true;
      }

      if(ownedLines[item]) {
        hasCategory[1] = true;
      }

      if(ownedLures[item]) {
        hasCategory[2] = true;
      }

      if(ownedGear[item]) {
        hasCategory[3] = true;
      }
    }

    if(!hasCategory[0] && !hasCategory[1] && !hasCategory[2] && !hasCategory[3]) {
      return false;
    }
    return true;
  }

  /**
   * Lowers the rod's whole angle by amount, not below 128, dropping any fraction; 130 lowered by 4
   * becomes 128.
   */
  public final void decelerate(int amount) {
    int angle;
    if((angle = distance < 0?-(-distance >> 16):distance >> 16) > 128) {
      int reduced;
      if((reduced = angle - amount) < 128) {
        reduced = 128;
      }

      distance = reduced < 0?-(-reduced << 16):reduced << 16;
    }
  }

  /**
   * Raises the rod's whole angle by amount, not above 192; while a fish is on each raise also
   * lowers tension by that fish kind's cost. 190 raised by 8 becomes 192.
   */
  public final void accelerate(int amount) {
    int angle;
    if((angle = distance < 0?-(-distance >> 16):distance >> 16) < 192) {
      int raised;
      if((raised = angle + amount) > 192) {
        raised = 192;
      }

      distance = raised < 0?-(-raised << 16):raised << 16;
      if(EnemyManager.active) {
        switch(EnemyManager.currentKind) {
        case 0:
          power -= powerCosts[0];
          return;
        case 1:
          power -= powerCosts[1];
          return;
        case 2:
          power -= powerCosts[2];
          break;
        default:
          break;
        }
      }
    }
  }

  /**
   * Rod slack as a 16.16 fraction (192 - angle) / 64: angle 128 gives 1.0, 160 gives 0.5, 192
   * gives 0.
   */
  public final int speedRatio() {
    int slack = 192 - (distance < 0?-(-distance >> 16):distance >> 16);
    return (int)(((long)(slack < 0?-(-slack << 16):slack << 16) << 16) / (64 << 16));
  }

  /**
   * Rod control in phase 4: key 8 lowers it by 4, key 1 raises it by 4. A hooked fish bends the
   * rod by a random amount per segment (10 to 15 for kind 0, 5 to 10 for kind 1, 2 to 5
   * otherwise), redrawn each step so the rod shakes; the angle is stored back as a whole number.
   */
  public final void updateSwing2() {
    if(this.phase != 4) {
      return;
    }

    if((Game.inputState & 8) != 0) {
      this.decelerate(4);
    } else if((Game.inputState & 1) != 0) {
      this.accelerate(4);
    }

    int angle = distance < 0?-(-distance >> 16):distance >> 16;
    randomRange(2, 6);
    if(EnemyManager.active) {
      int wobble;
      if(EnemyManager.currentKind == 0) {
        wobble = randomRange(10, 15);
      } else if(EnemyManager.currentKind == 1) {
        wobble = randomRange(5, 10);
      } else {
        wobble = randomRange(2, 5);
      }

      this.swing = wobble < 0?-(-wobble << 16):wobble << 16;
    } else {
      this.swing = 0;
    }

    distance = angle < 0?-(-angle << 16):angle << 16;
  }

  /**
   * Fight gauge as a 16.16 fraction of 100: gauge 50 gives 0.5.
   */
  public final int angleBoost() {
    return (int)(((long)(EnemyManager.gauge < 0?-(-EnemyManager.gauge << 16):EnemyManager.gauge << 16) << 16) / 6553600L);
  }

  /**
   * Fish weight divided by 16 in whole units (200 becomes 12) over limit, as a 16.16 ratio: 12
   * over 5 gives 2.4.
   */
  public final int ratioOf(int limit) {
    return (int)(((long)(this.fish.getWeight() / 16 < 0?-(-(this.fish.getWeight() / 16) << 16):this.fish.getWeight() / 16 << 16) << 16) / (limit < 0?-(-limit << 16):limit << 16));
  }

  public final int cappedAngle() {
    int ratio;
    if(((ratio = (((this.speedRatio() ^ FixedMath.parse("0.5")) & 0x8000000) != 0?-(int)((long)(-this.speedRatio()) * FixedMath.parse("0.5") >> 16):(int)((long)this.speedRatio() * FixedMath.parse("0.5") >> 16)) + (((this.ratioOf(thresholds[selectedLine]) ^ FixedMath.parse("0.5")) & 0x8000000) != 0?-(int)((long)(-this.ratioOf(thresholds[selectedLine])) * FixedMath.parse("0.5") >> 16):(int)((long)this.ratioOf(thresholds[selectedLine]) * FixedMath.parse("0.5") >> 16))) < 0?-(-ratio >> 16):ratio >> 16) >= 1) {
      ratio = 65536;
    }
    return ratio;
  }

  /**
   * Draws the lake map: background, wake particles, spots, the boat with a small bob, the start
   * highlight and the current spot's name.
   */
  public final void paintScene(Graphics graphics) {
    if(SpriteSheet.clipPending) {
      graphics.setClip(0, 0, Game.screenWidth * 2, Game.screenHeight * 2);
      SpriteSheet.clipPending = false;
    }

    // A lost map image is reloaded before drawing.
    if(this.mapImage == null) {
      renderer.releaseResources();
      renderer.loadForState();
    }

    // Anchor 20 is TOP|LEFT in the MIDP Graphics constants.
    graphics.drawImage(this.mapImage, 0, 0, 20);
    this.paintParticles(graphics);
    // wavePhase advances 2 here and 10 more inside paintHotspots, so the map wobble runs 12 per
    // paint and freezes while a menu is up.
    if(!FishingScreen.inMenu) {
      this.wavePhase += 2;
      if(this.wavePhase > 255) {
        this.wavePhase -= 256;
      }
    }

    // The boat sprite is centred on its scaled map position.
    int boatX = Game.scaleX(cursorX < 0?-(-cursorX >> 16):cursorX >> 16) - (FishingScreen.mapBoatAnim.getRegionWidth(0) >> 1);
    int boatY = Game.scale(cursorY < 0?-(-cursorY >> 16):cursorY >> 16) - (FishingScreen.mapBoatAnim.getRegionHeight(0) >> 1);
    int bob;
    // Bob: sin of wavePhase, taken as whole pixels, is added to the boat's top.
    int drawY = (bob = ((FixedMath.parse("1") ^ FixedMath.sin(this.wavePhase < 0?-(-this.wavePhase << 16):this.wavePhase << 16)) & 0x8000000) != 0?-(int)((long)(-FixedMath.parse("1")) * FixedMath.sin(this.wavePhase < 0?-(-this.wavePhase << 16):this.wavePhase << 16) >> 16):(int)((long)FixedMath.parse("1") * FixedMath.sin(this.wavePhase < 0?-(-this.wavePhase << 16):this.wavePhase << 16) >> 16)) + (boatY < 0?-(-boatY << 16):boatY << 16) < 0?-(-(bob + (boatY < 0?-(-boatY << 16):boatY << 16)) >> 16):bob + (boatY < 0?-(-boatY << 16):boatY << 16) >> 16;
    this.paintHotspots(graphics);
    FishingScreen.mapBoatAnim.drawFrame(graphics, this.selected, boatX, drawY);
    // Ring around the boat while it is within 50 pixels of the start point on either axis; its
    // radius pulses with wavePhase.
    if(highlight && state != 8) {
      int dx = Math.abs((cursorX < 0?-(-cursorX >> 16):cursorX >> 16) - 116);
      int dy = Math.abs((cursorY < 0?-(-cursorY >> 16):cursorY >> 16) - 240);
      if(dx <= 50 || dy <= 50) {
        int pulse = (((FishingScreen.mapBoatAnim.getRegionWidth(0) >> 1 < 0?-(-(FishingScreen.mapBoatAnim.getRegionWidth(0) >> 1) << 16):FishingScreen.mapBoatAnim.getRegionWidth(0) >> 1 << 16) ^ FixedMath.sin(this.wavePhase < 0?-(-this.wavePhase << 16):this.wavePhase << 16)) & 0x8000000) != 0?-(int)((long)(-(FishingScreen.mapBoatAnim.getRegionWidth(0) >> 1 < 0?-(-(FishingScreen.mapBoatAnim.getRegionWidth(0) >> 1) << 16):FishingScreen.mapBoatAnim.getRegionWidth(0) >> 1 << 16)) * FixedMath.sin(this.wavePhase < 0?-(-this.wavePhase << 16):this.wavePhase << 16) >> 16):(int)((long)(FishingScreen.mapBoatAnim.getRegionWidth(0) >> 1 < 0?-(-(FishingScreen.mapBoatAnim.getRegionWidth(0) >> 1) << 16):FishingScreen.mapBoatAnim.getRegionWidth(0) >> 1 << 16) * FixedMath.sin(this.wavePhase < 0?-(-this.wavePhase << 16):this.wavePhase << 16) >> 16);
        int radius = FishingScreen.mapBoatAnim.getRegionWidth(0) + (pulse < 0?-(-pulse >> 16):pulse >> 16);
        int centerX = boatX + (FishingScreen.mapBoatAnim.getRegionWidth(0) >> 1);
        int centerY = drawY + (FishingScreen.mapBoatAnim.getRegionHeight(0) >> 1);
        graphics.setColor(1681151);
        graphics.drawArc(centerX - radius, centerY - radius, radius << 1, radius << 1, 0, 360);
      }
    }

    // Name of the spot under the boat along the bottom edge.
    if(hotspot != 4) {
      int labelY = Game.screenHeight - (Fonts.displayFont.getLineHeight() + Game.scale(8));
      FishingScreen.drawCentered(graphics, Fonts.gameFont, spotName(hotspot), labelY);
    }
  }

  /**
   * New ticker text restarts scrolling from the right edge.
   */
  private void setMessage(String text) {
    message = text;
    textWidth = Fonts.displayFont.getTextWidth(message);
    textX = Game.screenWidth;
  }

  /**
   * Ticker after a catch: the shown total, plus the middle competitor's total in areas other than
   * 3. Scrolling restarts only once the old text's left edge has passed the screen's left side, so
   * a run of catches does not keep resetting it.
   */
  private static void showLevelInfo(int total) {
    levelText = formatScore(total);
    extraText = formatScore(bestScore);
    if(Levels.area == 3) {
      message = MainMenuScreen.gameScreen.getName() + " " + StringTable.getString(204) + "...  " + StringTable.getString(205) + ": " + levelText + "   ";
    } else {
      message = MainMenuScreen.gameScreen.getName() + " " + StringTable.getString(204) + "...  " + StringTable.getString(206) + ": " + levelText + "   " + StringTable.getString(207) + ": " + extraText + " ";
    }

    textWidth = Fonts.displayFont.getTextWidth(message);
    if(textX < 0) {
      textX = Game.screenWidth;
    }
  }

  /**
   * Draws the ticker, moving it one pixel left per paint unless a menu is up.
   */
  private void drawMessage(Graphics graphics) {
    if(!FishingScreen.inMenu) {
      --textX;
    }

    Fonts.displayFont.drawText(graphics, message, textX, Game.scale(2), Game.viewOffset);
  }

  /**
   * Draws the cast and fight scene back to front: background, fish, sprites, rod tip position,
   * slack line, the boat front bobbing with the sky phase, the rod, then the prompts (skipped
   * while the catch rises).
   */
  public final void paintGame(Graphics graphics) {
    renderer.paintBackground(graphics);
    this.paintPlayer(graphics);
    int bobHeight = Game.scale(10);
    // Bob offset: sin of the sky phase times the scaled 10-pixel height, taken as whole pixels; it
    // also becomes horizonOffset for the rod.
    int offset = (((FixedMath.sin(renderer.skyScrollPhase) ^ (bobHeight < 0?-(-bobHeight << 16):bobHeight << 16)) & 0x8000000) != 0?-(int)((long)(-FixedMath.sin(renderer.skyScrollPhase)) * (bobHeight < 0?-(-bobHeight << 16):bobHeight << 16) >> 16):(int)((long)FixedMath.sin(renderer.skyScrollPhase) * (bobHeight < 0?-(-bobHeight << 16):bobHeight << 16) >> 16)) < 0?-(-(((FixedMath.sin(renderer.skyScrollPhase) ^ (bobHeight < 0?-(-bobHeight << 16):bobHeight << 16)) & 0x8000000) != 0?-(int)((long)(-FixedMath.sin(renderer.skyScrollPhase)) * (bobHeight < 0?-(-bobHeight << 16):bobHeight << 16) >> 16):(int)((long)FixedMath.sin(renderer.skyScrollPhase) * (bobHeight < 0?-(-bobHeight << 16):bobHeight << 16) >> 16)) >> 16):(((FixedMath.sin(renderer.skyScrollPhase) ^ (bobHeight < 0?-(-bobHeight << 16):bobHeight << 16)) & 0x8000000) != 0?-(int)((long)(-FixedMath.sin(renderer.skyScrollPhase)) * (bobHeight < 0?-(-bobHeight << 16):bobHeight << 16) >> 16):(int)((long)FixedMath.sin(renderer.skyScrollPhase) * (bobHeight < 0?-(-bobHeight << 16):bobHeight << 16) >> 16)) >> 16;
    this.horizonOffset = offset;
    paintSprites(graphics);
    if(SpriteSheet.clipPending) {
      graphics.setClip(0, 0, Game.screenWidth * 2, Game.screenHeight * 2);
      SpriteSheet.clipPending = false;
    }

    // The rod tip is found before the slack line is drawn, because the line starts from it.
    this.updateFrames();
    this.paintTrail(graphics);
    if(FishingScreen.boatFrontImage != null) {
      graphics.drawImage(FishingScreen.boatFrontImage, 0, bobHeight + (Game.screenHeight - FishingScreen.boatFrontImage.getHeight()) + offset, 20);
    } else {
      if(SpriteSheet.clipPending) {
        graphics.setClip(0, 0, Game.screenWidth * 2, Game.screenHeight * 2);
        SpriteSheet.clipPending = false;
      }

      // Without a boat front image two flat bands are drawn at the bottom instead, shifted by the
      // same bob.
      graphics.setColor(11842997);
      int groundHeight = Game.scale(48);
      int groundY = bobHeight + (Game.screenHeight - groundHeight) + offset;
      graphics.fillRect(0, groundY, Game.screenWidth, Game.screenHeight - groundY);
      graphics.setColor(15132647);
      graphics.fillRect(0, groundY + 4, Game.screenWidth, Game.screenHeight - groundY);
    }

    this.paintTrajectory(graphics);
    if(state != 3) {
      this.paintPrompts(graphics);
    }
  }

  // Follows the line segments to find where the rod tip ends up on screen.
  public final void updateFrames() {
    int[] point = {aim[0], aim[1], aim[2]};
    Projector.project(projected, point);
    int pointX = projected[0] < 0?-(-projected[0] >> 16):projected[0] >> 16;
    int pointY = (projected[1] < 0?-(-projected[1] >> 16):projected[1] >> 16) + this.horizonOffset;
    int angle = distance;
    // Reach is (rod index + 1) / 5 and each segment is 5.0 plus twice that: rod 0 gives 5.4, rod 4
    // gives 7.0. Each segment moves y by sin(angle) and z by sin(angle + 64.0) times that length,
    // and the angle grows by swing per segment.
    int reach = (int)(((long)(selectedRod + 1 < 0?-(-(selectedRod + 1) << 16):selectedRod + 1 << 16) << 16) / 327680L);
    int segmentLength = 327680 + (((reach ^ 0x20000) & 0x8000000) != 0?-(int)(-reach * 131072L >> 16):(int)(reach * 131072L >> 16));
    for(int segment = 0; segment < this.segments; segment++) {
      int dy = ((FixedMath.sin(angle) ^ segmentLength) & 0x8000000) != 0?-(int)((long)(-FixedMath.sin(angle)) * segmentLength >> 16):(int)((long)FixedMath.sin(angle) * segmentLength >> 16);
      int dz = ((FixedMath.sin(angle + 4194304) ^ segmentLength) & 0x8000000) != 0?-(int)((long)(-FixedMath.sin(angle + 4194304)) * segmentLength >> 16):(int)((long)FixedMath.sin(angle + 4194304) * segmentLength >> 16);
      point[1] -= dy;
      point[2] -= dz;
      Projector.project(projected, point);
      int nextX = projected[0] < 0?-(-projected[0] >> 16):projected[0] >> 16;
      int nextY = (projected[1] < 0?-(-projected[1] >> 16):projected[1] >> 16) + this.horizonOffset;
      pointX = nextX;
      pointY = nextY;
      angle += this.swing;
    }

    this.lastX = pointX;
    this.lastY = pointY;
  }

  /**
   * Picks one prompt set by state: casting shows the score box and a blinking hint, a fishless end
   * shows its text, the message state shows the message box, an engaged fish shows strike
   * instructions, tension above 80.0 shows a warning with a box, and a high gauge shows a tip. A
   * pause notice appears while EnemyManager.pauseTimer counts down by 64 per paint.
   */
  public final void paintPrompts(Graphics graphics) {
    int centerY;
    int lineY = centerY = (Game.screenHeight >> 1) + Fonts.displayFont.getLineHeight() + Game.scale(8);
    // The hint line sits one and a half text lines above the bottom.
    int hintY = Game.screenHeight - (Fonts.displayFont.getLineHeight() + (Fonts.displayFont.getLineHeight() >> 1));
    if(state == 1 && this.phase != 4) {
      ((Component) scoreDialog).bounds.y = (short)centerY;
      scoreDialog.paint(graphics);
      if(FishingScreen.blinkOn) {
        FishingScreen.drawCentered(graphics, Fonts.displayFont, StringTable.getString(80), hintY);
      }
    } else if(state == 4) {
      FishingScreen.drawCentered(graphics, Fonts.gameFont, StringTable.getString(86), centerY);
      if(FishingScreen.blinkOn) {
        FishingScreen.drawCentered(graphics, Fonts.displayFont, StringTable.getString(80), hintY);
      }
    } else if(state == 5) {
      ((Component) messageDialog).bounds.y = (short)centerY;
      messageDialog.paint(graphics);
      if(FishingScreen.blinkOn) {
        FishingScreen.drawCentered(graphics, Fonts.displayFont, StringTable.getString(80), hintY);
      }
    } else if(EnemyManager.engaged && !EnemyManager.active) {
      FishingScreen.drawCentered(graphics, Fonts.gameFont, StringTable.getString(89), centerY);
      int nextY = lineY + Fonts.gameFont.getLineHeight();
      if(FishingScreen.blinkOn) {
        FishingScreen.drawCentered(graphics, Fonts.displayFont, StringTable.getString(81), nextY);
        FishingScreen.drawCentered(graphics, Fonts.displayFont, StringTable.getString(82), nextY + Fonts.displayFont.getLineHeight());
      }
    } else if(EnemyManager.active && power > 5242880) {
      FishingScreen.drawCentered(graphics, Fonts.gameFont, StringTable.getString(88), centerY);
      int nextY = lineY + Fonts.gameFont.getLineHeight();
      if(FishingScreen.blinkOn) {
        ((Component) resultDialog).bounds.y = (short)nextY;
        resultDialog.paint(graphics);
      }
    } else if(EnemyManager.active && EnemyManager.gauge > 50 && FishingScreen.blinkOn) {
      ((Component) tipDialog).bounds.y = (short)lineY;
      tipDialog.paint(graphics);
    }

    if(EnemyManager.pauseTimer > 0) {
      EnemyManager.pauseTimer -= 64;
      int pauseY = hintY - (Fonts.gameFont.getLineHeight() + (Fonts.gameFont.getLineHeight() >> 1));
      FishingScreen.drawCentered(graphics, Fonts.gameFont, StringTable.getString(92), pauseY);
    }
  }

  /**
   * Draws the shop: backdrop and shopkeeper, tab titles and cash, then four rows each with a left
   * (buy) and right (sell) box, their icons and a bouncing pointer, and under them the price, the
   * position counter with arrows and the item name.
   */
  public final void paintShop(Graphics graphics) {
    if(this.shopImage != null) {
      // A short backdrop is extended downward with flat bands so the screen is filled.
      if(this.shopImage.getHeight() < Game.screenHeight) {
        if(SpriteSheet.clipPending) {
          graphics.setClip(0, 0, Game.screenWidth * 2, Game.screenHeight * 2);
          SpriteSheet.clipPending = false;
        }

        graphics.drawImage(this.shopImage, 0, 0, 20);
        graphics.setColor(2365965);
        graphics.fillRect(0, this.shopImage.getHeight(), Game.screenWidth, Game.screenHeight - this.shopImage.getHeight());
        graphics.setColor(13154700);
        graphics.fillRect(0, Game.scale(240), Game.screenWidth, Game.scale(50));
        graphics.setColor(8025431);
        graphics.drawRect(-1, Game.scale(240), Game.screenWidth + 2, Game.scale(50));
        graphics.setColor(7763571);
        int floorY = Game.scale(240) + Game.scale(50);
        graphics.fillRect(0, floorY, Game.screenWidth, Game.screenHeight - floorY);
      } else {
        graphics.drawImage(this.shopImage, 0, 0, 20);
      }

      if(this.shopman != null) {
        graphics.drawImage(this.shopman, Game.screenWidth - this.shopman.getWidth() >> 1, Game.scale(240) - this.shopman.getHeight(), 20);
      }
    }

    int rowY = Game.scale(56);
    int barX = Game.scaleX(8);
    int iconDrawX = 0;
    int iconDrawY = 0;
    int nudge = 0;
    // Bit value 8 of frameCount switches the arrow nudge on and off every 8 paints.
    if((this.frameCount & 8) > 0) {
      nudge = Game.scaleX(4);
    }

    int tabY = Game.scale(38);
    Fonts.displayFont.drawText(graphics, tabName(0), Game.scaleX(4) << 2, tabY - (Fonts.displayFont.getLineHeight() >> 1), Game.viewOffset);
    Fonts.displayFont.drawText(graphics, tabName(1), Game.screenWidth - (Game.scaleX(4) << 2) - Fonts.displayFont.getTextWidth(tabName(1)), tabY - (Fonts.displayFont.getLineHeight() >> 1), Game.viewOffset);
    FishingScreen.drawCentered(graphics, Fonts.displayFont, "$" + (money + this.earned), tabY + (Fonts.displayFont.getLineHeight() >> 1));
    if(this.menuState == 6 && this.dialogActive != 1) {
      MainMenuScreen.leftArrowImage.drawFrame(graphics, 0, Game.scaleX(4) - nudge, tabY - (MainMenuScreen.leftArrowImage.getRegionHeight(0) >> 1));
      MainMenuScreen.rightArrowImage.drawFrame(graphics, 0, Game.screenWidth - (Game.scaleX(4) + MainMenuScreen.rightArrowImage.getRegionWidth(0)) + nudge, tabY - (MainMenuScreen.leftArrowImage.getRegionHeight(0) >> 1));
    }

    this.wavePhase += 10;
    if(this.wavePhase > 255) {
      this.wavePhase -= 256;
    }

    int pulse = ((0x20000 ^ FixedMath.sin(this.wavePhase < 0?-(-this.wavePhase << 16):this.wavePhase << 16)) & 0x8000000) != 0?-(int)(-131072L * FixedMath.sin(this.wavePhase < 0?-(-this.wavePhase << 16):this.wavePhase << 16) >> 16):(int)(131072L * FixedMath.sin(this.wavePhase < 0?-(-this.wavePhase << 16):this.wavePhase << 16) >> 16);
    int bounce = 2 + (pulse < 0?-(-pulse >> 16):pulse >> 16);
    for(int row = 0; row < this.icons.length; row++) {
      if(this.menuState != 10) {
        // Left boxes slide in when buying, faster for upper rows (row 0 moves 8 and row 3 moves 2
        // per paint before scaling), and ease off to the left by half the gap per paint when
        // selling.
        if((barX = this.slideX[row]) > -FishingScreen.itemBoxAnim.getRegionWidth(0)) {
          FishingScreen.itemBoxAnim.drawFrame(graphics, 0, barX, rowY);
        }

        int slideTo;
        if(this.shopMode == 1) {
          slideTo = -FishingScreen.itemBoxAnim.getRegionWidth(0);
        } else {
          slideTo = Game.scaleX(8);
        }

        if(this.shopMode == 0) {
          if(this.slideX[row] < slideTo) {
            this.slideX[row] += Game.scaleX(2 + (3 - row) * 2);
          } else {
            this.slideX[row] = slideTo;
          }
        } else if(this.slideX[row] > slideTo) {
          this.slideX[row] += slideTo - this.slideX[row] >> 1;
        }

        iconDrawX = barX + (FishingScreen.itemBoxAnim.getRegionWidth(0) >> 1) - (this.icons[row].getRegionWidth(0) >> 1);
        iconDrawY = rowY + (FishingScreen.itemBoxAnim.getRegionHeight(0) >> 1) - (this.icons[row].getRegionHeight(0) >> 1);
      }

      if(iconDrawX > -this.icons[row].getRegionWidth(0)) {
        if(row == this.menuRow) {
          this.icons[row].drawFrame(graphics, this.menuCol, iconDrawX, iconDrawY);
        } else {
          this.icons[row].drawFrame(graphics, 0, iconDrawX, iconDrawY);
        }
      }

      if(this.menuState != 6 && row == this.menuRow && this.shopMode == 0 && this.dialogActive != 1) {
        int pointerX = barX + FishingScreen.itemBoxAnim.getRegionWidth(0);
        int pointerY = rowY + (FishingScreen.itemBoxAnim.getRegionHeight(0) >> 1) - (MainMenuScreen.pointerImage.getRegionHeight(0) >> 1);
        this.iconX += pointerX - this.iconX >> 2;
        this.iconY += pointerY - this.iconY >> 2;
        MainMenuScreen.pointerImage.drawFrame(graphics, 0, this.iconX + bounce, this.iconY);
      }

      if((barX = this.slideTargetX[row]) < Game.screenWidth) {
        FishingScreen.itemBoxAnim.drawFrame(graphics, 0, barX, rowY);
      }

      int rightX;
      if(this.shopMode == 0) {
        rightX = Game.screenWidth;
      } else {
        rightX = Game.screenWidth - (Game.scaleX(8) + FishingScreen.itemBoxAnim.getRegionWidth(0));
      }

      if(this.shopMode == 0) {
        if(this.slideTargetX[row] < Game.screenWidth) {
          // Shift binds after addition, so this moves by (1 + gap) / 2: a gap of 100 moves 50, and
          // a gap of 1 still moves 1, which lets the box reach the edge.
          this.slideTargetX[row] += 1 + (Game.screenWidth - this.slideTargetX[row]) >> 1;
        }
      } else if(this.slideTargetX[row] > rightX) {
        // Right boxes slide in when selling by 1 plus scaled 6 minus the row index each paint,
        // then snap to their resting x.
        this.slideTargetX[row] -= 1 + (Game.scaleX(6) - row);
      } else {
        this.slideTargetX[row] = rightX;
      }

      iconDrawX = barX + (FishingScreen.itemBoxAnim.getRegionWidth(0) >> 1) - (this.icons[row].getRegionWidth(0) >> 1);
      iconDrawY = rowY + (FishingScreen.itemBoxAnim.getRegionHeight(0) >> 1) - (this.icons[row].getRegionHeight(0) >> 1);
      if(barX < Game.screenWidth) {
        // Sell-side icons are hidden for categories with nothing owned; otherwise the cursor row
        // shows the cursor item and other rows their equipped item.
        boolean anyOwned = true;
        switch(row) {
        case 0:
          if(!ownedRods[0] && !ownedRods[1] && !ownedRods[2] && !ownedRods[3] && !ownedRods[4]) {
            anyOwned = false;
          }
          break;
        case 1:
          if(!ownedLines[0] && !ownedLines[1] && !ownedLines[2] && !ownedLines[3] && !ownedLines[4]) {
            anyOwned = false;
          }
          break;
        case 2:
          if(!ownedLures[0] && !ownedLures[1] && !ownedLures[2] && !ownedLures[3] && !ownedLures[4]) {
            anyOwned = false;
          }
          break;
        case 3:
          if(!ownedGear[0] && !ownedGear[1] && !ownedGear[2] && !ownedGear[3] && !ownedGear[4]) {
            anyOwned = false;
          }
          break;
        default:
          break;
        }

        if(anyOwned) {
          if(row == this.menuRow) {
            this.icons[row].drawFrame(graphics, this.menuCol, iconDrawX, iconDrawY);
          } else {
            switch(row) {
            case 0:
              this.icons[row].drawFrame(graphics, selectedRod, iconDrawX, iconDrawY);
              break;
            case 1:
              this.icons[row].drawFrame(graphics, selectedLine, iconDrawX, iconDrawY);
              break;
            case 2:
              this.icons[row].drawFrame(graphics, selectedLure, iconDrawX, iconDrawY);
              break;
            case 3:
              this.icons[row].drawFrame(graphics, 0, iconDrawX, iconDrawY);
              break;
            default:
              break;
            }
          }
        }
      }

      if(this.menuState != 6 && row == this.menuRow && this.shopMode == 1 && this.dialogActive != 1) {
        int pointerX = Game.screenWidth - (Game.scaleX(8) + FishingScreen.itemBoxAnim.getRegionWidth(0)) - MainMenuScreen.pointerImage.getRegionWidth(0);
        int pointerY = rowY + (FishingScreen.itemBoxAnim.getRegionHeight(0) >> 1) - (MainMenuScreen.pointerImage.getRegionHeight(0) >> 1);
        this.iconX += pointerX - this.iconX >> 2;
        this.iconY += pointerY - this.iconY >> 2;
        MainMenuScreen.pointerImage.drawFrame(graphics, 1, this.iconX + bounce, this.iconY);
      }

      rowY += FishingScreen.itemBoxAnim.getRegionHeight(0) + Game.scale(2);
    }

    if(this.menuState != 6 && this.dialogActive != 1) {
      int priceY = Game.scale(224);
      // Price of the cursor item; in selling mode the name line below shows the refund as well.
      FishingScreen.drawCentered(graphics, Fonts.displayFont, "$" + this.prices[this.menuRow][this.menuCol], priceY);
      int nameY = Game.scale(260);
      int total = rowLength(this.menuRow);
      int index = 0;
      // In selling mode the counter shows the cursor item's place among owned items: with items 0,
      // 2 and 3 owned and the cursor on 2 it reads 2/3.
      if(this.shopMode == 1) {
        total = 0;
        boolean reached = false;
        switch(this.menuRow) {
        case 0:
          for(int item = 0; item < ownedRods.length; item++) {
            if(ownedRods[item]) {
              if(!reached) {
                index++;
              }

              if(item == this.menuCol) {
                reached = true;
              }

              total++;
            }
          }
          break;
        case 1:
          for(int item = 0; item < ownedRods.length; item++) {
            if(ownedLines[item]) {
              if(!reached) {
                index++;
              }

              if(item == this.menuCol) {
                reached = true;
              }

              total++;
            }
          }
          break;
        case 2:
          for(int item = 0; item < ownedRods.length; item++) {
            if(ownedLures[item]) {
              if(!reached) {
                index++;
              }

              if(item == this.menuCol) {
                reached = true;
              }

              total++;
            }
          }
          break;
        case 3:
          for(int item = 0; item < ownedRods.length; item++) {
            if(ownedGear[item]) {
              if(!reached) {
                index++;
              }

              if(item == this.menuCol) {
                reached = true;
              }

              total++;
            }
          }
          break;
        default:
          break;
        }
      }

      // Buying gear shows a total of 4 unless the last item is unlocked, matching the cursor limit
      // in updateShop.
      if(this.menuRow == 3 && this.shopMode == 0) {
        if(Levels.stage < 2) {
          total = 4;
        } else if(Levels.area < 3) {
          total = 4;
        }
      }

      String counter = (this.menuCol + 1) + "/" + total;
      if(this.shopMode == 1) {
        counter = index + "/" + total;
      }

      Fonts.displayFont.drawText(graphics, counter, (Game.screenWidth >> 1) - (Fonts.displayFont.getTextWidth(counter) >> 1), nameY + Fonts.displayFont.getLineHeight(), Game.viewOffset);
      int arrowY = nameY + Fonts.displayFont.getLineHeight() + (Fonts.displayFont.getLineHeight() >> 1) - (FishingScreen.shopArrowAnim.getRegionHeight(0) >> 1);
      int leftArrowX = (Game.screenWidth >> 1) - Fonts.displayFont.getTextWidth(counter) - FishingScreen.shopArrowAnim.getRegionWidth(0);
      FishingScreen.shopArrowAnim.drawFrame(graphics, 0, leftArrowX - nudge, arrowY);
      int rightArrowX = (Game.screenWidth >> 1) + Fonts.displayFont.getTextWidth(counter);
      FishingScreen.shopArrowAnim.drawFrame(graphics, 1, rightArrowX + nudge, arrowY);
      String name = itemName(this.menuRow, this.menuCol);
      if(this.shopMode == 1) {
        name = itemName(this.menuRow, this.menuCol) + " $" + (this.prices[this.menuRow][this.menuCol] - this.prices[this.menuRow][this.menuCol] * 30 / 100);
      }

      FishingScreen.drawCentered(graphics, Fonts.displayFont, name, nameY - (Fonts.displayFont.getLineHeight() >> 1));
    }

    // The cash display counts down 10 per paint until it reaches the real amount.
    if(this.earned > 0) {
      this.earned -= 10;
      if(this.earned < 0) {
        this.earned = 0;
      }
    }
  }

  /**
   * Draws the equipment dialog: the growing box and, once fully open, a centred row of icons for
   * the categories 0 to 2 that hold items, arrows either side, markers above and below the cursor
   * icon and the description under them. In the confirm step only the box is drawn.
   */
  public final void paintMenuDialog(Graphics graphics) {
    switch(dialogState) {
    case 0:
      this.paintDialogBox(graphics);
      if(this.dialogHeightNow == this.dialogHeight) {
        int rowTop = this.dialogY + Fonts.displayFont.getLineHeight() + Fonts.sprites.getRegionHeight(7) + Game.scale(4);
        int totalWidth = 0;
        int gap = Game.scaleX(4);
        // Width counts only categories with items, plus gaps, so the row stays centred.
        for(int category = 0; category < this.icons.length - 1; category++) {
          if(hasCategory[category]) {
            totalWidth += this.icons[category].getRegionWidth(0);
            if(category != 0) {
              totalWidth += gap;
            }
          }
        }

        int drawX = Game.screenWidth - totalWidth >> 1;
        int nudgeX = 0;
        int nudgeY = 0;
        if((this.frameCount & 8) > 0) {
          nudgeX = Game.scaleX(4);
        }

        if((this.frameCount & 8) > 0) {
          nudgeY = Game.scaleX(2);
        }

        MainMenuScreen.leftArrowImage.drawFrame(graphics, 1, drawX - 1 - nudgeX - MainMenuScreen.leftArrowImage.getRegionWidth(0), rowTop + (this.icons[0].getRegionHeight(0) >> 1) - (MainMenuScreen.leftArrowImage.getRegionHeight(0) >> 1));
        MainMenuScreen.rightArrowImage.drawFrame(graphics, 1, drawX + 1 + totalWidth + nudgeX, rowTop + (this.icons[0].getRegionHeight(0) >> 1) - (MainMenuScreen.rightArrowImage.getRegionHeight(0) >> 1));
        int selectedCenter = 0;
        for(int category = 0; category < this.icons.length - 1; category++) {
          if(hasCategory[category]) {
            if(category == this.menuRow) {
              this.icons[category].drawFrame(graphics, this.menuCol, drawX, rowTop);
              selectedCenter = drawX + (this.icons[category].getRegionWidth(0) >> 1);
            } else if(category == 0) {
              this.icons[category].drawFrame(graphics, selectedRod, drawX, rowTop);
            } else if(category == 1) {
              this.icons[category].drawFrame(graphics, selectedLine, drawX, rowTop);
            } else if(category == 2) {
              this.icons[category].drawFrame(graphics, selectedLure, drawX, rowTop);
            }

            drawX += this.icons[category].getRegionWidth(0) + gap;
          }
        }

        // Sprite frames 7 and 8 mark the cursor icon from above and below, bobbing with
        // frameCount.
        Fonts.sprites.drawFrame(graphics, 7, selectedCenter - (Fonts.sprites.getRegionWidth(7) >> 1), rowTop - 1 - Fonts.sprites.getRegionHeight(7) - nudgeY);
        Fonts.sprites.drawFrame(graphics, 8, selectedCenter - (Fonts.sprites.getRegionWidth(7) >> 1), rowTop + 1 + this.icons[0].getRegionHeight(0) + nudgeY);
        ((Component) dialog).bounds.y = (short)(rowTop + 1 + this.icons[0].getRegionHeight(0) + Fonts.sprites.getRegionHeight(8) + Game.scale(4));
        dialog.paint(graphics);
      }
      break;
    case 1:
      this.paintDialogBox(graphics);
      break;
    default:
      break;
    }

    this.frameCount++;
  }

  /**
   * Top-level paint: the state's scene first, then the equipment dialog, a generic dialog or the
   * run timer in that order of preference, then soft key icons and the cheat marker.
   */
  public final void paintOverlay(Graphics graphics) {
    switch(state) {
    case 0:
    case 8:
      this.paintScene(graphics);
      this.drawMessage(graphics);
      if(state == 8) {
      }
      break;
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
      this.paintGame(graphics);
      this.drawMessage(graphics);
      break;
    case 6:
      FishingScreen.moneyShotLargeAnim.drawFrame(graphics, 0, this.scrollX, this.scrollY);
      break;
    case 7:
      this.paintShop(graphics);
      break;
    default:
      break;
    }

    if(dialogOpen) {
      this.paintMenuDialog(graphics);
    } else if(this.dialogActive == 1) {
      this.paintDialogBox(graphics);
    } else if(timerOn == 1 && state != 7 && state != 8) {
      this.paintTimer(graphics);
    }

    // Key icons: frame 4 bottom left in every play state, frame 5 bottom right only when no fish
    // is on and not on the map; in the shop the right icon follows dialog flag 4 and the left one
    // is hidden under a dialog.
    if(state <= 6) {
      Fonts.sprites.drawFrame(graphics, 4, Game.scaleX(2), Game.screenHeight - (Fonts.sprites.getRegionHeight(4) + Game.scale(2)));
      if(!EnemyManager.active && state != 0) {
        Fonts.sprites.drawFrame(graphics, 5, Game.screenWidth - (Game.scaleX(2) + Fonts.sprites.getRegionWidth(5)), Game.screenHeight - (Fonts.sprites.getRegionHeight(4) + Game.scale(2)));
      }
    }

    if(state == 7) {
      boolean showRightKey = false;
      if(this.dialogActive == 1) {
        if((this.dialogFlags & 4) > 0) {
          showRightKey = true;
        }
      } else {
        showRightKey = true;
      }

      if(showRightKey) {
        Fonts.sprites.drawFrame(graphics, 1, Game.screenWidth - (Fonts.sprites.getRegionWidth(1) + Game.scaleX(2)), Game.screenHeight - (Fonts.sprites.getRegionHeight(1) + Game.scale(2)));
      }

      if(this.dialogActive != 1) {
        Fonts.sprites.drawFrame(graphics, 0, Game.scaleX(2), Game.screenHeight - (Fonts.sprites.getRegionHeight(1) + Game.scale(2)));
      }
    }

    if(MainMenuScreen.cheatEnabled) {
      FishingScreen.drawCentered(graphics, Fonts.displayFont, "0 CHEAT ON!", Game.screenHeight - Fonts.displayFont.getLineHeight());
    }
  }

  /**
   * Draws the rod along the same walk as updateFrames: a 2-pixel dot at each joint, a
   * five-line-wide first segment in the rod's colour with a light centre, three-line middle
   * segments, and a last segment whose side lines meet at the tip. It also steps the reel
   * animation while a key acts.
   */
  public final void paintTrajectory(Graphics graphics) {
    if(SpriteSheet.clipPending) {
      graphics.setClip(0, 0, Game.screenWidth * 2, Game.screenHeight * 2);
      SpriteSheet.clipPending = false;
    }

    int[] point = {aim[0], aim[1], aim[2]};
    Projector.project(projected, point);
    int pointX = projected[0] < 0?-(-projected[0] >> 16):projected[0] >> 16;
    int pointY = (projected[1] < 0?-(-projected[1] >> 16):projected[1] >> 16) + this.horizonOffset;
    int angle = distance;
    int reach = (int)(((long)(selectedRod + 1 < 0?-(-(selectedRod + 1) << 16):selectedRod + 1 << 16) << 16) / 327680L);
    int segmentLength = 327680 + (((reach ^ 0x20000) & 0x8000000) != 0?-(int)(-reach * 131072L >> 16):(int)(reach * 131072L >> 16));
    for(int segment = 0; segment < this.segments; segment++) {
      int dy = ((FixedMath.sin(angle) ^ segmentLength) & 0x8000000) != 0?-(int)((long)(-FixedMath.sin(angle)) * segmentLength >> 16):(int)((long)FixedMath.sin(angle) * segmentLength >> 16);
      int dz = ((FixedMath.sin(angle + 4194304) ^ segmentLength) & 0x8000000) != 0?-(int)((long)(-FixedMath.sin(angle + 4194304)) * segmentLength >> 16):(int)((long)FixedMath.sin(angle + 4194304) * segmentLength >> 16);
      point[1] -= dy;
      point[2] -= dz;
      Projector.project(projected, point);
      graphics.setColor(3880972);
      int nextX = projected[0] < 0?-(-projected[0] >> 16):projected[0] >> 16;
      int nextY = (projected[1] < 0?-(-projected[1] >> 16):projected[1] >> 16) + this.horizonOffset;
      graphics.setColor(12497584);
      graphics.fillRect(pointX, pointY, 2, 2);
      // The last segment's side lines end on the tip point itself, tapering the rod.
      if(segment < this.segments - 1) {
        if(segment == 0) {
          graphics.setColor(lineColors[selectedRod]);
          graphics.drawLine(pointX - 2, pointY, nextX - 2, nextY);
          graphics.setColor(lineColors[selectedRod]);
          graphics.drawLine(pointX - 1, pointY, nextX - 1, nextY);
          graphics.setColor(16774646);
          graphics.drawLine(pointX, pointY, nextX, nextY);
          graphics.setColor(lineColors[selectedRod]);
          graphics.drawLine(pointX + 1, pointY, nextX + 1, nextY);
          graphics.setColor(lineColors[selectedRod]);
          graphics.drawLine(pointX + 2, pointY, nextX + 2, nextY);
        } else {
          graphics.setColor(9867408);
          graphics.drawLine(pointX - 1, pointY, nextX - 1, nextY);
          graphics.setColor(16447222);
          graphics.drawLine(pointX, pointY, nextX, nextY);
          graphics.setColor(9867408);
          graphics.drawLine(pointX + 1, pointY, nextX + 1, nextY);
        }
      } else {
        graphics.setColor(9867408);
        graphics.drawLine(pointX - 1, pointY, nextX, nextY);
        graphics.setColor(16447222);
        graphics.drawLine(pointX, pointY, nextX, nextY);
        graphics.setColor(9867408);
        graphics.drawLine(pointX + 1, pointY, nextX, nextY);
      }

      pointX = nextX;
      pointY = nextY;
      angle += this.swing;
    }

    this.lastX = pointX;
    this.lastY = pointY;
    // The reel animation steps only when a key acted this step, wrapping to frame 0.
    if(actionTaken && ++this.animFrame > FishingScreen.reelAnim.frameCount - 1) {
      this.animFrame = 0;
    }

    FishingScreen.reelAnim.drawFrame(graphics, this.animFrame, Game.screenWidth - (FishingScreen.reelAnim.getRegionWidth(0) + Game.scaleX(2)), Game.screenHeight - (FishingScreen.reelAnim.getRegionHeight(0) + Fonts.sprites.getRegionHeight(1) + 2));
  }

  /**
   * Records the current stage, unlocks and moves to the next (only from stages 0 and 1; stage 2
   * stays), records the new stage plus 10 and saves; no resumable run is kept.
   */
  public static final void advanceStage() {
    hasSave = false;
    GameApp.recordProgress(Levels.stage);
    switch(Levels.stage) {
    case 0:
      unlockedStages[1] = true;
      Levels.stage = 1;
      break;
    case 1:
      unlockedStages[2] = true;
      Levels.stage = 2;
      break;
    default:
      break;
    }

    GameApp.recordProgress(Levels.stage + 10);
    GameApp.saveProgress();
  }

  /**
   * Random hint with an index from 0 to hintCount - 1 inclusive.
   */
  public final String randomHint() {
    return hintText(randomRange(0, hintCount() - 1));
  }

  /**
   * Opens the shop: frees play resources, loads the shop art, parks the left boxes off-screen left
   * and the right ones off-screen right, and greets with a notice whose text depends on stage and
   * area.
   */
  public final void enterShop() {
    Application.collectGarbage();
    state = 7;
    this.menuState = 0;
    this.menuRow = 0;
    this.menuCol = 0;
    this.earned = 0;
    renderer.releaseResources();
    this.shopImage = AnimSet.loadImage("/shop.png");
    FishingScreen.shopAnimSet.load();

    for(int row = 0; row < this.slideX.length; ++row) {
      this.slideX[row] = -FishingScreen.itemBoxAnim.getRegionWidth(0);
      this.slideTargetX[row] = Game.screenWidth;
    }

    this.menuState = 5;
    String greeting = "";
    // Stage 0 areas 0 and 1 use notice state 10, which returns to the tab row; area 3 falls
    // through to a random hint; area 2 has its own text.
    stages:
    switch(Levels.stage) {
    case 0:
      switch(Levels.area) {
      case 0:
      case 1:
        this.menuState = 10;
        greeting = StringTable.getString(160);
        break stages;
      case 2:
        greeting = StringTable.getString(161);
        break stages;
      case 3:
        break;
      default:
        break stages;
      }

      greeting = this.randomHint();
      break;
    case 1:
      switch(Levels.area) {
      case 0:
      case 1:
      case 2:
      case 3:
        greeting = this.randomHint();
        break;
      default:
        break;
      }
      break;
    case 2:
      switch(Levels.area) {
      case 0:
      case 1:
        greeting = this.randomHint();
        break;
      case 2:
        // In stage 2 areas 2 and 3, a player without gear item 4 gets a specific message instead
        // of a hint.
        if(!ownedGear[4]) {
          greeting = StringTable.getString(162);
          break;
        }

        greeting = this.randomHint();
        break;
      case 3:
        if(!ownedGear[4]) {
          greeting = StringTable.getString(163);
          break;
        }

        greeting = this.randomHint();
        break;
      default:
        break;
      }
      break;
    default:
      break;
    }

    this.showDialog(StringTable.getString(159), greeting, Game.scaleX(30), Game.scale(this.textY), 2, panelColorA, panelColorB);
    this.shopman = AnimSet.loadImage("/shop-man_00.png");
  }

  public final void leaveShop() {
    GameApp.instance.releaseResources();
    this.shopman = null;
  }

  /**
   * First spot whose circle contains the boat's whole-pixel position, edge included, or 4 when
   * none. The boat at 80, 60 against spot 0 at 68, 55 gives 144 + 25 = 169, within 16 squared
   * (256), so spot 0.
   */
  public final int nearestHotspot() {
    int mapX = cursorX < 0?-(-cursorX >> 16):cursorX >> 16;
    int mapY = cursorY < 0?-(-cursorY >> 16):cursorY >> 16;

    for(int spot = 0; spot < this.spotX.length; ++spot) {
      int dx = this.spotX[spot] - mapX;
      int dy = this.spotY[spot] - mapY;
      if(dx * dx + dy * dy <= this.spotRadius[spot] * this.spotRadius[spot]) {
        return spot;
      }
    }

    return 4;
  }

  /**
   * Draws the spots: a dot each, a pulsing ring around the ones the boat is not on, a marker
   * beside the chosen spot when gear item 4 is owned and fish are enabled, and a larger ring on
   * the spot under the boat, which is stored in hotspot for the label.
   */
  public final void paintHotspots(Graphics graphics) {
    hotspot = this.nearestHotspot();
    if(SpriteSheet.clipPending) {
      graphics.setClip(0, 0, Game.screenWidth * 2, Game.screenHeight * 2);
      SpriteSheet.clipPending = false;
    }

    graphics.setColor(2719628);
    int ringPulse = ((0x20000 ^ FixedMath.sin(this.wavePhase < 0?-(-this.wavePhase << 16):this.wavePhase << 16)) & 0x8000000) != 0?-(int)(-131072L * FixedMath.sin(this.wavePhase < 0?-(-this.wavePhase << 16):this.wavePhase << 16) >> 16):(int)(131072L * FixedMath.sin(this.wavePhase < 0?-(-this.wavePhase << 16):this.wavePhase << 16) >> 16);
    int ringRadius = 2 + (ringPulse < 0?-(-ringPulse >> 16):ringPulse >> 16);
    int markerPulse = ((0x20000 ^ FixedMath.sin(this.wavePhase < 0?-(-this.wavePhase << 16):this.wavePhase << 16)) & 0x8000000) != 0?-(int)(-131072L * FixedMath.sin(this.wavePhase < 0?-(-this.wavePhase << 16):this.wavePhase << 16) >> 16):(int)(131072L * FixedMath.sin(this.wavePhase < 0?-(-this.wavePhase << 16):this.wavePhase << 16) >> 16);
    int markerRadius = 1 + (markerPulse < 0?-(-markerPulse >> 16):markerPulse >> 16);

    for(int spot = 0; spot < this.spotX.length; ++spot) {
      int screenX = Game.scaleX(this.spotX[spot]);
      int screenY = Game.scale(this.spotY[spot]);
      graphics.setColor(16711680);
      graphics.fillRect(screenX - 1, screenY - 1, 3, 3);
      if(spot != hotspot) {
        graphics.drawArc(screenX - ringRadius, screenY - ringRadius, ringRadius << 1, ringRadius << 1, 0, 360);
      }

      if(ownedGear[4] && !EnemyManager.disabled && spot == targetSlot) {
        hitX = screenX + Game.scaleX(10);
        hitY = screenY + Game.scaleX(10);
        graphics.setColor(12216789);
        graphics.fillRect(hitX, hitY, 1, 1);
        graphics.setColor(10676466);
        graphics.drawArc(hitX - markerRadius, hitY - markerRadius, markerRadius << 1, markerRadius << 1, 0, 360);
      }
    }

    // wavePhase moves after the small rings, so the ring below uses the advanced phase.
    if(!FishingScreen.inMenu) {
      this.wavePhase += 10;
      if(this.wavePhase > 255) {
        this.wavePhase -= 256;
      }
    }

    if(hotspot != 4) {
      int screenX = Game.scaleX(this.spotX[hotspot]);
      int screenY = Game.scale(this.spotY[hotspot]);
      int glowPulse = ((0x30000 ^ FixedMath.sin(this.wavePhase < 0?-(-this.wavePhase << 16):this.wavePhase << 16)) & 0x8000000) != 0?-(int)(-196608L * FixedMath.sin(this.wavePhase < 0?-(-this.wavePhase << 16):this.wavePhase << 16) >> 16):(int)(196608L * FixedMath.sin(this.wavePhase < 0?-(-this.wavePhase << 16):this.wavePhase << 16) >> 16);
      int glowRadius = 4 + (glowPulse < 0?-(-glowPulse >> 16):glowPulse >> 16);
      graphics.setColor(65280);
      graphics.drawArc(screenX - glowRadius, screenY - glowRadius, glowRadius << 1, glowRadius << 1, 0, 360);
    }
  }

  public final void paintPlayer(Graphics graphics) {
    this.fish.render(graphics);
  }

  /**
   * Shows a catch once: sets state 3, centres the lure, prepares the legendary fish, replaces all
   * sprites with the catch picture (type 5), launches it upward at 1.5, records the fish's weight
   * for the player during a timed run and resets the rod.
   */
  public final void startRound() {
    if(state != 3) {
      state = 3;
      position[0] = FixedMath.parse("0");
      position[1] = 0;
      this.fish.initLegendaryFish();
      clearBosses();
      this.clearSprites();
      spawnSprite(5, 0, 0);
      velocity[0] = 0;
      velocity[1] = 0;
      velocity[2] = FixedMath.parse("1.5");
      if(timerOn == 1) {
        addCatch(0, this.fish.getWeight());
      }

      distance = FixedMath.parse("128.0");
      this.swing = 0;
      Game.consumeInput();
      actionTaken = false;
    }
  }

  /**
   * Frees every type-4 slot, only when one is flagged.
   */
  public static final void clearBosses() {
    if(bossActive) {
      for(int slot = 0; slot < spriteActive.length; ++slot) {
        if(spriteType[slot] == 4) {
          spriteActive[slot] = 0;
        }
      }

      bossActive = false;
    }
  }

  /**
   * Claims the first free sprite slot, or does nothing when all ten are busy or a type 4 is
   * requested while one exists. Coordinates are shifted by the sheet size: types 0 and 1 centred,
   * type 2 right edge at x and centred vertically, type 3 centred vertically only, type 4
   * bottom-centred, type 5 centred horizontally. Types 2 and 3 start on a random frame; type 6
   * animates every third step with a random size.
   */
  public static final void spawnSprite(int type, int x, int y) {
    for(int slot = 0; slot < spriteActive.length; ++slot) {
      if(bossActive && type == 4) {
        return;
      }

      if(spriteActive[slot] == 0) {
        spriteActive[slot] = 1;
        spriteX[slot] = x;
        spriteY[slot] = y;
        spriteType[slot] = type;
        spriteFrame[slot] = 0;
        spriteTick[slot] = 0;
        spriteRate[slot] = 1;
        switch(spriteType[slot]) {
        case 0:
          if(FishingScreen.splashMediumAnim != null) {
            spriteX[slot] -= FishingScreen.splashMediumAnim.getRegionWidth(0) >> 1;
            spriteY[slot] -= FishingScreen.splashMediumAnim.getRegionHeight(0) >> 1;
          }
          break;
        case 1:
          if(FishingScreen.splashBigLeftAnim != null) {
            spriteX[slot] -= FishingScreen.splashBigLeftAnim.getRegionWidth(0) >> 1;
            spriteY[slot] -= FishingScreen.splashBigLeftAnim.getRegionHeight(0) >> 1;
          }
          break;
        case 2:
          if(FishingScreen.splashBigRightAnim != null) {
            spriteX[slot] -= FishingScreen.splashBigRightAnim.getRegionWidth(0);
            spriteY[slot] -= FishingScreen.splashBigRightAnim.getRegionHeight(0) >> 1;
          }

          spriteFrame[slot] = randomRange(0, 2);
          break;
        case 3:
          if(FishingScreen.fishHeadSplashAnim != null) {
            spriteY[slot] -= FishingScreen.fishHeadSplashAnim.getRegionHeight(0) >> 1;
          }

          spriteFrame[slot] = randomRange(0, 2);
          break;
        case 4:
          if(FishingScreen.fishInWaterAnim != null) {
            spriteX[slot] -= FishingScreen.fishInWaterAnim.getRegionWidth(0) >> 1;
            spriteY[slot] -= FishingScreen.fishInWaterAnim.getRegionHeight(0);
          }

          bossActive = true;
          spriteParam[slot] = randomRange(10, 20);
          break;
        // Catch picture by fish kind: kind 0 uses the large one or, with the legendary hooked, the
        // very large one (and disables fish); kind 1 the medium, kind 2 the small; other kinds
        // keep the small one. The loop countdown starts at 0, 3 or 6.
        case 5:
          currentImage = null;
          currentImage = FishingScreen.moneyShotSmallAnim;
          switch(EnemyManager.currentKind) {
          case 0:
            if(EnemyManager.legendaryHooked) {
              currentImage = FishingScreen.moneyShotVLargeAnim;
              EnemyManager.disabled = true;
            } else {
              currentImage = FishingScreen.moneyShotLargeAnim;
            }

            spriteParam[slot] = 0;
            break;
          case 1:
            currentImage = FishingScreen.moneyShotMedAnim;
            spriteParam[slot] = 3;
            break;
          case 2:
            currentImage = FishingScreen.moneyShotSmallAnim;
            spriteParam[slot] = 6;
            break;
          default:
            break;
          }

          if(currentImage != null) {
            spriteX[slot] -= currentImage.getRegionWidth(0) >> 1;
          }
          break;
        case 6:
          spriteRate[slot] = 2;
          spriteParam[slot] = randomRange(0, 2);
          break;
        default:
          break;
        }
        return;
      }
    }
  }

  /**
   * Frees all ten sprite slots.
   */
  public final void clearSprites() {
    for(int slot = 0; slot < spriteActive.length; ++slot) {
      spriteActive[slot] = 0;
    }
  }

  /**
   * Animates sprites: a frame advances once the tick exceeds the rate (every second step at rate
   * 1, every third at rate 2). One-shot types vanish after their last frame, and a finished type 1
   * spawns a type 0 at its bottom centre. Types 4 and 5 loop, counting loops down in spriteParam
   * and refilling it with 15 to 20 when it runs out; their current frame picks the line-end
   * offset.
   */
  public static final void updateSprites() {
    SpriteSheet sheet = null;

    for(int slot = 0; slot < spriteActive.length; ++slot) {
      if(spriteActive[slot] != 0) {
        switch(spriteType[slot]) {
        case 0:
          sheet = FishingScreen.splashMediumAnim;
          break;
        case 1:
          sheet = FishingScreen.splashBigLeftAnim;
          break;
        case 2:
          sheet = FishingScreen.splashBigRightAnim;
          break;
        case 3:
          sheet = FishingScreen.fishHeadSplashAnim;
          break;
        case 4:
          sheet = FishingScreen.fishInWaterAnim;
          break;
        case 5:
          sheet = currentImage;
          break;
        case 6:
          switch(spriteParam[slot]) {
          case 0:
            sheet = FishingScreen.bubbleSmallAnim;
            break;
          case 1:
            sheet = FishingScreen.bubbleMediumAnim;
            break;
          case 2:
            sheet = FishingScreen.bubbleLargeAnim;
            break;
          default:
            break;
          }
          break;
        default:
          break;
        }

        if(sheet != null) {
          if(++spriteTick[slot] > spriteRate[slot]) {
            spriteTick[slot] = 0;
            if(++spriteFrame[slot] >= sheet.frameCount) {
              if(spriteType[slot] != 4 && spriteType[slot] != 5) {
                spriteActive[slot] = 0;
                if(spriteType[slot] == 1) {
                  if(FishingScreen.splashBigLeftAnim != null) {
                    spriteX[slot] += FishingScreen.splashBigLeftAnim.getRegionWidth(0) >> 1;
                    spriteY[slot] += FishingScreen.splashBigLeftAnim.getRegionHeight(0);
                  }

                  spawnSprite(0, spriteX[slot], spriteY[slot]);
                }
              } else {
                spriteFrame[slot] = 0;
                if(--spriteParam[slot] <= 0) {
                  spriteParam[slot] = randomRange(15, 20);
                }
              }
            }
          }

          if(spriteType[slot] == 4) {
            effectX = animX[spriteFrame[slot]];
            effectY = animY[spriteFrame[slot]];
          }

          if(spriteType[slot] == 5) {
            effectX = animDx[spriteFrame[slot]];
            effectY = animDy[spriteFrame[slot]];
          }
        }
      }
    }
  }

  /**
   * Draws active sprites; types 4 and 5 are re-anchored on the lure's projected position each
   * paint.
   */
  public static final void paintSprites(Graphics graphics) {
    SpriteSheet sheet = null;

    for(int slot = 0; slot < spriteActive.length; ++slot) {
      if(spriteActive[slot] != 0) {
        switch(spriteType[slot]) {
        case 0:
          sheet = FishingScreen.splashMediumAnim;
          break;
        case 1:
          sheet = FishingScreen.splashBigLeftAnim;
          break;
        case 2:
          sheet = FishingScreen.splashBigRightAnim;
          break;
        case 3:
          sheet = FishingScreen.fishHeadSplashAnim;
          break;
        case 4: {
          sheet = FishingScreen.fishInWaterAnim;
          Projector.project(projected, position);
          spriteX[slot] = projected[0] < 0?-(-projected[0] >> 16):projected[0] >> 16;
          spriteY[slot] = projected[1] < 0?-(-projected[1] >> 16):projected[1] >> 16;
          if(sheet != null) {
            spriteX[slot] -= sheet.getRegionWidth(0) >> 1;
            spriteY[slot] -= sheet.getRegionHeight(0);
          }

          // Type 4 shows while its countdown is above 10 and hides for the last 10 loops; on a
          // paint right after the loop where it reaches 10 begins, a big splash is spawned, and
          // the line-end offset is zeroed while hidden.
          if(spriteParam[slot] <= 10) {
            sheet = null;
            if(spriteParam[slot] == 10 && spriteTick[slot] == 0 && spriteFrame[slot] == 0 && !FishingScreen.inMenu) {
              spriteX[slot] += FishingScreen.splashBigLeftAnim.getRegionWidth(0) >> 1;
              spawnSprite(1, spriteX[slot], spriteY[slot]);
            }

            effectX = 0;
            effectY = 0;
          }
          break;
        }
        case 5: {
          sheet = currentImage;
          Projector.project(projected, position);
          spriteX[slot] = projected[0] < 0?-(-projected[0] >> 16):projected[0] >> 16;
          spriteY[slot] = projected[1] < 0?-(-projected[1] >> 16):projected[1] >> 16;
          if(sheet != null) {
            spriteX[slot] -= sheet.getRegionWidth(0) >> 1;
          }
          break;
        }
        case 6:
          switch(spriteParam[slot]) {
          case 0:
            sheet = FishingScreen.bubbleSmallAnim;
            break;
          case 1:
            sheet = FishingScreen.bubbleMediumAnim;
            break;
          case 2:
            sheet = FishingScreen.bubbleLargeAnim;
            break;
          default:
            break;
          }
          break;
        default:
          break;
        }

        if(sheet != null) {
          sheet.drawFrame(graphics, spriteFrame[slot], spriteX[slot], spriteY[slot]);
        }
      }
    }
  }

  // Draws the slack part of the line as a chain of nodes pulled toward each other.
  public final void paintTrail(Graphics graphics) {
    if(SpriteSheet.clipPending) {
      graphics.setClip(0, 0, Game.screenWidth * 2, Game.screenHeight * 2);
      SpriteSheet.clipPending = false;
    }

    // No slack line before the cast leaves phase 2.
    if(this.phase <= 2) {
      return;
    }

    Projector.project(projected, position);
    int tipX = projected[0] < 0?-(-projected[0] >> 16):projected[0] >> 16;
    int tipY = projected[1] < 0?-(-projected[1] >> 16):projected[1] >> 16;
    // With a fish on, the line is one straight segment from rod tip to lure.
    if(EnemyManager.active) {
      graphics.setColor(9613474);
      graphics.drawLine(this.lastX, this.lastY, tipX, tipY);
      return;
    }

    // The first draw seeds the nodes in a row from the right edge, 5 pixels apart, with y values
    // 50, 40, 31, 23 and so on.
    if(this.firstTrail) {
      this.firstTrail = false;
      tipY = 50;
      int step = -10;
      for(int node = 0; node < trailLength; node++) {
        trailX[node] = Game.screenWidth - 10 - node * 5;
        trailY[node] = tipY;
        trailVel[node] = 0;
        tipY += step;
        step++;
      }
    }

    // Node 0 is pinned to the rod tip and the last node to the lure plus the sprite offset; once
    // the round has ended the last node is left free.
    trailX[0] = this.lastX;
    trailY[0] = this.lastY;
    if(!FishingScreen.inMenu) {
      if(!this.levelDone) {
        trailX[trailLength - 1] = tipX + effectX;
        trailY[trailLength - 1] = tipY + effectY;
      }

      if(EnemyManager.active && trailSpeed > 1) {
        trailSpeed--;
      }

      // Each free node falls with a growing speed, loses half its speed when below y 200 or faster
      // than the rest spacing, and is then pulled toward the previous node when farther than that
      // spacing.
      for(int node = 0; node < trailLength; node++) {
        if(node > 0) {
          trailY[node] += trailVel[node];
          trailVel[node]++;
          if(trailY[node] > 200 || trailVel[node] > trailSpeed) {
            trailY[node] -= trailVel[node] >> 1;
          }

          if(trailVel[node] > trailSpeed * 2) {
            trailVel[node] -= trailSpeed;
          }

          int dx = trailX[node] - trailX[node - 1];
          int dy = trailY[node] - trailY[node - 1];
          int distSq = dx * dx + dy * dy;
          int fx = dx < 0?-(-dx << 16):dx << 16;
          int fy = dy < 0?-(-dy << 16):dy << 16;
          int dist = FixedMath.sqrt(distSq < 0?-(-distSq << 16):distSq << 16);
          if((dist < 0?-(-dist >> 16):dist >> 16) > trailSpeed) {
            // Fraction of the distance beyond the rest spacing: 10 pixels apart with spacing 6
            // gives 0.4, and with pull 0.6 the node moves 10 × 0.6 × 0.4 = 2.4, kept as 2.
            int excess = (int)(((long)((dist < 0?-(-dist >> 16):dist >> 16) - trailSpeed < 0?-(-((dist < 0?-(-dist >> 16):dist >> 16) - trailSpeed) << 16):(dist < 0?-(-dist >> 16):dist >> 16) - trailSpeed << 16) << 16) / dist);
            int pull = FixedMath.parse("0.6");
            if(EnemyManager.active || moving) {
              pull = FixedMath.parse("0.8");
            }

            if(!this.levelDone) {
              if(node != trailLength - 1) {
                trailX[node] -= ((((((fx ^ pull) & 0x8000000) != 0?-(int)((long)(-fx) * pull >> 16):(int)((long)fx * pull >> 16)) ^ excess) & 0x8000000) != 0?-(int)((long)(-(((fx ^ pull) & 0x8000000) != 0?-(int)((long)(-fx) * pull >> 16):(int)((long)fx * pull >> 16))) * excess >> 16):(int)((long)(((fx ^ pull) & 0x8000000) != 0?-(int)((long)(-fx) * pull >> 16):(int)((long)fx * pull >> 16)) * excess >> 16)) < 0?-(-((((((fx ^ pull) & 0x8000000) != 0?-(int)((long)(-fx) * pull >> 16):(int)((long)fx * pull >> 16)) ^ excess) & 0x8000000) != 0?-(int)((long)(-(((fx ^ pull) & 0x8000000) != 0?-(int)((long)(-fx) * pull >> 16):(int)((long)fx * pull >> 16))) * excess >> 16):(int)((long)(((fx ^ pull) & 0x8000000) != 0?-(int)((long)(-fx) * pull >> 16):(int)((long)fx * pull >> 16)) * excess >> 16)) >> 16):((((((fx ^ pull) & 0x8000000) != 0?-(int)((long)(-fx) * pull >> 16):(int)((long)fx * pull >> 16)) ^ excess) & 0x8000000) != 0?-(int)((long)(-(((fx ^ pull) & 0x8000000) != 0?-(int)((long)(-fx) * pull >> 16):(int)((long)fx * pull >> 16))) * excess >> 16):(int)((long)(((fx ^ pull) & 0x8000000) != 0?-(int)((long)(-fx) * pull >> 16):(int)((long)fx * pull >> 16)) * excess >> 16)) >> 16;
                trailY[node] -= ((((((fy ^ pull) & 0x8000000) != 0?-(int)((long)(-fy) * pull >> 16):(int)((long)fy * pull >> 16)) ^ excess) & 0x8000000) != 0?-(int)((long)(-(((fy ^ pull) & 0x8000000) != 0?-(int)((long)(-fy) * pull >> 16):(int)((long)fy * pull >> 16))) * excess >> 16):(int)((long)(((fy ^ pull) & 0x8000000) != 0?-(int)((long)(-fy) * pull >> 16):(int)((long)fy * pull >> 16)) * excess >> 16)) < 0?-(-((((((fy ^ pull) & 0x8000000) != 0?-(int)((long)(-fy) * pull >> 16):(int)((long)fy * pull >> 16)) ^ excess) & 0x8000000) != 0?-(int)((long)(-(((fy ^ pull) & 0x8000000) != 0?-(int)((long)(-fy) * pull >> 16):(int)((long)fy * pull >> 16))) * excess >> 16):(int)((long)(((fy ^ pull) & 0x8000000) != 0?-(int)((long)(-fy) * pull >> 16):(int)((long)fy * pull >> 16)) * excess >> 16)) >> 16):((((((fy ^ pull) & 0x8000000) != 0?-(int)((long)(-fy) * pull >> 16):(int)((long)fy * pull >> 16)) ^ excess) & 0x8000000) != 0?-(int)((long)(-(((fy ^ pull) & 0x8000000) != 0?-(int)((long)(-fy) * pull >> 16):(int)((long)fy * pull >> 16))) * excess >> 16):(int)((long)(((fy ^ pull) & 0x8000000) != 0?-(int)((long)(-fy) * pull >> 16):(int)((long)fy * pull >> 16)) * excess >> 16)) >> 16;
              }

              // The previous node is pulled the same amount toward this one, except node 0, which
              // stays on the rod tip.
              if(node > 1) {
                trailX[node - 1] += ((((((fx ^ pull) & 0x8000000) != 0?-(int)((long)(-fx) * pull >> 16):(int)((long)fx * pull >> 16)) ^ excess) & 0x8000000) != 0?-(int)((long)(-(((fx ^ pull) & 0x8000000) != 0?-(int)((long)(-fx) * pull >> 16):(int)((long)fx * pull >> 16))) * excess >> 16):(int)((long)(((fx ^ pull) & 0x8000000) != 0?-(int)((long)(-fx) * pull >> 16):(int)((long)fx * pull >> 16)) * excess >> 16)) < 0?-(-((((((fx ^ pull) & 0x8000000) != 0?-(int)((long)(-fx) * pull >> 16):(int)((long)fx * pull >> 16)) ^ excess) & 0x8000000) != 0?-(int)((long)(-(((fx ^ pull) & 0x8000000) != 0?-(int)((long)(-fx) * pull >> 16):(int)((long)fx * pull >> 16))) * excess >> 16):(int)((long)(((fx ^ pull) & 0x8000000) != 0?-(int)((long)(-fx) * pull >> 16):(int)((long)fx * pull >> 16)) * excess >> 16)) >> 16):((((((fx ^ pull) & 0x8000000) != 0?-(int)((long)(-fx) * pull >> 16):(int)((long)fx * pull >> 16)) ^ excess) & 0x8000000) != 0?-(int)((long)(-(((fx ^ pull) & 0x8000000) != 0?-(int)((long)(-fx) * pull >> 16):(int)((long)fx * pull >> 16))) * excess >> 16):(int)((long)(((fx ^ pull) & 0x8000000) != 0?-(int)((long)(-fx) * pull >> 16):(int)((long)fx * pull >> 16)) * excess >> 16)) >> 16;
                trailY[node - 1] += ((((((fy ^ pull) & 0x8000000) != 0?-(int)((long)(-fy) * pull >> 16):(int)((long)fy * pull >> 16)) ^ excess) & 0x8000000) != 0?-(int)((long)(-(((fy ^ pull) & 0x8000000) != 0?-(int)((long)(-fy) * pull >> 16):(int)((long)fy * pull >> 16))) * excess >> 16):(int)((long)(((fy ^ pull) & 0x8000000) != 0?-(int)((long)(-fy) * pull >> 16):(int)((long)fy * pull >> 16)) * excess >> 16)) < 0?-(-((((((fy ^ pull) & 0x8000000) != 0?-(int)((long)(-fy) * pull >> 16):(int)((long)fy * pull >> 16)) ^ excess) & 0x8000000) != 0?-(int)((long)(-(((fy ^ pull) & 0x8000000) != 0?-(int)((long)(-fy) * pull >> 16):(int)((long)fy * pull >> 16))) * excess >> 16):(int)((long)(((fy ^ pull) & 0x8000000) != 0?-(int)((long)(-fy) * pull >> 16):(int)((long)fy * pull >> 16)) * excess >> 16)) >> 16):((((((fy ^ pull) & 0x8000000) != 0?-(int)((long)(-fy) * pull >> 16):(int)((long)fy * pull >> 16)) ^ excess) & 0x8000000) != 0?-(int)((long)(-(((fy ^ pull) & 0x8000000) != 0?-(int)((long)(-fy) * pull >> 16):(int)((long)fy * pull >> 16))) * excess >> 16):(int)((long)(((fy ^ pull) & 0x8000000) != 0?-(int)((long)(-fy) * pull >> 16):(int)((long)fy * pull >> 16)) * excess >> 16)) >> 16;
              }
            } else {
              // After the round ends only the node itself moves, with a 0.5 pull.
              int ease = FixedMath.parse("0.5");
              trailX[node] -= ((((((fx ^ ease) & 0x8000000) != 0?-(int)((long)(-fx) * ease >> 16):(int)((long)fx * ease >> 16)) ^ excess) & 0x8000000) != 0?-(int)((long)(-(((fx ^ ease) & 0x8000000) != 0?-(int)((long)(-fx) * ease >> 16):(int)((long)fx * ease >> 16))) * excess >> 16):(int)((long)(((fx ^ ease) & 0x8000000) != 0?-(int)((long)(-fx) * ease >> 16):(int)((long)fx * ease >> 16)) * excess >> 16)) < 0?-(-((((((fx ^ ease) & 0x8000000) != 0?-(int)((long)(-fx) * ease >> 16):(int)((long)fx * ease >> 16)) ^ excess) & 0x8000000) != 0?-(int)((long)(-(((fx ^ ease) & 0x8000000) != 0?-(int)((long)(-fx) * ease >> 16):(int)((long)fx * ease >> 16))) * excess >> 16):(int)((long)(((fx ^ ease) & 0x8000000) != 0?-(int)((long)(-fx) * ease >> 16):(int)((long)fx * ease >> 16)) * excess >> 16)) >> 16):((((((fx ^ ease) & 0x8000000) != 0?-(int)((long)(-fx) * ease >> 16):(int)((long)fx * ease >> 16)) ^ excess) & 0x8000000) != 0?-(int)((long)(-(((fx ^ ease) & 0x8000000) != 0?-(int)((long)(-fx) * ease >> 16):(int)((long)fx * ease >> 16))) * excess >> 16):(int)((long)(((fx ^ ease) & 0x8000000) != 0?-(int)((long)(-fx) * ease >> 16):(int)((long)fx * ease >> 16)) * excess >> 16)) >> 16;
              trailY[node] -= ((((((fy ^ ease) & 0x8000000) != 0?-(int)((long)(-fy) * ease >> 16):(int)((long)fy * ease >> 16)) ^ excess) & 0x8000000) != 0?-(int)((long)(-(((fy ^ ease) & 0x8000000) != 0?-(int)((long)(-fy) * ease >> 16):(int)((long)fy * ease >> 16))) * excess >> 16):(int)((long)(((fy ^ ease) & 0x8000000) != 0?-(int)((long)(-fy) * ease >> 16):(int)((long)fy * ease >> 16)) * excess >> 16)) < 0?-(-((((((fy ^ ease) & 0x8000000) != 0?-(int)((long)(-fy) * ease >> 16):(int)((long)fy * ease >> 16)) ^ excess) & 0x8000000) != 0?-(int)((long)(-(((fy ^ ease) & 0x8000000) != 0?-(int)((long)(-fy) * ease >> 16):(int)((long)fy * ease >> 16))) * excess >> 16):(int)((long)(((fy ^ ease) & 0x8000000) != 0?-(int)((long)(-fy) * ease >> 16):(int)((long)fy * ease >> 16)) * excess >> 16)) >> 16):((((((fy ^ ease) & 0x8000000) != 0?-(int)((long)(-fy) * ease >> 16):(int)((long)fy * ease >> 16)) ^ excess) & 0x8000000) != 0?-(int)((long)(-(((fy ^ ease) & 0x8000000) != 0?-(int)((long)(-fy) * ease >> 16):(int)((long)fy * ease >> 16))) * excess >> 16):(int)((long)(((fy ^ ease) & 0x8000000) != 0?-(int)((long)(-fy) * ease >> 16):(int)((long)fy * ease >> 16)) * excess >> 16)) >> 16;
            }
          }
        }
      }
    }

    // Segments shade from one colour at the rod toward another at the lure by node fraction.
    for(int node = 0; node < trailLength - 1; node++) {
      int fraction = (int)(((long)(node < 0?-(-node << 16):node << 16) << 16) / (trailLength < 0?-(-trailLength << 16):trailLength << 16));
      graphics.setColor(ColorMath.blend(fraction, 9613474, 3953483));
      graphics.drawLine(trailX[node], trailY[node], trailX[node + 1], trailY[node + 1]);
    }

    graphics.setColor(16777215);
    // The lure point blinks between 2 and 1 pixel wide every 8 frames.
    if((this.frameCount & 8) > 0) {
      graphics.fillRect(trailX[trailX.length - 1], trailY[trailX.length - 1], 2, 1);
      return;
    }

    graphics.fillRect(trailX[trailX.length - 1], trailY[trailX.length - 1], 1, 1);
  }

  /**
   * Random integer from min to max inclusive, so 0 and 3 give one of four values; max must not be
   * min - 1, which would make the modulus 0.
   */
  public static final int randomRange(int min, int max) {
    return Math.abs(random.nextInt()) % (max - min + 1) + min;
  }

  /**
   * Puts a particle into the first dead slot with a small random jitter and a life of 10, or drops
   * it when all ten are alive.
   */
  public final void spawnParticle(int mapX, int mapY) {
    for(int slot = 0; slot < this.particleX.length; ++slot) {
      if(this.particleLife[slot] <= 0) {
        this.particleX[slot] = Game.scaleX(mapX + randomRange(0, 2));
        this.particleY[slot] = Game.scale(mapY + randomRange(0, 3));
        this.particleLife[slot] = 10;
        return;
      }
    }
  }

  /**
   * Life ticks down every third step, so a particle lasts 30 steps.
   */
  public final void updateParticles() {
    if(++this.animCounter > 2) {
      this.animCounter = 0;

      for(int slot = 0; slot < this.particleX.length; ++slot) {
        if(this.particleLife[slot] > 0) {
          --this.particleLife[slot];
        }
      }
    }
  }

  public final void paintParticles(Graphics graphics) {
    if(SpriteSheet.clipPending) {
      graphics.setClip(0, 0, Game.screenWidth * 2, Game.screenHeight * 2);
      SpriteSheet.clipPending = false;
    }

    for(int slot = 0; slot < this.particleX.length; ++slot) {
      if(this.particleLife[slot] > 0) {
        // The fraction life / 10 blends the colour from one end at birth toward the other as it
        // dies.
        int fraction = (int)(((long)(this.particleLife[slot] < 0?-(-this.particleLife[slot] << 16):this.particleLife[slot] << 16) << 16) / 655360L);
        graphics.setColor(ColorMath.blend(fraction, 1059367, 4175300));
        graphics.fillRect(this.particleX[slot], this.particleY[slot], 1, 1);
      }
    }
  }

  /**
   * The next second is counted one second from now.
   */
  public static final void resetClock() {
    lastSecondMillis = System.currentTimeMillis() + 1000L;
  }

  /**
   * Counts one second whenever the wall clock has passed the mark, moving the mark by exactly 1000
   * ms, so after a stall it catches up one second per step; reaching the stage's time limit ends
   * the run.
   */
  public final void updateClock() {
    if(System.currentTimeMillis() > lastSecondMillis) {
      lastSecondMillis += 1000L;
      ++playSeconds;
      if(playSeconds >= Levels.timeLimit()) {
        this.timeUp();
      }
    }
  }

  /**
   * Ends a timed run: frees play resources and reloads the map, sets state 8 with a 32-step
   * confirm delay, clears the clock and fish flags, and shows the time-up dialog nearly
   * screen-wide, 4 pixels in from each side.
   */
  public final void timeUp() {
    state = 0;
    this.endTimer = 32;
    renderer.releaseResources();
    renderer.reloadMap();
    state = 8;
    playSeconds = 0;
    EnemyManager.active = false;
    EnemyManager.engaged = false;
    ((Component) dialog).bounds.width = (short)(Game.screenWidth - 8);
    this.showDialog(StringTable.getString(29), StringTable.getString(30), Game.scaleX(60), Game.scale(140), 2, 4218985, 5275282);
    this.dialogWidth = Game.screenWidth - 8;
    this.dialogX = Game.screenWidth - this.dialogWidth >> 1;
    Game.consumeInput();
  }

  public static final void resetPlaySeconds() {
    playSeconds = 0;
  }

  // Weights are in ounces; shown as pounds and ounces.
  private static String formatScore(int weight) {
    // 37 gives a whole part of 2 and a remainder of 5, so both parts are shown; 32 shows only the
    // whole part.
    scoreText = "" + weight / 16 + " " + StringTable.getString(109);
    if(weight % 16 > 0) {
      scoreText = scoreText + " " + weight % 16 + " " + StringTable.getString(110);
    }

    return scoreText;
  }

  /**
   * Recomputes every competitor's total, sorts them with Levels.sort and takes the middle entry as
   * bestScore (index 3 with six competitors); the player's rank is the first position holding the
   * player's total, so a tie takes the earlier position.
   */
  private static void refreshBest() {
    if(bestScores == null || bestScores.length != catches.length) {
      bestScores = new int[catches.length];
    }

    for(int competitor = 0; competitor < catches.length; ++competitor) {
      bestScores[competitor] = EnemyManager.sumOf(catches[competitor]);
    }

    int playerTotal = EnemyManager.sumOf(catches[0]);
    Levels.sort(bestScores, false);
    bestScore = bestScores[catches.length / 2];

    for(int rank = 0; rank < bestScores.length; ++rank) {
      if(playerTotal == bestScores[rank]) {
        level = rank + 1;
        return;
      }
    }
  }

  /**
   * Draws the remaining time as minutes and two-digit seconds (125 left shows 2:05) beside a clock
   * icon, and the player's rank on the right: steady when in the top half, blinking otherwise,
   * with "?" in area 3.
   */
  public final void paintTimer(Graphics graphics) {
    StringBuffer buffer = new StringBuffer("");
    int remaining;
    int seconds = (remaining = Levels.timeLimit() - playSeconds) % 60;
    int minutes = remaining / 60;
    buffer.append(minutes + ":");
    if(seconds < 10) {
      buffer.append("0" + seconds);
    } else {
      buffer.append(seconds);
    }

    short lineHeight;
    // Centre line of the timer row: one text line down plus half the taller of the clock icon and
    // a text line.
    int centerY = (lineHeight = Fonts.displayFont.getLineHeight()) + (FishingScreen.clockAnim.getRegionHeight(0) > lineHeight?FishingScreen.clockAnim.getRegionHeight(0):lineHeight) / 2;
    FishingScreen.clockAnim.drawFrame(graphics, 0, 2, centerY - (FishingScreen.clockAnim.getRegionHeight(0) >> 1));
    Fonts.displayFont.drawText(graphics, "" + buffer, 2 + FishingScreen.clockAnim.getRegionWidth(0) + 1, centerY - (lineHeight >> 1), Game.viewOffset);
    if(catches != null && !FishingScreen.inMenu && (FishingScreen.blinkOn || level <= Levels.competitorCounts[Levels.area] / 2)) {
      String rank = StringTable.getString(91) + ": " + (Levels.area != 3?"" + level:"?") + "/" + Levels.competitorCounts[Levels.area];
      Fonts.displayFont.drawText(graphics, rank, Game.screenWidth - Fonts.displayFont.getTextWidth(rank) - 2, centerY - (lineHeight >> 1), Game.viewOffset);
    }
  }

  /**
   * Shows the generic dialog: stores title, flags and colours, centres the shared text box
   * horizontally, lays out the text to get its height, and sets the target height to the text plus
   * the title band and key row; the box starts 1 pixel tall and grows in paintDialogBox.
   */
  public final void showDialog(String title, String text, int left, int top, int flags, int titleColor, int bodyColor) {
    this.dialogActive = 1;
    this.dialogTitle = title;
    this.dialogFlags = 0;
    this.dialogFlags = flags;
    this.dialogY = top;
    this.dialogWidth = ((Component) dialog).bounds.width;
    this.dialogHeightNow = 1;
    this.dialogX = Game.screenWidth - this.dialogWidth >> 1;
    ((Component) dialog).bounds.x = (short)this.dialogX;
    ((Component) dialog).bounds.y = (short)(this.dialogY + Fonts.displayFont.getLineHeight());
    dialog.clearText();
    dialog.appendText(Fonts.displayFont, text);
    dialog.layout();
    ((Component) dialog).bounds.height = dialog.contentBounds.height;
    this.dialogTextY = Fonts.displayFont.getLineHeight() + Fonts.sprites.getRegionHeight(0) + 2;
    this.dialogHeight = ((Component) dialog).bounds.height + this.dialogTextY + 2;
    this.dialogTitleColor = titleColor;
    this.dialogBodyColor = bodyColor;
    Game.consumeInput();
  }

  /**
   * Opens the equipment dialog: widens the box to 15/16 of the screen (240 gives 225), builds it
   * with the cursor item's description, adds room for the icon row, markers and four text lines,
   * caps the height at the screen minus 4 and centres the box both ways.
   */
  public final void openEquipDialog() {
    dialogState = 0;
    dialogOpen = true;
    ((Component) dialog).bounds.width = (short)(Game.screenWidth - (Game.screenWidth >> 4));
    this.showDialog(StringTable.getString(106), this.itemDescription(this.menuRow, this.menuCol), Game.scaleX(60), Game.scale(this.textY), 6, 4218985, 5275282);
    this.dialogTextY = Fonts.displayFont.getLineHeight() + Fonts.sprites.getRegionHeight(7) + this.icons[0].getRegionHeight(0) + Game.scale(20) + dialog.lineHeight + (dialog.lineHeight >> 1);
    this.dialogHeight += this.icons[0].getRegionHeight(0) + (Fonts.sprites.getRegionHeight(7) << 1) + dialog.lineHeight * 4;
    if(this.dialogHeight > Game.screenHeight - 4) {
      this.dialogHeight = Game.screenHeight - 4;
    }

    ((Component) dialog).bounds.y = 0;
    this.dialogWidth = Game.screenWidth - (Game.screenWidth >> 4);
    this.dialogY = Game.screenHeight - this.dialogHeight >> 1;
    this.dialogX = Game.screenWidth - this.dialogWidth >> 1;
    ((Component) dialog).bounds.width = (short)this.dialogWidth;
    ((Component) dialog).bounds.x = (short)this.dialogX;
    dialog.layout();
    Game.consumeInput();
    FishingScreen.shopAnimSet.load();
  }

  /**
   * Hides the generic dialog and drops the key that closed it.
   */
  public final void closeDialog() {
    this.dialogActive = 0;
    Game.consumeInput();
  }

  /**
   * Draws the generic box growing from its centre: each paint closes half the remaining height,
   * and within 3 pixels it snaps open and draws title, text and key icons. A target of 100 from 1
   * goes 50, 75, 87, 93, 96, 98, then snaps.
   */
  public final void paintDialogBox(Graphics graphics) {
    if(SpriteSheet.clipPending) {
      graphics.setClip(0, 0, Game.screenWidth * 2, Game.screenHeight * 2);
      SpriteSheet.clipPending = false;
    }

    boolean opened = false;
    if(Math.abs(this.dialogHeightNow - this.dialogHeight) <= 3) {
      this.dialogHeightNow = this.dialogHeight;
      opened = true;
    }

    int top;
    if(dialogOpen) {
      top = this.dialogY + (this.dialogHeight >> 1) - (this.dialogHeightNow >> 1);
    } else {
      top = this.dialogY + (this.dialogHeight >> 1) - (this.dialogHeightNow >> 1);
    }

    if(this.dialogHeightNow > Fonts.displayFont.getLineHeight()) {
      graphics.setColor(this.dialogTitleColor);
      graphics.fillRect(this.dialogX, top, this.dialogWidth, Fonts.displayFont.getLineHeight());
      if(opened && this.dialogTitle != null) {
        Fonts.displayFont.drawText(graphics, this.dialogTitle, this.dialogX + (this.dialogWidth >> 1) - (Fonts.displayFont.getTextWidth(this.dialogTitle) >> 1), this.dialogY, Game.viewOffset);
      }
    }

    if(SpriteSheet.clipPending) {
      graphics.setClip(0, 0, Game.screenWidth * 2, Game.screenHeight * 2);
      SpriteSheet.clipPending = false;
    }

    graphics.setColor(16777215);
    graphics.drawRect(this.dialogX - 1, top - 1, this.dialogWidth + 1, this.dialogHeightNow + 1);
    graphics.setColor(16777215);
    graphics.drawRect(this.dialogX - 2, top - 2, this.dialogWidth + 3, this.dialogHeightNow + 3);
    int bodyTop = top + Fonts.displayFont.getLineHeight();
    graphics.setColor(this.dialogBodyColor);
    graphics.fillRect(this.dialogX, bodyTop, this.dialogWidth, this.dialogHeightNow - Fonts.displayFont.getLineHeight());
    this.dialogHeightNow += this.dialogHeight - this.dialogHeightNow >> 1;
    if(opened) {
      // In the equipment dialog's first step paintMenuDialog draws the text itself, below the
      // icons.
      if(dialogOpen) {
        if(dialogState != 0) {
          dialog.paint(graphics);
        }
      } else {
        dialog.paint(graphics);
      }

      if(Fonts.sprites != null) {
        int keyY = this.dialogY + this.dialogHeightNow - (Fonts.sprites.getRegionHeight(0) + 2);
        if((this.dialogFlags & 2) != 0) {
          Fonts.sprites.drawFrame(graphics, 0, this.dialogX + 2, keyY);
        }

        if((this.dialogFlags & 4) != 0) {
          Fonts.sprites.drawFrame(graphics, 1, this.dialogX + this.dialogWidth - (Fonts.sprites.getRegionWidth(0) + 2), keyY);
        }
      }
    }
  }

  /**
   * Sets up a run's competitors: their kinds, an empty catch table of count rows by slots, and a
   * first timer for each computer competitor; row 0 is the player and gets no timer.
   */
  public static final void setupCompetitors(int count, int[] types, int slots) {
    competitorTypes = types;
    competitorTimers = new int[count];
    catches = new int[count][slots];
    for(int competitor = 1; competitor < count; competitor++) {
      competitorTimers[competitor] = spawnInterval(competitorTypes[competitor]);
    }
  }

  // Milliseconds until the next catch attempt of a competitor of the given type.
  public static final int spawnInterval(int type) {
    int rate = spawnChance(type, 3);
    // A rate of 50 gives (20 + 10) × 1000 = 30000 ms.
    return (20 + 20 * rate / 100) * 1000;
  }

  /**
   * Each computer competitor whose timer runs out rolls 1 to 100 against the running sums of its
   * three chances. Sums of 10, 40 and 60 make 1-9 kind 0, 10-39 kind 1, 40-59 kind 2 and 60 or
   * more no catch; a catch gets a random weight for its kind.
   */
  public final void updateCompetitors() {
    for(int competitor = 1; competitor < competitorTypes.length; competitor++) {
      competitorTimers[competitor] -= Application.frameMillis;
      if(competitorTimers[competitor] <= 0) {
        competitorTimers[competitor] = spawnInterval(competitorTypes[competitor]);
        for(int kind = 0; kind <= 2; kind++) {
          int chance = spawnChance(competitorTypes[competitor], kind);
          chanceSums[kind] = chance;
          if(kind != 0) {
            chanceSums[kind] += chanceSums[kind - 1];
          }
        }

        int roll = randomRange(1, 100);
        int caught = -1;
        for(int kind = 0; kind <= 2; kind++) {
          if(roll < chanceSums[kind]) {
            caught = kind;
            break;
          }
        }

        if(caught != -1) {
          addCatch(competitor, EnemyManager.randomWeight(caught));
        }
      }
    }
  }

  // Replaces the smallest entry when the new value is larger.
  public static final void keepBest(int[] values, int value) {
    // A value equal to the smallest is not stored; an empty array leaves the index at -1, but no
    // value exceeds the starting maximum, so nothing is written.
    int smallest = Integer.MAX_VALUE;
    int smallestIndex = -1;
    for(int index = 0; index < values.length; index++) {
      if(values[index] < smallest) {
        smallest = values[index];
        smallestIndex = index;
      }
    }

    if(value > smallest) {
      values[smallestIndex] = value;
    }
  }

  /**
   * Records a catch and recomputes ranks; outside area 3 the ticker updates for the player's own
   * catches or when the middle score moves, while in area 3 it shows a competitor's single catch
   * only after the previous text has scrolled off.
   */
  public static final void addCatch(int competitor, int weight) {
    keepBest(catches[competitor], weight);
    int previousBest = bestScore;
    refreshBest();
    if(Levels.area != 3) {
      if(competitor == 0 || previousBest != bestScore) {
        showLevelInfo(EnemyManager.sumOf(catches[0]));
        return;
      }
    } else if(competitor != 0 && textX < -textWidth) {
      showLevelInfo(weight);
    }
  }
}
