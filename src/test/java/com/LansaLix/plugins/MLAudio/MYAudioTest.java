/*
 * Tests MYAudio on Robolectric's MediaPlayer shadow. Scripts hand their MYAudio to the test
 * through keep, and every source is reported as 500 ms long. run advances the main looper's clock,
 * so a play completes only when run passes the 500 ms mark. The title shows what the android_Music
 * callback saw.
 */
package com.LansaLix.plugins.MLAudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.core.MLinkBaseActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MYAudioTest {

    /**
     * Set from Lua through keep, and static because the script reaches it through the class.
     */
    static MYAudio kept;

    /** Lets the script hand its player to the test. */
    public static void keep(MYAudio audio) {
        kept = audio;
    }

    @Before
    public void everySourceLastsHalfASecond() {
        // MediaInfo(500, 0) makes each source 500 ms long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    private static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void workPathFilePlaysOnceThenAndroidMusicGetsItsHash() throws Exception {
        // Any bytes will do, because the shadow supplies the duration.
        try (FileOutputStream out = new FileOutputStream(new File(MLinkBaseActivity.workPath, "a.mp3"))) {
            out.write(new byte[]{1, 2, 3});
        }
        MLinkBaseActivity activity = MLinkBaseActivityTest.start(
                "a = luajava.bindClass('com.LansaLix.plugins.MLAudio.MYAudio'):CreateAudio('a.mp3', activity)\n"
                + "ended = ''\n"
                + "function android_Music(h) ended = ended .. tostring(h == a:hashcode()) activity:setTitle(ended) end\n"
                + "a:PlayAudio(1)\n"
                + "assert(luajava.bindClass('com.LansaLix.plugins.MLAudio.MYAudio').mediamap:get(tostring(a:hashcode())):get() == a)\n"
                + "luajava.bindClass('com.LansaLix.plugins.MLAudio.MYAudioTest'):keep(a)");
        // The script has also asserted that mediamap maps the decimal hash string to an entry
        // whose get() is this same MYAudio.
        assertTrue(kept.mp.isPlaying());
        assertSame(kept, MYAudio.mediamap.get(String.valueOf(kept.hashcode())).get());
        // 600 ms passes the 500 ms end once, so android_Music reports true once and isPlay falls
        // back to false.
        run(600);
        assertEquals("true", activity.getTitle().toString());
        assertFalse(kept.isPlay);

        // With PlayAudio(-1) the player keeps running past four source lengths with no further
        // android_Music call.
        activity.doLuaString("a:PlayAudio(-1)");
        run(2000);
        assertTrue(kept.mp.isPlaying());
        assertEquals("true", activity.getTitle().toString());
    }

    @Test
    public void assetPlaysAndPauseStopCloseVolumeActOnThePlayer() throws Exception {
        MLinkBaseActivity activity = MLinkBaseActivityTest.start("");
        // Deleting main.lua makes that name resolve to the bundled asset. none.mp3 exists nowhere,
        // so its player stays IDLE.
        new File(MLinkBaseActivity.workPath, "main.lua").delete();
        assertEquals(State.IDLE, shadowOf(MYAudio.CreateAudio("none.mp3", activity).mp).getState());
        MYAudio audio = MYAudio.CreateAudio("main.lua", activity);
        assertEquals(State.INITIALIZED, shadowOf(audio.mp).getState());

        audio.PlayAudio(1);
        MediaPlayer first = audio.mp;
        // Volume 50 becomes 0.5 on both channels.
        audio.SetVolume(50);
        assertEquals(0.5f, shadowOf(first).getLeftVolume(), 0f);
        assertEquals(0.5f, shadowOf(first).getRightVolume(), 0f);
        run(200);
        // A second PlayAudio while the first is still playing keeps the same player.
        audio.PlayAudio(1);
        assertSame(first, audio.mp);

        audio.AudioPause();
        assertEquals(State.PAUSED, shadowOf(first).getState());
        assertFalse(audio.isPlay);
        // After a pause, PlayAudio builds a new player that starts at position 0 instead of
        // resuming.
        audio.PlayAudio(1);
        assertNotSame(first, audio.mp);
        assertEquals(0, audio.mp.getCurrentPosition());
        assertTrue(audio.mp.isPlaying());

        audio.AudioStop();
        // AudioStop leaves the current player in IDLE.
        assertEquals(State.IDLE, shadowOf(audio.mp).getState());

        audio.PlayAudio(1);
        MediaPlayer closed = audio.mp;
        // AudioClose releases the player, leaving it in END, and clears the field. A later
        // PlayAudio builds a new one.
        audio.AudioClose();
        assertNull(audio.mp);
        assertEquals(State.END, shadowOf(closed).getState());
        audio.PlayAudio(1);
        assertTrue(audio.mp.isPlaying());
    }

    @Test
    public void aPlayerThatCannotBePreparedIsNotStarted() throws Exception {
        // as on a device, prepare throws on a player with no source
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
        // prepare throws inside PlayAudio, yet the script goes on to set the title, so the failure
        // never reaches Lua and isPlay stays false.
        MLinkBaseActivity activity = MLinkBaseActivityTest.start(
                "a = luajava.bindClass('com.LansaLix.plugins.MLAudio.MYAudio'):CreateAudio('none.mp3', activity)\n"
                + "a:PlayAudio(1)\n"
                + "activity:setTitle(tostring(a.isPlay))");
        assertEquals("false", activity.getTitle().toString());
    }
}
