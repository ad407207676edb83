package com.evrifen.videoeditor.helper;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.evrifen.videoeditor.activity.TrimVideoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Paths of the app folder on external storage, and small helpers shared by the editing screens.
 */
public class Utils {

    /** The tool tile tapped in MainActivity, 0 to 11. VideoListAdapter opens its editor. */
    public static int Position;
    public static String RootPath = Environment.getExternalStorageDirectory().getPath() + "/";
    public static String AppFolder = "VideoEditor";
    public static String ImageFolder = "Images";

    /**
     * Same "mm:ss" text as the trim screen's labels, so that the two can be compared.
     */
    public static String milliSecondsToTimer(long milliseconds) {
        return TrimVideoActivity.getTimeForTrackFormat((int) milliseconds, true);
    }

    /** Makes RootPath + path when it is absent. */
    public static boolean createDirIfNotExists(String path) {
        File dir = new File(RootPath + path);
        return dir.exists() || dir.mkdirs();
    }

    /** The file path in the DATA column of a MediaStore content Uri, or null if it has none. */
    public static String _getRealPathFromURI(Context context, Uri contentUri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(projection[0])) : null;
        } finally {
            cursor.close();
        }
    }

    /** Writes the bitmap as Image_<timestamp>.jpg into the app's image folder. */
    public static void saveImageBitmap(Bitmap bitmap) {
        createDirIfNotExists(AppFolder + "/" + ImageFolder);
        String timeStamp = DateFormat.format("kk_mm_ss_dd_MM_yyyy", new Date()).toString();
        File file = new File(RootPath + AppFolder + "/" + ImageFolder, "Image_" + timeStamp + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
