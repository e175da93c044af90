package com.galretec.lyriq.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galretec.lyriq.application.MyApplication;
import com.galretec.lyriq.customgallery.ItemClickListener;
import com.galretec.lyriq.customgallery.MediaItem;
import com.s10plus.videoshare.R;

import java.io.File;

/**
 * The images of the favourites or status folder; a tap adds one to the selection.
 */
public class FileImageAdapter extends RecyclerView.Adapter<FileImageAdapter.ImageHolder> {

    Context context;
    File[] files;
    ItemClickListener<Object> listener;

    public FileImageAdapter(Context context, File[] files) {
        this.context = context;
        this.files = files == null ? new File[0] : files;
    }

    public void setItemClickListener(ItemClickListener<Object> listener) {
        this.listener = listener;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(context).inflate(R.layout.file_image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        final File file = files[position];
        Glide.with(context).load(file).into(holder.image);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaItem item = new MediaItem();
                item.setImagePath(file.getAbsolutePath());
                item.folderName = file.getParentFile().getName();
                MyApplication.getInstance().addSelectedImage(item);
                if (listener != null) {
                    listener.onItemClick(v, item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.length;
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ImageHolder(View view) {
            super(view);
            image = (ImageView) view;
        }
    }
}
