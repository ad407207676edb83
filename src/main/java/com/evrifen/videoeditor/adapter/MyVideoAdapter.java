/*
 * Shows each path of the given list as a row with the file's name and a Glide-loaded thumbnail,
 * and plays the file in whichever app handles an ACTION_VIEW of video/mp4 when its row is tapped.
 * RecyclerView calls onCreateViewHolder to inflate a video_list row, whose three views
 * MyViewHolder looks up once, then calls onBindViewHolder to fill that holder for a position.
 */
package com.evrifen.videoeditor.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrifen.videoeditor.R;
import com.evrifen.videoeditor.gettersetter.MyVideoDataList;

import java.io.File;
import java.util.ArrayList;

/**
 * The app's own videos, each with its name and thumbnail; a tap plays the file in the device's
 * player.
 */
public class MyVideoAdapter extends RecyclerView.Adapter<MyVideoAdapter.MyViewHolder> {

    /**
     * Held by reference, not copied: binding and getItemCount read it live, so a change to the
     * list shows only after the adapter is notified.
     */
    private ArrayList<MyVideoDataList> my_video_arrayList;
    private Context context;

    public MyVideoAdapter(ArrayList<MyVideoDataList> my_video_arrayList, Context context) {
        this.my_video_arrayList = my_video_arrayList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Final so the click listener can capture it; each bind makes a new listener for the
        // holder's current row, replacing the one from its previous position.
        final File file = new File(my_video_arrayList.get(position).getPath());
        Glide.with(context).load(file.getPath()).asBitmap().into(holder.ivVideo);
        holder.tvVideoname.setText(file.getName());
        holder.rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "video/mp4");
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return my_video_arrayList.size();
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
