package unnamed;

import com.slg.j2me.game.GameApp;

import javax.microedition.lcdui.Graphics;

// The tournament page of the menu: the level and round to come, then the standings after the round.
// FIRE starts the round (GameScreen.beginLevel); after the standings it leads to the shop and the next round,
// or, once out or through the final, back to the levels.
public final class LevelScreen extends Screen {

    // The level picked in the menu (-1: none), and the level whose fish bite (EnemyManager).
    public static int selectedLevel = -1;
    public static int difficulty = 0;
    // The colours of the three levels' bars in the menu, selected and not.
    public static final int[] activeColors = {0x3c9c3c, 0x3c6cc8, 0xc84c3c};
    public static final int[] inactiveColors = {0x2a6a2a, 0x2a4a8a, 0x8a342a};

    private static boolean results;
    private static int rank;
    private static int prize;
    // Each angler's total, the anglers from the best down (0 is the player), and the computer anglers' types.
    private static int[] totals;
    private static int[] order;
    private static int[] types;

    // A level was picked: its first round is next.
    public static final void prepare() {
        Levels.stage = difficulty = selectedLevel;
        Levels.area = 0;
        results = false;
    }

    // A round is over: the standings, the player's rank and prize money.
    public static final void show() {
        int count = GameScreen.catches.length;
        totals = new int[count];
        order = new int[count];
        rank = 1;
        for (int i = 0; i < count; i++) {
            totals[i] = EnemyManager.sumOf(GameScreen.catches[i]);
            int j = i;
            for (; j > 0 && totals[order[j - 1]] < totals[i]; j--) {
                order[j] = order[j - 1];
            }
            order[j] = i;
            if (totals[i] > totals[0]) {
                rank++;
            }
        }
        GameScreen.level = rank;
        prize = totals[0] / 2 + (qualified() ? 100 * (Levels.area + 1) : 0);
        GameScreen.money += prize;
        if (Levels.area == 3 && rank == 1) {
            FishingScreen.trophyAnimSet.load();
        }
        results = true;
    }

    // The top half goes on; the final needs the first place.
    private static boolean qualified() {
        return Levels.area == 3 ? rank == 1 : rank <= totals.length / 2;
    }

    // The computer anglers of the round: new ones, or else those of the last standings that went on.
    public final void reset(boolean fresh) {
        int count = Levels.competitorCounts[Levels.area];
        int[] next = new int[count];
        for (int i = 1, j = 0; i < count; i++, j++) {
            if (fresh || order == null) {
                next[i] = Levels.stage + GameScreen.randomRange(0, 2);
            } else {
                if (order[j] == 0) {
                    j++;
                }
                next[i] = types[order[j]];
            }
        }
        types = next;
        GameScreen.setupCompetitors(count, types, Levels.catchSlots[Levels.area]);
    }

    public final String getName() {
        return GameScreen.stageLabel(Levels.stage) + " " + GameScreen.stageLabel(3 + Levels.area);
    }

    public final boolean handleInput(int keys, int state) {
        if ((keys & 0x8210) == 0) {
            return false;
        }
        if (!results) {
            GameScreen.instance.beginLevel(true);
            return true;
        }
        results = false;
        if (qualified() && Levels.area < 3) {
            // the shop, then the next round on the map
            Levels.area++;
            GameScreen.hasSave = true;
            GameScreen.renderer.startLevel(FishingScreen.currentLevel);
            reset(false);
            GameScreen.resetPlaySeconds();
            GameScreen.instance.enterShop();
            Game.setRenderer(GameScreen.renderer);
            return true;
        }
        GameScreen.hasSave = false;
        if (qualified()) {
            GameScreen.advanceStage();
        } else {
            GameApp.recordProgress(Levels.stage);
        }
        MainMenuScreen.instance.loadBackgroundImage("/menu_bg.png");
        MainMenuScreen.instance.goBack();
        return true;
    }

    private static String weight(int ounces) {
        return ounces / 16 + " " + StringTable.getString(109) + " " + ounces % 16 + " " + StringTable.getString(110);
    }

    public final void paint(Graphics g) {
        BitmapFont big = Fonts.gameFont;
        BitmapFont small = Fonts.displayFont;
        int line = small.getLineHeight();
        int y = Game.scale(16);
        FishingScreen.drawCentered(g, big, GameScreen.stageLabel(Levels.stage), y);
        y += big.getLineHeight();
        FishingScreen.drawCentered(g, big, GameScreen.stageLabel(3 + Levels.area), y);
        y += big.getLineHeight() + line;
        if (!results) {
            int seconds = Levels.timeLimit();
            FishingScreen.drawCentered(g, big, seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60, y);
            y += big.getLineHeight() + line;
            FishingScreen.drawCentered(g, small, StringTable.getString(91) + ": ?/" + Levels.competitorCounts[Levels.area], y);
        } else {
            FishingScreen.drawCentered(g, small, StringTable.getString(91) + ": " + rank + "/" + totals.length, y);
            y += line * 3 / 2;
            for (int i = 0; i < totals.length && i < 8; i++) {
                if (order[i] == 0) {
                    g.setColor(activeColors[Levels.stage]);
                    g.fillRect(0, y, Game.screenWidth, line);
                }
                small.drawText(g, (i + 1) + ".", Game.scaleX(40), y, Game.viewOffset);
                small.drawText(g, weight(totals[order[i]]), Game.scaleX(80), y, Game.viewOffset);
                y += line;
            }
            y += line >> 1;
            FishingScreen.drawCentered(g, small, "$" + prize, y);
            y += line * 3 / 2;
            boolean won = qualified();
            if (won && Levels.area == 3) {
                FishingScreen.drawCentered(g, big, StringTable.getString(21), y);
                SpriteSheet trophy = FishingScreen.trophyAnim;
                if (trophy != null) {
                    trophy.drawFrame(g, 0, Game.screenWidth - trophy.getRegionWidth(0) >> 1, y + big.getLineHeight());
                }
            } else {
                // the last two labels are the verdicts
                FishingScreen.drawCentered(g, big, GameScreen.stageLabel(GameScreen.stageCount() - (won ? 2 : 1)), y);
            }
        }
        if (System.currentTimeMillis() / 500 % 2 == 0) {
            FishingScreen.drawCentered(g, small, StringTable.getString(80), Game.screenHeight - Game.scale(48));
        }
    }
}
