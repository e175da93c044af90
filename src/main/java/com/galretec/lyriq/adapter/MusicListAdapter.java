/*
 * Binds one tab of online songs for OnlineMusicActivity. Each row shows either a playback check
 * box or a download button, depending on whether the song's path names an existing file.
 * setCategory must be called before rows are bound or tapped, because its folder and category
 * build the download target and are matched against the activity's static selection. A download
 * runs on its own thread, streams the body into an .mp3 file, and posts progress and the saved
 * path to the activity on the UI thread. If anything fails, the partial file is deleted and the
 * song can be downloaded again.
 */
package com.galretec.lyriq.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.galretec.lyriq.activity.OnlineMusicActivity;
import com.galretec.lyriq.ads.AdLoader;
import com.galretec.lyriq.data.AudioItem;
import com.galretec.lyriq.util.AudioUtils;
import com.s10plus.videoshare.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The songs of one music tab: a check for a song that has a file, a download button for one that
 * has not.
 */
public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.SongHolder> {

    ArrayList<AudioItem> songs;
    OnlineMusicActivity activity;
    String folder;
    int category;

    public MusicListAdapter(ArrayList<AudioItem> songs, Context context) {
        this.songs = songs;
        this.activity = (OnlineMusicActivity) context;
    }

    public void setCategory(String folder, int category) {
        this.folder = folder;
        this.category = category;
    }

    @Override
    public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SongHolder(LayoutInflater.from(activity).inflate(R.layout.music_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final SongHolder holder, int position) {
        final AudioItem song = songs.get(position);
        boolean hasFile = song.path != null && new File(song.path).exists();
        holder.name.setText(song.name);
        holder.check.setVisibility(hasFile ? View.VISIBLE : View.GONE);
        holder.download.setVisibility(hasFile ? View.GONE : View.VISIBLE);
        // A row is checked only when its file exists, the activity's selected category is this
        // adapter's category, and the selected path equals this song's path. hasFile is tested
        // first, so song.path is not null when equals is called.
        holder.check.setChecked(hasFile && OnlineMusicActivity.selectedIndex == category
                && song.path.equals(OnlineMusicActivity.selectedPath));
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check box has already toggled when onClick runs, so isChecked passes the new
                // state. All rows then rebind so they read the activity's selection again.
                activity.togglePlayback(song.path, holder.check.isChecked(), category);
                notifyDataSetChanged();
            }
        });
        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The downloading flag stops a second tap from starting another thread for the
                // same song while a download is running. The flag is reset only when the download
                // fails.
                if (!song.downloading) {
                    song.downloading = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            download(song);
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Saves the song into its category folder, reporting progress and the saved path on the UI
     * thread.
     */
    private void download(final AudioItem song) {
        // The file is named after the song with .mp3 added, inside the folder set by setCategory
        // under AudioUtils' storage path. mkdirs creates that folder if it does not exist.
        final File file = new File(new AudioUtils().getStoragePath() + folder, song.name + ".mp3");
        try {
            file.getParentFile().mkdirs();
            // AdLoader.open sets both 15-second timeouts and throws for any status other than 200.
            // Those errors land in the catch below.
            HttpURLConnection connection = AdLoader.open(new URL(song.downloadUri));
            // getContentLength returns -1 when the server sends no length, and progress then stays
            // at 0.
            long total = connection.getContentLength();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // For example, 40960 of 81920 bytes gives 50.0. percent is a new final value
                    // on each pass, so every posted runnable reports its own chunk.
                    final float percent = total > 0 ? done * 100f / total : 0;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.applyFragmentVolume(category, song.downloadUri, percent);
                        }
                    });
                }
            }
            // This runs only after both streams have closed. The activity receives the saved
            // absolute path, and the list rebinds so each row re-checks whether its file exists.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.updateFragmentTrack(category, song.downloadUri, file.getAbsolutePath());
                    notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            // The partial file is removed and the flag is cleared so a later tap can retry. The
            // toast and the refresh are posted to the UI thread because this code runs on the
            // worker thread.
            file.delete();
            song.downloading = false;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "Download failed", Toast.LENGTH_SHORT).show();
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    static class SongHolder extends RecyclerView.ViewHolder {
        TextView name;
        CheckBox check;
        View download;

        SongHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tvMusicName);
            check = view.findViewById(R.id.cb_music);
            download = view.findViewById(R.id.ll_download);
        }
    }
}
