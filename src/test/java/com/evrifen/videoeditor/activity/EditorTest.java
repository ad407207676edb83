/*
 * Launches each editing activity with the path of the generated test video in the "key" extra,
 * presses its action button and waits for the next screen. It then inspects the written file with
 * ffprobe or by its header bytes. The test video is 320x240 and 4 s long at 10 fps with a 44.1 kHz
 * mono sine, so each expected size or duration is derived from it. Media.reset empties the app
 * folder before every test, which is why exactly one file with the job's prefix is expected.
 */
package com.evrifen.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.VideoView;

import com.evrifen.videoeditor.Media;
import com.evrifen.videoeditor.MyAudioActivity;
import com.evrifen.videoeditor.MyVideoActivity;
import com.evrifen.videoeditor.R;
import com.evrifen.videoeditor.StartingActivity;
import com.evrifen.videoeditor.VideoListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The editing screens, each run on a video made by ffmpeg, with the file it writes checked. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    @Before
    public void setUp() throws Exception {
        Media.reset();
    }

    private <T extends Activity> T launch(Class<T> screen) throws Exception {
        return open(screen).get();
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> screen) throws Exception {
        // Media.video makes the clip once and returns the same path afterwards, so every editor
        // opens the same file.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("key", Media.video());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Clicks the screen's action button and returns the one file the job wrote. */
    private File run(Activity screen, Class<?> next, String folder, String prefix) throws Exception {
        // Every editor uses btnMute as its action button, whatever the job.
        screen.findViewById(R.id.btnMute).performClick();
        assertEquals(next.getName(), Media.awaitStartedActivity().getComponent().getClassName());
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        // An empty folder argument means the app folder itself.
        List<File> written = Media.files(folder, prefix);
        assertEquals(1, written.size());
        return written.get(0);
    }

    private static void choose(Activity screen, int radio) {
        screen.findViewById(radio).performClick();
    }

    @Test
    public void editorPlaysPausesAndGoesBackOrHome() throws Exception {
        MuteVideoActivity screen = launch(MuteVideoActivity.class);
        VideoView video = screen.findViewById(R.id.vvVideoView);
        // The VideoView is given the plain path from the extra, not a content Uri.
        assertEquals(Media.video(), shadowOf(video).getVideoURIString());
        screen.findViewById(R.id.btnvideoPlay).performClick();
        assertTrue(video.isPlaying());
        screen.findViewById(R.id.btnvideoPlay).performClick();
        assertFalse(video.isPlaying());

        screen.findViewById(R.id.ivBackIcon).performClick();
        assertEquals(VideoListActivity.class.getName(), Media.awaitStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        screen = launch(MuteVideoActivity.class);
        screen.findViewById(R.id.ivHomeIcon).performClick();
        Intent home = Media.awaitStartedActivity();
        assertEquals(StartingActivity.class.getName(), home.getComponent().getClassName());
        // Home clears the task and starts the start screen in a new one; the flags must match
        // exactly.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }

    @Test
    public void editorsStopTheirPlaybackTicksWhenClosed() throws Exception {
        for (Class<? extends Activity> editor : Arrays.asList(AddAudioActivity.class, ImageActivity.class,
                ExtractAudioActivity.class, GifActivity.class, TrimVideoActivity.class, SlowMotionActivity.class,
                FastMotionActivity.class, CropVideoActivity.class, MuteVideoActivity.class,
                CompressVideoActivity.class, ImageSeriesActivity.class, RotateVideoActivity.class)) {
            ActivityController<? extends Activity> screen = open(editor);
            // The trim screen has its own play button id.
            screen.get().findViewById(editor == TrimVideoActivity.class ? R.id.btnvideoPlayy : R.id.btnvideoPlay).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            screen.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Two seconds of idling after destroy, a Duration.ZERO next task time means nothing is
            // left scheduled on the main looper. A repeating progress update started by play must
            // therefore be removed when the screen closes.
            assertEquals(editor.getName(), Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        }
    }

    @Test
    public void mixTakesTheSoundOfThePickedAudio() throws Exception {
        AddAudioActivity screen = launch(AddAudioActivity.class);
        screen.findViewById(R.id.btnMute).performClick();
        // Without a picked audio the job refuses to start.
        assertEquals("Select Audio First", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.btnAddAudio).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A made-up audio Uri whose DATA row points at the generated mp3, so the screen's path
        // lookup through the content resolver finds a real file.
        Uri picked = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 7);
        Media.MediaStoreStandIn.add(picked, Collections.singletonMap(MediaStore.MediaColumns.DATA, Media.audio()));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        String probe = Media.probe(run(screen, MyVideoActivity.class, "", "Mix_"));
        assertTrue(probe, probe.contains("codec_type=video"));
        // 22050 Hz stereo belongs to the mp3, while the video's own sound is 44.1 kHz mono, so
        // these values show the picked audio replaced it.
        assertTrue(probe, probe.contains("sample_rate=22050") && probe.contains("channels=2"));
    }

    @Test
    public void imageSavesTheFrameAtThePlayingPosition() throws Exception {
        ImageActivity screen = launch(ImageActivity.class);
        screen.findViewById(R.id.btnMute).performClick();
        // With no frame registered, the retriever has nothing at the position and the screen
        // reports failure.
        assertEquals("Something may be Wrong...", ShadowToast.getTextOfLatestToast());

        String frame = Media.make("frame.png", "-i", Media.video(), "-frames:v", "1");
        // Registers the clip's first frame at time 0, the playing position of a video that has not
        // played.
        ShadowMediaMetadataRetriever.addFrame(RuntimeEnvironment.getApplication(), Uri.parse(Media.video()), 0,
                BitmapFactory.decodeFile(frame));
        screen.findViewById(R.id.btnMute).performClick();
        assertEquals("Captured Snapshot", ShadowToast.getTextOfLatestToast());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // The dialog shown with the snapshot must close by itself within one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(shown.isShowing());
        List<File> saved = Media.files("Images", "Image_");
        assertEquals(1, saved.size());
        byte[] jpeg = Files.readAllBytes(saved.get(0).toPath());
        // FF D8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void videoToAudioKeepsTheSoundAlone() throws Exception {
        String probe = Media.probe(run(launch(ExtractAudioActivity.class), MyAudioActivity.class, "", "Audio_"));
        assertTrue(probe, probe.contains("codec_type=audio"));
        assertFalse(probe, probe.contains("codec_type=video"));
    }

    @Test
    public void gifIsAnAnimatedGif() throws Exception {
        File gif = run(launch(GifActivity.class), MyVideoActivity.class, "", "Gif");
        assertTrue(gif.getName().endsWith(".gif"));
        // The first six bytes of a GIF89a file name its version.
        assertEquals("GIF89a", new String(Files.readAllBytes(gif.toPath()), 0, 6, "US-ASCII"));
    }

    @Test
    public void slowMakesTheVideoLongerByTheChosenFactor() throws Exception {
        SlowMotionActivity screen = launch(SlowMotionActivity.class);
        choose(screen, R.id.rb5x);
        double seconds = Media.duration(run(screen, MyVideoActivity.class, "", "Slow_"));
        // The rb5x choice is expected to stretch 4 s to 14 s, 3.5 times as long, within 0.8 s.
        assertEquals(4 * 3.5, seconds, 0.8);
    }

    @Test
    public void fastMakesTheVideoShorterByTheChosenFactor() throws Exception {
        FastMotionActivity screen = launch(FastMotionActivity.class);
        choose(screen, R.id.rb3x);
        double seconds = Media.duration(run(screen, MyVideoActivity.class, "", "Fast_"));
        // The rb3x choice is expected to cut 4 s to 1 s, a quarter, within 0.3 s.
        assertEquals(4 * 0.25, seconds, 0.3);
    }

    @Test
    public void cropKeepsTheChosenShape() throws Exception {
        CropVideoActivity screen = launch(CropVideoActivity.class);
        choose(screen, R.id.rb16x9);
        String probe = Media.probe(run(screen, MyVideoActivity.class, "", "Crop_"));
        // 16:9 at the full width of 320 gives a height of 320 * 9 / 16 = 180.
        assertTrue(probe, probe.contains("width=320\nheight=180"));
    }

    @Test
    public void muteDropsTheSound() throws Exception {
        String probe = Media.probe(run(launch(MuteVideoActivity.class), MyVideoActivity.class, "", "Mute_"));
        assertTrue(probe, probe.contains("codec_type=video"));
        assertFalse(probe, probe.contains("codec_type=audio"));
    }

    @Test
    public void resizeGivesTheChosenHeight() throws Exception {
        CompressVideoActivity screen = launch(CompressVideoActivity.class);
        choose(screen, R.id.rb360);
        String probe = Media.probe(run(screen, MyVideoActivity.class, "", "Resize_"));
        // Height 360 with the clip's 4:3 shape kept gives a width of 360 * 4 / 3 = 480.
        assertTrue(probe, probe.contains("width=480\nheight=360"));
    }

    @Test
    public void imageSeriesWritesOneImageEveryNSeconds() throws Exception {
        ImageSeriesActivity screen = launch(ImageSeriesActivity.class);
        screen.findViewById(R.id.btnMute).performClick();
        assertEquals("Enter second..", ShadowToast.getTextOfLatestToast());
        // An empty seconds field shows a toast and starts nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ((EditText) screen.findViewById(R.id.edtSecond)).setText("2");
        screen.findViewById(R.id.btnMute).performClick();
        assertEquals(MyVideoActivity.class.getName(), Media.awaitStartedActivity().getComponent().getClassName());
        // One image every 2 s over the 4 s clip gives two files.
        assertEquals(2, Media.files("Images", "ImageSeries_").size());
    }

    @Test
    public void imageSeriesClosedWhileWorkingOpensNothing() throws Exception {
        // AsyncTask work goes to a paused executor, so the job cannot finish before the screen is
        // destroyed.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<ImageSeriesActivity> screen = open(ImageSeriesActivity.class);
        ((EditText) screen.get().findViewById(R.id.edtSecond)).setText("2");
        screen.get().findViewById(R.id.btnMute).performClick();
        screen.pause().stop().destroy();
        // Running the held job and then idling the main looper delivers its result after the
        // activity is gone. The images are still written, but no next screen may open.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, Media.files("Images", "ImageSeries_").size());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void rotateBy90SwapsWidthAndHeight() throws Exception {
        String probe = Media.probe(run(launch(RotateVideoActivity.class), MyVideoActivity.class, "", "Rotate_"));
        // A quarter turn turns the clip's 320x240 into 240x320.
        assertTrue(probe, probe.contains("width=240\nheight=320"));
    }
}
