/*
 * Loads the server's song categories into four static lists and saves that JSON offline. It then
 * keeps each category's songs in MyApplication.categoryCache under the folder name. A song counts
 * as downloaded when "<name>.mp3" exists in Songs/<folder> on external storage, and
 * markIfDownloaded updates the cached items in place whenever they are listed or fetched.
 * getNetworkStatus must succeed before the lists hold anything. CopyThread copies a file into the
 * Songs folder off the UI thread and hands the path to OnlineMusicActivity.
 */
package com.galretec.lyriq.util;

import android.app.Activity;
import android.os.Environment;

import com.galretec.lyriq.activity.OnlineMusicActivity;
import com.galretec.lyriq.ads.AdLoader;
import com.galretec.lyriq.application.MyApplication;
import com.galretec.lyriq.data.AudioItem;
import com.galretec.lyriq.support.Logger;
import com.galretec.lyriq.support.OfflineDataStore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The server's song categories (one tab each) and songs, and the songs folder on external
 * storage, with one subfolder per category.
 */
public class AudioUtils {

    /**
     * Four parallel lists indexed by category: catNames duplicates folderNames, and catIds is
     * derived from urls. Being static, they are shared across the app and replaced on each
     * successful getNetworkStatus.
     */
    public static List<String> urls = new ArrayList<>();
    public static List<String> folderNames = new ArrayList<>();
    public static List<String> catIds = new ArrayList<>();
    public static List<String> catNames = new ArrayList<>();

    public String getStoragePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), MyApplication.appDirName + File.separator + "Songs");
        dir.mkdirs();
        // Ends with a separator so callers can append a folder name directly, e.g. ".../Songs/" +
        // "Pop".
        return dir.getAbsolutePath() + File.separator;
    }

    public String fetchCategoryJson() {
        String json = AdLoader.get("songcategories");
        // Turns a null answer into the "#TIME_OUT#" marker, so getNetworkStatus can use equals
        // without a null check.
        return json == null ? "#TIME_OUT#" : json;
    }

    /**
     * Fetches the song categories into the four lists and saves them; "normal" when it worked.
     */
    public String getNetworkStatus() {
        String json = fetchCategoryJson();
        if (json.equals("#TIME_OUT#")) {
            // On timeout the lists keep their earlier contents and nothing is saved.
            return "timeout";
        }
        OfflineDataStore.TabData data = OfflineDataStore.parseTabData(json);
        urls.clear();
        folderNames.clear();
        catIds.clear();
        catNames.clear();
        urls.addAll(data.urls);
        folderNames.addAll(data.folderNames);
        catNames.addAll(data.folderNames);
        for (String url : data.urls) {
            // Takes the id after the last '=': ".../songs?cat=12" gives "12".
            catIds.add(url.substring(url.lastIndexOf('=') + 1));
        }
        // Saved only after a fetch, so readSavedData returns the last answer the server gave.
        OfflineDataStore.save("song_categories", json);
        return "normal";
    }

    public int getOnlineTotal(int catId) {
        try {
            return new JSONObject(AdLoader.get("songs?cat=" + catId)).getInt("total");
        } catch (Exception e) {
            // -1 stands for a request or parse failure, as opposed to a real count.
            return -1;
        }
    }

    public int getLocalTotal(String catName) {
        ArrayList<AudioItem> cached = MyApplication.categoryCache.get(catName);
        // Uses the cached list size once the category has been stored in this process; otherwise
        // it counts the mp3 files in the folder.
        return cached == null ? downloadedFiles(catName).size() : cached.size();
    }

    private List<File> downloadedFiles(String folder) {
        List<File> found = new ArrayList<>();
        // listFiles gives null when the folder is missing, which yields an empty list.
        File[] files = new File(getStoragePath() + folder).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().endsWith(".mp3")) {
                found.add(files[i]);
            }
        }
        return found;
    }

    /**
     * The songs stored for the category, each marked downloaded when its file is in the folder.
     * A category not stored in this process gives, with checkFiles, the songs downloaded to its
     * folder.
     */
    public ArrayList<AudioItem> loadSongs(String folder, boolean checkFiles, Activity activity, boolean refresh) {
        ArrayList<AudioItem> songs = new ArrayList<>();
        ArrayList<AudioItem> cached = MyApplication.categoryCache.get(folder);
        if (cached != null) {
            // The returned list is new, but its items are the cached objects, whose downloaded
            // flag and path are refreshed here.
            for (AudioItem song : cached) {
                markIfDownloaded(song, folder);
                songs.add(song);
            }
        } else if (checkFiles) {
            for (File file : downloadedFiles(folder)) {
                AudioItem song = new AudioItem();
                // Strips ".mp3", so "Song A.mp3" becomes "Song A" and name + ".mp3" maps back to
                // the same file.
                song.name = file.getName().substring(0, file.getName().length() - ".mp3".length());
                song.path = file.getAbsolutePath();
                song.downloaded = true;
                songs.add(song);
            }
        }
        return songs;
    }

    /**
     * The server's songs of the category that are not stored yet; they are stored from now on.
     */
    public ArrayList<AudioItem> fetchSongs(Activity activity, String folder, int catId) {
        ArrayList<AudioItem> added = new ArrayList<>();
        // The empty entry is made before the request, so after a failed fetch the category counts
        // as stored and loadSongs returns it from the cache.
        if (!MyApplication.categoryCache.containsKey(folder)) {
            MyApplication.categoryCache.put(folder, new ArrayList<AudioItem>());
        }
        ArrayList<AudioItem> cached = MyApplication.categoryCache.get(folder);
        try {
            JSONArray songs = new JSONObject(AdLoader.get("songs?cat=" + catId)).getJSONArray("songs");
            outer:
            for (int i = 0; i < songs.length(); i++) {
                JSONObject o = songs.getJSONObject(i);
                for (AudioItem known : cached) {
                    // Songs are matched by download URL: one already cached under the same URL is
                    // skipped, whatever its id or name.
                    if (known.downloadUri.equals(o.getString("url"))) {
                        continue outer;
                    }
                }
                AudioItem song = new AudioItem();
                song.songId = o.getString("id");
                song.name = o.getString("name");
                song.downloadUri = o.getString("url");
                markIfDownloaded(song, folder);
                // The same object goes into both the cache and the result, and songs added before
                // an exception stay in both.
                cached.add(song);
                added.add(song);
            }
        } catch (Exception e) {
            Logger.log("AudioUtils", "songs of " + folder + ": " + e);
        }
        return added;
    }

    private void markIfDownloaded(AudioItem song, String folder) {
        // Looks in Songs/<folder>/<name>.mp3; path is null whenever the file is absent.
        File file = new File(getStoragePath() + folder, song.name + ".mp3");
        song.downloaded = file.exists();
        song.path = song.downloaded ? file.getAbsolutePath() : null;
    }

    /**
     * Copies a chosen bundled song into the songs folder, then hands the copy's path back.
     */
    public class CopyThread extends Thread {
        final Activity activity;
        final String path;

        public CopyThread(Activity activity, String path) {
            this.activity = activity;
            this.path = path;
        }

        @Override
        public void run() {
            final File copy = new File(getStoragePath(), new File(path).getName());
            try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                Logger.log("AudioUtils", "copy " + path + ": " + e);
            }
            // The path is posted whether or not the copy succeeded.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((OnlineMusicActivity) activity).sendPathAndFinish(copy.getAbsolutePath());
                }
            });
        }
    }
}
