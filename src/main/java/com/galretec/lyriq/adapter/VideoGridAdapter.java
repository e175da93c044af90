/*
 * Binds each entry of MyCreationActivity's videos list to a grid cell and sends the cell's buttons
 * back to that activity. A thumbnail tap opens MyCreationPlayer with the index that the activity
 * finds for the video's path, then closes this screen. The five share buttons call shareVideo with
 * a fixed package and label, or with nulls for the last one. The sheet button stores the path and
 * shows dialog 0 again. Delete asks for confirmation, removes the file, and asks the activity to
 * drop the row.
 */
package com.galretec.lyriq.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galretec.lyriq.activity.MyCreationActivity;
import com.galretec.lyriq.activity.MyCreationPlayer;
import com.galretec.lyriq.model.VideoItem;
import com.galretec.lyriq.support.FileUtils;
import com.s10plus.videoshare.R;

import java.io.File;

/**
 * The videos of the creations screen with their share, share-sheet and delete buttons.
 */
public class VideoGridAdapter extends RecyclerView.Adapter<VideoGridAdapter.VideoHolder> {

    MyCreationActivity activity;

    public VideoGridAdapter(MyCreationActivity activity) {
        this.activity = activity;
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(activity).inflate(R.layout.video_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, final int position) {
        final VideoItem video = activity.videos.get(position);
        Glide.with(activity).load(video.path).into(holder.thumbnail);
        holder.title.setText(video.title);
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, MyCreationPlayer.class);
                Bundle b = new Bundle();
                b.putBoolean("is_from_preview", true);
                // The index comes from indexOfVideo, not from position, because the player builds
                // its own filtered, newest-first list and indexes into that. Both lists must have
                // the same order, or a different video plays.
                b.putInt("video_index", activity.indexOfVideo(video.path));
                i.putExtra("video_info", b);
                activity.startActivity(i);
                // This screen finishes at once. When the user presses back in the player, it
                // starts a new creations screen.
                activity.finish();
            }
        });
        share(holder.whatsapp, position, "com.whatsapp", "Whatsapp");
        share(holder.facebook, position, "com.facebook.katana", "Facebook");
        share(holder.instagram, position, "com.instagram.android", "Instagram");
        share(holder.youtube, position, "com.google.android.youtube", "YouTube");
        // The last button passes null for both package and label.
        share(holder.more, position, null, null);
        holder.sheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // videoPath must be set before the dialog is built. removeDialog(0) drops the
                // cached managed dialog, so showDialog(0) builds it again for this video instead
                // of reusing one made for an earlier video.
                activity.videoPath = video.path;
                activity.removeDialog(0);
                activity.showDialog(0);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(activity, R.style.AppAlertDialog)
                        .setTitle(R.string.deletetitle)
                        .setMessage(activity.getString(R.string.deleteMessage) + video.title + ".mp4 ?")
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                FileUtils.deleteFile(new File(video.path));
                                // deleteVideo receives the position captured when this row was
                                // bound. That position indexes the activity's videos list as it
                                // was at bind time.
                                activity.deleteVideo(position);
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
            }
        });
    }

    /**
     * Sets a share button's listener. Only the position is captured, and the activity looks up the
     * video itself.
     */
    private void share(View button, final int position, final String pkg, final String appName) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.shareVideo(position, pkg, appName);
            }
        });
    }

    @Override
    public int getItemCount() {
        return activity.videos.size();
    }

    static class VideoHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail, whatsapp, facebook, instagram, youtube, more, sheet, delete;
        TextView title;

        VideoHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.ivVideoThumb);
            title = view.findViewById(R.id.tvVideoTitle);
            whatsapp = view.findViewById(R.id.iv_share_wp);
            facebook = view.findViewById(R.id.iv_share_fb);
            instagram = view.findViewById(R.id.iv_share_insta);
            youtube = view.findViewById(R.id.iv_share_yt);
            more = view.findViewById(R.id.iv_share_more);
            sheet = view.findViewById(R.id.ivShareSheet);
            delete = view.findViewById(R.id.ivDeleteVideo);
        }
    }
}
