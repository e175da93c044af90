/*
 * Keeps process-wide state in static fields and in the single Application object that getInstance
 * returns once onCreate has run. Screens read and write the statics directly, so the values last
 * as long as the process and are shared by every activity. It holds two image collections. albums
 * is rebuilt from MediaStore by loadAlbums and grouped by bucket id. finalImageList is the ordered
 * selection that adapters append to and search by path. refresh and onCreationsViewed ask the
 * media scanner to index a folder's files so later queries find them.
 */
package com.galretec.lyriq.application;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import com.bumptech.glide.request.target.ViewTarget;
import com.galretec.lyriq.customgallery.MediaItem;
import com.galretec.lyriq.data.AudioItem;
import com.galretec.lyriq.support.FileUtils;
import com.s10plus.videoshare.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the app-wide state the screens share: the open activities, the download and category
 * flags, the folder names, and the image albums with the current selection.
 */
public class MyApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null until the Application has been created.
     */
    private static MyApplication instance;

    public static Activity mainActivity;
    public static Activity unityActivity;
    public static Activity currentActivity;
    public static boolean themeBusy;
    public static int selectedIndex;
    public static boolean anotherDownloadRunning;
    public static boolean isFirstLaunchApp = true;
    public static Map<String, String> categoryLoaded = new HashMap<>();
    public static Map<String, ArrayList<AudioItem>> categoryCache = new HashMap<>();
    public static int counter;
    public static int creationsCounter;
    public static boolean adsEnabled = true;
    public static String appDirName = "LyricVideoMaker";
    public static String appFolderName = "LyricVideoMaker";
    public static String favFolderName = "Favourites";
    public static String pathSeparator = "\0";
    /**
     * The selection list is static and shared. It keeps insertion order and can hold the same path
     * more than once, because addSelectedImage does not check for duplicates.
     */
    public static ArrayList<MediaItem> finalImageList = new ArrayList<>();
    public static int editImagePosition;
    public static int selectedAlbumPosition;
    public static int defaultScaleWidth = 640;
    public static int defaultScaleHeight = 360;

    /**
     * LinkedHashMap keeps buckets in the order they are first seen. If the newest image is in
     * bucket 7 and the next one in bucket 3, iteration gives 7, then 3.
     */
    private Map<Integer, ArrayList<MediaItem>> albums = new LinkedHashMap<>();
    private int selectedBucketId;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Rows keep their own tags on the views that Glide loads into
        ViewTarget.setTagId(R.id.glide_tag);
        // FileUtils.init runs after instance is assigned, so any getInstance call it makes returns
        // this object.
        FileUtils.init();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static void register(Activity activity) {
        currentActivity = activity;
    }

    public void refresh() {
        scan(FileUtils.videoDir);
    }

    public void onCreationsViewed() {
        scan(FileUtils.creationsDir);
    }

    private void scan(File dir) {
        // listFiles returns null when the directory is missing or unreadable, and then nothing is
        // scanned. Only direct children are passed, not files in subfolders.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }
        // With null MIME types and a null callback, the scan runs in the background and nothing
        // reports when it finishes.
        MediaScannerConnection.scanFile(this, paths, null, null);
    }

    /**
     * Groups the images MediaStore knows by bucket, in the order of the newest image first.
     */
    public void loadAlbums() {
        // A new map replaces the old one, so a map obtained earlier from getAllAlbums keeps its
        // old contents.
        albums = new LinkedHashMap<>();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        // A null cursor returns early with the map empty and selectedAlbumPosition unchanged.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            MediaItem item = new MediaItem();
            item.imagePath = cursor.getString(0);
            item.folderName = cursor.getString(2);
            int bucketId = cursor.getInt(1);
            if (!albums.containsKey(bucketId)) {
                albums.put(bucketId, new ArrayList<MediaItem>());
            }
            albums.get(bucketId).add(item);
        }
        cursor.close();
        // If there are now fewer albums than the remembered position, the selection resets to the
        // first album. An empty result also resets it to 0.
        if (selectedAlbumPosition >= albums.size()) {
            selectedAlbumPosition = 0;
        }
    }

    public Map<Integer, ArrayList<MediaItem>> getAllAlbums() {
        return albums;
    }

    public List<MediaItem> getImagesByBucket(int bucketId) {
        List<MediaItem> images = albums.get(bucketId);
        // An unknown bucket id returns a new empty list. A known id returns the stored list
        // itself.
        return images == null ? new ArrayList<MediaItem>() : images;
    }

    public int getSelectedBucketId() {
        return selectedBucketId;
    }

    public void setSelectedBucketId(int bucketId) {
        selectedBucketId = bucketId;
    }

    public ArrayList<MediaItem> getSelectedImages() {
        return finalImageList;
    }

    public void addSelectedImage(MediaItem item) {
        finalImageList.add(item);
    }

    /**
     * A linear search by exact path string, so the cost grows with the size of the selection.
     */
    public boolean isSelected(String imagePath) {
        for (MediaItem item : finalImageList) {
            if (item.getImagePath().equals(imagePath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes by index from the shared list. An index out of range throws
     * IndexOutOfBoundsException.
     */
    public void removeSelectedImage(int index) {
        finalImageList.remove(index);
    }
}
