package unnamed;

import static org.junit.Assert.*;

import com.slg.j2me.game.GameApp;

import java.lang.reflect.Method;

import org.junit.Test;

public class SavedSettingsTest extends Phone {

    @Test
    public void settingsSavedAreReadBackAtStart() throws Exception {
        start();
        StringTable.setLanguage(1);
        SoundPlayer.setVolume(0, 30);
        MainMenuScreen.vibrateOn = false;
        GameApp.saveProgress();
        StringTable.setLanguage(0);
        SoundPlayer.setVolume(0, 80);
        MainMenuScreen.vibrateOn = true;
        Method load = GameApp.class.getDeclaredMethod("loadSettings"); // what GameApp's start runs; private
        load.setAccessible(true);
        load.invoke(null);
        assertEquals(1, StringTable.language);
        assertEquals(30, SoundPlayer.volumes[0]);
        assertFalse(MainMenuScreen.vibrateOn);
    }
}
