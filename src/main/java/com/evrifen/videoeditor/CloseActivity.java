package com.evrifen.videoeditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by a custom push notification: restarts the app at StartingActivity in a cleared task.
 */
public class CloseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, StartingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
