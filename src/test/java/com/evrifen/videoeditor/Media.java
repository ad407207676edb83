package com.evrifen.videoeditor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.bytedeco.javacpp.Loader;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test helpers: one external storage folder for every test (Utils.RootPath keeps the first value it
 * reads), media made by the same ffmpeg, and a stand-in for the device's MediaStore provider.
 */
public final class Media {

    public static final File SDCARD = new File("target/sdcard").getAbsoluteFile();
    public static final File APP_FOLDER = new File(SDCARD, "VideoEditor");
    private static final File MEDIA = new File("target/media").getAbsoluteFile();

    /** Points external storage at SDCARD and empties the app folder. */
    public static void reset() throws IOException {
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
        delete(APP_FOLDER);
        assertTrue(APP_FOLDER.mkdirs());
        MediaStoreStandIn.rows.clear();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** A 4 s, 320x240 video at 10 fps with a mono 44.1 kHz sine, made once. */
    public static String video() throws Exception {
        return make("video.mp4", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10:duration=4",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=4:sample_rate=44100", "-c:v", "mpeg4");
    }

    /** A 2 s stereo 22.05 kHz mp3. */
    public static String audio() throws Exception {
        return make("audio.mp3", "-f", "lavfi", "-i", "sine=frequency=880:duration=2:sample_rate=22050", "-ac", "2");
    }

    public static String make(String name, String... args) throws Exception {
        File file = new File(MEDIA, name);
        if (!file.exists()) {
            MEDIA.mkdirs();
            List<String> command = new ArrayList<>(Arrays.asList(args));
            command.add(file.getPath());
            run(org.bytedeco.ffmpeg.ffmpeg.class, command);
        }
        return file.getPath();
    }

    /** ffprobe's streams and format entries for a file, as "key=value" lines. */
    public static String probe(File file) throws Exception {
        return run(org.bytedeco.ffmpeg.ffprobe.class, Arrays.asList("-v", "error", "-show_entries",
                "stream=codec_type,width,height,channels,sample_rate:format=duration", "-of", "default=nw=1",
                file.getPath()));
    }

    /** The duration ffprobe reads, in seconds. */
    public static double duration(File file) throws Exception {
        String probe = probe(file);
        int at = probe.indexOf("duration=") + "duration=".length();
        return Double.parseDouble(probe.substring(at, probe.indexOf('\n', at)).trim());
    }

    private static String run(Class<?> program, List<String> args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(Loader.load(program));
        if (program == org.bytedeco.ffmpeg.ffmpeg.class) {
            command.add("-y");
        }
        command.addAll(args);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(out, process.waitFor() == 0);
        return out;
    }

    /** The files of the app folder (or of a folder in it) whose names start with prefix. */
    public static List<File> files(String folder, String prefix) {
        List<File> found = new ArrayList<>();
        File[] all = new File(APP_FOLDER, folder).listFiles();
        for (File file : all == null ? new File[0] : all) {
            if (file.getName().startsWith(prefix)) {
                found.add(file);
            }
        }
        return found;
    }

    /** Idles the main looper until an activity is started (a background job may be running). */
    public static Intent awaitStartedActivity() throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no activity started within 60 s");
    }

    /** Stands in for the device's MediaStore: rows by content Uri, each a map of columns. */
    public static class MediaStoreStandIn extends ContentProvider {
        public static final Map<Uri, List<Map<String, String>>> rows = new HashMap<>();

        public static void add(Uri uri, Map<String, String> row) {
            rows.computeIfAbsent(uri, key -> new ArrayList<>()).add(row);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map<String, String> row : rows.getOrDefault(uri, new ArrayList<>())) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
