/*
 * Previews a video whose path arrives in the launching intent under the extra "key". When the
 * action button is pressed, it re-encodes that video with an ffmpeg setpts filter into a faster
 * mp4 in the app folder. onCreate starts loading an interstitial ad, then wires the views. Playing
 * posts updateTimeTask on mHandler, which reposts itself every 100 ms to keep the seek bar and
 * time label in step until a seek drag or onDestroy removes it. The radio group stores the chosen
 * step in Value. The background task reads Value to pick the filter, runs the command and asks the
 * media scanner to index the result. Back on the UI thread it opens MyVideoActivity and shows the
 * ad if it has loaded.
 */
package com.evrifen.videoeditor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class FastMotionActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private VideoView vvVideoView;
    private Button btnMute;
    private ImageView btnvideoPlay, ivBackIcon, ivHomeIcon;
    private RadioButton rb1x, rb2x, rb3x, rb4x, rb5x;
    /**
     * Source path from the "key" extra, shared by the preview and the background export; getData
     * must fill it before either uses it.
     */
    private String VideoPath;
    private SeekBar seekVideo;
    private TextView txtDuration;
    private int currentPosition;
    private final Handler mHandler = new Handler();
    private RadioGroup radioGroup;
    private int selectedId;
    /**
     * ffmpeg filter expression chosen in doInBackground from Value and passed to
     * Command.GetVideotoFastMotion.
     */
    String Speed;
    /**
     * Speed step from 1 to 5, written by the radio listener; it starts at 1, so an export with no
     * selection change uses the 0.50 filter.
     */
    int Value = 1;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_motion);

        // Starting the load here lets it complete while the user edits; showFBInterestial skips
        // the ad if it is still not loaded when the export ends.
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

        radioGroup = (RadioGroup) findViewById(R.id.myRadioGroup);

        // Each of the five buttons maps to one step; any other id leaves Value as it was.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb1x) {
                    Value = 1;
                } else if (checkedId == R.id.rb2x) {
                    Value = 2;
                } else if (checkedId == R.id.rb3x) {
                    Value = 3;
                } else if (checkedId == R.id.rb4x) {
                    Value = 4;
                } else if (checkedId == R.id.rb5x) {
                    Value = 5;
                }
            }
        });
        rb1x = (RadioButton) findViewById(R.id.rb1x);
        rb2x = (RadioButton) findViewById(R.id.rb2x);
        rb3x = (RadioButton) findViewById(R.id.rb3x);
        rb4x = (RadioButton) findViewById(R.id.rb4x);
        rb5x = (RadioButton) findViewById(R.id.rb5x);

        seekVideo.setOnSeekBarChangeListener(this);
        btnMute.setOnClickListener(this);
        btnvideoPlay.setOnClickListener(this);
        ivBackIcon = (ImageView) findViewById(R.id.ivBackIcon);
        ivHomeIcon = (ImageView) findViewById(R.id.ivHomeIcon);

        // Uri.parse below reads VideoPath, so getData has to run first.
        getData();
        Uri video = Uri.parse(VideoPath);
        vvVideoView.setVideoURI(video);

        ivBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBackPressed below also launches VideoListActivity in a cleared task, so the
                // back icon and the system back key lead to the same screen.
                onBackPressed();
                finish();
            }
        });


        ivHomeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(FastMotionActivity.this, StartingActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the current task, so
                // back from the start screen does not return here.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });

    }

    /**
     * The icon shows the action the next tap will take: the play icon while paused, the pause icon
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
        // Each start schedules the ticker; pausing does not remove it, so the seek bar keeps
        // showing the paused position.
        updateProgressBar();
    }

    // Refreshes the seek bar and elapsed time every 100 ms
    private Runnable updateTimeTask = new Runnable() {
        public void run() {
            // Max is reset on every tick because the duration is only known once the video is
            // prepared; progress and max are both in milliseconds.
            seekVideo.setProgress(vvVideoView.getCurrentPosition());
            seekVideo.setMax(vvVideoView.getDuration());
            // Reposting itself keeps the loop running until removeCallbacks is called.
            mHandler.postDelayed(this, 100);
            txtDuration.setText("" + Utils.milliSecondsToTimer(vvVideoView.getCurrentPosition()));
        }
    };

    @Override
    protected void onDestroy() {
        // Stops the self-reposting ticker so it no longer touches the views of a destroyed
        // activity.
        mHandler.removeCallbacks(updateTimeTask);
        super.onDestroy();
    }

    private void updateProgressBar() {
        mHandler.postDelayed(updateTimeTask, 100);
    }

    /**
     * getExtras returns null when the intent carries no extras, so this screen expects to be
     * started with the "key" extra set.
     */
    public void getData() {
        VideoPath = getIntent().getExtras().getString("key");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stopping updates during a drag keeps the ticker from moving the thumb away from the
        // user's finger.
        mHandler.removeCallbacks(updateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Removed again before reposting, so only one ticker chain runs after the seek.
        mHandler.removeCallbacks(updateTimeTask);
        // Progress is in milliseconds because the ticker set max to the duration, so it can go
        // straight to seekTo.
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
                selectedId = radioGroup.getCheckedRadioButtonId();
                new VideotoFastMotion().execute();
                break;
        }

    }

    private void LoadFBInterestial() {

        // Each call builds a new ad object with the unit id from resources, replaces the field and
        // starts loading it.
        interstitialAd = new InterstitialAd(this, getString(R.string.interstitial_fb));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        interstitialAd.loadAd();
    }

    private void showFBInterestial() {

        // The ad shows only once it has finished loading; after showing, a fresh one starts
        // loading for the next export.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
            LoadFBInterestial();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity, and the list screen is then started in a
        // new, cleared task.
        super.onBackPressed();
        Intent intent = new Intent(this, VideoListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Export job: a blocking dialog on the UI thread, the ffmpeg call in the background, then
     * navigation and the ad back on the UI thread.
     */
    private class VideotoFastMotion extends AsyncTask<Void, Integer, Void> {

        ProgressDialog dDialog;

        private String OutputVideo;

        @Override
        protected void onPreExecute() {
            dDialog = new ProgressDialog(FastMotionActivity.this);
            dDialog.setIndeterminate(true);
            // Not cancelable, so the user cannot dismiss the dialog while the export is running.
            dDialog.setCancelable(false);
            dDialog.setMessage("Loading...");
            dDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The time stamp gives each export a name down to the second; two exports within the
            // same second would get the same path.
            String timeStamp = DateFormat.format("kk_mm_ss_dd_MM_yyyy", new Date()).toString();
            OutputVideo = Utils.RootPath + Utils.AppFolder + "/" + "Fast_" + timeStamp + ".mp4";

            // setpts multiplies each frame's presentation time. Step 1 gives 0.50*PTS, so a 10 s
            // clip plays in about 5 s; step 5 gives 0.16*PTS, about 1.6 s.
            if (Value == 1) {
                Speed = "setpts=0.50*PTS";
            } else if (Value == 2) {
                Speed = "setpts=0.33*PTS";
            } else if (Value == 3) {
                Speed = "setpts=0.25*PTS";
            } else if (Value == 4) {
                Speed = "setpts=0.20*PTS";
            } else if (Value == 5) {
                Speed = "setpts=0.16*PTS";
            }

            Command.GetVideotoFastMotion(VideoPath, Speed, OutputVideo);
            // The scan is requested only after the command call returns, so media apps can list
            // the new mp4 under its video/mp4 type.
            MediaScannerConnection.scanFile(FastMotionActivity.this, new String[]{OutputVideo}, new String[]{"video/mp4"}, null);
            System.out.println("input = " + VideoPath);
            System.out.println("output = " + OutputVideo);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A screen closed or turned while the job ran took its dialog along.
            if (isDestroyed()) {
                return;
            }
            dDialog.dismiss();

            // The result screen is started first and the ad, if loaded, is shown after it.
            Intent i = new Intent(FastMotionActivity.this, MyVideoActivity.class);
            startActivity(i);
            showFBInterestial();

            Toast.makeText(FastMotionActivity.this, "Done", Toast.LENGTH_LONG).show();
        }
    }
}
