/*
 * Lists the audio files saved in the VideoEditor folder on external storage in a vertical
 * RecyclerView. The folder is created if it is missing, with a toast if that fails. Each file
 * whose last dot-separated part contains aac or mp3 then becomes a MyAudioDataList holding its
 * absolute path, and the list is passed to MyAudioAdapter. Back leaves for StartingActivity as the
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

import com.evrifen.videoeditor.adapter.MyAudioAdapter;
import com.evrifen.videoeditor.gettersetter.MyAudioDataList;

import java.io.File;
import java.util.ArrayList;

public class MyAudioActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    private MyAudioAdapter myAudioAdapter;
    private MyAudioDataList myAudioDataList;
    private ArrayList<MyAudioDataList> my_audio_arrayList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_audio);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        recyclerView = (RecyclerView) findViewById(R.id.rvImages);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // The folder path is built from the external storage root, the same way MyVideoActivity
        // builds it.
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

        // When the folder has no files or can't be listed, a "Data Not Found" toast is shown and no
        // adapter is set.
        if (file_count > 0)
        {
            // The list is cleared first so it holds only the matches from this scan.
            my_audio_arrayList.clear();

            //Traverse through every file
            for (int files = 0; files < file_count; files++) {
                String path = SD_path.listFiles()[files].getAbsolutePath();

                // The dot is escaped because split takes a regex. The last piece is the extension,
                // so /VideoEditor/song.mp3 gives mp3, and a path with no dot gives the whole path.
                String[] name = path.split("\\.");
                String audio = name[name.length - 1];

                // The check uses contains rather than equals, so a longer ending holding mp3 also
                // matches. Other files, including the MP4s in the same folder, are skipped.
                if (audio.contains("aac") || audio.contains("mp3")) {
                    myAudioDataList = new MyAudioDataList();

                    myAudioDataList.setPath(path);

                    my_audio_arrayList.add(myAudioDataList);
                }
            }
            // The adapter is set even when no file matched, which shows an empty list without the
            // toast.
            myAudioAdapter = new MyAudioAdapter(my_audio_arrayList, this);
            recyclerView.setAdapter(myAudioAdapter);
        }
        else
            {
                Toast.makeText(this, "Data Not Found!!!", Toast.LENGTH_SHORT).show();
            }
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
