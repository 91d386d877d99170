package unnamed;

// The tournaments: the level played (stage 0..2), its round (area 0..3, the last one hides the rank) and its anglers.
public final class Levels {

    public static int stage = 0;
    public static int area = 0;

    // For each type of computer angler: its chances (percent) to land a big, a medium and a small fish at a try,
    // and how slowly it tries (0: every 20 s .. 100: every 40 s).
    public static final int[][] spawnTable = {
        {0, 5, 45, 100},
        {1, 10, 50, 80},
        {3, 15, 50, 60},
        {6, 22, 50, 40},
        {10, 30, 50, 20}
    };

    // Per round: how many fish of each angler count, and how many anglers fish (the top half goes on).
    public static final int[] catchSlots = {3, 3, 4, 5};
    public static final int[] competitorCounts = {16, 8, 4, 2};

    // Seconds a round lasts.
    public static final int timeLimit() {
        return 120 + area * 30;
    }

    public static final void sort(int[] values, boolean ascending) {
        for (int i = 1; i < values.length; i++) {
            int v = values[i];
            int j = i;
            for (; j > 0 && (ascending ? values[j - 1] > v : values[j - 1] < v); j--) {
                values[j] = values[j - 1];
            }
            values[j] = v;
        }
    }
}
