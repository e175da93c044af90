/*
 * Shows the images of the album whose bucket id MyApplication holds as selected, reading that list
 * from MyApplication on every call. A tap adds the image to MyApplication's selection, rebinds the
 * whole grid so the check marks match, and then passes the image to the listener if one is set.
 */
package com.galretec.lyriq.customgallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galretec.lyriq.application.MyApplication;
import com.s10plus.videoshare.R;

import java.util.List;

/**
 * The images of the selected album; a tap adds one to the selection, and selected ones show a
 * check mark.
 */
public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageHolder> {

    Context context;
    /**
     * Shared app object that holds the image lists and the selection this adapter reads and
     * changes.
     */
    MyApplication app = MyApplication.getInstance();
    ItemClickListener<Object> listener;

    public ImageGridAdapter(Context context) {
        this.context = context;
    }

    public void setItemClickListener(ItemClickListener<Object> listener) {
        this.listener = listener;
    }

    /**
     * The list is queried again on each call, so after the selected bucket changes,
     * notifyDataSetChanged is needed to keep the count and get(position) on the same list.
     */
    private List<MediaItem> images() {
        return app.getImagesByBucket(app.getSelectedBucketId());
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(context).inflate(R.layout.grid_image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        // The item is captured as final so the click handler acts on the image bound here. A
        // recycled holder gets a new handler on its next bind.
        final MediaItem item = images().get(position);
        Glide.with(context).load(item.imagePath).into(holder.image);
        // Whether the image is selected is looked up by its file path.
        holder.check.setVisibility(app.isSelected(item.imagePath) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whether a repeated tap adds the same image again is decided by addSelectedImage.
                app.addSelectedImage(item);
                // Every cell is rebound, not just this one, so all check marks reflect the new
                // selection.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemClick(v, item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return images().size();
    }

    /**
     * Caches the image and check-mark views of one grid cell.
     */
    static class ImageHolder extends RecyclerView.ViewHolder {
        ImageView image, check;

        ImageHolder(View view) {
            super(view);
            image = view.findViewById(R.id.ivGridImage);
            check = view.findViewById(R.id.ivChecked);
        }
    }
}
