/*
 * Resolves the package's launcher intent, builds the activity it names, and walks the window's
 * view tree to print and check the texts a user sees. The expected list follows the depth-first
 * order of the layout.
 */
package com.evrifen.videoeditor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a launcher does (README: mvn -B test -Dtest=StartApp) and prints what its
 * first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Media.reset();
        // The package manager's launch intent names the launcher activity, so the test follows the
        // manifest rather than a fixed class.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.evrifen.videoeditor");
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        List<String> shown = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), shown);
        System.out.println(screen.getClass().getSimpleName() + " shows: " + shown);
        assertEquals("[Start, My Video, My Audio]", shown.toString());
    }

    private static void collect(View view, List<String> shown) {
        // A hidden view hides its children too, so the walk stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews, so their labels count; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
