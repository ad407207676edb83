/*
 * Plays a video passed in by path and writes a copy turned by 90, 180 or 270 degrees. The radio
 * group keeps Value in step with the chosen angle. A tap on btnMute runs VideotoRotate, which maps
 * Value to a transpose filter string, calls Command.GetVideotoRotate off the main thread and asks
 * the media scanner to index the timestamped output. It then opens MyVideoActivity and shows an
 * interstitial ad if one has loaded. A 100 ms handler loop keeps the seek bar and time label in
 * step with playback, and the back and home icons leave through cleared tasks.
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

public class RotateVideoActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener,View.OnClickListener {

    private ImageView btnvideoPlay, ivBackIcon, ivHomeIcon;
    private VideoView vvVideoView;
    private SeekBar seekVideo;
    private Button btnMute;
    private int currentPosition;
    private TextView txtDuration;
    private String VideoPath;
    private RadioGroup radioGroup;
    private RadioButton rb90, rb180, rb270;
    private int selectedId;
    InterstitialAd interstitialAd;
    /**
     * Bound to the main thread's looper, so updateTimeTask may touch views; onDestroy removes it
     * so the loop stops with the screen.
     */
    private final Handler mHandler = new Handler();
    String Rotate;
    /**
     * Holds the chosen rotation: 1 for 90, 2 for 180 and 3 for 270 degrees. It starts at 1, so if
     * the selection never changes the job uses the 90-degree filter.
     */
    int Value=1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rotate_video);

        // Loading starts early so an ad can be ready when the job ends; showFBInterestial shows
        // nothing until isAdLoaded is true.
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
        // A checked id other than the three buttons, such as -1 when the group is cleared, leaves
        // Value unchanged.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb90) {
                    Value=1;
                } else if (checkedId == R.id.rb180) {
                    Value=2;
                } else if (checkedId == R.id.rb270) {
                    Value=3;
                }

            }
        });
        rb90 = (RadioButton) findViewById(R.id.rb90);
        rb180 = (RadioButton) findViewById(R.id.rb180);
        rb270 = (RadioButton) findViewById(R.id.rb270);
        seekVideo.setOnSeekBarChangeListener(this);
        btnMute.setOnClickListener(this);
        btnvideoPlay.setOnClickListener(this);
        ivBackIcon = (ImageView) findViewById(R.id.ivBackIcon);
        ivHomeIcon = (ImageView) findViewById(R.id.ivHomeIcon);
        // Fills VideoPath before Uri.parse below needs it.
        getData();

        Uri video = Uri.parse(VideoPath);
        vvVideoView.setVideoURI(video);


        ivBackIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Goes through onBackPressed so the icon and the system back key both end on
                // VideoListActivity.
                onBackPressed();
                finish();
            }
        });

        ivHomeIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i=new Intent(RotateVideoActivity.this,StartingActivity.class);
                // NEW_TASK with CLEAR_TASK leaves StartingActivity alone in a fresh task, so back
                // does not return here.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * The button shows the next tap's action: the pause icon while playing and the play icon while
     * paused.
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

    /**
     * Each start posts another progress run; only the seek handlers and onDestroy remove pending
     * runs.
     */
    private void playVideo() {
        vvVideoView.start();
        updateProgressBar();
    }

    private void updateProgressBar() {
        mHandler.postDelayed(updateTimeTask, 100);
    }

    /**
     * Every 100 ms, the bar's max is set to the duration in milliseconds and its progress to the
     * current position, so the bar's values map directly onto playback positions. For a 60,000 ms
     * clip at 15,000 ms, the thumb sits a quarter of the way along.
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

    /**
     * getExtras returns null if the intent has no bundle, and this line then throws; callers must
     * put the path under "key".
     */
    public void getData() {
        VideoPath = getIntent().getExtras().getString("key");
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pauses the updates while dragging so the thumb stays where the user holds it.
        mHandler.removeCallbacks(updateTimeTask);
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        // Clears all pending ticks, jumps to the dragged position (already in milliseconds), and
        // restarts a single loop.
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

            // In this layout btnMute starts the rotation job.
            case R.id.btnMute:
                selectedId = radioGroup.getCheckedRadioButtonId();
                new VideotoRotate().execute();
                break;


        }
    }

    /**
     * A new instance runs for each tap, because an AsyncTask executes once. The dialog goes up on
     * the main thread, the command and scan run in the background, and the results are handled on
     * the main thread.
     */
    private class VideotoRotate extends AsyncTask<Void, Integer, Void> {
        ProgressDialog dDialog;
        private String OutputVideo;


        @Override
        protected void onPreExecute() {
            dDialog = new ProgressDialog(RotateVideoActivity.this);
            dDialog.setIndeterminate(true);
            // Not cancelable, so the dialog stays until onPostExecute dismisses it.
            dDialog.setCancelable(false);
            dDialog.setMessage("Loading...");
            dDialog.show();

        }

        @Override
        protected Void doInBackground(Void... args) {
            // The name is to the second, so two runs within the same second target the same file.
            String timeStamp = DateFormat.format("kk_mm_ss_dd_MM_yyyy", new Date()).toString();
            OutputVideo = Utils.RootPath + Utils.AppFolder + "/Rotate_" + timeStamp + ".mp4";

            // Maps Value to ffmpeg's transpose filter. transpose=1 turns 90 degrees clockwise and
            // transpose=2 turns 90 degrees counter-clockwise, so two of them make 180 and one
            // alone equals a 270-degree clockwise turn. Value only ever holds 1, 2 or 3, so Rotate
            // is set before the command uses it.
            if(Value ==1){
                Rotate="transpose=1";
            }
            else if(Value ==2){
                Rotate="transpose=2,transpose=2";

            }
            else if(Value==3){
                Rotate="transpose=2";
            }

            // Rotate is passed as the filter argument between the input and output paths.
            Command.GetVideotoRotate(VideoPath,Rotate, OutputVideo);
            // Indexes the output as video/mp4 for media browsers; the null listener means the scan
            // result is not awaited.
            MediaScannerConnection.scanFile(RotateVideoActivity.this, new String[]{OutputVideo}, new String[]{"video/mp4"}, null);
            System.out.println("input = " + VideoPath);
            System.out.println("output = " + OutputVideo);

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            // A screen closed or turned while the job ran took its dialog along.
            if (isDestroyed()) {
                return;
            }
            dDialog.dismiss();
            // This activity stays in the back stack, so back from MyVideoActivity comes here.
            Intent i = new Intent(RotateVideoActivity.this, MyVideoActivity.class);
            startActivity(i);
            showFBInterestial();
            Toast.makeText(RotateVideoActivity.this, "Done", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Each call creates and loads a new InterstitialAd; the empty listener leaves isAdLoaded as
     * the only sign of readiness.
     */
    private void LoadFBInterestial() {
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
        // A shown ad is replaced at once by a fresh load, so a later job can show another; an ad
        // that is not loaded is skipped.
        if (interstitialAd != null && interstitialAd.isAdLoaded())
        {
            interstitialAd.show();
            LoadFBInterestial();
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen; VideoListActivity then starts as the root of a cleared task.
        super.onBackPressed();
        Intent intent = new Intent(RotateVideoActivity.this, VideoListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }
}
