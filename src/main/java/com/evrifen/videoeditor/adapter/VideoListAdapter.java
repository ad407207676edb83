/*
 * Binds a list of videos to thumbnail-and-title rows in a RecyclerView. When a row is tapped, it
 * opens the editing screen chosen by the shared Utils.Position value and passes the video path
 * under the extra "key". It also manages one full-screen AdMob interstitial, held in a single
 * field. Each new view holder replaces that field with a fresh ad and starts loading it, every tap
 * tries to show whatever ad the field holds, and closing an ad loads the next one. The
 * interstitial must exist before loadAdmobAd runs, so creation and loading happen together in
 * onCreateViewHolder.
 */
package com.evrifen.videoeditor.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrifen.videoeditor.R;
import com.evrifen.videoeditor.activity.AddAudioActivity;
import com.evrifen.videoeditor.activity.CompressVideoActivity;
import com.evrifen.videoeditor.activity.CropVideoActivity;
import com.evrifen.videoeditor.activity.ExtractAudioActivity;
import com.evrifen.videoeditor.activity.FastMotionActivity;
import com.evrifen.videoeditor.activity.GifActivity;
import com.evrifen.videoeditor.activity.ImageActivity;
import com.evrifen.videoeditor.activity.ImageSeriesActivity;
import com.evrifen.videoeditor.activity.MuteVideoActivity;
import com.evrifen.videoeditor.activity.RotateVideoActivity;
import com.evrifen.videoeditor.activity.SlowMotionActivity;
import com.evrifen.videoeditor.activity.TrimVideoActivity;
import com.evrifen.videoeditor.gettersetter.VideoDataList;
import com.evrifen.videoeditor.helper.Utils;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.MyViewHolder> {

	/**
	 * The empty list set here is replaced by the constructor argument, which is kept by reference,
	 * so the adapter reads the caller's list directly.
	 */
	private ArrayList<VideoDataList> video_arrayList = new ArrayList<>();
	private Context context;
	/**
	 * Shared by every row: the most recently created view holder decides which ad instance the
	 * click handlers and the reload in onAdClosed act on.
	 */
	InterstitialAd mInterstitialAdMob;

	public VideoListAdapter(ArrayList<VideoDataList> video_arrayList, Context context) {
		this.video_arrayList = video_arrayList;
		this.context = context;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list, parent, false);

		// Runs once per created view holder, not once per adapter; the field must be assigned
		// before loadAdmobAd, which dereferences it.
		mInterstitialAdMob =  showAdmobFullAd();
		loadAdmobAd();

		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {

		final VideoDataList videoDataList = video_arrayList.get(position);
		// Glide receives the video file path and loads it as a bitmap into the row's thumbnail
		// view.
		Glide.with(context).load(videoDataList.getVideopath()).asBitmap().into(holder.ivVideo);


		holder.tvVideoname.setText(videoDataList.getVideotitle());

		holder.rlMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String path = videoDataList.getVideopath();
				Bundle bundle = new Bundle();
				bundle.putString("key", path);

				// Cases 0 through 11 each start one activity with the same bundle and then try the
				// interstitial; any other value ignores the tap. For example, Position 4 opens
				// TrimVideoActivity with "key" set to this row's path.
				switch (Utils.Position){
					case 0:
						Intent mix = new Intent(context, AddAudioActivity.class);
						mix.putExtras(bundle);
						context.startActivity(mix);
						ShowGoogleInterstitial();
						break;
					case 1:
						Intent image = new Intent(context, ImageActivity.class);
						image.putExtras(bundle);
						context.startActivity(image);
						ShowGoogleInterstitial();
						break;
					case 2:
						Intent audio = new Intent(context, ExtractAudioActivity.class);
						audio.putExtras(bundle);
						context.startActivity(audio);
						ShowGoogleInterstitial();
						break;
					case 3:
						Intent gif = new Intent(context, GifActivity.class);
						gif.putExtras(bundle);
						context.startActivity(gif);
						ShowGoogleInterstitial();
						break;
					case 4:
						Intent cut = new Intent(context, TrimVideoActivity.class);
						cut.putExtras(bundle);
						context.startActivity(cut);
						ShowGoogleInterstitial();
						break;
					case 5:
						Intent slow = new Intent(context, SlowMotionActivity.class);
						slow.putExtras(bundle);
						context.startActivity(slow);
						ShowGoogleInterstitial();
						break;
					case 6:
						Intent fast = new Intent(context, FastMotionActivity.class);
						fast.putExtras(bundle);
						context.startActivity(fast);
						ShowGoogleInterstitial();
						break;
					case 7:
						Intent crop = new Intent(context, CropVideoActivity.class);
						crop.putExtras(bundle);
						context.startActivity(crop);
						ShowGoogleInterstitial();
						break;
					case 8:
						Intent mute = new Intent(context, MuteVideoActivity.class);
						mute.putExtras(bundle);
						context.startActivity(mute);
						ShowGoogleInterstitial();
						break;
					case 9:
						Intent resize = new Intent(context, CompressVideoActivity.class);
						resize.putExtras(bundle);
						context.startActivity(resize);
						ShowGoogleInterstitial();
						break;
					case 10:
						Intent series = new Intent(context, ImageSeriesActivity.class);
						series.putExtras(bundle);
						context.startActivity(series);
						ShowGoogleInterstitial();
						break;
					case 11:
						Intent rotate = new Intent(context, RotateVideoActivity.class);
						rotate.putExtras(bundle);
						context.startActivity(rotate);
						ShowGoogleInterstitial();
						break;

					default:
						break;
				}
			}
		});
	}

	/**
	 * Builds an interstitial with the ad unit id from string resources and a listener; it neither
	 * loads nor shows the ad.
	 */
	private InterstitialAd showAdmobFullAd()
	{
		final InterstitialAd interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdUnitId(context.getString(R.string.interstitial_full_screen));

		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded()
			{
			}

			@Override
			public void onAdOpened()
			{
			}

			@Override
			public void onAdClosed()
			{
				// Reloading on close prepares an ad for the next tap; it loads the current field
				// value, which may be a newer instance than the one just closed.
				loadAdmobAd();
			}
		});

		return interstitialAd;
	}

	private void loadAdmobAd()
	{
		mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Shows the ad only when one has finished loading; if the field is null or the ad is not
	 * loaded, a tap just opens the activity.
	 */
	private void ShowGoogleInterstitial()
	{
		if (mInterstitialAdMob != null)
		{
			if (mInterstitialAdMob.isLoaded())
			{
				mInterstitialAdMob.show();
			}
		}
	}

	@Override
	public int getItemCount() {
		return video_arrayList.size();
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {
		private TextView tvVideoname;
		private ImageView ivVideo;
		private RelativeLayout rlMain;

		public MyViewHolder(View itemView) {
			super(itemView);

			tvVideoname = (TextView) itemView.findViewById(R.id.tvVideoname);
			ivVideo = (ImageView) itemView.findViewById(R.id.ivVideo);
			rlMain = (RelativeLayout) itemView.findViewById(R.id.rlMain);
		}
	}
}
