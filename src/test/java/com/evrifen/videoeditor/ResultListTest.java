/*
 * Checks that My Video and My Audio list the app folder's files by extension and open a tapped one
 * with ACTION_VIEW. The files are empty placeholders made in the folder that Media.reset empties,
 * since the lists use only their names.
 */
package com.evrifen.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

/** My Video and My Audio: the app folder's files of their kind, each played on a tap. */
@RunWith(RobolectricTestRunner.class)
public class ResultListTest {

    @Before
    public void setUp() throws Exception {
        Media.reset();
    }

    /**
     * Empty files; createNewFile's result is ignored because reset leaves no file of the same
     * name.
     */
    private static void files(String... names) throws Exception {
        for (String name : names) {
            new File(Media.APP_FOLDER, name).createNewFile();
        }
    }

    /**
     * A TreeSet sorts the shown names, so the check holds whatever order the folder listing gives.
     */
    private static Set<String> names(RecyclerView list) {
        Set<String> names = new TreeSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvVideoname)).getText().toString());
        }
        return names;
    }

    /**
     * Taps the first row and expects a view intent for that row's file in the app folder, with the
     * given MIME type.
     */
    private static void assertTapViews(RecyclerView list, String type) throws Exception {
        TextView name = list.getChildAt(0).findViewById(R.id.tvVideoname);
        list.getChildAt(0).findViewById(R.id.rlMain).performClick();
        Intent view = Media.awaitStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(Media.APP_FOLDER, name.getText().toString())), view.getData());
        assertEquals(type, view.getType());
    }

    @Test
    public void myVideoListsTheMp4Files() throws Exception {
        // notes.txt has no listed extension and must not appear.
        files("Mute_1.mp4", "Trim_2.mp4", "notes.txt");
        MyVideoActivity screen = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvImages);
        assertEquals("[Mute_1.mp4, Trim_2.mp4]", names(list).toString());
        assertTapViews(list, "video/mp4");
    }

    @Test
    public void myVideoSaysDataNotFoundForAnEmptyFolder() {
        Robolectric.buildActivity(MyVideoActivity.class).setup();
        assertEquals("Data Not Found!!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listsSayDataNotFoundWhenAFileStandsForTheFolder() throws Exception {
        // A plain file in place of the folder has no listing, and both screens must still show the
        // same toast. ShadowToast.reset clears the first toast so the second check sees only My
        // Audio's.
        Media.APP_FOLDER.delete();
        Media.APP_FOLDER.createNewFile();
        Robolectric.buildActivity(MyVideoActivity.class).setup();
        assertEquals("Data Not Found!!!", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        Robolectric.buildActivity(MyAudioActivity.class).setup();
        assertEquals("Data Not Found!!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myAudioListsTheMp3AndAacFiles() throws Exception {
        files("Audio_1.mp3", "song.aac", "Mute_1.mp4");
        MyAudioActivity screen = Robolectric.buildActivity(MyAudioActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvImages);
        assertEquals("[Audio_1.mp3, song.aac]", names(list).toString());
        assertTapViews(list, "audio/*");
    }
}
