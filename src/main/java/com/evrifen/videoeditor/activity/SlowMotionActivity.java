/*
 * Lets the user preview a video passed in through the intent, pick one of five slow-down levels
 * with radio buttons, and render a slowed copy in the background. The radio group writes the level
 * into Value, which the background job turns into an ffmpeg setpts filter string held in Speed and
 * passes, with the input and output paths, to the slow-motion command. A Handler loop polls the
 * player every 100 ms to move the seek bar and time label, and is held off while the user drags
 * the bar. When the job ends, the output has been handed to the media scanner, the saved-videos
 * screen opens and a loaded interstitial ad, if any, is shown.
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

public class SlowMotionActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * Replaced by a new instance each time an ad is shown, so the next show uses its own load.
     */
    InterstitialAd interstitialAd;
    private ImageView ivBackIcon, ivHomeIcon;
    private String VideoPath;
    private VideoView vvVideoView;
    private ImageView btnvideoPlay;
    private SeekBar seekVideo;
    private final Handler mHandler = new Handler();
    private TextView txtDuration;
    String Speed;
    /**
     * Slow-down level from 1 to 5. The listener only ever assigns those values, so the filter
     * chain in the job always finds a match; with no change the first level is used.
     */
    int Value=1;
    private Button btnMute;
    private RadioGroup radioGroup;
    private RadioButton rb1x,rb2x,rb3x,rb4x,rb5x;
    private int selectedId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slow_motion);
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
        radioGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.rb1x) {
                            Value=1;

                        } else if (checkedId == R.id.rb2x){
                            Value=2;

                        }else if (checkedId == R.id.rb3x){
                            Value=3;

                        }else if (checkedId == R.id.rb4x) {
                            Value=4;

                        }else if (checkedId == R.id.rb5x) {
                            Value=5;

                        }
                    }
                });
        rb1x=(RadioButton)findViewById(R.id.rb1x);
        rb2x=(RadioButton)findViewById(R.id.rb2x);
        rb3x=(RadioButton)findViewById(R.id.rb3x);
        rb4x=(RadioButton)findViewById(R.id.rb4x);
        rb5x=(RadioButton)findViewById(R.id.rb5x);


        seekVideo.setOnSeekBarChangeListener(this);

        btnMute.setOnClickListener(this);
        btnvideoPlay.setOnClickListener(this);
        ivBackIcon = (ImageView) findViewById(R.id.ivBackIcon);
        ivHomeIcon = (ImageView) findViewById(R.id.ivHomeIcon);
        // getData must run first, because it fills VideoPath, and Uri.parse throws on the
        // still-null field.
        getData();
        Uri video = Uri.parse(VideoPath);
        vvVideoView.setVideoURI(video);

        ivBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBackPressed already opens the video list as a new cleared task; finish makes
                // sure this screen closes as well.
                onBackPressed();
                finish();
            }
        });

        ivHomeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SlowMotionActivity.this, StartingActivity.class);
                // NEW_TASK with CLEAR_TASK drops every activity in the task, so the start screen
                // is left alone and back does not return here.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * The icon shows what the next tap will do: play while paused, pause while playing.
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
        // Starts the 100 ms polling loop; pausing does not remove it, so the bar keeps tracking
        // the paused position.
        updateProgressBar();

    }

    private void updateProgressBar() {
        mHandler.postDelayed(updateTimeTask, 100);
    }

    public void getData() {
        // The starting intent must carry a string extra under "key"; with no extras at all,
        // getExtras returns null and this line throws.
        VideoPath = getIntent().getExtras().getString("key");
    }

    /**
     * Seek bar units are milliseconds: max is the duration and progress the current position, so a
     * 90000 ms clip at 45000 ms puts the thumb halfway. It reposts itself, so it runs until
     * removed.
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
        mHandler.removeCallbacks(updateTimeTask);
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Holds off the loop while dragging so polled positions do not pull the thumb back under
        // the finger.
        mHandler.removeCallbacks(updateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(updateTimeTask);
        // Progress is already in milliseconds, so it goes straight to seekTo. The tick is removed
        // first so exactly one copy is posted again afterwards.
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
                // The job's non-cancelable dialog covers the screen, so no second tap can start
                // another job until it is dismissed.
                new VideotoSlowMotion().execute();
                break;
        }
    }

    private class VideotoSlowMotion extends AsyncTask<Void, Integer, Void> {
        ProgressDialog dDialog;
        private String OutputVideo;

        @Override
        protected void onPreExecute() {
            dDialog = new ProgressDialog(SlowMotionActivity.this);
            dDialog.setIndeterminate(true);
            dDialog.setCancelable(false);
            dDialog.setMessage("Loading...");
            dDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String timeStamp = DateFormat.format("kk_mm_ss_dd_MM_yyyy", new Date()).toString();
            // The output name follows the form Slow_kk_mm_ss_dd_MM_yyyy.mp4. kk is the hour of
            // the day, 00 to 23.
            OutputVideo = Utils.RootPath + Utils.AppFolder + "/Slow_" + timeStamp + ".mp4";


                // The factor grows by 0.5 per level, 1 + 0.5 × Value: level 3 gives
                // setpts=2.5*PTS, which stretches each timestamp 2.5 times, so the clip plays at
                // 1/2.5 speed and lasts 2.5 times as long.
                if (Value == 1) {

                    Speed ="setpts=1.5*PTS";

                } else if (Value == 2) {

                    Speed ="setpts=2*PTS";

                } else if (Value == 3) {

                    Speed ="setpts=2.5*PTS";

                } else if (Value == 4) {

                    Speed ="setpts=3*PTS";

                } else if (Value == 5) {

                    Speed ="setpts=3.5*PTS";

                }

            Command.GetVideotoSlowMotion(VideoPath,Speed,OutputVideo);
            // The scan is requested as soon as the command returns, so it sees the file only if
            // the command has written it by then.
            MediaScannerConnection.scanFile(SlowMotionActivity.this, new String[]{OutputVideo}, new String[]{"video/mp4"}, null);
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
            Intent i = new Intent(SlowMotionActivity.this, MyVideoActivity.class);
            startActivity(i);
            showFBInterestial();
            Toast.makeText(SlowMotionActivity.this, "Done", Toast.LENGTH_LONG).show();
        }
    }

    private void LoadFBInterestial() {
        // All listener callbacks are empty; the load state is read only later, through isAdLoaded.
        interstitialAd = new InterstitialAd(this, getString(R.string.interstitial_fb));
        // Set listeners for the Interstitial Ad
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
        // An ad still loading, or one that failed, is skipped silently; after a show, a new ad is
        // requested for the next finished job.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
            LoadFBInterestial();
        }

    }


    @Override
    public void onBackPressed() {

        // super.onBackPressed finishes this screen first; the list is then started as a fresh task
        // that replaces all others.
        super.onBackPressed();
        Intent intent = new Intent(SlowMotionActivity.this, VideoListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
