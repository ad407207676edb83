/*
 * Previews one video and writes a copy cut down to a centred area of a chosen shape through an
 * ffmpeg crop filter. onCreate starts loading an interstitial ad, sets up the toolbar, then
 * initContent wires the views, reads the path from the intent and loads it into the VideoView.
 * While playing, a 100 ms Handler loop keeps the seek bar and time label in step with playback,
 * and dragging the bar pauses that loop. btnMute runs VideotoCrop: it blocks the screen with a
 * dialog, builds the crop expression from Value on a worker thread, calls Command.GetVideotoCrop,
 * registers the file with the media scanner, then opens MyVideoActivity and shows the ad if one
 * has loaded.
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

/**
 * Screen that previews the video named by the "key" extra and, on btnMute, writes
 * Crop_<timestamp>.mp4 under Utils.RootPath + Utils.AppFolder: the largest centred area of the
 * shape picked in myRadioGroup.
 */
public class CropVideoActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener,View.OnClickListener
{
    private ImageView btnvideoPlay,ivBackIcon,ivHomeIcon;
    private VideoView vvVideoView;
    private SeekBar seekVideo;
    private Button btnMute;
    private TextView txtDuration;
    private String VideoPath;
    InterstitialAd interstitialAd;
    /**
     * Created on the main thread, so updateTimeTask runs there and may touch the views directly.
     */
    private final Handler mHandler = new Handler();
    private RadioGroup radioGroup;
    /**
     * Crop expression, set on the worker thread from Value just before the command runs.
     */
    String Crop;
    /**
     * 1, 2 or 3 for the first, second and third radio choice. The first is checked at start.
     */
    int Value=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_video);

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
        btnMute =(Button) findViewById(R.id.btnMute);
        radioGroup = (RadioGroup) findViewById(R.id.myRadioGroup);
        // Value follows the checked shape: square, 4:3 or 16:9; any other id leaves it as it was.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb1x1) {
                    Value=1;
                } else if (checkedId == R.id.rb4x3) {
                    Value=2;
                } else if (checkedId == R.id.rb16x9) {
                    Value=3;
                }
            }
        });
        seekVideo.setOnSeekBarChangeListener(this);
        btnMute.setOnClickListener(this);
        btnvideoPlay.setOnClickListener(this);
        ivBackIcon = (ImageView) findViewById(R.id.ivBackIcon);
        ivHomeIcon = (ImageView) findViewById(R.id.ivHomeIcon);
        // Must run before Uri.parse, since VideoPath stays null until the extra is read.
        getData();

        Uri video = Uri.parse(VideoPath);
        vvVideoView.setVideoURI(video);


        ivBackIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Goes through onBackPressed so the icon and the back key both end on the video
                // list.
                onBackPressed();
                finish();
            }
        });

        ivHomeIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i=new Intent(CropVideoActivity.this,StartingActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });
    }
    /**
     * The button image shows the next action: the play icon while paused, the pause icon while
     * playing.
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
        mHandler.postDelayed(updateTimeTask, 100);
    }
    /**
     * Reposts itself every 100 ms until removed. Progress and max are both in milliseconds, so the
     * bar position can be passed straight to seekTo; setMax repeats on each tick so the bar picks
     * up the duration once it is known.
     */
    private Runnable updateTimeTask = new Runnable() {
        public void run() {

            seekVideo.setProgress(vvVideoView.getCurrentPosition());
            seekVideo.setMax(vvVideoView.getDuration());
            mHandler.postDelayed(this, 100);
            txtDuration.setText(""+ Utils.milliSecondsToTimer(vvVideoView.getCurrentPosition()));

        }
    };

    @Override
    protected void onDestroy() {
        // Stops the loop so no tick runs against the views of a destroyed screen.
        mHandler.removeCallbacks(updateTimeTask);
        super.onDestroy();
    }
    public void getData(){
        // Needs a "key" extra; an intent with no extras at all makes getExtras return null and
        // this line throw.
        VideoPath = getIntent().getExtras().getString("key");
    }
    public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
    }
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the loop so ticks don't move the thumb while the user drags it.
        mHandler.removeCallbacks(updateTimeTask);
    }
    public void onStopTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(updateTimeTask);
        // Progress is a position in milliseconds, so 4500 jumps to 4.5 s; the loop restarts even
        // when the video is paused.
        vvVideoView.seekTo(seekVideo.getProgress());
        updateProgressBar();
    }
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnvideoPlay:
                playpause();
                break;

            case R.id.btnMute:
                new VideotoCrop().execute();
                break;
        }
    }

    private  class VideotoCrop extends AsyncTask<Void,Integer,Void> {
        ProgressDialog dDialog;
        private String OutputVideo;


        @Override
        protected void onPreExecute() {
            // Indeterminate and not cancelable, so the user can't start a second job while this
            // one runs.
            dDialog = new ProgressDialog(CropVideoActivity.this);
            dDialog.setIndeterminate(true);
            dDialog.setCancelable(false);
            dDialog.setMessage("Loading...");
            dDialog.show();

        }

        @Override
        protected Void doInBackground(Void... args) {
            // The name resolves only to the second, so two jobs started within the same second
            // build the same path.
            String timeStamp  =  DateFormat.format("kk_mm_ss_dd_MM_yyyy", new Date()).toString();
            OutputVideo = Utils.RootPath + Utils.AppFolder + "/Crop_" + timeStamp + ".mp4";

            // Each size is trunc(x/2)*2, which rounds down to an even number, and a crop with no x
            // or y is centred. For a 1920x1080 video the square choice gives min(1920,1080)=1080,
            // so 1080x1080.
            if(Value ==1){
                // The doubled backslash leaves \, in the string, which ffmpeg reads as a comma
                // inside min() instead of a filter separator.
                Crop="crop=trunc(min(iw\\,ih)/2)*2:trunc(min(iw\\,ih)/2)*2";
            }
            else if(Value ==2){
                // For 1920x1080: width min(1920, 1080*4/3=1440)=1440 and height min(1080,
                // 1920*3/4=1440)=1080, so 1440x1080.
                Crop="crop=trunc(min(iw\\,ih*4/3)/2)*2:trunc(min(ih\\,iw*3/4)/2)*2";
            }
            else if(Value==3){
                // A 1920x1080 video keeps its full frame; a 1080x1920 one gives width min(1080,
                // 3413.3)=1080 and height min(1920, 607.5)=607.5, which rounds down to 606.
                Crop="crop=trunc(min(iw\\,ih*16/9)/2)*2:trunc(min(ih\\,iw*9/16)/2)*2";
            }
            // Runs on the worker thread; the scan after it adds the new file to the system media
            // index as video/mp4.
            Command.GetVideotoCrop(VideoPath, Crop, OutputVideo);
            MediaScannerConnection.scanFile(CropVideoActivity.this, new String[]{OutputVideo}, new String[]{"video/mp4"}, null);
            System.out.println("input = "+ VideoPath);
            System.out.println("output = "+ OutputVideo);

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            // A screen closed or turned while the job ran took its dialog along.
            if (isDestroyed()) {
                return;
            }
            dDialog.dismiss();
            // Opens the result list first, then the ad, so closing the ad lands on the new file's
            // list.
            Intent i=new Intent(CropVideoActivity.this,MyVideoActivity.class);
            startActivity(i);
            showFBInterestial();
            Toast.makeText(CropVideoActivity.this,"Done", Toast.LENGTH_LONG).show();
        }
    }

    private void LoadFBInterestial() {
        // The ad unit id comes from a string resource; every listener callback is empty, so a
        // failed load just leaves isAdLoaded false.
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
        // Shows only an ad that has already loaded, then starts loading a new one for the next
        // finished job.
        if (interstitialAd != null && interstitialAd.isAdLoaded())
        {
            interstitialAd.show();
            LoadFBInterestial();
        }
    }
    @Override
    public void onBackPressed(){
        // super finishes this screen; the video list is then started as the only screen of a new
        // task.
        super.onBackPressed();
        Intent intent = new Intent(CropVideoActivity.this,VideoListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }
}
