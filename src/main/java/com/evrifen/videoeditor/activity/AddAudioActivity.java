/*
 * Plays a video whose path arrives in the intent extra key and lets the user pick an audio track
 * from the media store. It then mixes the two into a new MP4 in the app folder through
 * Command.GetVideotoAddAudio, on a background task. A Handler tick every 100 ms copies the
 * playback position into a SeekBar and a time label; dragging the bar stops the ticks, and
 * releasing it seeks. The mix runs from btnMute and needs an audio pick first; when it finishes,
 * MyVideoActivity opens and an interstitial shows if one has loaded. Back leaves for
 * VideoListActivity and the home icon for StartingActivity, each as a new task.
 */
package com.evrifen.videoeditor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.evrifen.videoeditor.MyVideoActivity;
import com.evrifen.videoeditor.R;
import com.evrifen.videoeditor.StartingActivity;
import com.evrifen.videoeditor.VideoListActivity;
import com.evrifen.videoeditor.ffmpeg.Command;
import com.evrifen.videoeditor.helper.Utils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.Date;

/**
 * The activity is its own seek bar and click listener, and onClick dispatches by view id.
 */
public class AddAudioActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private ImageView btnvideoPlay,ivBackIcon,ivHomeIcon;
    private VideoView vvVideoView;
    private TextView txtDuration;
    private Button btnAddAudio, btnMute;
    /**
     * VideoPath is set once from the intent, and inputAudio stays null until a pick resolves to a
     * path.
     */
    private String VideoPath, inputAudio;
    private SeekBar seekVideo;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_audio);
        LoadFBInterestial();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        initContent();
    }

    public void initContent() {


        vvVideoView = (VideoView) findViewById(R.id.vvVideoView);
        btnvideoPlay = (ImageView) findViewById(R.id.btnvideoPlay);
        seekVideo = (SeekBar) findViewById(R.id.seekVideo);
        txtDuration = (TextView) findViewById(R.id.txtDuration);
        btnMute = (Button) findViewById(R.id.btnMute);
        btnAddAudio = (Button) findViewById(R.id.btnAddAudio);

        seekVideo.setOnSeekBarChangeListener(this);
        btnMute.setOnClickListener(this);
        btnAddAudio.setOnClickListener(this);
        btnvideoPlay.setOnClickListener(this);

        ivBackIcon= (ImageView) findViewById(R.id.ivBackIcon);
        ivHomeIcon= (ImageView) findViewById(R.id.ivHomeIcon);

        // This must run before the URI is built, since the URI comes from VideoPath.
        getData();


        Uri video = Uri.parse(VideoPath);
        vvVideoView.setVideoURI(video);

        ivBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddAudioActivity.this.onBackPressed();
                // onBackPressed has already started VideoListActivity, and finish then ends this
                // screen.
                finish();
            }
        });
        ivHomeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AddAudioActivity.this, StartingActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });
    }

    public void getData() {
        // Precondition: the starting intent carries extras with a string under key, which is the
        // video's path.
        VideoPath = getIntent().getExtras().getString("key");
    }

    /**
     * The button shows the action of the next tap: the play icon while paused and the pause icon
     * while playing.
     */
    public void playpause() {
        if (vvVideoView.isPlaying()) {
            vvVideoView.pause();
            btnvideoPlay.setBackgroundResource(R.drawable.ic_movie_play);
        } else {
            btnvideoPlay.setBackgroundResource(R.drawable.ic_movie_pause);
            playVideo();
        }
    }

    private void playVideo() {
        vvVideoView.start();
        updateProgressBar();
    }

    private void updateProgressBar() {
        // The first tick runs 100 ms later, and each tick posts the next one.
        mHandler.postDelayed(updateTimeTask, 100);
    }

    /**
     * The Handler is built with the activity on the main thread, so the tick runs there and may
     * touch the views.
     */
    private final Handler mHandler = new Handler();
    private Runnable updateTimeTask = new Runnable() {
        @Override
        public void run() {

            seekVideo.setProgress(vvVideoView.getCurrentPosition());
            // Progress, max and seekTo all use milliseconds. The max is reset every tick so it
            // picks up the duration once the video reports one.
            seekVideo.setMax(vvVideoView.getDuration());
            mHandler.postDelayed(this, 100);
            txtDuration.setText("" + Utils.milliSecondsToTimer(vvVideoView.getCurrentPosition()));
        }
    };

    @Override
    protected void onDestroy() {
        // This stops the tick loop, which would otherwise keep posting itself after the screen is
        // gone.
        mHandler.removeCallbacks(updateTimeTask);
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Ticks stop during a drag so they don't pull the thumb away from the finger.
        mHandler.removeCallbacks(updateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(updateTimeTask);
        // Seeks to the position where the thumb was dropped, in ms, and then restarts the ticks.
        vvVideoView.seekTo(seekVideo.getProgress());
        updateProgressBar();
    }


    public void AddAudio() {

        Intent audioIntent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 is the one onActivityResult checks.
        startActivityForResult(audioIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or another request code leaves inputAudio as it was.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                try {
                    // The content URI is converted to a file path because the command takes paths.
                    // On a failure no audio stays picked, so the mix asks for one again.
                    inputAudio = Utils._getRealPathFromURI(getApplicationContext(), data.getData());
                    Toast.makeText(getApplicationContext(), "Selected", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    inputAudio = null;
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnvideoPlay:
                playpause();
                break;
            case R.id.btnAddAudio:
                AddAudio();
                break;
            case R.id.btnMute:
                // This button starts the mix, and only once an audio track has been picked.
                if (inputAudio != null) {

                    new VideotoAddAudio().execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Select Audio First", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around doInBackground, which runs on a
     * worker thread.
     */
    private class VideotoAddAudio extends AsyncTask<Void, Integer, Void> {
        ProgressDialog dDialog;
        private String OutputVideo;

        @Override
        protected void onPreExecute() {

            dDialog = new ProgressDialog(AddAudioActivity.this);
            dDialog.setIndeterminate(true);
            // The dialog is not cancelable, so it stays up until onPostExecute dismisses it.
            dDialog.setCancelable(false);
            dDialog.setMessage("Loading...");
            dDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // kk is the hour of the day, 00 to 23, so runs twelve hours apart get their own names.
            String timeStamp = DateFormat.format("kk_mm_ss_dd_MM_yyyy", new Date()).toString();
            // At 14:05:09 the name begins Mix_14_05_09_, followed by the day, month and year.
            OutputVideo = Utils.RootPath + Utils.AppFolder + "/Mix_" + timeStamp + ".mp4";

            Command.GetVideotoAddAudio(VideoPath, inputAudio, OutputVideo);

            // Registers the new file with the media store as video/mp4 after the command call has
            // returned. No completion callback is given.
            MediaScannerConnection.scanFile(AddAudioActivity.this, new String[]{OutputVideo}, new String[]{"video/mp4"}, null);

            System.out.println("input = " + VideoPath);
            System.out.println("output = " + OutputVideo);
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            // A screen closed or turned while the job ran took its dialog along.
            if (isDestroyed()) {
                return;
            }
            // The dialog is dismissed first, then the video list opens, and then the ad is tried.
            dDialog.dismiss();
            Intent i = new Intent(AddAudioActivity.this, MyVideoActivity.class);
            startActivity(i);
            showFBInterestial();
            Toast.makeText(AddAudioActivity.this, "Done", Toast.LENGTH_LONG).show();
        }
    }

    private void LoadFBInterestial() {
        // Each call replaces the field with a fresh ad. Every callback is empty, so a failed load
        // only leaves isAdLoaded false.
        interstitialAd = new InterstitialAd(this, getString(R.string.interstitial_fb));

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {


            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        interstitialAd.loadAd();

    }


    private void showFBInterestial() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
            // A shown interstitial is used up, so another one is requested.
            LoadFBInterestial();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent=new Intent(this,VideoListActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so VideoListActivity is its only
        // screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
