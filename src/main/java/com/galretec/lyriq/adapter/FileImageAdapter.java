/*
 * Shows a grid of image files from one folder and adds a tapped image to the app-wide selection
 * held by MyApplication. Each bind asks MyApplication whether the file's absolute path is already
 * selected, and shows or hides the check mark from that. A tap appends a new MediaItem to the
 * selection, redraws every row, and then passes the item to the listener if one was set.
 */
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
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The images (jpg, jpeg, png) of the favourites or status folder; a tap adds one to the
 * selection, and selected ones show a check mark.
 */
public class FileImageAdapter extends RecyclerView.Adapter<FileImageAdapter.ImageHolder> {

    Context context;
    List<File> files = new ArrayList<>();
    ItemClickListener<Object> listener;

    public FileImageAdapter(Context context, File[] files) {
        this.context = context;
        // A null array leaves the list empty. The regex must match the whole lowercased name, so
        // "a.PNG" passes and "a.png.bak" does not.
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().toLowerCase(Locale.ROOT).matches(".*\\.(jpg|jpeg|png)")) {
                this.files.add(files[i]);
            }
        }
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
        final File file = files.get(position);
        Glide.with(context).load(file).into(holder.image);
        holder.check.setVisibility(MyApplication.getInstance().isSelected(file.getAbsolutePath()) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap appends, even for a file that is already selected. Tapping the same
                // image twice adds two entries, while isSelected only checks whether the path is
                // present.
                MediaItem item = new MediaItem();
                item.setImagePath(file.getAbsolutePath());
                // folderName is the name of the file's parent directory. For a file inside
                // "Favourites" it is "Favourites".
                item.folderName = file.getParentFile().getName();
                MyApplication.getInstance().addSelectedImage(item);
                // Every row is redrawn so this image's check mark appears.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemClick(v, item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        ImageView image, check;

        ImageHolder(View view) {
            super(view);
            image = view.findViewById(R.id.ivFileImage);
            check = view.findViewById(R.id.ivChecked);
        }
    }
}
