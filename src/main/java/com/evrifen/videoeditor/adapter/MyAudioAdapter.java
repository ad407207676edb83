package com.evrifen.videoeditor.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrifen.videoeditor.R;
import com.evrifen.videoeditor.gettersetter.MyAudioDataList;

import java.io.File;
import java.util.ArrayList;

/**
 * The app's own audio files by name; a tap plays the file in the device's player.
 */
public class MyAudioAdapter extends RecyclerView.Adapter<MyAudioAdapter.MyViewHolder> {

    private ArrayList<MyAudioDataList> my_audio_arrayList;
    private Context context;

    public MyAudioAdapter(ArrayList<MyAudioDataList> my_audio_arrayList, Context context) {
        this.my_audio_arrayList = my_audio_arrayList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The label is the last part of the path, e.g. /x/Audio_1.mp3 shows as Audio_1.mp3.
        final File file = new File(my_audio_arrayList.get(position).getPath());
        holder.tvVideoname.setText(file.getName());
        holder.rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "audio/*");
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return my_audio_arrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvVideoname;
        private RelativeLayout rlMain;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvVideoname = (TextView) itemView.findViewById(R.id.tvVideoname);
            rlMain = (RelativeLayout) itemView.findViewById(R.id.rlMain);
        }
    }
}
