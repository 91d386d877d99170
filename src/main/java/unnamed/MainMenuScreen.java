/*
 * Runs the game's front end: the title phase, the whole menu tree, the scrolling text panels, the
 * sound, vibration and volume settings, and the menu state that is saved and loaded. loadResources
 * builds the fonts, sprite sheets and menus once, and initMenuItems can relabel them later. User
 * input then flows through handleKeyPress, onItemSelected and onCommand. These move between
 * screens with the base class's switchTo, goBack and showDialog; a dialog's numeric answer ids
 * come back later as onCommand arguments. GameApp.phase chooses between the title (0), which
 * paints a scrolling sky and logo until a key is pressed, and the menus (1). Most state is static
 * and shared with the game screens, and saveState and loadState must keep the same field order.
 */
package unnamed;

import com.slg.j2me.game.GameApp;
import com.slg.j2me.lib.sys.Application;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * A single screen object that owns every menu and panel; the base class tracks the current screen
 * and paints it in paintScreen.
 */
public final class MainMenuScreen extends Fonts
{
	/**
	 * Set by the constructor, so the most recently built instance is the one that openMainMenu and
	 * other classes reach.
	 */
	public static MainMenuScreen instance;

	public static int menuIndex = 0;

	/**
	 * Both flags are written by saveState and read back by loadState; free fishing clears them and
	 * a staged game sets soundEnabledFlag.
	 */
	public static boolean helpShown = false;
	public static boolean soundEnabledFlag = false;
	/**
	 * 0 after choosing free fishing, 1 after starting a stage from pauseMenu; command 20 reads it.
	 */
	public static int gameMode = 0;
	/**
	 * Drives audioIcon's frame (0 on, 1 off) and SoundPlayer.setEnabled; it is not part of the
	 * saved state.
	 */
	public static boolean soundOn = false;
	/**
	 * Toggled by backItem in settingsBackMenu and shown by soundIcon's frame.
	 */
	public static boolean vibrateOn = true;

	public static LevelScreen gameScreen;

	/**
	 * Holds start, settings, game menu, about and more games, in that order; layoutList places its
	 * items with a different flag from other menus.
	 */
	public static FocusMenu mainMenu = new FocusMenu();
	/**
	 * Settings list: audio toggle, sound on/off row, volume row, vibrate row and the language
	 * entry.
	 */
	private static FocusMenu settingsBackMenu = new FocusMenu();
	public static FocusMenu gameMenu = new FocusMenu();
	/**
	 * Continue/new game choice, shown when loading a stage's slot sets GameScreen.restored.
	 */
	public static FocusMenu modeMenu = new FocusMenu();
	public static FocusMenu optionsMenu = new FocusMenu();
	/**
	 * Despite its name, holds the easy/normal/hard/expert stage rows; drawMenuButtons paints a bar
	 * behind each one.
	 */
	public static FocusMenu pauseMenu = new FocusMenu();

	public static LoadingScreen loadingScreen;

	public static ListScreen creditsPanel = new ListScreen();
	public static ListScreen resultPanel = new ListScreen();
	public static Cursor popupPanel = new Cursor();
	public static ListScreen aboutPanel = new ListScreen();

	/**
	 * Language list; its first row is vibrateToggleItem, so row k maps to language k-1.
	 */
	private static FocusMenu optionsList = new FocusMenu();
	private static Item languageItem = new Item(optionsList);
	private static Item vibrateToggleItem = new Item(false);
	/**
	 * One item per StringTable entry, created in loadResources before initMenuItems labels them.
	 */
	private static Item[] levelItems;

	private static ListScreen instructionsPanel = new ListScreen();
	private static ListScreen controlsPanel = new ListScreen();
	private static ListScreen helpPanel = new ListScreen();

	public static Cursor creditsList = new Cursor();

	public static SpriteSheet barImage;
	public static SpriteSheet menuHeaderImage;
	public static SpriteSheet leftArrowImage;
	public static SpriteSheet rightArrowImage;
	public static SpriteSheet pointerImage;

	public static Item playItem;
	public static Item continueItem;
	public static Item newGameItem;
	public static Item startItem;

	private static Item helpItem;
	private static Item freeFishingItem;
	private static Item tournamentItem;
	private static Item easyItem;
	private static Item normalItem;
	private static Item hardItem;
	private static Item expertItem;
	private static Item settingsItem;
	private static Item gameMenuItem;
	private static Item moreGamesItem;
	private static Item toggleAudioItem;
	private static Item backItem;

	private static TextLabel scoreLabel;
	private static IconItem soundIcon;

	private static Item continueHelpItem;
	private static Item nextHelpItem;

	private static TextLabel timeLabel;
	private static IconItem audioIcon;

	private static Item resumeItem;
	private static Item quitItem;
	private static Item restartItem;
	private static Item exitItem;
	private static Item aboutItem;

	private static IconItem leftArrowSprite;
	private static IconItem rightArrowSprite;

	public static AnimSet menuAnim;
	public static AnimSet menuBarsAnim;

	/**
	 * panelX is the top y of every sub-panel and panelWidth is their height; hintX is the y at
	 * which soft-key hints are drawn.
	 */
	public static short hintX, panelX, panelWidth;

	/**
	 * Target for a confirmed popup once handleBackKey has no queued message left; if null the game
	 * is resumed instead.
	 */
	private Screen previousScreen;

	public Image titleBackground = null;
	public Image titleLogo = null;

	/**
	 * Two alternating sky tiles for the title phase, loaded in onHide and dropped on the first key
	 * press.
	 */
	public Image[] skyImages = new Image[2];
	public int[] skyOffsets = new int[2];
	/**
	 * 16.16 fixed-point scroll distance, advanced half a pixel per painted frame by
	 * drawScrollingSky.
	 */
	public int skyScroll = 0;

	/**
	 * Four ints persisted first by saveState; the static defaults stand until loadState overwrites
	 * them.
	 */
	public static int savedScores[];

	/**
	 * Read as a stack by handleBackKey: entries 0..stackDepth-1 are message ids, and the top one
	 * is popped first.
	 */
	private static int screenStack[];
	private static int stackDepth;

	public static boolean cheatEnabled;
	/**
	 * Count of cheat keys matched so far; it goes back to 0 on any key that does not match.
	 */
	public int cheatIndex = 0;
	// key codes of the cheat sequence
	public static final int cheatCode[];
	/**
	 * Milliseconds within the current second, kept in 0..1000; values above 500 form the visible
	 * half of each blink.
	 */
	private static int animTimer;

	// positions below are 16.16 fixed point
	public int logoY = 0;
	/**
	 * logoY eases toward this value in paintScreen; both are 16.16.
	 */
	public int logoTargetY = 0;

	/**
	 * Index 0 starts one screen width to the left, set in the constructor.
	 */
	public int menuOffsets[] = new int[2];

	public int selectorX = 0;
	/**
	 * 16.16 pointer position; layoutList snaps it to the selected item, then drawSelectorPointer
	 * eases it.
	 */
	public static int selectorY;

	/**
	 * Wave angle advanced by 10 per painted frame and kept within 0..255.
	 */
	public int selectorPhase = 0;

	/**
	 * Items must exist before loadResources adds them to menus; items built with a screen argument
	 * are bound to that screen, while the others take a boolean.
	 */
	static
	{
		new Item(false);
		playItem = new Item(false);
		continueItem = new Item(true);
		newGameItem = new Item(true);
		startItem = new Item(true);
		helpItem = new Item(false);
		freeFishingItem = new Item(true);
		tournamentItem = new Item(true);
		easyItem = new Item(false);
		normalItem = new Item(true);
		hardItem = new Item(true);
		expertItem = new Item(true);
		settingsItem = new Item(settingsBackMenu);
		gameMenuItem = new Item(gameMenu);
		moreGamesItem = new Item(true);
		toggleAudioItem = new Item(false);
		backItem = new Item(true);
		continueHelpItem = new Item(true);
		nextHelpItem = new Item(true);
		resumeItem = new Item(false);
		quitItem = new Item(instructionsPanel);
		new Item(false);
		restartItem = new Item(controlsPanel);
		exitItem = new Item(creditsList);
		aboutItem = new Item(helpPanel);
		savedScores = new int[] { 12, 4, 2, 0 };
		screenStack = new int[4];
		stackDepth = 0;
		cheatEnabled = false;
		// Six digit-character key codes that handleKeyPress compares one by one against incoming
		// key codes.
		cheatCode = new int[] { '8', '7', '1', '4', '3', '8' };
		animTimer = 0;
		selectorY = 0;
	}

