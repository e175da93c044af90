/*
 * Lists the albums (buckets) from MyApplication's album map as a single-choice list. Each row
 * shows the folder name and a Glide thumbnail of the bucket's first image, and its checkbox is
 * ticked when the bucket id equals the application's selected bucket id. A click writes the bucket
 * id and row position into shared application state, tells the listener and rebinds every row, so
 * only the clicked row stays ticked. The constructor casts its Context to
 * GalleryImageSelectionActivity, so the adapter must be created from that activity.
 */
package com.galretec.lyriq.customgallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.galretec.lyriq.application.MyApplication;
import com.s10plus.videoshare.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter {

    RequestManager imageLoader;
    private MyApplication app;
    private ArrayList<Integer> bucketIds;
    private LayoutInflater inflater;
    private ItemClickListener<Object> itemClickListener;
    private GalleryImageSelectionActivity activity;

    public AlbumAdapter(Context context) {
        imageLoader =  Glide.with(context);
        this.app = MyApplication.getInstance();
        // A snapshot of the album keys, in the map's key order, taken at construction; albums
        // loaded later are not shown until a new adapter is built.
        this.bucketIds = new ArrayList<Integer>(app.getAllAlbums().keySet());
        // Any other kind of Context makes this cast throw ClassCastException.
        this.activity = (GalleryImageSelectionActivity) context;
        // Selects the bucket saved at selectedAlbumPosition during construction; loadAlbums has
        // already moved a position past the end back to 0. With no albums none is selected.
        if (!bucketIds.isEmpty()) {
            this.app.setSelectedBucketId(bucketIds.get(MyApplication.selectedAlbumPosition));
        }
        inflater = LayoutInflater.from(context);
    }

    public int getBucketIdAt(int position) {
        return bucketIds.get(position);
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself.
     */
    public AlbumViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumViewHolder(inflater.inflate(R.layout.gal_items, parent, false));
    }

    public void bindItem(AlbumViewHolder holder, final int position) {
        final int bucketId = getBucketIdAt(position);
        List<MediaItem> photos = app.getImagesByBucket(bucketId);
        // Each bucket is expected to hold at least one image; an empty list throws
        // IndexOutOfBoundsException here.
        final MediaItem photoEntry = photos.get(0);
        holder.titleText.setSelected(true);
        holder.titleText.setText(photoEntry.folderName);
        imageLoader.load(photoEntry.imagePath).into(holder.imageView);
        // Recomputed on every bind because holders are recycled and would otherwise keep an old
        // tick.
        holder.checkBox.setChecked(bucketId == app.getSelectedBucketId());

        holder.clickableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.setSelectedBucketId(bucketId);
                // Saved statically so the next AlbumAdapter reselects this row and the activity
                // scrolls back to it.
                MyApplication.selectedAlbumPosition = position;
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, photoEntry);
                }
                // Rebinds every row, not just two, so the previously ticked row is unticked.
                notifyDataSetChanged();
            }
        });
    }

    public void setItemClickListener(ItemClickListener<Object> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return bucketIds.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates AlbumViewHolder instances.
        bindItem((AlbumViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView titleText;
        CheckBox checkBox;
        View rootView;
        private View clickableView;

        public AlbumViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.checkBox = (CheckBox) rootView.findViewById(R.id.cbSelect);
            this.imageView = (ImageView) rootView.findViewById(R.id.imageView1);
            this.titleText = (TextView) rootView.findViewById(R.id.textView1);
            this.clickableView = rootView.findViewById(R.id.clickableView);
        }

    }

}
