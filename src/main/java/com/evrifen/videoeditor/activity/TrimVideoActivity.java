/*
 * Lets the user mark a start and end on a video with a two-thumb trim bar, then writes the span
 * between them to a new file in the background. Once the player is prepared, the trim bar gets the
 * clip's length in milliseconds, and its thumb moves are shown as mm:ss labels. When btnMute is
 * tapped, those label texts are parsed back to whole seconds and passed with the paths to the trim
 * command. Two polling loops run side by side: a 100 ms Handler loop moves the plain seek bar and
 * pauses playback when the shown position matches the end label, and a one-second loop posted on
 * the trim bar refreshes the time label. Both are removed in onDestroy.
 */
package com.evrifen.videoeditor.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.evrifen.videoeditor.MyVideoActivity;
import com.evrifen.videoeditor.R;
import com.evrifen.videoeditor.StartingActivity;
import com.evrifen.videoeditor.VideoListActivity;
import com.evrifen.videoeditor.ffmpeg.Command;
import com.evrifen.videoeditor.helper.Utils;
import com.evrifen.videoeditor.view.TrimVideoSeek;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TrimVideoActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    InterstitialAd interstitialAd;
    private ImageView ivBackIcon, ivHomeIcon;
    private String VideoPath;
    private VideoView vvVideoView;
    private ImageView btnvideoPlay;
    private SeekBar seekVideo;
    private final Handler mHandler = new Handler();
    private TextView txtDuration;
    /**
     * Trim start and end in whole seconds. They are written on the UI thread just before execute
     * and read by the worker; AsyncTask makes writes done before execute visible to
     * doInBackground.
     */
    private long start;
    private long end;
    private Button btnMute;
    private TrimVideoSeek seek_bar;
    private TextView textViewLeft, textViewRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim_video);
        LoadFBInterestial();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        initContent();
    }

    public void initContent() {
        vvVideoView = (VideoView) findViewById(R.id.vvVideoView);
        btnvideoPlay = (ImageView) findViewById(R.id.btnvideoPlayy);
        seekVideo = (SeekBar) findViewById(R.id.seekVideo1);
        seekVideo.setOnSeekBarChangeListener(this);
        seek_bar = (TrimVideoSeek) findViewById(R.id.seek_bar);
        txtDuration = (TextView) findViewById(R.id.txtDuration);
        textViewLeft = (TextView) findViewById(R.id.tvminduration);
        textViewRight = (TextView) findViewById(R.id.tvmaxduration);
        btnMute = (Button) findViewById(R.id.btnMute);
        btnMute.setOnClickListener(this);
        btnvideoPlay.setOnClickListener(this);
        ivBackIcon = (ImageView) findViewById(R.id.ivBackIcon);
        ivHomeIcon = (ImageView) findViewById(R.id.ivHomeIcon);
        getData();
        // VideoPath is filled by getData just above; Uri.parse throws if it is still null.
        Uri video = Uri.parse(VideoPath);
        vvVideoView.setVideoURI(video);

        // seetSeek registers the prepared listener and then sets the path again, so preparation
        // happens with that listener in place.
        seetSeek();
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
                Intent i = new Intent(TrimVideoActivity.this, StartingActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });
    }

    public void seetSeek() {

        // The clip's length is known only once the player is prepared, so the trim bar can get its
        // range only here.
        vvVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                vvVideoView.getMeasuredHeight();
                vvVideoView.getMeasuredWidth();
                seek_bar.postDelayed(onEverySecond, 1000);
                seek_bar.setSeekBarChangeListener(new TrimVideoSeek.SeekBarChangeListener() {
                    @Override
                    public void SeekBarValueChanged(int leftThumb, int rightThumb) {

                        // Thumb values are milliseconds. The label texts set here are what onClick
                        // later parses to get the trim points.
                        textViewLeft.setText(getTimeForTrackFormat(leftThumb, true));
                        textViewRight.setText(getTimeForTrackFormat(rightThumb, true));
                    }
                });
                // The trim range starts as the whole clip, in milliseconds. setProgressMinDiff
                // gets a tenth of the duration: 5000 for a 50000 ms clip.
                seek_bar.setMaxValue(mp.getDuration());
                seek_bar.setLeftProgress(0);
                seek_bar.setRightProgress(mp.getDuration());
                seek_bar.setProgressMinDiff(mp.getDuration() / 10);
            }
        });


        vvVideoView.setVideoPath(VideoPath);

    }

    public void getData() {
        VideoPath = getIntent().getExtras().getString("key");
    }


    /**
     * Starting playback seeks to the left thumb right after start, so each play begins at the trim
     * start rather than where it was paused.
     */
    public void playpause() {
        if (vvVideoView.isPlaying()) {
            vvVideoView.pause();
            // This shows raw milliseconds, not mm:ss; the next tick of the one-second loop
            // overwrites it.
            txtDuration.setText(vvVideoView.getCurrentPosition() + "");
            btnvideoPlay.setBackgroundResource(R.drawable.ic_movie_play);
            seek_bar.postDelayed(onEverySecond, 1000);
            seek_bar.setSliceBlocked(false);
            seek_bar.removeVideoStatusThumb();
        } else {
            btnvideoPlay.setBackgroundResource(R.drawable.ic_movie_pause);
            vvVideoView.start();
            updateProgressBar();
            vvVideoView.seekTo(seek_bar.getLeftProgress());
            seek_bar.postDelayed(onEverySecond, 1000);
            seek_bar.setSliceBlocked(false);
            seek_bar.videoPlayingProgress(seek_bar.getLeftProgress());
        }
    }

    private void performVideoViewClick() {
        if (vvVideoView.isPlaying()) {
            vvVideoView.pause();
            seek_bar.postDelayed(onEverySecond, 1000);
            seek_bar.setSliceBlocked(true);
        } else {
            vvVideoView.seekTo(seek_bar.getLeftProgress());
            vvVideoView.start();
            seek_bar.postDelayed(onEverySecond, 1000);
            seek_bar.setSliceBlocked(true);
            seek_bar.videoPlayingProgress(seek_bar.getLeftProgress());
            seek_bar.videoPlayingProgress(seek_bar.getLeftProgress());
        }
    }

    /**
     * Refreshes the playing time each second. It reposts itself in both branches, so once posted it
     * runs until the screen is destroyed, and every post adds another loop.
     */
    private Runnable onEverySecond = new Runnable() {
        @Override
        public void run() {
            if (seek_bar != null) {
                txtDuration.setText(getTimeForTrackFormat(vvVideoView.getCurrentPosition(), true));
            }
            if (vvVideoView.isPlaying()) {
                seek_bar.postDelayed(onEverySecond, 1000);
            } else {
                vvVideoView.seekTo(vvVideoView.getCurrentPosition());
                seek_bar.postDelayed(onEverySecond, 1000);
            }
        }
    };

    /**
     * Splits milliseconds into whole minutes and leftover whole seconds, dropping any remainder:
     * 125000 gives 2 and 5, so "02:05" with the flag and "2:05" without it. Minutes of 10 or more
     * print as they are, so 754000 gives "12:34". Seconds always get two digits.
     */
    public static String getTimeForTrackFormat(int timeInMills, boolean display2DigitsInMinsSection) {
        int minutes = (timeInMills / (1000 * 60));
        int seconds = ((timeInMills - minutes * 60 * 1000) / 1000);
        String time = "";
        if (display2DigitsInMinsSection && minutes < 10) {
            time += "0";
        }
        time += minutes + ":";

        if (seconds < 10)
            time += "0" + seconds;
        else
            time += seconds;

        return time;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnvideoPlayy:
                playpause();
                break;
            case R.id.btnMute:

                String start1 = textViewLeft.getText().toString();
                String end1 = textViewRight.getText().toString();

                // Parsing mm:ss in UTC makes getTime the span from the epoch, so it equals the
                // label's length in milliseconds: "02:05" gives 125000 and start becomes 125. In
                // the device's zone, its offset would shift both values.
                SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = null;
                Date date1 = null;
                try {
                    date = sdf.parse(start1);
                    date1 = sdf.parse(end1);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Labels not in mm:ss form leave no trim range to use
                if (date == null || date1 == null) {
                    break;
                }
                // Integer division keeps whole seconds, and these are passed to the trim command
                // as decimal text.
                start = date.getTime() / 1000;
                end = date1.getTime() / 1000;

                new VideotoTrim().execute();
                break;
        }

    }

    /**
     * Shows a blocking dialog, runs the trim off the UI thread, then opens the saved-videos screen
     * unless this screen has been destroyed.
     */
    private class VideotoTrim extends AsyncTask<Void, Integer, Void> {
        ProgressDialog dDialog;
        private String OutputVideo;

        @Override
        protected void onPreExecute() {
            dDialog = new ProgressDialog(TrimVideoActivity.this);
            dDialog.setIndeterminate(true);
            dDialog.setCancelable(false);
            dDialog.setMessage("Loading...");
            dDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Names differ only from one second to the next, so two jobs started within the same
            // second get the same path.
            String timeStamp = DateFormat.format("kk_mm_ss_dd_MM_yyyy", new Date()).toString();
            OutputVideo = Utils.RootPath + Utils.AppFolder + "/Trim_" + timeStamp + ".mp4";

            Command.GetVideotoTrim(VideoPath, start + "", end + "", OutputVideo);
            // The scan is requested as soon as the trim command returns, so it sees the file only
            // if the command has written it by then.
            MediaScannerConnection.scanFile(TrimVideoActivity.this, new String[]{OutputVideo}, new String[]{"video/mp4"}, null);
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
            Intent i = new Intent(TrimVideoActivity.this, MyVideoActivity.class);
            startActivity(i);
            showFBInterestial();
            Utils.showToast(getApplicationContext(), "Done");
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
        // Skipped if no ad has finished loading; after a show, a new one is requested for the next
        // finished job.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
            LoadFBInterestial();
        }

    }

    /**
     * True only when an active network exists and is connected or connecting. With no active
     * network, getActiveNetworkInfo returns null, so the result is false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Only the plain seek bar holds off the 100 ms loop while it is dragged, so polled
        // positions do not fight the finger.
        switch (seekBar.getId()) {
            case R.id.seekVideo1:
                mHandler.removeCallbacks(updateTimeTask);
                break;
        }


    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.seekVideo1:
                mHandler.removeCallbacks(updateTimeTask);
                // seekVideo's max is the duration, so its progress is already in milliseconds and
                // goes to seekTo unchanged. The tick is removed first so only one copy is posted
                // again.
                vvVideoView.seekTo(seekVideo.getProgress());
                updateProgressBar();
                break;
        }


    }

    private void updateProgressBar() {
        mHandler.postDelayed(updateTimeTask, 100);
    }


    /**
     * Once started it runs every 100 ms and reposts itself before the end check, so it keeps
     * running after it pauses playback.
     */
    private Runnable updateTimeTask = new Runnable() {
        public void run() {
            seekVideo.setProgress(vvVideoView.getCurrentPosition());
            seekVideo.setMax(vvVideoView.getDuration());
            mHandler.postDelayed(this, 100);
            txtDuration.setText("" + Utils.milliSecondsToTimer(vvVideoView.getCurrentPosition()));
            String trim_end = textViewRight.getText().toString();
            Log.e("Log same trim_end", trim_end);
            String current_pos = ("" + Utils.milliSecondsToTimer(vvVideoView.getCurrentPosition()));
            Log.e("Log same current_pos", current_pos);
            // Both sides are text, so the pause happens only while the formatted position equals
            // the right label exactly. At ten ticks a second, several ticks fall within the
            // matching second.
            if (current_pos.equalsIgnoreCase(trim_end)) {
                vvVideoView.pause();
                btnvideoPlay.setBackgroundResource(R.drawable.ic_movie_play);
                Log.e("Log same value", current_pos + trim_end);
            } else {
                Log.e("Log same else value", current_pos + trim_end);
            }

        }
    };

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(updateTimeTask);
        // onEverySecond was posted through seek_bar, so it is removed through the same view.
        seek_bar.removeCallbacks(onEverySecond);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed finishes this screen first; the video list is then started as a
        // fresh task that replaces all others.
        super.onBackPressed();
        Intent intent = new Intent(TrimVideoActivity.this, VideoListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
