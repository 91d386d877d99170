package unnamed;

import static org.junit.Assert.*;

import com.slg.j2me.game.GameApp;

import java.lang.reflect.Method;

import org.junit.Test;

public class SavedSettingsTest extends Phone {

    @Test
    public void settingsLeftAreReadBackAtStart() throws Exception {
        toMainMenu(false);
        press(DOWN);
        press(FIRE); // SETTINGS
        press(DOWN);
        press(LEFT); // volume down by 10
        int volume = SoundPlayer.volumes[0];
        press(DOWN);
        press(FIRE); // vibration off
        press(SOFT_RIGHT); // leaving the settings keeps them
        assertFalse(MainMenuScreen.vibrateOn);
        SoundPlayer.setVolume(0, volume + 50);
        MainMenuScreen.vibrateOn = true;
        Method load = GameApp.class.getDeclaredMethod("loadSettings"); // what GameApp's start runs; private
        load.setAccessible(true);
        load.invoke(null);
        assertEquals(volume, SoundPlayer.volumes[0]);
        assertFalse(MainMenuScreen.vibrateOn);
    }
}
