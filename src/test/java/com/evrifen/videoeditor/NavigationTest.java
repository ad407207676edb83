package com.evrifen.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import com.evrifen.videoeditor.activity.MuteVideoActivity;
import com.evrifen.videoeditor.activity.TrimVideoActivity;
import com.evrifen.videoeditor.helper.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The start screen, the tool grid and the device's video list. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Before
    public void setUp() throws Exception {
        Media.reset();
    }

    /**
     * Waits for the next started activity and returns its class name; each check consumes one
     * started intent.
     */
    private static String opened() throws InterruptedException {
        return Media.awaitStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startScreenMakesTheAppFolderAndItsButtonsOpenTheirScreens() throws Exception {
        // reset left the folder empty, so the delete succeeds; the start screen must make the
        // folder again while being set up.
        assertTrue(Media.APP_FOLDER.delete());
        StartingActivity screen = Robolectric.buildActivity(StartingActivity.class).setup().get();
        assertTrue(Media.APP_FOLDER.isDirectory());
        screen.findViewById(R.id.btnStart).performClick();
        assertEquals(MainActivity.class.getName(), opened());
        screen.findViewById(R.id.btnMyVideo).performClick();
        assertEquals(MyVideoActivity.class.getName(), opened());
        screen.findViewById(R.id.btnMyAudio).performClick();
        assertEquals(MyAudioActivity.class.getName(), opened());
    }

    @Test
    public void tileTapSetsThePositionAndOpensTheVideoList() throws Exception {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = screen.findViewById(R.id.gridEditItem);
        // Twelve tiles, positions 0 to 11.
        assertEquals(12, grid.getAdapter().getCount());
        // The view, position and id passed are all the eighth tile's; the tap must record 7 in
        // Utils.Position before the list opens.
        grid.performItemClick(grid.getAdapter().getView(7, null, grid), 7, 7);
        assertEquals(7, Utils.Position);
        assertEquals(VideoListActivity.class.getName(), opened());
    }

    /**
     * Registers a DATA and TITLE row under the external video Uri, which the list screen's query
     * reads back.
     */
    private static void addVideo(String path, String title) {
        Map<String, String> row = new HashMap<>();
        row.put(MediaStore.Video.Media.DATA, path);
        row.put(MediaStore.Video.Media.TITLE, title);
        Media.MediaStoreStandIn.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
    }

    @Test
    public void videoListOpensTheEditorOfThePositionWithThePath() throws Exception {
        addVideo("/storage/beach.mp4", "beach");
        addVideo("/storage/party.mp4", "party");
        VideoListActivity screen = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvVideoList);
        // Rows show the MediaStore titles in insertion order, not the file names.
        assertEquals(2, list.getChildCount());
        assertEquals("beach", ((TextView) list.getChildAt(0).findViewById(R.id.tvVideoname)).getText().toString());
        assertEquals("party", ((TextView) list.getChildAt(1).findViewById(R.id.tvVideoname)).getText().toString());

        // The editor opened depends on Utils.Position at tap time, not on the row; the path comes
        // from the row and travels as the "key" extra.
        Utils.Position = 8;
        list.getChildAt(0).findViewById(R.id.rlMain).performClick();
        Intent editor = Media.awaitStartedActivity();
        assertEquals(MuteVideoActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("/storage/beach.mp4", editor.getStringExtra("key"));
        Utils.Position = 4;
        list.getChildAt(1).findViewById(R.id.rlMain).performClick();
        editor = Media.awaitStartedActivity();
        assertEquals(TrimVideoActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("/storage/party.mp4", editor.getStringExtra("key"));

        // 12 is past the last tile, so no editor is matched; the test checks only that the list
        // screen stays open.
        Utils.Position = 12;
        list.getChildAt(1).findViewById(R.id.rlMain).performClick();
        assertFalse(screen.isFinishing());
    }
}
