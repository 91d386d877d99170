package unnamed;

// The game's one-time setup: the sine table that FixedMath.sin reads.
public final class GameSetup {

    public GameSetup() {
        FixedMath.sines = new int[256];
        for (int i = 0; i < 256; i++) {
            FixedMath.sines[i] = (int) Math.floor(Math.sin(i * Math.PI / 128) * 65536 + 0.5);
        }
    }
}
