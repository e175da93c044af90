/*
 * Lists MyApplication's selected images, reading the count and each item from it on every call.
 * The owner sets isExpanded to choose whether rows show their remove button. Tapping remove
 * deletes the entry at the row's current position, rebinds all rows, and passes the removed image
 * to the listener if one is set.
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

/**
 * The selected images in order; while the panel is open each has a remove button.
 */
public class SelectedImagesAdapter extends RecyclerView.Adapter<SelectedImagesAdapter.ImageHolder> {

    /**
     * Read only while binding, so after changing it, notifyDataSetChanged is needed to update rows
     * already shown.
     */
    public boolean isExpanded;
    Context context;
    MyApplication app = MyApplication.getInstance();
    ItemClickListener<Object> listener;

    public SelectedImagesAdapter(Context context) {
        this.context = context;
    }

    public void setItemClickListener(ItemClickListener<Object> listener) {
        this.listener = listener;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(context).inflate(R.layout.selected_image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ImageHolder holder, int position) {
        final MediaItem item = app.getSelectedImages().get(position);
        Glide.with(context).load(item.imagePath).into(holder.image);
        holder.remove.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        // Set again on every bind, because holders are recycled for other positions.
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the holder's position at tap time, not the position this bind received,
                // which can be out of date after earlier removals.
                app.removeSelectedImage(holder.getAdapterPosition());
                notifyDataSetChanged();
                if (listener != null) {
                    // item was captured at bind time, so the listener receives the image that was
                    // just removed.
                    listener.onItemClick(v, item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return app.getSelectedImages().size();
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        ImageView image, remove;

        ImageHolder(View view) {
            super(view);
            image = view.findViewById(R.id.ivSelectedImage);
            remove = view.findViewById(R.id.ivRemoveImage);
        }
    }
}
