/*
 * Lists the songs of one folder tab inside LocalMusicPagerActivity and marks at most one song as
 * checked across all tabs. The songs come from the activity's folderSongs map, keyed by the
 * fragment's directory id. The selection is kept in the activity's static selectedTabIndex and
 * selectedItemIndex. A row shows checked only when both match this fragment's tab and the row's
 * position. A tap clears the old check through the activity, records the new pair, sets playing,
 * and asks the activity to play the song.
 */
package com.galretec.lyriq.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galretec.lyriq.activity.LocalMusicPagerActivity;
import com.galretec.lyriq.model.audio.AudioResult;
import com.galretec.lyriq.theme.SongFolderFragment;
import com.s10plus.videoshare.R;

import java.util.List;
import java.util.Locale;

/**
 * The songs of one phone folder; a tap checks the row and plays the song.
 */
public class FolderListAdapter extends RecyclerView.Adapter<FolderListAdapter.SongHolder> {

    SongFolderFragment fragment;
    LocalMusicPagerActivity activity;
    List<AudioResult> songs;

    /**
     * The context must be a LocalMusicPagerActivity, or the cast throws. The list is read once
     * here, so this adapter does not see it if the map's entry for this id is later replaced.
     */
    public FolderListAdapter(SongFolderFragment fragment, Context context) {
        this.fragment = fragment;
        this.activity = (LocalMusicPagerActivity) context;
        this.songs = activity.folderSongs.get(fragment.getDirId());
    }

    @Override
    public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SongHolder(LayoutInflater.from(activity).inflate(R.layout.folder_song_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final SongHolder holder, final int position) {
        final AudioResult song = songs.get(position);
        holder.title.setText(song.getTitle());
        holder.artist.setText(song.getArtist());
        // Duration is in milliseconds. For example, 185000 becomes 185 seconds, shown as 03:05.
        long seconds = song.getDuration() / 1000;
        holder.duration.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        holder.check.setChecked(LocalMusicPagerActivity.selectedTabIndex == fragment.getTabIndex()
                && LocalMusicPagerActivity.selectedItemIndex == position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear runs while the static indices still hold the previous tab and row,
                // before they are overwritten.
                activity.clearCheckedItem();
                LocalMusicPagerActivity.selectedTabIndex = fragment.getTabIndex();
                LocalMusicPagerActivity.selectedItemIndex = position;
                // Only this holder is checked directly. No notify call is made here.
                holder.check.setChecked(true);
                LocalMusicPagerActivity.playing = true;
                activity.playSelectedMusic(song, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // If the folder id has no entry in the map, the list is null and the tab shows no rows.
        return songs == null ? 0 : songs.size();
    }

    static class SongHolder extends RecyclerView.ViewHolder {
        TextView title, artist, duration;
        CheckBox check;

        SongHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tvSongTitle);
            artist = view.findViewById(R.id.tvSongArtist);
            duration = view.findViewById(R.id.tvSongDuration);
            check = view.findViewById(R.id.cb_music);
        }
    }
}
