/*
 * Plays one video passed in by path and lets the user grab the frame at the current playback
 * position as a still image. The path comes from the starting intent. It feeds the VideoView and
 * is read again by snapShot through a MediaMetadataRetriever. A Handler task re-posted every 100
 * ms keeps the seek bar and time label in step, and seek-bar touches stop it, seek and restart it.
 * A snapshot is shown briefly in a dialog and may trigger an interstitial ad loaded at startup.
 */
package com.evrifen.videoeditor.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.evrifen.videoeditor.R;
import com.evrifen.videoeditor.StartingActivity;
import com.evrifen.videoeditor.VideoListActivity;
import com.evrifen.videoeditor.ffmpeg.Command;
import com.evrifen.videoeditor.helper.Utils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.IOException;
import java.util.Date;

public class ImageActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener
{

	/**
	 * VideoPath is the video location taken from the intent extra; sec is handed to the
	 * frame-extraction command in VideotoImages.
	 */
	private String VideoPath,sec;
	private VideoView vvVideoView;
	private ImageView btnvideoPlay;
	private SeekBar seekVideo;
	private TextView txtDuration;
	private final Handler mHandler = new Handler();
	private int currentPosition;
	private Button btnMute;

	private ImageView ivBackIcon, ivHomeIcon;
	InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		// The ad starts loading at creation so it may be ready when the first snapshot calls
		// showFBInterestial.
		LoadFBInterestial();
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		initContent();
	}

	public void initContent()
	{
		vvVideoView = (VideoView) findViewById(R.id.vvVideoView);
		btnvideoPlay = (ImageView) findViewById(R.id.btnvideoPlay);
		seekVideo = (SeekBar) findViewById(R.id.seekVideo);
		txtDuration = (TextView) findViewById(R.id.txtDuration);
		btnMute = (Button) findViewById(R.id.btnMute);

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
				Intent homeIntent = new Intent(ImageActivity.this, StartingActivity.class);
				// NEW_TASK with CLEAR_TASK empties the current task, so the start screen becomes
				// its only activity and back cannot return here.
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(homeIntent);
				finish();
			}
		});

	}

	public void playpause()
	{
		if (vvVideoView.isPlaying())
		{
			vvVideoView.pause();
			btnvideoPlay.setBackgroundResource(R.drawable.ic_movie_play);
		}
		else
		{
			btnvideoPlay.setBackgroundResource(R.drawable.ic_movie_pause);
			playVideo();
		}
	}

	private void playVideo()
	{
		vvVideoView.start();
		updateProgressBar();
	}

	private void updateProgressBar()
	{
		mHandler.postDelayed(updateTimeTask, 100);
	}

	/**
	 * Repeats every 100 ms until removed: it mirrors the position into the seek bar, resets the
	 * max to the duration, re-posts itself, then updates the label. Both values are milliseconds,
	 * so dropping the thumb at 30000 seeks to the 30-second mark.
	 */
	private Runnable updateTimeTask = new Runnable()
	{
		public void run()
		{
			seekVideo.setProgress(vvVideoView.getCurrentPosition());
			seekVideo.setMax(vvVideoView.getDuration());
			mHandler.postDelayed(this, 100);
			txtDuration.setText("" + Utils.milliSecondsToTimer(vvVideoView.getCurrentPosition()));
		}
	};

	@Override
	protected void onDestroy()
	{
		// Stops the tick chain so no pending task reads the views after the activity is gone.
		mHandler.removeCallbacks(updateTimeTask);
		super.onDestroy();
	}

	public void getData()
	{
		// The starting intent must carry extras with a "key" string; with no extras b is null and
		// the next line fails.
		Bundle b = getIntent().getExtras();
		VideoPath = b.getString("key");
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		// Ticks stop while the thumb is dragged, so the 100 ms updates do not pull it back to the
		// playing position.
		mHandler.removeCallbacks(updateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		// Removing first keeps a single tick chain; the drop point is then applied, and updates
		// resume even when the video is paused.
		mHandler.removeCallbacks(updateTimeTask);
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
			// The position is captured at click time, in milliseconds, for snapShot to use.
			currentPosition = vvVideoView.getCurrentPosition();
			snapShot();
			break;

		default:
			break;
		}

	}

	/**
	 * Reads one frame from the video file rather than from the view, shows it in a full-screen
	 * dialog, saves it through Utils and dismisses the dialog after one second. When the retriever
	 * finds no frame, only an error toast appears.
	 */
	public void snapShot()
	{
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		mmr.setDataSource(getApplicationContext(), Uri.parse(VideoPath));
		// Milliseconds times 1000 gives microseconds, so 2500 ms becomes 2,500,000; the long
		// literal keeps the product from overflowing int past 2,147,483 ms.
		Bitmap bmFrame = mmr.getFrameAtTime(currentPosition * 1000L); // unit in microsecond
		try
		{
			// The frame is already its own Bitmap, so the retriever can be released before the
			// image is shown.
			mmr.release();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		if (bmFrame == null)
		{
			Toast.makeText(ImageActivity.this, "Something may be Wrong...", Toast.LENGTH_LONG).show();
		}
		else
		{
			Display display = getWindowManager().getDefaultDisplay();
			int iHeight = display.getHeight() - 200;
			int iWidth = display.getWidth() - 100;
			final Dialog SnapDialog = new Dialog(ImageActivity.this);
			SnapDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			SnapDialog.setContentView(R.layout.dialog_snapshot);
			SnapDialog.setCancelable(false);
			Window window = SnapDialog.getWindow();
			window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			ImageView imgSnapshot = (ImageView) SnapDialog.findViewById(R.id.imgSnapshot);
			imgSnapshot.setImageBitmap(bmFrame);
			SnapDialog.show();
			Utils.saveImageBitmap(bmFrame);
			Toast.makeText(ImageActivity.this, "Captured Snapshot", Toast.LENGTH_LONG).show();
			showFBInterestial();
			Handler handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				public void run()
				{
					SnapDialog.dismiss();
				}
			}, 1000);
		}

	}


	private class VideotoImages extends AsyncTask<Void, Integer, Void>
	{
		ProgressDialog dDialog;
		private String OutputImage;
		
		@Override
		protected void onPreExecute()
		{
			dDialog = new ProgressDialog(ImageActivity.this);
			dDialog.setIndeterminate(true);
			dDialog.setCancelable(false);
			dDialog.setMessage("Loading...");
			dDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0)
		{
			String timeStamp = DateFormat.format("kk_mm_ss_dd_MM_yyyy", new Date()).toString();
			// The name joins the literal "Image_%d" with hour, minute, second, day, month and
			// year, so runs in different seconds get different names.
			OutputImage = Utils.RootPath + Utils.AppFolder + "/" + Utils.ImageFolder + "/Image_%d" + timeStamp + ".jpg";
			Command.GetVideotoImages(VideoPath,sec, OutputImage);
			System.out.println("input = " + VideoPath);
			System.out.println("output = " + OutputImage);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			dDialog.dismiss();
			Toast.makeText(ImageActivity.this, "Done", Toast.LENGTH_LONG).show();
		}
	}

	private void LoadFBInterestial() {
		// Each call replaces the field with a new ad object; the listener callbacks are empty, so
		// a failed load passes silently.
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
		// Only a loaded ad is shown, and a fresh one is then requested for the next call; when
		// none is loaded, nothing happens and no new load starts.
		if (interstitialAd != null && interstitialAd.isAdLoaded()) {
			interstitialAd.show();
			// Load a new interstitial.
			LoadFBInterestial();
		}
	}
	@Override
	public void onBackPressed() {
		// After the default back handling, the video list is started in a cleared task, so it
		// becomes the only screen.
		super.onBackPressed();
		Intent intent = new Intent(ImageActivity.this, VideoListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);

	}
}
