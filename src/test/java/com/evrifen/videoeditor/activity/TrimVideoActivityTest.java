package com.evrifen.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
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
import java.util.List;

/** Cut Video: the trim bar sets the range from the prepared video, and the range is cut out. */
@RunWith(RobolectricTestRunner.class)
public class TrimVideoActivityTest {

    @Before
    public void setUp() throws Exception {
        Media.reset();
    }

    @Test
    public void trimCutsTheRangeOfTheLabels() throws Exception {
        String video = Media.video();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrimVideoActivity.class).putExtra("key", video);
        TrimVideoActivity screen = Robolectric.buildActivity(TrimVideoActivity.class, intent).setup().get();
        TextView left = screen.findViewById(R.id.tvminduration);
        TextView right = screen.findViewById(R.id.tvmaxduration);

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(4000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video);
        player.prepare();
        VideoView videoView = screen.findViewById(R.id.vvVideoView);
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        assertEquals("00:00", left.getText().toString());
        assertEquals("00:04", right.getText().toString());

        TrimVideoSeek bar = screen.findViewById(R.id.seek_bar);
        TrimVideoSeekTest.drag(bar, bar.getWidth(), bar.getWidth() / 2f);
        assertEquals("00:02", right.getText().toString());

        screen.findViewById(R.id.btnMute).performClick();
        assertEquals(MyVideoActivity.class.getName(), Media.awaitStartedActivity().getComponent().getClassName());
        List<File> trimmed = Media.files("", "Trim_");
        assertEquals(1, trimmed.size());
        assertEquals(2.0, Media.duration(trimmed.get(0)), 0.3);
    }
}
