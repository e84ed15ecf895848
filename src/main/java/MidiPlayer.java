/*
 * Plays MIDI music from /res/<name>.mid, and every method returns at once unless
 * GameCanvas.soundOn is 1. The Player is static, so all instances share it. play and resume load a
 * file only when it is null, pause stops it in place, and stop releases and nulls it so the next
 * call loads afresh. An index picks the file's base name from soundNames.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MidiPlayer
        implements PlayerListener {
    public static Player player = null;
    /**
     * Base names of the MIDI files, chosen by the index given to play and resume.
     */
    public String[] soundNames = new String[]{"5", "4", "3", "2", "1", "2", "over"};

    //加载声音文件
    public final void load(String file) {
        if (GameCanvas.soundOn != 1) {
            return;
        }
        InputStream is = GameCanvas.openResource("a".getClass(), "/res/" + file + ".mid");

        try {
            // If creation fails the error is dropped and player stays null, so play and resume do
            // nothing.
            MidiPlayer.player =
                    Manager.createPlayer(is, "audio/midi");
            MidiPlayer.player.addPlayerListener(this);
        } catch (MediaException me) {
            return;
        } catch (IOException ioe) {
            return;
        }
    }

    /**
     * Starts the loaded player without calling realize or prefetch first, since an MMAPI start
     * performs those steps itself. pause leaves the media position in place, so this continues
     * from there.
     */
    public final void resume(int index) {
        if (GameCanvas.soundOn != 1) {
            return;
        }
        // A new file is loaded only when player is null, so a different index has no effect until
        // stop clears it.
        if (player == null) {
            load(soundNames[index]);
            if (player == null) {
                return;
            }
        }
        try {
            player.start();
        } catch (MediaException me) {
        }
    }

    public final void pause() {
        if ((GameCanvas.soundOn != 1) || (player == null)) {
            return;
        }
        try {
            player.stop();
        } catch (MediaException me) {
            System.out.println("4:" + me);
        }
    }

    /**
     * count goes to setLoopCount, where -1 loops without end. A player that is already loaded is
     * replayed, whatever index is passed.
     */
    public final void play(int index, int count) {
        if (GameCanvas.soundOn != 1) {
            return;
        }
        if (player == null) {
            load(soundNames[index]);
            if (player == null) {
                return;
            }
        }
        try {
            player.realize();
            player.prefetch();
            player.setLoopCount(count);
            player.start();
        } catch (MediaException me)
        {
        }
    }

    /**
     * index is not used; whatever player is loaded is released and cleared.
     */
    public final void stop(int index) {
        if ((GameCanvas.soundOn != 1) || (player == null)) {
            return;
        }
        try {
            player.stop();
            player.deallocate();
            player.close();
            player = null;
        } catch (MediaException me) {
        }
    }

    public final void playerUpdate(Player p, String event, Object eventData) {
        event.equals("endOfMedia");
    }
}
