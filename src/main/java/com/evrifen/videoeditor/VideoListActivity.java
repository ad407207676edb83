/*
 * Builds one list of every video the MediaStore reports on external storage, in the provider's
 * default order, and hands it to VideoListAdapter inside a RecyclerView. The query runs once, in
 * onCreate on the main thread, so videos added or removed later show only when the screen is
 * created again. The toolbar's two icons and the back key each leave through a new cleared task:
 * home leads to the launcher screen, back to the tool grid.
 */
package com.evrifen.videoeditor;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.evrifen.videoeditor.adapter.VideoListAdapter;
import com.evrifen.videoeditor.gettersetter.VideoDataList;

import java.util.ArrayList;

/**
 * Lists the device's videos from MediaStore. A tap opens the editor chosen by Utils.Position.
 */
public class VideoListActivity extends AppCompatActivity {

    /**
     * Filled only in onCreate, and the adapter is given this same list object rather than a copy.
     */
    private ArrayList<VideoDataList> video_arrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        findViewById(R.id.ivBackIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.ivHomeIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home empties the whole task and starts over at the launcher screen, so no editor
                // or list stays behind it.
                Intent i = new Intent(VideoListActivity.this, StartingActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });

        // The projection fixes the column order, so getString(0) is the file path and getString(1)
        // the title; a null cursor skips the loop and the screen shows no rows.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                VideoDataList videoDataList = new VideoDataList();
                videoDataList.setVideopath(cursor.getString(0));
                videoDataList.setVideotitle(cursor.getString(1));
                video_arrayList.add(videoDataList);
            }
            cursor.close();
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rvVideoList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The activity is passed as the adapter's context, which it uses to start the chosen
        // editor.
        recyclerView.setAdapter(new VideoListAdapter(video_arrayList, this));
    }

    /**
     * Back goes to the tool grid in a cleared task, since the editors start this list that way.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