	/**
	 * Parks menuOffsets[0] one full screen width to the left.
	 */
	public MainMenuScreen() {
		instance = this;
		menuOffsets[0] = -Game.screenWidth;
	}

	/**
	 * Selects level 0 and enters application state 2; onFocusChanged(false) and the free-fishing
	 * result panel both end up here.
	 */
	public final void quitGame() {
		GameApp.instance.selectLevel(0);
		GameApp.setState(2);
	}
	
	/**
	 * Order matters here. Fonts come first because initMenuItems labels with gameFont. The button
	 * sheet is needed for buttonHeight, the arrow sprites before initMenuItems measures their
	 * widths, and levelItems before they are labelled.
	 */
	public final void loadResources() {
		AnimSet displayAnim = new AnimSet("/display-small.is.anim", false, true, true);
		Fonts.displayFont = new BitmapFont(displayAnim, "display-small");
		AnimSet gameFontAnim;
		// If the game font animation has no "gamefont" sheet, the display font is reused for both
		// roles.
		if((gameFontAnim = new AnimSet("/gamefont.is.anim", false, true, true)).findSheet("gamefont") != null) {
			Fonts.gameFont = new BitmapFont(gameFontAnim, "gamefont");
			Fonts.gameFont.offsetY = 0;
			Fonts.gameFont.extraHeight = 0;
		} else {
			Fonts.gameFont = Fonts.displayFont;
		}
		Fonts.gameFont.letterSpacing = 0;
		Fonts.displayFont.letterSpacing = 0;
			
		menuBarsAnim = new AnimSet("/menubars.is.anim", false, true, false);
		barImage = menuBarsAnim.findSheet("bar");
		menuHeaderImage = menuBarsAnim.findSheet("menu-header");
			
		menuAnim = new AnimSet("/menu.is.anim", false, true, false);
		Fonts.buttonImage = menuAnim.findSheet("button");
		Fonts.buttonIconImage = menuAnim.findSheet("button-icon");
		menuAnim.findSheet("stick");
		leftArrowImage = menuAnim.findSheet("left-tri");
		rightArrowImage = menuAnim.findSheet("right-tri");
		menuAnim.findSheet("lock");
		menuAnim.findSheet("confetti");
		pointerImage = menuAnim.findSheet("pointer");
		Fonts.sprites = menuAnim.findSheet("sprites");
		
		leftArrowSprite = new IconItem(leftArrowImage, 0);
		rightArrowSprite = new IconItem(rightArrowImage, 0);

		Application.resetFrameTimer();
		loadBackgroundImage("/slglogo.png");
		super.buttonHeight = Fonts.buttonImage.getRegionHeight(0);
		// The main menu starts 2 pixels below the header and reaches down to the button bar,
		// overlapping it by 4. For example, with a 30-pixel header, 20-pixel buttons and a
		// 320-pixel screen: y = 32, height = 320 - 32 - 20 + 4 = 272.
		mainMenu.bounds.y = (short) (menuHeaderImage.getRegionHeight(0) + 2);
		mainMenu.bounds.height = (short) (Game.screenHeight - mainMenu.bounds.y - super.buttonHeight + 4);

		// Sub-panels sit a scaled 8 pixels lower than the main menu and reuse its height.
		panelX = (short) (mainMenu.bounds.y + Game.scale(8));
		panelWidth = mainMenu.bounds.height;
		
		controlsPanel.bounds.y = instructionsPanel.bounds.y = helpPanel.bounds.y = optionsMenu.bounds.y = modeMenu.bounds.y = settingsBackMenu.bounds.y = gameMenu.bounds.y = pauseMenu.bounds.y = resultPanel.bounds.y = panelX;
		
		controlsPanel.bounds.height = instructionsPanel.bounds.height = helpPanel.bounds.height = optionsMenu.bounds.height = modeMenu.bounds.height = settingsBackMenu.bounds.height = gameMenu.bounds.height = pauseMenu.bounds.height = resultPanel.bounds.height = panelWidth;

		creditsList.bounds.y = panelX;
		creditsList.bounds.height = panelWidth;
		
		// These screens take the full height down to the button bar.
		creditsPanel.bounds.height = popupPanel.bounds.height = aboutPanel.titleBar.bounds.height = (short) (Game.screenHeight - super.buttonHeight + 4);
		// Hints are drawn so that a button icon ends 2 pixels above the bottom edge.
		hintX = (short) (Game.screenHeight - Fonts.buttonIconImage.getRegionHeight(0) - 2);
		// A failure to build the level screen is only printed, which leaves gameScreen null.
		try
		{
			gameScreen = new LevelScreen();
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		levelItems = new Item[StringTable.count];
		for(int i = 0; i < StringTable.count; i++)
			levelItems[i] = new Item(true);

		initMenuItems();
		modeMenu.addItem(playItem);
		modeMenu.addItem(continueItem);
		modeMenu.addItem(newGameItem);
		mainMenu.addItem(startItem);
		mainMenu.addItem(settingsItem);
		mainMenu.addItem(gameMenuItem);
		mainMenu.addItem(aboutItem);
		mainMenu.addItem(moreGamesItem);
		optionsMenu.addItem(helpItem);
		optionsMenu.addItem(freeFishingItem);
		optionsMenu.addItem(tournamentItem);
		pauseMenu.addItem(easyItem);
		pauseMenu.addItem(normalItem);
		pauseMenu.addItem(hardItem);
		pauseMenu.addItem(expertItem);
		pauseMenu.centerAlign = true;
		settingsBackMenu.addItem(toggleAudioItem);
		settingsBackMenu.addItem(nextHelpItem);
		settingsBackMenu.addItem(continueHelpItem);
		settingsBackMenu.addItem(backItem);
		settingsBackMenu.addItem(languageItem);
		// The language list takes the main menu's vertical placement; its first row is the vibrate
		// toggle, followed by one row per language.
		optionsList.bounds.y = mainMenu.bounds.y;
		optionsList.bounds.height = mainMenu.bounds.height;
		optionsList.addItem(vibrateToggleItem);
		for(int i = 0; i < StringTable.count; i++)
			optionsList.addItem(levelItems[i]);

		gameMenu.addItem(resumeItem);
		gameMenu.addItem(quitItem);
		gameMenu.addItem(restartItem);
		gameMenu.addItem(exitItem);
		loadingScreen = new LoadingScreen();
		// Placing the loading screen at y = screenHeight puts it just below the visible area until
		// it is moved.
		loadingScreen.bounds.height = loadingScreen.bounds.y = (short) Game.screenHeight;
		loadingScreen.layout();
	}

	/**
	 * Rebuilds every label from the current StringTable, so it is rerun after a language change.
	 * New audioIcon and soundIcon objects are created each time, with frames taken again from
	 * soundOn and vibrateOn.
	 */
	public final void initMenuItems() {
		playItem.label = new TextLabel(Fonts.gameFont, "" + StringTable.getString(28) + "");
		continueItem.label = new TextLabel(Fonts.gameFont, "" + StringTable.getString(12) + "");
		newGameItem.label = new TextLabel(Fonts.gameFont, "" + StringTable.getString(11) + "");
		startItem.label = new TextLabel(Fonts.gameFont, "" + StringTable.getString(10) + "");
		settingsItem.label = new TextLabel(Fonts.gameFont, "" + StringTable.getString(14) + "");
		gameMenuItem.label = new TextLabel(Fonts.gameFont, "" + StringTable.getString(15) + "");
		aboutItem.label = new TextLabel(Fonts.gameFont, "" + StringTable.getString(37) + "");
		moreGamesItem.label = new TextLabel(Fonts.gameFont, "" + StringTable.getString(16) + "");
		helpItem.label = new TextLabel(Fonts.gameFont, "" + StringTable.getString(17) + "");
		freeFishingItem.label = new TextLabel(Fonts.gameFont, "" + StringTable.getString(18) + "");

		// A local that shadows the static field: three quarters of the screen width, e.g. 180 for
		// a 240-pixel screen, used for the stage row labels.
		short panelWidth = (short)(Game.screenWidth * 3 / 4);
		// easyItem uses string 19, while the other three rows take their text from
		// GameScreen.stageLabel for stages 0 to 2.
		easyItem.label = new LabelPair(1, Fonts.gameFont, "" + StringTable.getString(19) + "");
		normalItem.label = new LabelPair(1, Fonts.gameFont, GameScreen.stageLabel(0));
		hardItem.label = new LabelPair(1, Fonts.gameFont, GameScreen.stageLabel(1));
		expertItem.label = new LabelPair(1, Fonts.gameFont, GameScreen.stageLabel(2));
		normalItem.label.bounds.width = panelWidth;
		hardItem.label.bounds.width = panelWidth;
		expertItem.label.bounds.width = panelWidth;

		tournamentItem.label = new TextLabel(Fonts.gameFont, "" + StringTable.getString(19) + "");

		for(int i = 0; i < StringTable.count; i++)
			levelItems[i].label = new TextLabel(Fonts.gameFont, StringTable.strings[i]);

		vibrateToggleItem.label = new TextLabel(Fonts.gameFont, "" + StringTable.getString(9) + "");

		languageItem.label = new TextLabel(Fonts.gameFont, "" + StringTable.getString(9) + "");
		toggleAudioItem.label = new TextLabel(Fonts.gameFont, "" + StringTable.getString(14) + "");

		// Volume row: left arrow, padded text, right arrow. Children are placed by their centres,
		// so with 10-pixel arrows and 60-pixel text the centres are 5, 40 and 75 and the group is
		// 80 wide.
		TextLabel middleItem = new TextLabel(Fonts.gameFont, " " + StringTable.getString(31) + " ");
		LinearGroup linearGroup = new LinearGroup(1, true);
		linearGroup.addChild(leftArrowSprite, leftArrowSprite.bounds.width / 2);
		linearGroup.addChild(middleItem, leftArrowSprite.bounds.width + middleItem.bounds.width / 2);
		linearGroup.addChild(rightArrowSprite, leftArrowSprite.bounds.width + middleItem.bounds.width + rightArrowSprite.bounds.width / 2);
		linearGroup.bounds.width = (short)(leftArrowSprite.bounds.width + middleItem.bounds.width + rightArrowSprite.bounds.width);
		linearGroup.bounds.height = middleItem.bounds.height;
		linearGroup.layout();
		continueHelpItem.label = linearGroup;
		timeLabel = new TextLabel(Fonts.gameFont, "" + StringTable.getString(32) + " ");

		// Frame 0 shows the enabled icon and frame 1 the disabled one; the same convention is used
		// for soundIcon.
		audioIcon = new IconItem(Fonts.buttonIconImage, soundOn ? 0 : 1);
		linearGroup = new LinearGroup(1, true);
		linearGroup.addChild(timeLabel, timeLabel.bounds.width / 2);
		linearGroup.addChild(audioIcon, timeLabel.bounds.width + audioIcon.bounds.width / 2);
		linearGroup.bounds.width = (short)(timeLabel.bounds.width + audioIcon.bounds.width);
		// The row height is the taller of the text and the icon.
		linearGroup.bounds.height = timeLabel.bounds.height > audioIcon.bounds.height ? timeLabel.bounds.height : audioIcon.bounds.height;
		linearGroup.layout();
		nextHelpItem.label = linearGroup;

		scoreLabel = new TextLabel(Fonts.gameFont, "" + StringTable.getString(33) + " ");
		soundIcon = new IconItem(Fonts.buttonIconImage, vibrateOn ? 0 : 1);
		linearGroup = new LinearGroup(1, true);
		linearGroup.addChild(scoreLabel, scoreLabel.bounds.width / 2);
		linearGroup.addChild(soundIcon, scoreLabel.bounds.width + soundIcon.bounds.width / 2);
		linearGroup.bounds.width = (short)(scoreLabel.bounds.width + soundIcon.bounds.width);
		linearGroup.bounds.height = scoreLabel.bounds.height > soundIcon.bounds.height ? scoreLabel.bounds.height : soundIcon.bounds.height;
		linearGroup.layout();
		backItem.label = linearGroup;
		resumeItem.label = new TextLabel(Fonts.gameFont, "" + StringTable.getString(15) + "");
		quitItem.label = new TextLabel(Fonts.gameFont, "" + StringTable.getString(34) + "");
		restartItem.label = new TextLabel(Fonts.gameFont, "" + StringTable.getString(35) + "");

		instructionsPanel.titleBar.spacing = 1;
		controlsPanel.titleBar.spacing = 1;
		exitItem.label = new TextLabel(Fonts.gameFont, "" + StringTable.getString(36) + "");
		creditsList.spacing = 1;
		helpPanel.titleBar.spacing = 1;
	}

	/**
	 * Fills the about panel with a heading, the MIDlet-Version property and body text. The order
	 * of appends is the order of display.
	 */
	public final void showAboutPage() {
	    helpPanel.titleBar.clearText();
	    helpPanel.titleBar.appendText(Fonts.gameFont, "" + StringTable.getString(44) + "");
		helpPanel.titleBar.appendText(Fonts.displayFont, "" + StringTable.getString(45) + "" + "V. " + ((MIDlet)Application.midlet).getAppProperty("MIDlet-Version") + "\n\n\n");
		helpPanel.titleBar.appendText(Fonts.displayFont, "" + StringTable.getString(46) + "");
		// Removes the first space of string 47, joining its first two words, e.g. "AB CD EF"
		// becomes "ABCD EF". String 47 must contain a space, or substring(0, -1) throws.
		String s = "" + StringTable.getString(47) + "";
		int i = s.indexOf(' ');
		String first = s.substring(0, i);
		i++;
		String s4 = first + s.substring(i);
		// Only the joined form of string 47 is measured. If it is wider than the screen, strings
		// 47 and 48 are shown as stored; otherwise both are shown with their first space removed,
		// so string 48 also needs a space.
		if(Fonts.displayFont.getTextWidth(s4) > Game.screenWidth)
		{
			helpPanel.titleBar.appendText(Fonts.displayFont, "" + StringTable.getString(47) + "" + "\n\n");
			helpPanel.titleBar.appendText(Fonts.displayFont, "" + StringTable.getString(48) + "" + "\n");
		} else
		{
			helpPanel.titleBar.appendText(Fonts.displayFont, s4 + "\n\n");
			s4 = "" + StringTable.getString(48) + "";
			i = s4.indexOf(' ');
			String s5 = s4.substring(0, i);
			i++;
			s5 = s5 + s4.substring(i);
			helpPanel.titleBar.appendText(Fonts.displayFont, s5 + "\n");
		}
	}

	/**
	 * Rebuilt each time the controls panel is entered: heading 35, then strings 39 to 43 in the
	 * display font.
	 */
	public final void showControlsPage()
	{
		controlsPanel.titleBar.clearText();
		controlsPanel.titleBar.appendText(Fonts.gameFont, "\n" + StringTable.getString(35) + "" + "\n");
		controlsPanel.titleBar.appendText(Fonts.displayFont, "" + StringTable.getString(39) + "");
		controlsPanel.titleBar.appendText(Fonts.displayFont, "" + StringTable.getString(40) + "");
		controlsPanel.titleBar.appendText(Fonts.displayFont, "" + StringTable.getString(41) + "");
		controlsPanel.titleBar.appendText(Fonts.displayFont, "" + StringTable.getString(42) + "");
		controlsPanel.titleBar.appendText(Fonts.displayFont, "" + StringTable.getString(43) + "");
	}

	public final void showInstructionsPage()
	{
		instructionsPanel.titleBar.clearText();
		instructionsPanel.titleBar.appendText(Fonts.gameFont, "\n" + StringTable.getString(34) + "" + "\n");
		instructionsPanel.titleBar.appendText(Fonts.displayFont, "" + StringTable.getString(38) + "" + "\n\n");
	}

	/**
	 * The leading blank lines start the text below the view, and the long tail of blank lines lets
	 * the last entry scroll off before updateScreen sees the end and goes back. Role headings 52
	 * to 56 are each followed by their listed entries; string 51 is added only on touch devices.
	 */
	public final void showCreditsPage()
	{
		creditsList.clearText();
		creditsList.appendText(Fonts.gameFont, "\n\n\n\n\n\n\n\n\n\n\n");
		
		creditsList.appendText(Fonts.displayFont, "\n\n\n***\n\n\n");
		
		creditsList.appendText(Fonts.gameFont, "" + StringTable.getString(49) + "");
		
		creditsList.appendText(Fonts.displayFont, "\n\n\n***\n\n\n");
		creditsList.appendText(Fonts.displayFont, "" + StringTable.getString(50) + "");
		creditsList.appendText(Fonts.displayFont, "\n\n\n***\n\n\n\n");
		if(Fonts.hasTouch)
		{
			creditsList.appendText(Fonts.displayFont, "" + StringTable.getString(51) + "" + "\n\n");
		}
		
		creditsList.appendText(Fonts.gameFont, "" + StringTable.getString(36) + "" + "\n\n\n\n");

		creditsList.appendText(Fonts.displayFont, "" + StringTable.getString(52) + "" + "\n\n");
		creditsList.appendText(Fonts.gameFont, "JOHN SMITH\n" +
										  		"PAUL GREEN\n" +
										  		"DAVE BROWN\n" +
										  		"SAM 'DJ X' WHITE\n" + 
										  		"\n\n\n");

		creditsList.appendText(Fonts.displayFont, "" + StringTable.getString(53) + "" + "\n\n");
		creditsList.appendText(Fonts.gameFont, "TIM BLACK\n");
		creditsList.appendText(Fonts.gameFont, "JACK 'JJ' JONES\n");
		creditsList.appendText(Fonts.gameFont, "LEE STONE\n");
		creditsList.appendText(Fonts.gameFont, "NEIL FORD\n\n\n\n");

		creditsList.appendText(Fonts.displayFont, "" + StringTable.getString(54) + "" + "\n\n");
		creditsList.appendText(Fonts.gameFont, "ROB HILL\n\n\n\n");
		
		creditsList.appendText(Fonts.displayFont, "" + StringTable.getString(55) + "" + "\n\n");
		creditsList.appendText(Fonts.gameFont, "LEE STONE\n\n\n\n");

		creditsList.appendText(Fonts.displayFont, "" + StringTable.getString(56) + "" + "\n\n");
		creditsList.appendText(Fonts.gameFont, "LUCA BIANCHI\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
	}

	/**
	 * The panel's text is filled by onScreenChanged when it becomes current, not here.
	 */
	public final void showPauseMenu() {
		switchTo(resultPanel);
	}
	
	public final void fillPauseMenu() {
		resultPanel.titleBar.spacing = 3;
		resultPanel.titleBar.clearText();
		// timerOn 0 (free fishing) uses strings 23/24 and any other value uses 25/26; both
		// variants end with string 27.
		if(GameScreen.timerOn == 0)
		{
			resultPanel.titleBar.appendText(Fonts.gameFont, "" + StringTable.getString(23) + "" + "\n");
			resultPanel.titleBar.appendText(Fonts.displayFont, "" + StringTable.getString(24) + "" + "" + "\n\n" + "" + StringTable.getString(27) + "");
		} else
		{
			resultPanel.titleBar.appendText(Fonts.gameFont, "" + StringTable.getString(25) + "" + "\n");
			resultPanel.titleBar.appendText(Fonts.displayFont, "" + StringTable.getString(26) + "" + "" + "\n\n" + "" + StringTable.getString(27) + "");
		}
		resultPanel.layout();
	}
	
	/**
	 * Returns false when no message is queued, so the caller falls back to previousScreen or
	 * resumes the game. Otherwise it pops the top id, rebuilds popupPanel with heading 21 plus
	 * text chosen by that id, plays sound 0 and returns true.
	 */
	public final boolean handleBackKey() {
		boolean isCompleting;
		if(stackDepth == 0)
		{
			isCompleting = false;
		} else
		{
			popupPanel.spacing = 3;
			popupPanel.clearText();

			popupPanel.appendText(Fonts.gameFont, "" + StringTable.getString(21) + "" + "\n\n");

			stackDepth--;
			switch(screenStack[stackDepth])
			{
			case 0: // '\0'
				break;

			case 1: // '\001'
				popupPanel.appendText(Fonts.displayFont, "\n" + StringTable.getString(22) + "" + "\n\n");
				break;

			// Any id other than 0 or 1, including 2, shows the numeric id in the text.
			default:
				popupPanel.appendText(Fonts.displayFont, "\nUNKNOWN " + screenStack[stackDepth] + "\n\n");
				break;
			}
			popupPanel.layout();
			// Id 2 always plays the sound. For other ids it plays only when channel 0's state is
			// not 1.
			if(screenStack[stackDepth] == 2)
				SoundPlayer.play(0, 1, false, 0);
			else
			if(SoundPlayer.channelState[0] != 1)
				SoundPlayer.play(0, 1, false, 0);
			isCompleting = true;
		}
		return isCompleting;
	}

	/**
	 * Loads the title-phase images and sets up their positions, then sets ready so paintScreen and
	 * handleKeyPress act. Soft-key mask 4 makes any input go back while it applies.
	 */
	public final void onHide()
	{
		Application.collectGarbage();
		backgroundImage = null;
		Application.startLoading();
		
		titleLogo = AnimSet.loadImage("/title.png");
		titleBackground = AnimSet.loadImage("/title_bg.png");
		
		skyImages[0] = AnimSet.loadImage("/bg-scrolling-sky.png");
		skyImages[1] = AnimSet.loadImage("/bg-scrolling-sky2.png");
		
		if(skyImages[0] != null)
		{
			skyOffsets[0] = 0;
			// The second sky offset starts one image width further on, in 16.16.
			skyOffsets[1] = skyImages[0].getWidth() << 16;
		}
		
		if(titleLogo != null)
		{
			// The logo starts fully above the top edge and eases down to a scaled 12 pixels.
			logoY = -(titleLogo.getHeight() << 16);
		}
		logoTargetY = Game.scale(12) << 16;
		
		Application.resetFrameTimer();
		
		super.backgroundColor = -1;
		super.softKeyMask = 4;
		ready = true;
	}

	/**
	 * Clearing ready first makes paintScreen fall through to the base class while the current
	 * screen hides. Pending repaints are flushed before and after the hide.
	 */
	public final void onShow() {
		if(ready)
		{
			ready = false;
			Application.serviceRepaints();
			if(currentScreen != null)
			{
				currentScreen.hide();
			}
			Application.serviceRepaints();
		}
	}

	/**
	 * Counterpart of onShow: reloads the menu background only if it was dropped, refreshes the
	 * layout and sets ready again.
	 */
	public final void resetToMenu() {
		
		if(!ready)
		{
			Application.serviceRepaints();
			
			if(backgroundImage == null)
			{
				loadBackgroundImage("/menu_bg.png");
			}
			
			Application.serviceRepaints();
			
			Game.refreshLayout();
			
			ready = true;
		}
	}
		
	/**
	 * Reached from the start-up sound dialog (commands 17 and 18). It opens the main menu and
	 * starts looping music on channel 0 when sound is on and the channel's state is not 0.
	 */
	public final void openMainMenu() {
		
		MainMenuScreen.instance.loadBackgroundImage("/menu_bg.png");
		Fonts.hasTouch = false;
		
		super.openMenu(MainMenuScreen.mainMenu);
		super.backgroundColor = 0x474e79;
		
		if(soundOn)
		{
			if(SoundPlayer.channelState[0] != 0)
			{
				SoundPlayer.play(0, 0, true, 0);
			}
		}
	}

	public final void onFocusChanged(boolean flag) {
		if(!flag)
		{
			quitGame();
		}
	}

	/**
	 * Chooses softKeyMask bits: 1 shows hint 63, 2 shows hint 61 or 64, 4 makes any input go back.
	 * The checks run in order and later ones overwrite earlier ones; for example helpPanel, a
	 * ListScreen, first gets 1 or 2 and then 1.
	 */
	public final void onScreenChanged(Screen screen) {
		if(screen instanceof FocusMenu)
			super.softKeyMask = screen == mainMenu ? 2 : 3;
		if(screen instanceof ListScreen || screen instanceof Cursor)
			super.softKeyMask = Fonts.hasTouch ? 2 : 1;
		if(screen == helpPanel)
		{
			super.softKeyMask = 1;
			showAboutPage();
		}
		if(screen == instructionsPanel)
		{
			super.softKeyMask = 1;
			showInstructionsPage();
		}
		if(screen == controlsPanel)
		{
			super.softKeyMask = 1;
			showControlsPage();
		}
		if(screen == creditsList)
		{
			super.softKeyMask = Fonts.hasTouch ? 2 : 1;
			showCreditsPage();
		}
		if(screen == Fonts.promptScreen)
			super.softKeyMask = 2 | (Fonts.promptResult == -1 ? 0 : 1);
		if(screen == creditsPanel)
			super.softKeyMask = 2;
		// The result panel's text is refilled each time it is entered, so it follows the current
		// timerOn.
		if(screen == resultPanel)
		{
			fillPauseMenu();
			super.softKeyMask = 3;
		}
		if(screen == aboutPanel)
			super.softKeyMask = 2;
		if(screen == popupPanel)
			super.softKeyMask = 2;
		if(screen == modeMenu)
			super.softKeyMask = 3;
	}

	/**
	 * Ignores keys until the application has started, this screen is ready and it is not
	 * suspended. The base handler only runs in the menu phase; the key that leaves the title is
	 * consumed there.
	 */
	public final void handleKeyPress(int keyCode) {
		try
		{
			if(!Application.started || !ready || Application.suspended)
				return;

			if(GameApp.phase != 0)
			{
				super.handleKeyPress(keyCode);
			}

			// Leaving the title: the title images are dropped, the menu background is loaded, the
			// header is moved above the screen to ease in, and the sound question (string 8) is
			// asked, answering with command 17 for yes or 18 for no.
			if(GameApp.phase == 0)
			{
				backgroundImage = null;
				
				titleBackground = null;
				titleLogo = null;
				skyImages[0] = null;
				skyImages[1] = null;
				skyImages = null;
				loadBackgroundImage("/menu_bg.png");
				logoY = Game.scale(-80) << 16;
				logoTargetY = Game.scale(8) << 16;
				
				Game.refreshLayout();
				
				GameApp.phase = 1;
				
				showDialog("" + StringTable.getString(8) + "" + "", 17, 18, true);
	
			} else
			if(GameApp.phase == 1)
			{
				if(!cheatEnabled)
				{
					// A wrong key resets progress without being tested as a new first key. For
					// example, after "8" a second "8" resets to 0, so "8871438" never completes;
					// after six matches cheatIndex is 6 > 5 and the flag stays set.
					if(keyCode == cheatCode[cheatIndex])
					{
						cheatIndex++;
						if(cheatIndex > cheatCode.length - 1)
							cheatEnabled = true;
					} else
					{
						cheatIndex = 0;
					}
				}

				// With mask bit 4, as set in onHide, any input at all goes back.
				if((super.softKeyMask & 4) != 0 && Game.inputState != 0)
					goBack();
				// Input bits 0x210 confirm the result panel. Free fishing reloads slots 0 to 2 and
				// quits to state 2 via onFocusChanged(false); otherwise the stage list opens.
				if(currentScreen == resultPanel && (Game.inputState & 0x210) != 0)
				{
					if(GameScreen.timerOn == 0)
					{
						GameApp.loadSlot(0);
						GameApp.loadSlot(1);
						GameApp.loadSlot(2);
						onFocusChanged(false);
					} else
					{
						switchTo(pauseMenu);
					}
				}
				// Confirming a popup shows the next queued message; with none left it returns to
				// previousScreen or resumes the game.
				if(currentScreen == popupPanel && (Game.inputState & 0x210) != 0)
					if(!handleBackKey())
						if(previousScreen != null)
							switchTo(previousScreen);
						else
							GameApp.resume();
				if(currentScreen == settingsBackMenu)
				{
					if(settingsBackMenu.getSelected() == continueHelpItem)
					{
						if((Game.inputState & 2) != 0)
						{
							int volume;
							// Left (bit 2) lowers channel 0's volume by 10 and right (bit 4)
							// raises it, clamped to 0..100. For example 95 goes to 100 rather than
							// 105, and 5 goes to 0.
							SoundPlayer.setVolume(0, (volume = SoundPlayer.volumes[0]) - 10 < 0 ? 0 : volume - 10 > 100 ? 100 : volume - 10);
						}
						if((Game.inputState & 4) != 0)
						{
							int volume;
							SoundPlayer.setVolume(0, (volume = SoundPlayer.volumes[0]) + 10 < 0 ? 0 : volume + 10 > 100 ? 100 : volume + 10);
						}
					}
					// Left or right on the sound row toggles it, just as selecting it does.
					if(settingsBackMenu.getSelected() == nextHelpItem && (Game.inputState & 6) != 0)
						onItemSelected(settingsBackMenu, nextHelpItem);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * While in the menu phase, selections are ignored unless screenMode is 1. Each block matches a
	 * screen and item pair; several can act for one call.
	 */
	public final void onItemSelected(Screen screen, Item item) {
		if(Fonts.screenMode != 1 && GameApp.phase == 1)
			return;
		// Continue only acts while FishingScreen is frozen. A restored save resumes its level;
		// otherwise the game switches to state 2.
		if(item == continueItem && FishingScreen.isFrozen())
		{
			if(GameScreen.restored)
			{
				GameScreen.instance.beginLevel(false);
				GameScreen.restored = false;
			} else
			{
				GameApp.setState(2);
			}
		}
		if(item == newGameItem)
			showDialog("" + StringTable.getString(57) + "", 4, 5, true);
		if(screen == mainMenu)
		{
			if(item == startItem)
				switchTo(optionsMenu);
			if(item == settingsItem)
			{
				soundIcon.frame = vibrateOn ? 0 : 1;
			}
			if(item == moreGamesItem)
			{
				String s = ((MIDlet)Application.midlet).getAppProperty("P1-GetMoreGames");
				// Without the download property the dialog's yes answer is command 2, which exits.
				// With it, yes is command 21, which asks again before opening the link.
				showDialog("" + StringTable.getString(58) + "", s == null ? 2 : 21, 3, false);
			}
		}
		if(screen == optionsMenu)
		{
			// Free fishing clears the timer and resets the game. Every other item in this menu
			// sets timerOn to 1 and marks a pending reset; both paths then show the result panel.
			if(item == freeFishingItem)
			{
				GameScreen.timerOn = 0;
				GameApp.loadSlot(0);
				GameApp.loadSlot(1);
				GameApp.loadSlot(2);
				GameScreen.instance.resetGame();
			} else
			{
				GameScreen.timerOn = 1;
				GameScreen.resetPending = true;
			}
			if(item == freeFishingItem)
			{
				gameMode = 0;
				soundEnabledFlag = false;
				helpShown = false;
			}
			showPauseMenu();
		}
		if(screen == pauseMenu)
		{
			// Starts at -1 so that rows which do not start a stage (easyItem, or a locked stage)
			// leave the switch below untaken.
			LevelScreen.selectedLevel = -1;
			if(item == normalItem)
			{
				LevelScreen.selectedLevel = 0;
				GameScreen.restored = false;
				// Loading the stage's slot sets GameScreen.restored when a saved game exists; in
				// that case the continue/new game menu is shown instead of starting directly.
				GameApp.loadSlot(LevelScreen.selectedLevel);
				if(GameScreen.restored)
				{
					switchTo(modeMenu);
					return;
				}
			}
			if(item == hardItem && GameScreen.unlockedStages[1])
			{
				LevelScreen.selectedLevel = 1;
				GameScreen.restored = false;
				GameApp.loadSlot(LevelScreen.selectedLevel);
				if(GameScreen.restored)
				{
					switchTo(modeMenu);
					return;
				}
				// Hard and expert also load slot 11 or 12 when no save was restored; command 4
				// loads the same slots for a new game.
				GameApp.loadSlot(11);
			}
			if(item == expertItem && GameScreen.unlockedStages[2])
			{
				LevelScreen.selectedLevel = 2;
				GameScreen.restored = false;
				GameApp.loadSlot(LevelScreen.selectedLevel);
				if(GameScreen.restored)
				{
					switchTo(modeMenu);
					return;
				}
				GameApp.loadSlot(12);
			}
			if(LevelScreen.selectedLevel != -1)
			{
				gameMode = 1;
				helpShown = false;
				soundEnabledFlag = true;
				LevelScreen.prepare();
				switchTo(gameScreen);
			}
		}
		if(screen == settingsBackMenu)
		{
			if(item == nextHelpItem)
			{
				MainMenuScreen.soundOn = !MainMenuScreen.soundOn;
				audioIcon.frame = MainMenuScreen.soundOn ? 0 : 1;
				SoundPlayer.setEnabled(MainMenuScreen.soundOn);
				SoundPlayer.play(0, 0, true, 0);
			}
			if(item == backItem)
			{
				vibrateOn = !vibrateOn;
				soundIcon.frame = vibrateOn ? 0 : 1;
				// Turning vibration on gives 500 ms of vibration as feedback.
				if(vibrateOn)
					Application.display.vibrate(500);
			}
		}
		if(screen == optionsList)
		{
			for(int i = 0; i < StringTable.count; i++)
				if(item == levelItems[i])
				{
					// The vibrate row is at index 0, so row 2 selects language 1. The labels and
					// game dialogs are then rebuilt in that language before going back.
					StringTable.setLanguage(optionsList.selectedIndex - 1);
					initMenuItems();
					GameScreen.initDialogs();
					goBack();
				}

		}
	}

	/**
	 * Scrolls a panel only when its text is taller than the panel. The speed is 0x800000 (128.0 in
	 * 16.16) times Game.scrollSpeed, and the step is frameDelta times that speed, both as 16.16
	 * products. For example, a scrollSpeed of 1.0 and a frameDelta of 0.25 give a step of 32.0.
	 */
	public static final void scrollPanel(ListScreen listScreen) {
		if(listScreen.titleBar.contentBounds.height > listScreen.bounds.height)
		{
			int speed = ((0x800000 ^ Game.scrollSpeed) & 0x8000000) != 0 ? -(int)(-8388608L * Game.scrollSpeed >> 16) : (int)(8388608L * Game.scrollSpeed >> 16);
			int dx = ((Application.frameDelta ^ speed) & 0x8000000) != 0 ? -(int)((long)-Application.frameDelta * speed >> 16) : (int)((long)Application.frameDelta * speed >> 16);
			if((Game.inputState & 1) != 0)
				listScreen.titleBar.scrollBy(dx);
			else
			if((Game.inputState & 8) != 0)
				listScreen.titleBar.scrollBy(-dx);
			// The scroll bar is driven by the negated text offset, so both stay in step.
			listScreen.scrollBar.scroll(-listScreen.titleBar.scrollOffset);
		}
	}
	
	/**
	 * Keeps animTimer within one second and scrolls the current text panel. The credits scroll by
	 * themselves at a quarter of the panel speed (0x200000 times scrollSpeed); when
	 * cursor.scrollBy reports no movement left, they go back and clear hasTouch.
	 */
	public final void updateScreen() {
		super.updateScreen();
		
		animTimer += Application.frameTime;
		
		if(animTimer > 1000) {
			animTimer -= 1000;
		}
		
		if(currentScreen instanceof ListScreen)
			scrollPanel((ListScreen) currentScreen);
		if(currentScreen == creditsList)
		{
			Cursor cursor = (Cursor)currentScreen;
			int speed = ((0x200000 ^ Game.scrollSpeed) & 0x8000000) != 0 ? -(int)(-2097152L * Game.scrollSpeed >> 16) : (int)(2097152L * Game.scrollSpeed >> 16);
			int dx = ((Application.frameDelta ^ speed) & 0x8000000) != 0 ? -(int)((long)-Application.frameDelta * speed >> 16) : (int)((long)Application.frameDelta * speed >> 16);
			if(!cursor.scrollBy(-dx))
			{
				goBack();
				Fonts.hasTouch = false;
			}
		}
	}

	/**
	 * Handles dialog answers and soft-key commands after the base class. The ids match those
	 * passed to showDialog in this class.
	 */
	public final void onCommand(int command) {
		super.onCommand(command);
		switch(command)
		{
		case 2: // '\002'
			Application.exit();
			break;

		case 3: // '\003'
			break;

		// The new-game answer: level 0 resets the game; levels 1 and 2 load slot 11 or 12 and
		// begin the level fresh. In every case the existing save flag is cleared and optionsMenu
		// becomes the next screen.
		case 4: // '\004'
			Fonts.nextScreen = optionsMenu;
			if(LevelScreen.selectedLevel == 0)
			{
				GameScreen.instance.resetGame();
				LevelScreen.prepare();
				switchTo(gameScreen);
			}
			if(LevelScreen.selectedLevel == 1)
			{
				GameApp.loadSlot(11);
				GameScreen.instance.beginLevel(true);
				GameScreen.restored = false;
				LevelScreen.prepare();
				switchTo(gameScreen);
				GameApp.setState(1);
			}
			if(LevelScreen.selectedLevel == 2)
			{
				GameApp.loadSlot(12);
				GameScreen.instance.beginLevel(true);
				GameScreen.restored = false;
				LevelScreen.prepare();
				switchTo(gameScreen);
				GameApp.setState(1);
			}
			GameScreen.hasSave = false;
			break;

		case 5: // '\005'
			break;

		case 10: // '\n'
			goBack();
			break;

		case 11: // '\013'
			// onFocusChanged(true) takes no action, so this only selects the current fishing level
			// and enters state 2.
			onFocusChanged(true);
			GameApp.instance.selectLevel(FishingScreen.currentLevel);
			GameApp.setState(2);
			break;

		case 12: // '\f'
			GameApp.resume();
			Fonts.nextScreen = optionsMenu;
			restartGame();
			break;

		// Start-up sound answers: 17 enables sound and starts looping music, 18 disables it; both
		// then open the main menu.
		case 17: // '\021'
			soundOn = true;
			Application.collectGarbage();
			audioIcon.frame = soundOn ? 0 : 1;
			SoundPlayer.setEnabled(soundOn);
			SoundPlayer.play(0, 0, true, 0);
			openMainMenu();
			break;

		case 18: // '\022'
			soundOn = false;
			audioIcon.frame = soundOn ? 0 : 1;
			SoundPlayer.setEnabled(soundOn);
			openMainMenu();
			break;

		case 19: // '\023'
			break;

		case 20: // '\024'
			if(gameMode == 0 || gameMode == 1)
				Fonts.nextScreen = optionsMenu;
			break;
		
		case 21: // '\025'
			System.out.println("eventAskGetMoreGames");
			showDialog("" + StringTable.getString(59) + "", 22, 2, true);
			break;
		
		case 22: // '\026'
			try
			{
				String s = ((MIDlet)Application.midlet).getAppProperty("P1-GetMoreGames");
				System.out.println((new StringBuffer()).append("Attempting to connect to: ").append(s).toString());
				// A successful request exits the application through command 2. A failure shows
				// string 60, whose yes answer is also command 2.
				if(openUrl(s))
				{
					System.out.println("Connected OK, quitting...");
					onCommand(2);
					return;
				}
				System.out.println("Failed to connect, showing error message...");
				showDialog("" + StringTable.getString(60) + "", 2, -1, true);
			}
			catch(Exception e)
			{
				System.out.println((new StringBuffer()).append("Exception reading app property: ").append(e).toString());
				onCommand(2);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Returns false only when the platform throws ConnectionNotFoundException. The boolean
	 * returned by platformRequest is not used, and other exceptions pass to the caller.
	 */
	public static final boolean openUrl(String s) {
		boolean isRequesting = true;
		try
		{
			((MIDlet)Application.midlet).platformRequest(s);
		}
		catch(ConnectionNotFoundException connectionnotfoundexception)
		{
			System.out.println(connectionnotfoundexception.toString());
			isRequesting = false;
		}
		return isRequesting;
	}

	/**
	 * Lays out the current menu's items for base-class list animations, with rows 75 units apart
	 * starting at 250, and sets the scroll range to match. Screens that are not menus get a range
	 * of 0.
	 */
	public final void layoutList(int command) {
		super.layoutList(command);
		switch(command)
		{
		case 0: // '\0'
			if(currentScreen instanceof FocusMenu)
			{
				FocusMenu menu = (FocusMenu)currentScreen;
				menu.layout();
				Item selected = menu.getSelected();
				// Snaps the selector pointer to the selected item so it does not ease in from a
				// stale position.
				selectorY = (selected.bounds.y + (selected.label.bounds.height >> 1) - (pointerImage.getRegionHeight(2) >> 1)) << 16;
				int i;
				for(i = 0; i < menu.items.size(); i++)
				{
					Item item = (Item)menu.items.elementAt(i);
					if(menu == mainMenu)
						placeItem(item, 17, i * 75, 250);
					else
						placeItem(item, 16, i * 75, 250);
				}

				// For example, with five items the range is 4 * 75 + 250 = 550.
				setScrollRange(1, (i - 1) * 75 + 250);
			} else
			{
				setScrollRange(1, 0);
			}
			break;

		case 1: // '\001'
			break;

		case 2: // '\002'
			if(currentScreen instanceof FocusMenu)
			{
				FocusMenu menu = (FocusMenu)currentScreen;
				menu.layout();
				int posY = 250;
				// i is the larger distance from the selected row to either end. Each other row
				// gets (i - |selectedIndex - j|) * 75, so rows nearer the selection get larger
				// values. For example, with size 5 and selectedIndex 1, i = 4 and rows 0, 2, 3 and
				// 4 get 225, 225, 150 and 75; the selected row is not placed.
				int i = menu.selectedIndex > menu.items.size() - menu.selectedIndex ? menu.selectedIndex : menu.items.size() - menu.selectedIndex;
				for(int j = 0; j < menu.items.size(); j++)
				{
					Item item = (Item)menu.items.elementAt(j);
					if(menu.selectedIndex != j)
						placeItem(item, 33, (i - (menu.selectedIndex - j >= 0 ? menu.selectedIndex - j : -(menu.selectedIndex - j))) * 75, posY);
				}

				setScrollRange(1, i * 75 + posY);
			} else
			{
				setScrollRange(1, 0);
			}
			break;

		case 3: // '\003'
			if(currentScreen instanceof FocusMenu)
			{
				FocusMenu menu = (FocusMenu)currentScreen;
				menu.layout();
				int posY = 250;
				int i;
				for(i = 0; i < menu.items.size(); i++)
				{
					Item item = (Item)menu.items.elementAt(i);
					// Reversed order: the last item gets 0 and the first gets (n - 1) * 75.
					placeItem(item, 32, (menu.items.size() - i - 1) * 75, posY);
				}

				setScrollRange(1, (i - 1) * 75 + posY);
			} else
			{
				setScrollRange(1, 0);
			}
			break;

		default:
			break;
	}

	}

	/**
	 * Advances the blink timer while the title logo is loaded; without the logo it resumes the
	 * game instead.
	 */
	public final void updateTitleTimer() {
		if(titleLogo != null)
		{
			animTimer += Application.frameTime;
			if(animTimer > 1000)
			{
				animTimer -= 1000;
			}
		} else
		{
			GameApp.resume();
		}
	}
	
	/**
	 * Paints the base class only while not ready or while suspended, and nothing while the game is
	 * paused. The menu phase draws background, header, stage bars, screens, pointer and hints, in
	 * that order; the title phase draws sky, title background, logo and blinking prompt.
	 */
	public final void paintScreen(Graphics graphics) {
		if(!ready || Application.suspended)
		{
			super.paintScreen(graphics);
			return;
		}
		if(Game.paused)
			return;
		if(GameApp.phase == 1 && barImage != null)
		{
			if(currentScreen != loadingScreen)
			{
				if(backgroundImage != null)
				{
					if(currentScreen == gameScreen)
					{
						// When the background image is shorter than the screen, the rest is filled
						// in code: a dark fill, a band at a scaled y of 240 and 50 high with an
						// outline, and grey below it.
						if(backgroundImage.getHeight() < Game.screenHeight)
						{
							if(SpriteSheet.clipPending)
							{
								graphics.setClip(0, 0, Game.screenWidth << 1, Game.screenHeight << 1);
								SpriteSheet.clipPending = false;
							}
							graphics.drawImage(backgroundImage, 0, 0, 20);
							graphics.setColor(0x241a0d);
							graphics.fillRect(0, backgroundImage.getHeight(), Game.screenWidth, Game.screenHeight - backgroundImage.getHeight());
							graphics.setColor(0xc8b98c);
							graphics.fillRect(0, Game.scale(240), Game.screenWidth, Game.scale(50));
							graphics.setColor(0x7a7557);
							graphics.drawRect(-1, Game.scale(240), Game.screenWidth + 2, Game.scale(50));
							graphics.setColor(0x767673);
							int i = Game.scale(240) + Game.scale(50);
							graphics.fillRect(0, i, Game.screenWidth, Game.screenHeight - i);
						} else
						{
							graphics.drawImage(backgroundImage, 0, 0, 20);
						}
					} else
					if(currentScreen != loadingScreen)
					{
						GameApp.instance.drawScaledImage(graphics, backgroundImage, 0, 0, 0, FixedMath.parse("2.5"), FixedMath.parse("0.03"));
					}
				} else
				{
					drawGradientBackground(graphics);
				}
				if(currentScreen != gameScreen)
				{
					// Moves a quarter of the remaining gap each frame. For example, a gap of 88
					// pixels moves 22 on the first frame, then 16.5 on the next.
					logoY += (logoTargetY - logoY) >> 2;
					// Converts 16.16 to pixels, rounding toward zero for negatives. For example
					// -1.5 gives -1, where a plain >> 16 would give -2.
					menuHeaderImage.drawFrame(graphics, 0, (Game.screenWidth - menuHeaderImage.getRegionWidth(0)) >> 1, (logoY < 0 ? -((-logoY) >> 16) : logoY >> 16));
				}
			}
			if(currentScreen == pauseMenu)
				drawMenuButtons(graphics);
			super.paintScreen(graphics);
			if(currentScreen instanceof FocusMenu && Fonts.screenMode == 1)
				drawSelectorPointer(graphics, (FocusMenu)currentScreen);
			drawHints(graphics);
			if(cheatEnabled)
			{
				FishingScreen.drawCentered(graphics, Fonts.displayFont, "0 CHEAT ON!", Game.screenHeight - Fonts.displayFont.getLineHeight());
				return;
			}
		} else
		if(GameApp.phase == 0)
		{
			if(Application.started)
			{
				drawScrollingSky(graphics);
				if(titleBackground != null)
				{
					int i = Game.screenHeight - titleBackground.getHeight();
					GameApp.instance.drawScaledImage(graphics, titleBackground, 0, i, 0, FixedMath.parse("2.5"), FixedMath.parse("0.07"));
				} else
				{
					drawGradientBackground(graphics);
				}
				// The title logo eases more slowly, one eighth of the gap per frame.
				logoY += (logoTargetY - logoY) >> 3;
				if(titleLogo != null)
				{
					graphics.drawImage(titleLogo, Game.scaleX(4) + ((Game.screenWidth - titleLogo.getWidth()) >> 1), (logoY < 0 ? -((-logoY) >> 16) : logoY >> 16), 20);
				}
				// The prompt (string 7) shows only in the second half of each second, so it blinks
				// once per second.
				if(animTimer > 500)
				{
					short len = Fonts.displayFont.getTextWidth((new StringBuffer()).append("").append(StringTable.getString(7)).append("").toString());
					Fonts.displayFont.drawText(graphics, "" + StringTable.getString(7) + "", (Game.screenWidth - len) / 2, Game.scale(300), Game.viewOffset);
				}
			} else
			{
				super.paintScreen(graphics);
			}
		}
	}

	/**
	 * Paints from the middle row outward, two rows per step. The upper half blends between
	 * 0xd5fdfd and 0x16b7f2 and the lower half between 0xd5fdfd and 0x0f90bf. ratio is i /
	 * screenHeight in 16.16; for example i = 80 on a 320-pixel screen gives 16384 (0.25), and it
	 * stays below 0.5.
	 */
	public final void drawGradientBackground(Graphics graphics)
	{
		if(SpriteSheet.clipPending)
		{
			graphics.setClip(0, 0, Game.screenWidth << 1, Game.screenHeight << 1);
			SpriteSheet.clipPending = false;
		}
	    for(int i = 0; i < Game.screenHeight>>1; i++) 
	    {
	        // position within the screen height as a 16.16 fraction
	        int ratio = (int)((((long)((i < 0 ? -((-i) << 16) : i << 16)) << 16) / (Game.screenHeight < 0 ? -((-Game.screenHeight) << 16) : Game.screenHeight << 16)));
	        graphics.setColor(ColorMath.blend(ratio, 0xd5fdfd, 0x16b7f2));
	        graphics.fillRect(0, (Game.screenHeight>>1)  - (i+1), Game.screenWidth, 1);
	        graphics.setColor(ColorMath.blend(ratio, 0xd5fdfd, 0x0f90bf));
	        graphics.fillRect(0, (Game.screenHeight>>1) + i, Game.screenWidth, 1);
	    }
	}
	
	/**
	 * x is in half-pixel units: each tile is drawn at x/2 and steps 2w - 1 half pixels, where w is
	 * the first image's width. The tiles alternate between the two images, starting from the
	 * parity of x. skyScroll wraps to 0 after one such step, so tiles are drawn until x reaches
	 * twice the screen width.
	 */
	private void drawScrollingSky(Graphics graphics) {
		if(skyImages[0] == null)
		{
			return;
		}
		skyScroll += FixedMath.parse("0.5");
		if (skyScroll > (((skyImages[0].getWidth() << 1) - 1) << 16)) {
			skyScroll = 0;
		}
		
		int x = -skyScroll < 0 ? -(-(-skyScroll) >> 16) : -skyScroll >> 16;
		
		boolean alt = (x & 0x0001) != 0;
		while(x < Game.screenWidth<<1) {
			
			if(alt) {
				graphics.drawImage(skyImages[1], x/2, 0, 20);
			} else {
				graphics.drawImage(skyImages[0], x/2, 0, 20);
			}
			x += (skyImages[0].getWidth() << 1) - 1;
			alt = !alt;
		}
		
	}

	/**
	 * The pointer's target is 1.5 pointer widths left of the selected item, vertically centred on
	 * its label. The stored position eases a quarter of the way there each frame in 16.16. A sine
	 * offset of amplitude + amplitude * sin(phase) is then subtracted from x, so the pointer bobs
	 * horizontally.
	 */
	public final void drawSelectorPointer(Graphics graphics, FocusMenu menu)
	{
		Item selected = menu.getSelected();
		int x = selected.bounds.x - pointerImage.getRegionWidth(0) * 3 / 2;
		int y = selected.bounds.y + (selected.label.bounds.height >> 1) - (pointerImage.getRegionHeight(2) >> 1);
		selectorX = selectorX + ((x << 16) - selectorX >> 2);
		selectorY = selectorY + ((y << 16) - selectorY >> 2);
		selectorPhase += 10;
		if(selectorPhase > 255)
			selectorPhase -= 256;
		int amplitude = Game.scaleX(3);
		int wave = (((amplitude << 16) ^ FixedMath.sin(selectorPhase << 16)) & 0x8000000) != 0
				? -(int)((long)-(amplitude << 16) * FixedMath.sin(selectorPhase << 16) >> 16)
				: (int)((long)(amplitude << 16) * FixedMath.sin(selectorPhase << 16) >> 16);
		int bounceOffset = amplitude + (wave < 0 ? -(-wave >> 16) : wave >> 16);
		pointerImage.drawFrame(graphics, 2, (selectorX < 0 ? -(-selectorX >> 16) : selectorX >> 16) - bounceOffset, selectorY < 0 ? -(-selectorY >> 16) : selectorY >> 16);
	}

	/**
	 * Draws a full-width bar behind each visible, unhidden, selectable stage row. i counts only
	 * the bars drawn and indexes unlockedStages and the colour tables, so the k-th drawn row is
	 * treated as stage k.
	 */
	public final void drawMenuButtons(Graphics graphics) {
		Vector vector = pauseMenu.items;
		int i = 0;
		for(int j = 0; j < vector.size(); j++)
		{
			Item item = (Item)vector.elementAt(j);
			if(!item.visible || item.hidden || !item.selectable)
				continue;
			if(SpriteSheet.clipPending)
			{
				graphics.setClip(0, 0, Game.screenWidth << 1, Game.screenHeight << 1);
				SpriteSheet.clipPending = false;
			}
			// The selected row shows its brighter colour only during the second half of each
			// second, so it flashes. Locked stages use grey instead of the stage colours.
			boolean flag = animTimer > 500 && item == pauseMenu.getSelected();
			if(!GameScreen.unlockedStages[i])
				graphics.setColor(flag ? 0xa0a0a0 : 0x808080);
			else
				graphics.setColor(flag ? LevelScreen.activeColors[i] : LevelScreen.inactiveColors[i]);
			graphics.fillRect(0, item.bounds.y, Game.screenWidth, item.bounds.height);
			graphics.setColor(0xffffff);
			graphics.drawRect(-1, item.bounds.y, Game.screenWidth + 1, item.bounds.height);
			// Icon frame 0 marks an unlocked stage and frame 1 a locked one; each icon is centred
			// on its bar's height.
			if(currentScreen instanceof FocusMenu && Fonts.screenMode == 1)
				if(GameScreen.unlockedStages[i]) 
				{
					Fonts.buttonIconImage.drawFrame(graphics, 0, Game.screenWidth - Fonts.buttonIconImage.getRegionWidth(0) * 3 / 2, item.bounds.y + (item.bounds.height >> 1) - (Fonts.buttonIconImage.getRegionHeight(0) >> 1));
				} else
				{
					Fonts.buttonIconImage.drawFrame(graphics, 1, Game.screenWidth - Fonts.buttonIconImage.getRegionWidth(0) * 3 / 2, item.bounds.y + (item.bounds.height >> 1) - (Fonts.buttonIconImage.getRegionHeight(1) >> 1));
				}
			i++;
		}

	}

	/**
	 * Prompts, popups and credits panels return early with their own hints. Otherwise the
	 * softKeyMask bits choose the hints. The volume row shows no hint 64, because left and right
	 * adjust the volume there.
	 */
	public final void drawHints(Graphics graphics) {
		short y = hintX;
		if(currentScreen == Fonts.promptScreen)
		{
			if(Fonts.promptResult == -1)
			{
				drawOverlayText(graphics, 0, "" + StringTable.getString(61) + "", y, 0, 0);
			} else
			{
				drawOverlayText(graphics, 0, "" + StringTable.getString(65) + "", y, 0, 0);
				drawOverlayText(graphics, 1, "" + StringTable.getString(66) + "", y, 0, 1);
			}
			return;
		}
		if(currentScreen == popupPanel || currentScreen == creditsPanel)
		{
			drawOverlayText(graphics, 0, "" + StringTable.getString(61) + "", y, 0, 0);
			return;
			}
		if(currentScreen == creditsList)
		{
			if(!Fonts.hasTouch)
				drawOverlayText(graphics, 1, "" + StringTable.getString(63) + "", y, 0, 2);
			return;
		}
		if((super.softKeyMask & 1) != 0)
			drawOverlayText(graphics, 1, "" + StringTable.getString(63) + "", y, 0, 2);
		if((super.softKeyMask & 2) != 0)
			if(Fonts.hasTouch)
				drawOverlayText(graphics, 0, "" + StringTable.getString(61) + "", y, 0, 0);
			else
			if(currentScreen == settingsBackMenu)
			{
				if(settingsBackMenu.getSelected() != continueHelpItem)
					drawOverlayText(graphics, 0, "" + StringTable.getString(64) + "", y, 0, 0);
			} else
			{
				drawOverlayText(graphics, 0, "" + StringTable.getString(64) + "", y, 0, 0);
			}
	}

	/**
	 * Writes, in order: the four savedScores, helpShown, soundEnabledFlag, one boolean per stage,
	 * channel 0's volume, then vibrateOn. loadState must read in exactly this order, and write
	 * errors are only printed.
	 */
	public final void saveState(DataOutputStream dataoutputstream) {
		try
		{
			for(int i = 0; i < savedScores.length; i++)
				dataoutputstream.writeInt(savedScores[i]);

			dataoutputstream.writeBoolean(helpShown);
			dataoutputstream.writeBoolean(soundEnabledFlag);
			for(int j = 0; j < GameScreen.unlockedStages.length; j++)
				dataoutputstream.writeBoolean(GameScreen.unlockedStages[j]);

			dataoutputstream.writeInt(SoundPlayer.volumes[0]);
			dataoutputstream.writeBoolean(vibrateOn);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads fields in the order saveState writes them. Any exception, such as a short stream, is
	 * only printed, which leaves the fields read up to then updated.
	 */
	public final void loadState(DataInputStream datainputstream) throws IOException {
		try
		{
			for(int i = 0; i < savedScores.length; i++)
				savedScores[i] = datainputstream.readInt();

			helpShown = datainputstream.readBoolean();
			soundEnabledFlag = datainputstream.readBoolean();
			for(int j = 0; j < GameScreen.unlockedStages.length; j++)
				GameScreen.unlockedStages[j] = datainputstream.readBoolean();

			int i = datainputstream.readInt();
			// soundOn is not stored, so the audio icon is refreshed from its current value; the
			// check covers a load that happens before initMenuItems has created the icon.
			if(audioIcon != null)
				audioIcon.frame = soundOn ? 0 : 1;
			SoundPlayer.setVolume(0, i);
			vibrateOn = datainputstream.readBoolean();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
}
