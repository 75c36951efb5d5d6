/*
 * Lists saved audio records and plays the selected one in a single shared MediaPlayer, spinning
 * its icon while it plays. Tapping a row's icon toggles selection through selectData, which keeps
 * at most one flagged record and mirrors it in selectPosition. It then tells the registered
 * listener, and the rebind of the flagged row does the actual loading and playing.
 * getCurSelectAudio reads selectPosition, and resetRv clears everything and stops playback.
 */
package com.ralrovo.videoedit;

import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callario.xtugo.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AudioListAdpater extends RecyclerView.Adapter {
    private List<AudioDbBean> datas;
    /**
     * Index of the selected record, or -1 when none is selected.
     */
    private int selectPosition = -1;
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * A single rotation about the icon's centre is shared by all rows, so starting it on one row
     * takes it over for the row now playing.
     */
    Animation anim = new RotateAnimation(0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);

    /**
     * The listener is called after each icon tap, once the selection has changed.
     */
    public AudioListAdpater(OnItemClickLis onItemClickLis) {
        this.onItemClickLis = onItemClickLis;
    }

    private OnItemClickLis onItemClickLis;

    public interface OnItemClickLis {
        void itemClick(int position, AudioDbBean audioDbBean);
    }

    public void addData(AudioDbBean audio) {
        if (datas == null) {
            datas = new ArrayList<>();
        }
        datas.add(audio);
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents and rebuilds selectPosition from the records' flags; if several are
     * flagged, the last one wins.
     */
    public void addAllData(List<AudioDbBean> audios) {
        if (datas == null) {
            datas = new ArrayList<>();
        }
        datas.clear();
        datas.addAll(audios);
        selectPosition = -1;
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).isSelect()) {
                selectPosition = i;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null when nothing is selected.
     */
    public AudioDbBean getCurSelectAudio() {
        return selectPosition == -1 ? null : datas.get(selectPosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_audio, viewGroup, false);
        return new AudioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AudioDbBean audioDbBean = datas.get(position);
        AudioViewHolder holder = (AudioViewHolder) viewHolder;
        holder.tv_audio_name.setText(audioDbBean.getName());
        // Rebinding a selected row restarts the shared rotation at 2 s per turn, repeating without
        // end, and loads and starts that file. setDataSource needs an idle player, so the player is
        // reset first.
        if (audioDbBean.isSelect()) {
            anim.cancel();
            anim.setDuration(2000);
            anim.setRepeatCount(-1);
            anim.setRepeatMode(Animation.INFINITE);
            anim.setInterpolator(new LinearInterpolator());
            holder.iv_audio.startAnimation(anim);
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(audioDbBean.getPath());
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
                mediaPlayer.reset();
                audioDbBean.setSelect(false);
                selectPosition = -1;
                holder.iv_audio.clearAnimation();
            }
        } else {
            holder.iv_audio.clearAnimation();
        }
        holder.iv_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener gets a record whose flag already shows the new state, so it can
                // tell a select from a deselect.
                selectData(position);
                onItemClickLis.itemClick(position, audioDbBean);
            }
        });
    }

    /**
     * Stops playback, clears every flag and the index, and rebinds so no row plays or spins.
     */
    public void resetRv() {
        selectPosition = -1;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        mediaPlayer.reset();
        for (AudioDbBean audioDbBean : datas) {
            audioDbBean.setSelect(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Resetting first stops the previous file. A second tap on the selected row deselects it, and
     * any other tap moves the selection there.
     */
    private void selectData(int position) {
        mediaPlayer.reset();
        if (datas != null) {
            if (datas.get(position).isSelect()) {
                datas.get(position).setSelect(false);
                selectPosition = -1;
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } else {
                for (AudioDbBean audioDbBean : datas) {
                    audioDbBean.setSelect(false);
                }
                datas.get(position).setSelect(true);
                selectPosition = position;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    private class AudioViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_audio;
        public TextView tv_audio_name;

        public AudioViewHolder(View itemView) {
            super(itemView);
            iv_audio = itemView.findViewById(R.id.iv_audio);
            tv_audio_name = itemView.findViewById(R.id.tv_audio_name);
            // Every row starts with the same playing image, and only the rotation shows which one
            // is selected.
            iv_audio.setImageResource(R.drawable.audio_playing);
        }
    }
}
