/*
 * Drives the settings menu through Play's key helpers and checks several behaviours. Volume moves
 * in steps of 10, clamped at both ends, and vibration flips. A language choice is written to the
 * "settings" record store and re-labels the menu, and sound switches on and off. After takeOver,
 * the settings held in memory are overwritten, and GameApp's run must read the stored ones back. A
 * second test feeds SoundPlayer's listener an end-of-media event and checks that it closes that
 * channel's player.
 */
package unnamed;

import static org.junit.Assert.*;

import com.slg.j2me.game.GameApp;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SettingsTest extends Play {

    /**
     * Reads the text of the menu's first item, which must be a TextLabel, to tell when the menu
     * has been re-labelled.
     */
    static String title(FocusMenu menu) {
        return ((TextLabel) ((Item) menu.items.elementAt(0)).label).text;
    }

    @Test
    public void volumeVibrationLanguageAndSound() throws Exception {
        toMainMenu(false);
        press(DOWN);
        press(FIRE); // SETTINGS, on SOUND
        FocusMenu settings = (FocusMenu) MainMenuScreen.instance.currentScreen;
        press(DOWN); // VOLUME: steps of 10 within 0..100
        int volume = SoundPlayer.volumes[0];
        press(RIGHT);
        assertEquals(volume + 10, SoundPlayer.volumes[0]);
        // Enough presses to reach 100 plus one more, so the last press tests the cap; from 70 that
        // is 3 + 1 = 4 presses.
        press(RIGHT, (100 - SoundPlayer.volumes[0]) / 10 + 1);
        assertEquals(100, SoundPlayer.volumes[0]);
        // Ten presses take 100 down to 0, and the eleventh checks that the volume stops there.
        press(LEFT, 11);
        assertEquals(0, SoundPlayer.volumes[0]);
        press(DOWN); // VIBRATION
        boolean vibrate = MainMenuScreen.vibrateOn;
        press(FIRE);
        assertEquals(!vibrate, MainMenuScreen.vibrateOn);
        press(DOWN);
        press(FIRE); // LANGUAGE
        String title = title(settings);
        press(DOWN);
        press(FIRE); // Español, then back to the settings, re-labelled
        assertSame(settings, MainMenuScreen.instance.currentScreen);
        assertEquals(1, StringTable.language);
        assertNotEquals(title, title(settings));
        // The new title has to match string 14 in the language just chosen.
        assertEquals(StringTable.getString(14), title(settings));
        RecordStore store = RecordStore.openRecordStore("settings", false);
        // The record's leading int is the language index, already stored when the language was
        // picked.
        assertEquals(1, new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt());
        store.closeRecordStore();
        press(DOWN); // round to SOUND: fire turns it on, left or right toggles it
        press(FIRE);
        assertTrue(MainMenuScreen.soundOn);
        // While sound is on, channel 0 must not be in state 1; turning it off below puts it in
        // state 1.
        assertTrue(SoundPlayer.channelState[0] != 1);
        press(RIGHT);
        assertFalse(MainMenuScreen.soundOn);
        assertEquals(1, SoundPlayer.channelState[0]);
        takeOver(); // a restart: GameApp's start reads the settings back
        // Different values in memory, so the assertions after run can only pass if the stored
        // settings were read back.
        StringTable.setLanguage(0);
        SoundPlayer.setVolume(0, 50);
        MainMenuScreen.vibrateOn = vibrate;
        GameApp.instance.run();
        assertEquals(1, StringTable.language);
        assertEquals(0, SoundPlayer.volumes[0]);
        assertEquals(!vibrate, MainMenuScreen.vibrateOn);
    }

    @Test
    public void aTrackThatEndsClosesItsPlayer() throws Exception {
        // A one-element array lets the lambda record the close call.
        final boolean[] closed = { false };
        // A proxy Player that ignores every call except for noting whether close was called.
        Player player = (Player) java.lang.reflect.Proxy.newProxyInstance(Player.class.getClassLoader(),
                new Class[] { Player.class }, (proxy, method, args) -> {
                    closed[0] |= method.getName().equals("close");
                    return null;
                });
        // The players array is private, so reflection puts the proxy into channel 1.
        java.lang.reflect.Field players = SoundPlayer.class.getDeclaredField("players");
        players.setAccessible(true);
        ((Player[]) players.get(null))[1] = player;
        SoundPlayer.channelState[1] = 0;
        new SoundPlayer().playerUpdate(player, PlayerListener.END_OF_MEDIA, null);
        assertTrue(closed[0]);
        assertEquals(2, SoundPlayer.channelState[1]);
    }
}
