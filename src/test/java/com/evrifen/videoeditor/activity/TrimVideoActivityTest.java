/*
 * Drives the trim screen under Robolectric. prepared() opens TrimVideoActivity with the test video
 * path in the "key" extra and gives the shadow player a 4000 ms duration for that source. It then
 * hands a prepared MediaPlayer to the VideoView's prepared listener, which is what fills the range
 * labels and the bar. trim() clicks the cut button, waits for MyVideoActivity and returns the
 * single file whose name starts with "Trim_". Each test drags thumbs with TrimVideoSeekTest.drag,
 * then checks the labels and the cut file's duration.
 */
package com.evrifen.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import com.evrifen.videoeditor.Media;
import com.evrifen.videoeditor.MyVideoActivity;
import com.evrifen.videoeditor.R;
import com.evrifen.videoeditor.view.TrimVideoSeek;
import com.evrifen.videoeditor.view.TrimVideoSeekTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** Cut Video: the trim bar sets the range from the prepared video, and the range is cut out. */
@RunWith(RobolectricTestRunner.class)
public class TrimVideoActivityTest {

    @Before
    public void setUp() throws Exception {
        Media.reset();
    }

    /** Opens the screen on the test video and hands its player the prepared video. */
    private static TrimVideoActivity prepared() throws Exception {
        String video = Media.video();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrimVideoActivity.class).putExtra("key", video);
        TrimVideoActivity screen = Robolectric.buildActivity(TrimVideoActivity.class, intent).setup().get();
        // MediaInfo(4000, 0) gives a 4000 ms duration with no preparation delay; it is registered
        // for this source before the player below is given it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(4000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video);
        // With no preparation delay, prepare() completes at once, so the player reports its 4000
        // ms duration.
        player.prepare();
        VideoView videoView = screen.findViewById(R.id.vvVideoView);
        // Nothing prepares the VideoView in a test, so the listener the activity set on it is
        // called directly; the 4000 ms duration is why the right label reads 00:04.
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        return screen;
    }

    private static File trim(TrimVideoActivity screen) throws Exception {
        screen.findViewById(R.id.btnMute).performClick();
        // Clicking btnMute starts the cut, and MyVideoActivity is the screen started once it is
        // done.
        assertEquals(MyVideoActivity.class.getName(), Media.awaitStartedActivity().getComponent().getClassName());
        List<File> trimmed = Media.files("", "Trim_");
        // Exactly one Trim_ file must exist after a single cut.
        assertEquals(1, trimmed.size());
        return trimmed.get(0);
    }

    @Test
    public void trimCutsTheRangeOfTheLabels() throws Exception {
        TrimVideoActivity screen = prepared();
        TextView left = screen.findViewById(R.id.tvminduration);
        TextView right = screen.findViewById(R.id.tvmaxduration);
        assertEquals("00:00", left.getText().toString());
        assertEquals("00:04", right.getText().toString());

        TrimVideoSeek bar = screen.findViewById(R.id.seek_bar);
        // The right thumb goes from the bar's end to its middle, half of 4 s, so the label reads
        // 00:02 and the cut lasts about 2.0 s, within 0.3 s.
        TrimVideoSeekTest.drag(bar, bar.getWidth(), bar.getWidth() / 2f);
        assertEquals("00:02", right.getText().toString());
        assertEquals(2.0, Media.duration(trim(screen)), 0.3);
    }

    @Test
    public void trimStartsAtTheLeftThumbAfterPlayAndPause() throws Exception {
        TrimVideoActivity screen = prepared();
        TextView left = screen.findViewById(R.id.tvminduration);
        TrimVideoSeek bar = screen.findViewById(R.id.seek_bar);
        // Moving the left thumb to 30% of the width gives 0.3 × 4 s = 1.2 s, which the label shows
        // as 00:01.
        TrimVideoSeekTest.drag(bar, 0, bar.getWidth() * 0.3f);
        assertEquals("00:01", left.getText().toString());

        screen.findViewById(R.id.btnvideoPlayy).performClick();
        ((VideoView) screen.findViewById(R.id.vvVideoView)).seekTo(2500); // the video plays on to 2.5 s
        // idleFor advances the main looper's clock by 2 s, so work the activity posts during
        // playback runs before the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.findViewById(R.id.btnvideoPlayy).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:01", left.getText().toString());
        // The cut runs from the left thumb to the end, 4 − 1.2 = 2.8 s, which is within 0.3 s of
        // 3.0. Starting from the 2.5 s playback position would give only 1.5 s.
        assertEquals(3.0, Media.duration(trim(screen)), 0.3);
    }
}
