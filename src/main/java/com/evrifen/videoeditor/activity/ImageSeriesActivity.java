/*
 * Plays one video passed in by path and, on request, runs a frame-extraction command over it with
 * a seconds value typed by the user. The path from the starting intent feeds both the VideoView
 * and the background task. A Handler task re-posted every 100 ms keeps the seek bar and time label
 * in step, and seek-bar touches stop it, seek and restart it. After the command returns, the
 * progress dialog closes, MyVideoActivity opens and a preloaded interstitial ad may show.
 */
package com.evrifen.videoeditor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class ImageSeriesActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private VideoView vvVideoView;
    private ImageView btnvideoPlay;
    private SeekBar seekVideo;
    private TextView txtDuration;
    private final Handler mHandler = new Handler();
    private Button btnMute;
    private EditText edtSecond;

    private String VideoPath;
    /**
     * Raw text of edtSecond at the last click, passed unparsed to the command.
     */
    private String sec;
    private ImageView ivBackIcon, ivHomeIcon;

    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_series);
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
        edtSecond = (EditText) findViewById(R.id.edtSecond);

        seekVideo.setOnSeekBarChangeListener(this);
        btnMute.setOnClickListener(this);
        btnvideoPlay.setOnClickListener(this);
        ivBackIcon = (ImageView) findViewById(R.id.ivBackIcon);
        ivHomeIcon = (ImageView) findViewById(R.id.ivHomeIcon);
        getData();

        Uri video = Uri.parse(VideoPath);
        vvVideoView.setVideoURI(video);

        ivBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });

        ivHomeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homeIntent = new Intent(ImageSeriesActivity.this, StartingActivity.class);
                // NEW_TASK with CLEAR_TASK empties the task, so the start screen is the only
                // activity left and back cannot return here.
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(homeIntent);
                finish();
            }
        });

    }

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
        mHandler.postDelayed(updateTimeTask, 100);
    }

    /**
     * Repeats every 100 ms until removed: it mirrors the position into the seek bar, resets the
     * max to the duration, re-posts itself, then updates the label. Both values are milliseconds,
     * so dropping the thumb at 30000 seeks to the 30-second mark.
     */
    private Runnable updateTimeTask = new Runnable() {
        public void run() {
            seekVideo.setProgress(vvVideoView.getCurrentPosition());
            seekVideo.setMax(vvVideoView.getDuration());
            mHandler.postDelayed(this, 100);
            txtDuration.setText("" + Utils.milliSecondsToTimer(vvVideoView.getCurrentPosition()));
        }
    };

    @Override
    protected void onDestroy() {
        // Ends the tick chain so no pending task touches the views after destruction.
        mHandler.removeCallbacks(updateTimeTask);
        super.onDestroy();
    }

    public void getData() {
        // Needs extras holding a "key" string; with none, b is null and reading it fails.
        Bundle b = getIntent().getExtras();
        VideoPath = b.getString("key");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Ticks pause during a drag so they do not pull the thumb back to the playing position.
        mHandler.removeCallbacks(updateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Removing first leaves a single chain; the seek applies the dropped position, and updates
        // resume even if the video is paused.
        mHandler.removeCallbacks(updateTimeTask);
        vvVideoView.seekTo(seekVideo.getProgress());
        updateProgressBar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnvideoPlay:
                playpause();
                break;
            case R.id.btnMute:
                // Only emptiness is checked, so spaces or non-digits go to the command as typed:
                // "5" starts the job, while "" shows the toast and nothing runs.
                sec = edtSecond.getText().toString();
                if (edtSecond.getText().length() == 0) {
                    Toast.makeText(getApplicationContext(), "Enter second..", Toast.LENGTH_LONG).show();
                } else {
                    // A new task is built for each click because an AsyncTask instance executes
                    // only once; while one runs, its modal non-cancelable dialog holds off further
                    // clicks.
                    new VideotoImages().execute();
                }


                break;

            default:
                break;
        }

    }

    /**
     * Runs the extraction off the UI thread: the dialog opens in onPreExecute, the command runs in
     * doInBackground, and the closing steps run in onPostExecute on the main thread.
     */
    private class VideotoImages extends AsyncTask<Void, Integer, Void> {
        ProgressDialog dDialog;
        private String OutputImage;

        @Override
        protected void onPreExecute() {
            dDialog = new ProgressDialog(ImageSeriesActivity.this);
            dDialog.setIndeterminate(true);
            // The progress dialog cannot be dismissed by the user. It closes in onPostExecute,
            // once the command has returned, or with the screen.
            dDialog.setCancelable(false);
            dDialog.setMessage("Loading...");
            dDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Hour (kk, 01 to 24), minute, second, day, month and year joined by underscores, so
            // each second gives a distinct name.
            String timeStamp = DateFormat.format("kk_mm_ss_dd_MM_yyyy", new Date()).toString();
            // The image folder is created before the command is asked to write into it.
            Utils.createDirIfNotExists(Utils.AppFolder + "/" + Utils.ImageFolder);
            // The literal "ImageSeries_%d" stays in the path ahead of the timestamp and goes to
            // the command unchanged.
            OutputImage = Utils.RootPath + Utils.AppFolder + "/" + Utils.ImageFolder + "/ImageSeries_%d" + timeStamp + ".jpg";
            Command.GetVideotoImages(VideoPath, sec, OutputImage);
            System.out.println("input = " + VideoPath);
            System.out.println("output = " + OutputImage);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A screen closed or turned while the job ran took its dialog along.
            if (isDestroyed()) {
                return;
            }
            // On a live screen the dialog closes, MyVideoActivity is started over this one, the ad
            // may show, and a toast confirms.
            dDialog.dismiss();
            Intent myVideoIntent = new Intent(ImageSeriesActivity.this, MyVideoActivity.class);
            startActivity(myVideoIntent);
            showFBInterestial();
            Toast.makeText(ImageSeriesActivity.this, "Done", Toast.LENGTH_LONG).show();
        }
    }

    private void LoadFBInterestial() {
        // Each call replaces the field with a fresh ad object; the listener callbacks are empty,
        // so load errors go unnoticed.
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
        // load the ad
        interstitialAd.loadAd();
    }

    private void showFBInterestial() {
        // Shows only an ad that has finished loading, then asks for the next one; with none
        // loaded, nothing happens and no reload starts.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
            // Load a new interstitial.
            LoadFBInterestial();
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the video list starts in a cleared task, leaving it as
        // the only screen.
        super.onBackPressed();
        Intent intent = new Intent(ImageSeriesActivity.this, VideoListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }
}
