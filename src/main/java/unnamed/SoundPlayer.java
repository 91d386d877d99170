package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Music and sounds over javax.microedition.media: one player per channel (0 music, 1 effects),
 * tracks are the resources /music_N.mid. Where the device cannot play, the game goes on silently.
 */
public final class SoundPlayer implements PlayerListener {

    /** Volume of each channel, 0..100. */
    public static int[] volumes = { 80, 80 };

    /** State of each channel: 0 playing, 1 off (disabled), 2 on but idle. */
    public static int[] channelState = { 1, 1 };

    /** Track playing on each channel, -1 none. */
    public static int[] channelTracks = { -1, -1 };

    private static Player[] players = new Player[2];
    private static SoundPlayer listener = new SoundPlayer();

    /**
     * Plays a track on a channel if the channel is on.
     *
     * @param start position to start from, in ms
     */
    public static void play(int channel, int track, boolean loop, int start) {
        // A channel that is off makes play a no-op, with no error.
        if (channelState[channel] == 1) {
            return;
        }

        // Stops any track already on this channel, so a channel never has more than one player.
        stop(channel);

        try {
            Player p = Manager.createPlayer(SoundPlayer.class.getResourceAsStream("/music_" + track + ".mid"), "audio/midi");
            players[channel] = p;
            p.addPlayerListener(listener);
            p.realize();
            p.prefetch();
            // -1 loops forever.
            p.setLoopCount(loop ? -1 : 1);

            if (start > 0) {
                // setMediaTime takes microseconds; the long keeps ms * 1000 from overflowing an
                // int past about 35 minutes.
                p.setMediaTime(start * 1000L);
            }

            // Only after the player is stored in players, because setVolume looks it up there.
            setVolume(channel, volumes[channel]);
            p.start();
            channelTracks[channel] = track;
            channelState[channel] = 0;
        } catch (Throwable e) {
            System.out.println("sound: " + e);
            stop(channel);
        }
    }

    /** Stops and frees the channel's player. */
    public static void stop(int channel) {
        Player p = players[channel];
        // The slot is cleared before close, so events the closing player sends no longer match
        // this channel.
        players[channel] = null;
        channelTracks[channel] = -1;

        // A channel that is off stays off; only a playing one turns idle.
        if (channelState[channel] == 0) {
            channelState[channel] = 2;
        }

        if (p != null) {
            try {
                p.close();
            } catch (Throwable e) {
            }
        }
    }

    /** Turns a channel on or off (off stops it). */
    public static void setEnabled(int channel, boolean on) {
        if (!on) {
            stop(channel);
            // Set after stop, which would otherwise leave the channel idle (2) rather than off.
            channelState[channel] = 1;
        } else if (channelState[channel] == 1) {
            channelState[channel] = 2;
        }
    }

    /** Turns all channels on or off. */
    public static void setEnabled(boolean on) {
        for (int i = 0; i < players.length; i++) {
            setEnabled(i, on);
        }
    }

    public static void setVolume(int channel, int volume) {
        // Kept even without a player, and applied on the next play.
        volumes[channel] = volume;

        try {
            VolumeControl control = players[channel] == null ? null : (VolumeControl) players[channel].getControl("VolumeControl");

            if (control != null) {
                control.setLevel(volume);
            }
        } catch (Throwable e) {
        }
    }

    /** A track that ends leaves its channel idle and its player closed. */
    public void playerUpdate(Player player, String event, Object data) {
        for (int i = 0; i < players.length; i++) {
            // Only the end of a non-looping track frees the channel; other events are ignored.
            if (players[i] == player && PlayerListener.END_OF_MEDIA.equals(event)) {
                stop(i);
            }
        }
    }
}
