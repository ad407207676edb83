package com.evrifen.videoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.evrifen.videoeditor.helper.Utils;

/**
 * Launcher screen: Start opens the tool grid, My Video and My Audio open the result lists.
 */
public class StartingActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starting);
        // Every editor writes into the app folder, so it is made before any of them opens.
        Utils.createDirIfNotExists(Utils.AppFolder);
        findViewById(R.id.btnStart).setOnClickListener(this);
        findViewById(R.id.btnMyVideo).setOnClickListener(this);
        findViewById(R.id.btnMyAudio).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnStart:
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.btnMyVideo:
                startActivity(new Intent(this, MyVideoActivity.class));
                break;
            case R.id.btnMyAudio:
                startActivity(new Intent(this, MyAudioActivity.class));
                break;
        }
    }
}
