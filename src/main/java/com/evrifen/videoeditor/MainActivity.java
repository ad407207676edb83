/*
 * Shows a grid of twelve video editing tools, with each label paired with the icon at the same
 * list position. Tapping a tile stores its index in Utils.Position, opens VideoListActivity and
 * then shows an interstitial ad if one has finished loading. The ad is requested when the screen
 * is created, and a new one is requested after each showing. Back, from the system key or the
 * toolbar icon, leaves for StartingActivity as the start of a new task.
 */
package com.evrifen.videoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.evrifen.videoeditor.adapter.EditItemAdapter;
import com.evrifen.videoeditor.helper.Utils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    private ImageView ivBackIcon;
    private GridView gridEditItem;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The ad request starts before the views are set up, so it can load during the whole visit
        // to this screen, before the first tap.
        LoadFBInterestial();
        ivBackIcon = (ImageView) findViewById(R.id.ivBackIcon);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        initContent();
        ivBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.onBackPressed();
            }
        });
    }


    void initContent() {

        gridEditItem = (GridView) findViewById(R.id.gridEditItem);

        // The adapter takes names and icons as two lists matched by index, so both lists must keep
        // the same length and order.
        EditItemAdapter edtAdapter = new EditItemAdapter(this, getName(), getImages());
        gridEditItem.setAdapter(edtAdapter);
        gridEditItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent openVideo = new Intent(MainActivity.this, VideoListActivity.class);
                // The tapped grid index is stored in a shared static before the next screen
                // starts. Its meaning comes from the order in getName, so 0 is Video to Audio Mix
                // and 4 is Cut Video.
                Utils.Position = i;
                startActivity(openVideo);
                // This is called after startActivity, and nothing is shown unless an ad has
                // already loaded.
                showFBInterestial();
            }
        });
    }

    private void LoadFBInterestial() {
        // Each call replaces the field with a fresh ad whose placement id comes from a string
        // resource.
        interstitialAd = new InterstitialAd(this, getString(R.string.interstitial_fb));

        // Every callback is empty, so a failed load only leaves isAdLoaded false, and
        // showFBInterestial then does nothing.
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
            // A shown interstitial is used up, so a new one is requested for the next tap.
            LoadFBInterestial();
        }
    }

    ArrayList<String> getName() {
        ArrayList<String> dd = new ArrayList<>();
        dd.add("Video to Audio Mix");
        dd.add("Video to Image");
        dd.add("Video to Audio");
        dd.add("Gif Video");
        dd.add("Cut Video");
        dd.add("Slow Video");
        dd.add("Fast Video");
        dd.add("Crop Video");
        dd.add("Mute Video");
        dd.add("Resize Video");
        dd.add("Video to Imageseries");
        dd.add("Video to Rotate");
        return dd;
    }

    ArrayList<Integer> getImages() {

        ArrayList<Integer> dd = new ArrayList<>();
        dd.add(R.drawable.ic_video_to_audio_mix);
        dd.add(R.drawable.ic_video_to_image);
        dd.add(R.drawable.ic_video_to_audio);
        dd.add(R.drawable.ic_video_gif);
        dd.add(R.drawable.ic_cut_video);
        dd.add(R.drawable.ic_slow_motion);
        dd.add(R.drawable.ic_video_fast_motion);
        dd.add(R.drawable.ic_crop_video);
        dd.add(R.drawable.ic_video_mute);
        dd.add(R.drawable.ic_video_resize);
        dd.add(R.drawable.ic_video_to_image_series);
        dd.add(R.drawable.ic_video_to_rotate);
        return dd;

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent=new Intent(this,StartingActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, leaving StartingActivity as its only
        // screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
