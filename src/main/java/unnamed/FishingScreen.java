/*
 * Runs the in-game fishing screen: it loads the shared sprite sheets, fonts and backgrounds, draws
 * a scrolling sky, rippling water, HUD gauges and catch messages, and hosts a pause menu. Game
 * logic lives in the single GameScreen held in gamePanel. Each frame, update advances timers and
 * calls gamePanel.update, while paint draws the panel's overlay, then this screen's text and HUD,
 * then the menu band when inMenu is set. The static flags inMenu and blinkOn, and
 * GameScreen.state, tie these paths together. loadForState reloads the resources each state needs,
 * and releaseResources drops them all, so a load must follow a release before anything is painted
 * again.
 */
package unnamed;

import com.slg.j2me.game.GameApp;
import com.slg.j2me.lib.sys.Application;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FishingScreen extends Game implements Drawable {
    
    public static SpriteSheet rippleBigAnim;
    public static SpriteSheet splashMediumAnim;
    public static SpriteSheet splashBigLeftAnim;
    public static SpriteSheet splashBigRightAnim;
    public static SpriteSheet fishHeadSplashAnim;
    public static SpriteSheet fishInWaterAnim;
    public static SpriteSheet moneyShotLargeAnim;
    public static SpriteSheet moneyShotMedAnim;
    public static SpriteSheet moneyShotSmallAnim;
    public static SpriteSheet moneyShotVLargeAnim;
    public static SpriteSheet mapBoatAnim;
    public static SpriteSheet itemBoxAnim;
    public static SpriteSheet rodIconAnim;
    public static SpriteSheet lineIconAnim;
    public static SpriteSheet lureIconAnim;
    public static SpriteSheet infoBookAnim;
    public static SpriteSheet shopArrowAnim;
    public static SpriteSheet trophyAnim;
    public static SpriteSheet fishEnergyIconAnim;
    public static SpriteSheet rodTensionIconAnim;
    public static SpriteSheet leftArrowAnim;
    public static SpriteSheet rightArrowAnim;
    public static SpriteSheet downArrowAnim;
    public static SpriteSheet reelAnim;
    public static SpriteSheet clockAnim;
    public static SpriteSheet bubbleLargeAnim;
    public static SpriteSheet bubbleMediumAnim;
    public static SpriteSheet bubbleSmallAnim;
    public static AnimSet mainAnimSet;
    public static AnimSet gameTextAnimSet;
    public static AnimSet splashAnimSet;
    public static AnimSet shopAnimSet;
    public static AnimSet trophyAnimSet;
    public static BitmapFont gameTextFont;
    public static FocusMenu menu = new FocusMenu();
    public static Item menuButtonPlay = new Item(false);
    public static Item menuButtonBack = new Item(true);
    public static Item menuButtonMap = new Item(true);
    public static Item menuButtonOptions = new Item(true);
    public static Item menuButtonExit = new Item(true);
    /**
     * Milliseconds-style accumulator of Application.frameTime; once it passes blinkPeriod, blinkOn
     * flips and the period is subtracted, so the remainder carries into the next blink.
     */
    private int animTimer;
    private int blinkPeriod;
    /**
     * Shared blink phase read by drawOverlay to flash messages on and off; it changes only while
     * the game is neither paused nor in the menu.
     */
    public static boolean blinkOn = false;
    /**
     * Running total of frame time with no reset; drawHud derives the guide-arrow animation frame
     * from it.
     */
    private int waterOffsetTicks;
    /**
     * The single game panel that owns fishing state; buildMenu queries it, so it must exist before
     * the menu is first built.
     */
    public static GameScreen gamePanel;
    public static int currentLevel = -1;
    /**
     * True while the pause menu is shown; update then freezes timers and paint draws the menu band
     * instead of the overlay.
     */
    public static boolean inMenu = false;
    public static Image boatFrontImage;
    private Image bgWaterImage;
    private Image bgSkyImage;
    private Image bgSky2Image;
    private Image bgImage;
    /**
     * Index of the loaded background, or -1 after clearBackground. It starts at 0, so a first
     * loadBackground(0) loads nothing until a clear has set -1.
     */
    private int currentBgIndex;
    
    /**
     * Per-background vertical offsets, scaled by Game.scale and added below the sky to place the
     * scenery image; paintBackground indexes it by currentBgIndex, which must be 0 to 3 whenever
     * the sky image is loaded.
     */
    private final int[] waveOffsets;
    /**
     * Track last started on channel 0, or -1; applyMusic uses it to keep track 4 from being
     * restarted.
     */
    private static int lastMusicTrack;
    /**
     * 4x4 fixed-point work matrices filled by setCameraIndex; the static initializer allocates
     * them before any constructor runs.
     */
    private static int[][] cameraMatrixA;
    private static int[][] cameraMatrixB;
    public static final int cameraFocus;
    public static final int cameraDistance;
    public static final int cameraTilt;
    /**
     * Camera index last built; starting at -1 makes the constructor's setCameraIndex(0) always
     * build the matrices.
     */
    private static int lastCameraIndex;
    private static int[] cameraOffsetsA;
    private static int[] cameraOffsetsB;
    
    
    /**
     * Loads every animation set and looks up its named sheets, sets up the camera tables and menu
     * labels, then creates gamePanel and the menu. gamePanel must be created before buildMenu,
     * because buildMenu calls gamePanel.hasOwned. Setting ready last means the screen is not
     * marked usable until every resource lookup has finished.
     */
    public FishingScreen() {
        super(false);
        this.animTimer = 0;
        this.blinkPeriod = 500;
        this.waterOffsetTicks = 0;
        this.waveOffsets = new int[] { -91, -83, -72, -89 };
        
        // The boolean flags passed to each AnimSet differ only for the game-text set. The sheets
        // looked up here stay valid across the unload and load calls made later by
        // releaseResources and loadForState.
        FishingScreen.mainAnimSet = new AnimSet("/game.is.anim", false, false, false);
        FishingScreen.rippleBigAnim = FishingScreen.mainAnimSet.findSheet("ripple-big");
        FishingScreen.splashMediumAnim = FishingScreen.mainAnimSet.findSheet("splash-medium");
        FishingScreen.fishHeadSplashAnim = FishingScreen.mainAnimSet.findSheet("fish-head-splash");
        FishingScreen.fishInWaterAnim = FishingScreen.mainAnimSet.findSheet("fish-in-water");
        FishingScreen.moneyShotLargeAnim = FishingScreen.mainAnimSet.findSheet("money-shot-large");
        FishingScreen.moneyShotMedAnim = FishingScreen.mainAnimSet.findSheet("money-shot-med");
        FishingScreen.moneyShotSmallAnim = FishingScreen.mainAnimSet.findSheet("money-shot-small");
        FishingScreen.moneyShotVLargeAnim = FishingScreen.mainAnimSet.findSheet("money-shot-vlarge");
        FishingScreen.mapBoatAnim = FishingScreen.mainAnimSet.findSheet("map-boat");
        FishingScreen.fishEnergyIconAnim = FishingScreen.mainAnimSet.findSheet("fish-energy-icon");
        FishingScreen.rodTensionIconAnim = FishingScreen.mainAnimSet.findSheet("rod-tension-icon");
        FishingScreen.leftArrowAnim = FishingScreen.mainAnimSet.findSheet("left-arrow");
        FishingScreen.rightArrowAnim = FishingScreen.mainAnimSet.findSheet("right-arrow");
        FishingScreen.downArrowAnim = FishingScreen.mainAnimSet.findSheet("down-arrow");
        FishingScreen.reelAnim = FishingScreen.mainAnimSet.findSheet("reel");
        FishingScreen.clockAnim = FishingScreen.mainAnimSet.findSheet("clock");
        FishingScreen.bubbleLargeAnim = FishingScreen.mainAnimSet.findSheet("bubble-large");
        FishingScreen.bubbleMediumAnim = FishingScreen.mainAnimSet.findSheet("bubble-medium");
        FishingScreen.bubbleSmallAnim = FishingScreen.mainAnimSet.findSheet("bubble-small");
        FishingScreen.splashAnimSet = new AnimSet("/splash.is.anim", false, false, false);
        FishingScreen.splashBigLeftAnim = FishingScreen.splashAnimSet.findSheet("splash-big-left");
        FishingScreen.splashBigRightAnim = FishingScreen.splashAnimSet.findSheet("splash-big-right");
        FishingScreen.shopAnimSet = new AnimSet("/shop.is.anim", false, false, false);
        FishingScreen.itemBoxAnim = FishingScreen.shopAnimSet.findSheet("item-box");
        FishingScreen.rodIconAnim = FishingScreen.shopAnimSet.findSheet("rod-icon");
        FishingScreen.lineIconAnim = FishingScreen.shopAnimSet.findSheet("line-icon");
        FishingScreen.lureIconAnim = FishingScreen.shopAnimSet.findSheet("lure-icon");
        FishingScreen.infoBookAnim = FishingScreen.shopAnimSet.findSheet("info-book");
        FishingScreen.shopArrowAnim = FishingScreen.shopAnimSet.findSheet("shop-arrow");
        FishingScreen.trophyAnimSet = new AnimSet("/trophy.is.anim", false, false, false);
        FishingScreen.trophyAnim = FishingScreen.trophyAnimSet.findSheet("trophy");
        FishingScreen.gameTextAnimSet = new AnimSet("/gametext.is.anim", false, true, true);
        // When the game-text set has no "gametext" sheet, the shared game font stands in. Tighter
        // letter spacing and a fixed space width apply only to the bitmap font built here.
        if (FishingScreen.gameTextAnimSet.findSheet("gametext") != null) {
            FishingScreen.gameTextFont = new BitmapFont(FishingScreen.gameTextAnimSet, "gametext");
            FishingScreen.gameTextFont.letterSpacing = -3;
            FishingScreen.gameTextFont.spaceWidth = 8;
        }
        else {
            FishingScreen.gameTextFont = Fonts.gameFont;
        }
        // The camera values must be scaled before the first matrix build below reads
        // Projector.values.
        this.initCameraTables();
        this.setCameraIndex(0);
        
        FishingScreen.menuButtonPlay.label = new TextLabel(Fonts.gameFont, StringTable.getString(76));
        FishingScreen.menuButtonBack.label = new TextLabel(Fonts.displayFont, StringTable.getString(77));
        FishingScreen.menuButtonMap.label = new TextLabel(Fonts.displayFont, StringTable.getString(78));
        FishingScreen.menuButtonExit.label = new TextLabel(Fonts.displayFont, StringTable.getString(79));
        
        FishingScreen.gamePanel = new GameScreen(this);
        this.buildMenu();
        super.ready = true;
    }
    
    /**
     * Rebuilds the pause menu from scratch each time it opens, so the Map entry reflects the
     * current game state. It also stops channel 0 music and requests a repaint.
     */
    public final void buildMenu() {
        FishingScreen.inMenu = true;
        FishingScreen.menu = null;
        FishingScreen.menu = new FocusMenu();
        FishingScreen.menuButtonPlay.label = new TextLabel(Fonts.gameFont, StringTable.getString(76));
        FishingScreen.menuButtonBack.label = new TextLabel(Fonts.displayFont, StringTable.getString(77));
        FishingScreen.menuButtonMap.label = new TextLabel(Fonts.displayFont, StringTable.getString(78));
        FishingScreen.menuButtonExit.label = new TextLabel(Fonts.displayFont, StringTable.getString(79));
        // The band spans the full width and is five bar-images tall, centred vertically. For
        // example, with a 320-pixel screen and 40-pixel bars it is 200 tall at y 60.
        FishingScreen.menu.bounds.width = (short)Game.screenWidth;
        FishingScreen.menu.bounds.x = 0;
        FishingScreen.menu.bounds.height = (short)(5 * MainMenuScreen.barImage.getRegionHeight(0));
        FishingScreen.menu.bounds.y = (short)((Game.screenHeight - FishingScreen.menu.bounds.height) / 2);
        FishingScreen.menu.addItem(FishingScreen.menuButtonPlay);
        FishingScreen.menu.addItem(FishingScreen.menuButtonBack);
        // Map appears only when gamePanel reports something owned and no fish fight is active, so
        // the menu holds three or four entries.
        if (FishingScreen.gamePanel.hasOwned() && !EnemyManager.active) {
            FishingScreen.menu.addItem(FishingScreen.menuButtonMap);
        }
        FishingScreen.menu.addItem(FishingScreen.menuButtonExit);
        FishingScreen.menu.owner = this;
        FishingScreen.menu.refresh();
        SoundPlayer.stop(0);
        Game.refresh();
    }
    
    public final void onScreenChanged(final Screen screen) {
    }
    
    /**
     * Back resumes play and flags GameScreen to reset its input state. Exit switches to the main
     * menu screen and restarts the game there. Map opens the equipment dialog while the menu stays
     * up.
     */
    public final void onItemSelected(final Screen screen, final Item item) {
        if (item == FishingScreen.menuButtonBack) {
            FishingScreen.inMenu = false;
            GameScreen.resetPending = true;
            Game.refresh();
        }
        else if (item == FishingScreen.menuButtonExit) {
            MainMenuScreen.instance.loadBackgroundImage("/menu_bg.png");
            GameApp.setNextScreen(MainMenuScreen.instance);
            GameApp.changeScreen();
            MainMenuScreen.instance.restartGame();
            return;
        }
        if (item == FishingScreen.menuButtonMap) {
            FishingScreen.gamePanel.openEquipDialog();
        }
    }
    
    /**
     * Reloads images only when the requested index differs from the loaded one, which avoids
     * reading resources again every time the state changes.
     */
    public final void loadBackground(final int currentBgIndex) {
        if (this.currentBgIndex != currentBgIndex) {
            // Old references are cleared first so their memory can be reclaimed before the new
            // images are decoded.
            this.bgWaterImage = (this.bgSkyImage = (this.bgImage = null));
            this.bgSky2Image = null;
            if (FishingScreen.boatFrontImage == null) {
                FishingScreen.boatFrontImage = AnimSet.loadImage("/boat_front.png");
            }
            this.bgImage = AnimSet.loadImage("/bg_" + currentBgIndex + ".png");
            // A missing "/bg_N.png" makes the load yield null, and "/bg_1.png" is used in its
            // place.
            if (this.bgImage == null) {
                this.bgImage = AnimSet.loadImage("/bg_1.png");
            }
            this.bgWaterImage = AnimSet.loadImage("/bg-generic-water.png");
            this.bgSkyImage = AnimSet.loadImage("/bg-scrolling-sky.png");
            this.bgSky2Image = AnimSet.loadImage("/bg-scrolling-sky2.png");
            // The index is stored only after every load, so the next call with the same index is
            // skipped.
            this.currentBgIndex = currentBgIndex;
        }
    }
    
    /**
     * Restores the map-screen resources after they were dropped, without touching the background
     * images.
     */
    public final void reloadMap() {
        FishingScreen.gameTextAnimSet.load();
        FishingScreen.gamePanel.mapImage = AnimSet.loadImage("/lakemap.png");
    }
    
    /**
     * Loads only what the current GameScreen.state needs. States 1 to 5 get the level background,
     * the main, text and splash sets and the boat front. State 0 gets the lake map and the main
     * set, and state 7 gets the shop image and set. Any other state loads nothing, and every
     * exception is printed and swallowed, so a failed load leaves images null.
     */
    public final void loadForState() {
        try {
            if (GameScreen.state >= 1 && GameScreen.state <= 5) {
                this.loadLevelBackground();
                FishingScreen.mainAnimSet.load();
                FishingScreen.gameTextAnimSet.load();
                FishingScreen.splashAnimSet.load();
                if (FishingScreen.boatFrontImage == null) {
                    FishingScreen.boatFrontImage = AnimSet.loadImage("/boat_front.png");
                }
            }
            if (GameScreen.state == 0) {
                FishingScreen.gamePanel.mapImage = AnimSet.loadImage("/lakemap.png");
                FishingScreen.mainAnimSet.load();
            }
            if (GameScreen.state == 7) {
                FishingScreen.gamePanel.shopImage = AnimSet.loadImage("/shop.png");
                FishingScreen.shopAnimSet.load();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Drops every image and unloads all four animation sets; loadForState must run before painting
     * again, since the paint code draws these images.
     */
    public final void releaseResources() {
        try {
            FishingScreen.gamePanel.mapImage = null;
            FishingScreen.gamePanel.shopImage = null;
            FishingScreen.boatFrontImage = null;
            this.clearBackground();
            FishingScreen.mainAnimSet.unload();
            FishingScreen.gameTextAnimSet.unload();
            FishingScreen.shopAnimSet.unload();
            FishingScreen.splashAnimSet.unload();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Picks the background whose index gamePanel.nearestHotspot returns; any exception from the
     * lookup or the loading is printed and ignored.
     */
    public final void loadLevelBackground() {
        try {
            this.loadBackground(FishingScreen.gamePanel.nearestHotspot());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Setting -1 forces the next loadBackground to reload whatever index it is given.
     */
    public final void clearBackground() {
        this.currentBgIndex = -1;
        this.bgWaterImage = (this.bgSkyImage = (this.bgImage = null));
        this.bgSky2Image = null;
        Application.collectGarbage();
    }
    
    /**
     * Records the chosen level, resets the run to stage 1, leaves the menu, restarts the panel's
     * run and clears its stats, then asks for garbage collection.
     */
    public final void startLevel(final int currentLevel) {
        FishingScreen.currentLevel = currentLevel;
        GameScreen.level = 1;
        FishingScreen.inMenu = false;
        FishingScreen.gamePanel.restartRun();
        this.refreshPanel();
        Application.collectGarbage();
    }
    
    /**
     * Returns -1, meaning leave the music alone, when the main menu index is not 0 or sound is
     * off. Otherwise the track follows GameScreen.state: 0 gives 6, 1 or 2 give 3 during a fish
     * fight and 5 otherwise, 3 gives 4, 7 gives 7, and every other state gives 5.
     */
    private static int computeMusicTrack() {
        if (MainMenuScreen.menuIndex != 0) {
            return -1;
        }
        if (!MainMenuScreen.soundOn) {
            return -1;
        }
        int n = 0;
        switch (GameScreen.state) {
            case 0: {
                n = 6;
                break;
            }
            case 1:
            case 2: {
                if (EnemyManager.active) {
                    n = 3;
                    break;
                }
                n = 5;
                break;
            }
            case 3: {
                n = 4;
                break;
            }
            case 7: {
                n = 7;
                break;
            }
            default: {
                n = 5;
                break;
            }
        }
        return n;
    }
    
    public static final void updateMusic() {
        applyMusic();
    }
    
    /**
     * Starts the computed track on channel 0 and silences channel 1, unless there is no track to
     * play or channel 0 already plays it.
     */
    public static final void applyMusic() {
        final int computeMusicTrack;
        if ((computeMusicTrack = computeMusicTrack()) == -1) {
            return;
        }
        if (SoundPlayer.channelTracks[0] == computeMusicTrack) {
            return;
        }
        // Track 4 is started with the third play argument false. Once it has been played, this
        // check blocks a restart after channel 0 stops reporting it, which it would otherwise
        // retry on every frame.
        if (FishingScreen.lastMusicTrack == computeMusicTrack && FishingScreen.lastMusicTrack == 4) {
            return;
        }
        SoundPlayer.setEnabled(0, true);
        SoundPlayer.setEnabled(1, false);
        SoundPlayer.play(0, computeMusicTrack, computeMusicTrack != 4, 0);
        FishingScreen.lastMusicTrack = computeMusicTrack;
    }
    
    public static final boolean isFrozen() {
        return GameScreen.hasSave;
    }
    
    /**
     * When GameScreen.timerOn is 1, it prepares the level screen and shows the main menu's game
     * screen over the shop background.
     */
    public static final void showShopIfNeeded() {
        if (GameScreen.timerOn == 1) {
            LevelScreen.show();
            MainMenuScreen.instance.loadBackgroundImage("/shop.png");
            GameApp.showScreen(MainMenuScreen.gameScreen);
        }
    }
    
    /**
     * Per-frame step. Pausing outside the shop and the state 8 screen opens the menu. While the
     * game is in the menu or paused, timers freeze and gamePanel updates only so that an open
     * dialog keeps working.
     */
    public final void update() {
        // Music is refreshed only when the game is not paused; the menu stops channel 0 every
        // frame, so music restarts through applyMusic once the menu closes.
        if (!Game.paused) {
            if (!FishingScreen.inMenu) {
                applyMusic();
            }
            else {
                SoundPlayer.stop(0);
            }
        }
        if (!FishingScreen.inMenu && GameScreen.state != 7 && GameScreen.state != 8 && Game.paused) {
            this.buildMenu();
        }
        // resetPending is forced true on every paused or menu frame, so GameScreen resets when
        // play resumes.
        if (FishingScreen.inMenu || Game.paused) {
            if (!GameScreen.resetPending) {
                GameScreen.resetPending = true;
            }
            if (GameScreen.dialogOpen) {
                FishingScreen.gamePanel.update();
            }
            return;
        }
        // Both timers advance by the same frame time. For example, with animTimer at 480 and
        // frameTime 120 it reaches 600, which passes 500, so blinkOn flips and 100 carries over.
        this.waterOffsetTicks += Application.frameTime;
        this.animTimer += Application.frameTime;
        if (this.animTimer > this.blinkPeriod) {
            FishingScreen.blinkOn = !FishingScreen.blinkOn;
            this.animTimer -= this.blinkPeriod;
        }
        FishingScreen.gamePanel.update();
    }
    
    /**
     * Loads the camera value table and scales every loaded entry by 1.32 in 16.16 fixed point. For
     * example, 65536 (1.0) becomes about 86507.
     */
    public final void initCameraTables() {
        final int loadTable = Projector.loadTable("/cameras.bin", 0, 6553);
        final int parse = FixedMath.parse("1.32");
        for (int i = 0; i < loadTable; ++i) {
            // The 64-bit product shifted right by 16 stays in the same fixed-point scale. When bit
            // 27 of the XOR of the two operands is set, the value is negated before multiplying
            // and the result negated after.
            Projector.values[i] = (((Projector.values[i] ^ parse) & 0x8000000) != 0) ? (-(int) ((long) -Projector.values[i] * parse >> 16)) : ((int) ((long) Projector.values[i] * parse >> 16));
        }
    }
    
    /**
     * Builds the projection for camera n only when n differs from the last index built, so
     * repeated calls with the same camera cost nothing.
     */
    public final void setCameraIndex(final int n) {
        if (FishingScreen.lastCameraIndex != n) {
            FishingScreen.lastCameraIndex = n;
            // Matrix A comes from camera row n and matrix B from the fixed focus, distance and
            // tilt plus the scaled table value for n. The two are then combined by
            // Projector.multiply.
            Projector.buildMatrix(FishingScreen.cameraMatrixA, Projector.cameras[n][3], Projector.cameras[n][0], Projector.cameras[n][1], Projector.cameras[n][2]);
            Projector.buildMatrix(FishingScreen.cameraMatrixB, FishingScreen.cameraFocus, FishingScreen.cameraDistance, Projector.values[n], FishingScreen.cameraTilt);
            Projector.multiply(FishingScreen.cameraMatrixA, FishingScreen.cameraMatrixB, Projector.cameras[n][3]);
            VectorMath.fillCoefficients(FishingScreen.cameraOffsetsA, Projector.cameras[n][2]);
            // The viewport always covers the whole screen, whichever camera is chosen.
            Projector.setViewport(0, 0, Game.screenWidth, Game.screenHeight);
            VectorMath.fillCoefficients(FishingScreen.cameraOffsetsB, Projector.cameras[n][0]);
        }
    }
    
    /**
     * With the sky loaded, it draws two alternating sky tiles that scroll sideways, then water
     * that ripples during play and stays still in the menu, then the level scenery centred on top.
     * Without the sky, it paints two solid colour bands behind the scenery instead.
     */
    public final void paintBackground(final Graphics graphics) {
        if (this.bgSkyImage != null) {
            if (!FishingScreen.inMenu) {
                // The scroll advances 0.2 pixel per paint in 16.16 fixed point and wraps to 0
                // after twice the sky width minus one, so the scroll runs only outside the menu.
                this.skyScrollX += FixedMath.parse("0.2");
                final int wrapWidth = (this.bgSkyImage.getWidth() << 1) - 1;
                if (this.skyScrollX > ((wrapWidth < 0) ? (-(-wrapWidth << 16)) : (wrapWidth << 16))) {
                    this.skyScrollX = 0;
                }
            }
            // Tile positions are counted in half-pixels: n starts at the negated integer part of
            // the scroll, and its parity picks which sky image leads.
            int n = (-this.skyScrollX < 0) ? (-(-(-this.skyScrollX) >> 16)) : (-this.skyScrollX >> 16);
            int n8 = ((n & 0x1) != 0x0) ? 1 : 0;
            final int skyY = -Game.scale(40);
            // sky tiles are laid out at double resolution and drawn at half position
            while (n < Game.screenWidth << 1) {
                // For example, with a 100-pixel sky and n at -50, the first tile is the main sky
                // at x -25, then n 149 draws the second sky at x 74. Stepping 199 half-pixels
                // makes neighbouring tiles overlap by about a pixel.
                if (n8 != 0) {
                    graphics.drawImage(this.bgSky2Image, n / 2, skyY, 20);
                }
                else {
                    graphics.drawImage(this.bgSkyImage, n / 2, skyY, 20);
                }
                n += (this.bgSkyImage.getWidth() << 1) - 1;
                n8 ^= 1;
            }
            // The water starts right under the sky, and the scenery sits lower by this
            // background's wave offset; bottom marks where the scenery ends.
            final int waterY = this.bgSkyImage.getHeight() + skyY;
            final int bgY = waterY + Game.scale(this.waveOffsets[this.currentBgIndex]);
            final int bottom = bgY + this.bgImage.getHeight();
            // In play, rows past the scenery's bottom ripple with phase step 6.0 and growing
            // amplitude 0.2 per row; the menu draws the water image once without ripples.
            if (!FishingScreen.inMenu) {
                this.drawWaterReflection(graphics, this.bgWaterImage, waterY, 0, bottom, FixedMath.parse("6"), FixedMath.parse("0.2"));
            }
            else {
                graphics.drawImage(this.bgWaterImage, 0, waterY, 20);
            }
            // Anchor 20 is the MIDP TOP|LEFT anchor, so x here is the left edge of the
            // horizontally centred image.
            graphics.drawImage(this.bgImage, Game.screenWidth - this.bgImage.getWidth() >> 1, bgY, 20);
            return;
        }
        // A pending clip reset from SpriteSheet is applied before the full-screen fills.
        if (SpriteSheet.clipPending) {
            graphics.setClip(0, 0, Game.screenWidth * 2, Game.screenHeight * 2);
            SpriteSheet.clipPending = false;
        }
        graphics.setColor(5688538);
        // The upper band stops 14 scaled pixels above the scenery's bottom edge, and the second
        // colour fills from there to the bottom of the screen.
        final int height2 = this.bgImage.getHeight() - Game.scale(14);
        graphics.fillRect(0, 0, Game.screenWidth, height2);
        if (this.bgImage != null) {
            graphics.setColor(3756885);
            graphics.fillRect(0, height2, Game.screenWidth, Game.screenHeight - height2);
            graphics.drawImage(this.bgImage, Game.screenWidth - this.bgImage.getWidth() >> 1, 0, 20);
        }
    }
    
    /**
     * Centres the text horizontally at row y. For example, 100-pixel text on a 240-pixel screen
     * starts at x 70.
     */
    public static final void drawCentered(final Graphics graphics, final BitmapFont bitmapFont, final String s, final int n) {
        final short textWidth = bitmapFont.getTextWidth(s);
        bitmapFont.drawText(graphics, s, Game.screenWidth - textWidth >> 1, n, Game.viewOffset);
    }
    
    /**
     * Resets the panel's run statistics.
     */
    public final void refreshPanel() {
        FishingScreen.gamePanel.resetStats();
    }
    
    /**
     * Draws two vertical gauges, fish energy on the left and rod tension on the right, each with
     * its icon below. Then, in some fight phases, it draws an animated arrow above the boat.
     */
    public final void drawHud(final Graphics graphics) {
        final int barWidth = Game.scaleBar(12);
        // Each bar is centred on where its icon's centre falls when the icon is half its width in
        // from the screen edge, and the bar's height is five bar widths.
        final int leftX = (FishingScreen.fishEnergyIconAnim.getRegionWidth(0) >> 1) - (barWidth >> 1);
        final int barY = Game.scale(80);
        final int barHeight = barWidth * 5;
        final int rightX = Game.screenWidth - (FishingScreen.fishEnergyIconAnim.getRegionWidth(0) >> 1) - (barWidth >> 1);
        final int iconY = barY + barHeight + 2;
        if (SpriteSheet.clipPending) {
            graphics.setClip(0, 0, Game.screenWidth * 2, Game.screenHeight * 2);
            SpriteSheet.clipPending = false;
        }
        Gauge.draw(graphics, leftX, barY, barWidth, barHeight, FishingScreen.gamePanel.angleBoost(), 5635888, 281233);
        FishingScreen.fishEnergyIconAnim.drawFrame(graphics, 0, leftX + (barWidth >> 1) - (FishingScreen.fishEnergyIconAnim.getRegionWidth(0) >> 1), iconY);
        // Power is in 16.16 fixed point with 100.0 as full, so dividing by 6553600 (100.0) yields
        // a 0 to 1 fraction. For example, power 50.0 (3276800) gives 32768, a half-full bar.
        Gauge.draw(graphics, rightX, barY, barWidth, barHeight, (int)(((long)GameScreen.power << 16) / 6553600L), 16711680, 14079232);
        FishingScreen.rodTensionIconAnim.drawFrame(graphics, 0, rightX + (barWidth >> 1) - (FishingScreen.rodTensionIconAnim.getRegionWidth(0) >> 1), iconY);
        int boatHeight = 0;
        if (FishingScreen.boatFrontImage != null) {
            boatHeight = FishingScreen.boatFrontImage.getHeight();
        }
        // During a fight, a power above 80.0 (5242880) hides the guide arrows.
        if (EnemyManager.active && GameScreen.power > 5242880) {
            return;
        }
        // Arrows show only while EnemyManager.gauge exceeds 1. Mode 0 draws a down arrow centred
        // above the boat, mode 1 a right arrow one width right of centre, and mode 2 a left arrow
        // one width left, both raised by two arrow heights. Any other mode draws none.
        if (EnemyManager.gauge > 1) {
            if (EnemyManager.mode == 0) {
                // The frame changes every 64 ticks and cycles through four frames. For example,
                // 200 ticks gives frame 3 and 300 ticks gives frame 0.
                final int frame = (this.waterOffsetTicks >> 6) % 4;
                FishingScreen.downArrowAnim.drawFrame(graphics, frame, (Game.screenWidth >> 1) - (FishingScreen.downArrowAnim.getRegionWidth(0) >> 1), Game.screenHeight - (boatHeight + FishingScreen.downArrowAnim.getRegionHeight(0)));
                return;
            }
            if (EnemyManager.mode == 1) {
                final int frame = (this.waterOffsetTicks >> 6) % 4;
                FishingScreen.rightArrowAnim.drawFrame(graphics, frame, (Game.screenWidth >> 1) - (FishingScreen.rightArrowAnim.getRegionWidth(0) >> 1) + FishingScreen.rightArrowAnim.getRegionWidth(0), Game.screenHeight - (boatHeight + (FishingScreen.rightArrowAnim.getRegionHeight(0) << 1)));
                return;
            }
            if (EnemyManager.mode == 2) {
                final int frame = (this.waterOffsetTicks >> 6) % 4;
                FishingScreen.leftArrowAnim.drawFrame(graphics, frame, (Game.screenWidth >> 1) - (FishingScreen.leftArrowAnim.getRegionWidth(0) >> 1) - FishingScreen.leftArrowAnim.getRegionWidth(0), Game.screenHeight - (boatHeight + (FishingScreen.leftArrowAnim.getRegionHeight(0) << 1)));
            }
        }
    }
    
    /**
     * Draws the text layered over play. During a fight outside state 3 it shows a flashing
     * message, a flashing title dialog when the gauge is 20 or less, and the HUD. In state 3 it
     * shows the catch result with the fish's weight.
     */
    public final void drawOverlay(final Graphics graphics) {
        if (EnemyManager.active && GameScreen.state != 3) {
            int n = Game.scale(60);
            if (FishingScreen.blinkOn) {
                drawCentered(graphics, FishingScreen.gameTextFont, StringTable.getString(111), n);
            }
            n += FishingScreen.gameTextFont.getLineHeight() + Game.scale(4);
            // The dialog is moved to the row below the message before painting, so its y position
            // follows the font height.
            if (EnemyManager.gauge <= 20 && FishingScreen.blinkOn) {
                (GameScreen.titleDialog.bounds).y = (short)n;
                GameScreen.titleDialog.paint(graphics);
            }
            this.drawHud(graphics);
        }
        if (GameScreen.state == 3) {
            // The message block starts at the vertical centre, one line height above the middle.
            int n2 = Game.screenHeight - FishingScreen.gameTextFont.getLineHeight() >> 1;
            if (EnemyManager.legendaryHooked) {
                if (FishingScreen.blinkOn) {
                    drawCentered(graphics, FishingScreen.gameTextFont, StringTable.getString(113), n2);
                    n2 += FishingScreen.gameTextFont.getLineHeight();
                    drawCentered(graphics, FishingScreen.gameTextFont, StringTable.getString(114), n2);
                    n2 += FishingScreen.gameTextFont.getLineHeight() + (FishingScreen.gameTextFont.getLineHeight() >> 1);
                    // Weight is split by 16 into a whole part and a remainder. For example, 37
                    // prints 2, string 109, 5 and string 110.
                    drawCentered(graphics, FishingScreen.gameTextFont, String.valueOf(FishingScreen.gamePanel.fish.getWeight() / 16) + " " + StringTable.getString(109) + " " + FishingScreen.gamePanel.fish.getWeight() % 16 + " " + StringTable.getString(110), n2);
                }
            }
            else {
                // The message follows the kind of fish caught; kinds other than 0, 1 and 2 show no
                // message, but the weight line below still moves down.
                switch (EnemyManager.currentKind) {
                    case 0: {
                        drawCentered(graphics, FishingScreen.gameTextFont, StringTable.getString(115), n2);
                        break;
                    }
                    case 1: {
                        drawCentered(graphics, FishingScreen.gameTextFont, StringTable.getString(116), n2);
                        break;
                    }
                    case 2: {
                        drawCentered(graphics, FishingScreen.gameTextFont, StringTable.getString(117), n2);
                        break;
                    }
                }
            }
            // A legendary catch prints its weight inside the flashing block above, so the steady
            // weight line is drawn only for other catches.
            n2 += FishingScreen.gameTextFont.getLineHeight() + (FishingScreen.gameTextFont.getLineHeight() >> 1);
            if (!EnemyManager.legendaryHooked) {
                drawCentered(graphics, FishingScreen.gameTextFont, String.valueOf(FishingScreen.gamePanel.fish.getWeight() / 16) + " " + StringTable.getString(109) + " " + FishingScreen.gamePanel.fish.getWeight() % 16 + " " + StringTable.getString(110), n2);
            }
            if (FishingScreen.blinkOn) {
                // The flashing prompt sits two display-font lines above the bottom of the screen.
                drawCentered(graphics, Fonts.displayFont, StringTable.getString(80), Game.screenHeight - (Fonts.displayFont.getLineHeight() << 1));
            }
        }
    }
    
    /**
     * Overlay drawing is skipped while paused. The menu band is drawn only in the menu with no
     * dialog open, so an open dialog replaces it.
     */
    public final void paint(final Graphics graphics) {
        if (!Game.paused) {
            FishingScreen.gamePanel.paintOverlay(graphics);
            if (!FishingScreen.inMenu) {
                this.drawOverlay(graphics);
            }
        }
        if (FishingScreen.inMenu && !GameScreen.dialogOpen) {
            if (SpriteSheet.clipPending) {
                graphics.setClip(0, 0, Game.screenWidth * 2, Game.screenHeight * 2);
                SpriteSheet.clipPending = false;
            }
            graphics.setColor(4218985);
            // A solid band the menu's height, with 2-pixel white lines along its top and bottom
            // edges, frames the menu items.
            graphics.fillRect(0, (FishingScreen.menu.bounds).y, Game.screenWidth, (FishingScreen.menu.bounds).height);
            graphics.setColor(16777215);
            graphics.fillRect(0, (FishingScreen.menu.bounds).y, Game.screenWidth, 2);
            graphics.setColor(16777215);
            graphics.fillRect(0, (FishingScreen.menu.bounds).y + (FishingScreen.menu.bounds).height - 2, Game.screenWidth, 2);
            FishingScreen.menu.paint(graphics);
            MainMenuScreen.instance.drawSelectorPointer(graphics, FishingScreen.menu);
        }
    }
    
    /**
     * Draws the water image once, then redraws it row by row from start to the screen bottom, each
     * row clipped to one pixel and shifted sideways by sine(phase) times scale. Rows above end
     * keep scale 0 and stay still, while from end down the amplitude starts at 1.0 and grows by
     * scaleStep each row.
     */
    public final void drawWaterReflection(final Graphics graphics, final Image image, final int start, final int offsetY, final int end, final int phaseStep, final int scaleStep) {
        int scale = 0;
        int phase = this.skyScrollPhase;
        // Subtracting half the extra width centres a wider image; shift then moves each row from
        // that centred spot.
        final int centerX = image.getWidth() - Game.screenWidth >> 1;
        graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        graphics.drawImage(image, 0, start + offsetY, 20);
        // each scanline is shifted sideways by a scaled wave value
        for (int y = start; y < Game.screenHeight; y++) {
            // scaleStep is added every row, but rows above end reset it to 0, so growth begins
            // only at end.
            if (y < end) {
                scale = FixedMath.parse("0");
            }
            else if (y == end) {
                scale = FixedMath.parse("1.0");
            }
            // The sine is multiplied by the amplitude in 16.16 fixed point, using the same bit-27
            // sign test as the camera scaling, and its integer part becomes the row's pixel
            // offset.
            final int wave = (((FixedMath.sin(phase) ^ scale) & 0x8000000) != 0) ? (-(int) ((long) -FixedMath.sin(phase) * scale >> 16)) : ((int) ((long) FixedMath.sin(phase) * scale >> 16));
            final int shift = (wave < 0) ? (-(-wave >> 16)) : (wave >> 16);
            graphics.setClip(0, y, Game.screenWidth, 1);
            graphics.drawImage(image, shift - centerX, start + offsetY, 20);
            scale += scaleStep;
            phase += phaseStep;
            final int phaseInt = (phase < 0) ? (-(-phase >> 16)) : (phase >> 16);
            // Once the phase's integer part passes 255, it is pulled back by 256 and its fraction
            // dropped. For example, with step 6.0 a phase at 252 moves to 258 and becomes 2.
            if (phaseInt > 255) {
                phase = (phaseInt - 256 < 0) ? (-(-(phaseInt - 256) << 16)) : (phaseInt - 256 << 16);
            }
        }
        // The starting phase advances one whole step per call and wraps the same way, so the
        // ripple pattern drifts down from frame to frame.
        this.skyScrollPhase += 65536;
        final int phaseInt = (this.skyScrollPhase < 0) ? (-(-this.skyScrollPhase >> 16)) : (this.skyScrollPhase >> 16);
        if (phaseInt > 255) {
            this.skyScrollPhase = (phaseInt - 256 < 0) ? (-(-(phaseInt - 256) << 16)) : (phaseInt - 256 << 16);
        }
        // The full-screen clip is restored because later drawing assumes it.
        graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
    }
    
    /**
     * Ignores keys while the application is suspended. In the menu, the shop or state 8, only the
     * menu with no dialog open takes input, and it reads Game.actionKey rather than the raw code.
     * During play, key code -6 opens the menu.
     */
    public final void handleKey(final int n) {
        try {
            if (Application.suspended) {
                return;
            }
            super.handleKey(n);
            if (FishingScreen.inMenu || GameScreen.state == 7 || GameScreen.state == 8) {
                if (!FishingScreen.inMenu || GameScreen.dialogOpen) {
                    return;
                }
                FishingScreen.menu.handleInput(Game.actionKey, -1);
            }
            else if (n == -6) {
                this.buildMenu();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Passes pointer input to the base class and prints any exception instead of propagating it.
     */
    public final void handlePointer(final int n) {
        try {
            super.handlePointer(n);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * GameScreen writes the saved state; failures are printed, not reported to the caller.
     */
    public final void saveState(final DataOutputStream dataOutputStream) {
        try {
            GameScreen.saveState(dataOutputStream);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Any exception, IOException included, is printed and not rethrown, so callers see a normal
     * return even when the restore fails.
     */
    public final void loadState(final DataInputStream dataInputStream) throws IOException {
        try {
            GameScreen.loadState(dataInputStream);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    static {
        final int[] codes = { 102, 107, 120, 108, 120 };
        // The static setup runs before any constructor, so the matrices, offset arrays and camera
        // constants exist when the constructor calls setCameraIndex(0).
        FishingScreen.lastMusicTrack = -1;
        FishingScreen.cameraMatrixA = new int[4][4];
        FishingScreen.cameraMatrixB = new int[4][4];
        // Fixed camera focus, distance and tilt that setCameraIndex feeds into matrix B for every
        // camera.
        cameraFocus = FixedMath.parse("8.5");
        cameraDistance = FixedMath.parse("400.0");
        cameraTilt = FixedMath.parse("0.75");
        FishingScreen.lastCameraIndex = -1;
        FishingScreen.cameraOffsetsA = new int[3];
        FishingScreen.cameraOffsetsB = new int[3];
        // Creates one GameSetup when the class is first loaded.
        new GameSetup();
    }
    
    /**
     * Sky scroll in 16.16 fixed point, advanced and wrapped by paintBackground.
     */
    private int skyScrollX = 0;
    /**
     * Starting wave phase for drawWaterReflection, advanced by 1.0 per call and kept below 256 in
     * its integer part.
     */
    public int skyScrollPhase = FixedMath.parse("0.71");

}
