/*
 * Lists the MP4 files saved in the VideoEditor folder on external storage in a vertical
 * RecyclerView, and loads a Google native express ad into the layout. The folder is created if it
 * is missing, with a toast if that fails. Each file whose last dot-separated part contains mp4
 * becomes a MyVideoDataList holding its absolute path, and the list is handed to MyVideoAdapter.
 * AddAudioActivity opens this screen after a mix finishes. Back leaves for StartingActivity as the
 * start of a new task.
 */
package com.evrifen.videoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.Toast;

import com.evrifen.videoeditor.adapter.MyVideoAdapter;
import com.evrifen.videoeditor.gettersetter.MyVideoDataList;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.util.ArrayList;

public class MyVideoActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    private MyVideoAdapter myVideoAdapter;
    private MyVideoDataList myVideoDataList;
    private ArrayList<MyVideoDataList> my_video_arrayList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_video);

        // This call needs the layout set first, since the ad view is looked up by id.
        ShowGoogleNative();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        recyclerView = (RecyclerView) findViewById(R.id.rvImages);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        File SD_path = new File(Environment.getExternalStorageDirectory().getPath() + "/VideoEditor");
        Log.e("PATH", SD_path.getPath());
        if (!SD_path.exists()) {
            boolean y = SD_path.mkdirs();
            if (!y) {
                Toast.makeText(this, "Folder is not created,,Please try again!!!", Toast.LENGTH_SHORT).show();
            }

        }
        //Get the number of files in the selected folder
        int file_count = SD_path.listFiles() == null ? 0 : SD_path.listFiles().length;

        // When the folder has no files or can't be listed, a toast is shown and the list gets no
        // adapter.
        if (file_count > 0) {
            // The list is cleared first so it holds only the matches from this scan.
            my_video_arrayList.clear();

            //Traverse through every file
            for (int files = 0; files < file_count; files++) {
                String path = SD_path.listFiles()[files].getAbsolutePath();

                // The dot is escaped because split takes a regex, and the last piece is the
                // extension, so /VideoEditor/clip.mp4 gives mp4. The check uses contains, so aac
                // and mp3 files in the same folder are skipped.
                String[] parts = path.split("\\.");
                String removesuffix = parts[parts.length - 1];

                if (removesuffix.contains("mp4")) {
                    myVideoDataList = new MyVideoDataList();

                    myVideoDataList.setPath(path);

                    my_video_arrayList.add(myVideoDataList);
                }
            }
            // The adapter is set even when no file matched, giving an empty list without the
            // toast.
            myVideoAdapter = new MyVideoAdapter(my_video_arrayList, this);
            recyclerView.setAdapter(myVideoAdapter);
        } else {
            Toast.makeText(this, "Data Not Found!!!", Toast.LENGTH_SHORT).show();
        }
    }

    private void ShowGoogleNative() {
        // This assumes the layout holds a NativeExpressAdView with id adView1. A default request
        // with no targeting is loaded into it.
        NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView1);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this,StartingActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so StartingActivity is its only screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }

}
