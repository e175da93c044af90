/*
 * Lists the user's saved videos in a vertical picker-style RecyclerView, and shows an empty panel
 * when there are none. onCreateView inflates the layout, resets the creations counter and
 * broadcasts a media-mounted intent for the creations directory. It then binds views, queries the
 * media store, builds the adapter and wires the button, in that order, because setupRecycler reads
 * the list that queryVideos fills. MyCreationAdapter receives this fragment, and the public
 * methods that take positions (removeVideo, shareVideo) index into the shared videos list.
 */
package com.galretec.lyriq.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galretec.lyriq.activity.MainActivity;
import com.galretec.lyriq.adapter.MyCreationAdapter;
import com.galretec.lyriq.application.MyApplication;
import com.galretec.lyriq.model.VideoItem;
import com.galretec.lyriq.support.FileUtils;
import com.galretec.lyriq.support.Logger;
import com.galretec.lyriq.support.PickerLayoutManager;
import com.s10plus.videoshare.R;

import java.io.File;
import java.util.ArrayList;

public class MyCreationsFragment extends Fragment {

    static  public boolean hasSeenVideos = false;
    /**
     * Rebuilt by each queryVideos call; positions passed to removeVideo and shareVideo index into
     * it.
     */
    public ArrayList<VideoItem> videos;
    RecyclerView recyclerView;
    MyCreationAdapter videoAdapter;
    PickerLayoutManager layoutManager;
    View rootView;
    RelativeLayout emptyView;
    Button createButton;


    public MyCreationsFragment() {
    }


    private void bindViews() {
        createButton =  rootView.findViewById(R.id.iv_create_now);
        emptyView =  rootView.findViewById(R.id.rl_novideo);
        recyclerView =  rootView.findViewById(R.id.rvAlubmPhotos);
    }

    /**
     * Reports true whenever the package manager finds the package; only NameNotFoundException
     * yields false.
     */
    private boolean isAppInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }



    private void initData() {
        queryVideos();
    }

    private void setupListeners() {

        createButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // Jumps the main activity's static pager to its second page (index 1).
                MainActivity.viewPager.setCurrentItem(1);
            }
        });
    }

    /**
     * Fills videos, newest first, with media-store rows whose file path contains the creations
     * directory path anywhere, because the LIKE pattern wraps it in % on both sides.
     */
    private void queryVideos() {
        videos = new ArrayList<>();

        String[] projection = {MediaStore.Video.Media.DATA,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.VideoColumns.TITLE,
                MediaStore.Video.VideoColumns.DATE_TAKEN,
                MediaStore.Video.VideoColumns.DISPLAY_NAME};
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Video.Media.DATA + " like ?";
        String[] selectionArgs = {"%" + FileUtils.creationsDir.getAbsolutePath() + "%"};
        String order = MediaStore.Video.Media.DATE_TAKEN + " DESC";

        // query can return null on some providers, which would throw at getCount.
        Cursor cursor = getContext().getContentResolver().query(uri, projection, selection, selectionArgs, order);
        Logger.log("VideoPlayer", "Cursor Size Creation : " + cursor.getCount());
        if (cursor.moveToFirst()) {
            // Column indexes are looked up once before the loop and reused for every row.
            int columnDuration = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
            int columnPath = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            int columnTitle = cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE);
            int columnDate = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_TAKEN);
            VideoItem video;
            do {
                video = new VideoItem();

                video.duration = cursor.getLong(columnDuration);
                video.path = cursor.getString(columnPath);
                video.title = cursor.getString(columnTitle);
                video.dateTaken = cursor.getLong(columnDate);


                File file = new File(video.path);
                // Keeps a row only if its file still exists, its title does not start with
                // "game_capturing" and its path does not contain "VideoCommunityDir".
                if (file.exists() && !video.title.startsWith("game_capturing") && !video.path.contains("VideoCommunityDir")) {
                    videos.add(video);
                }
            } while (cursor.moveToNext());

        }
        cursor.close();
    }

    private void setupRecycler() {
        // The empty panel and the list are shown exclusively; removeVideo repeats this toggle
        // after each deletion.
        if (videos.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        // The adapter is given the fragment rather than the list, so it works on the videos field
        // directly.
        videoAdapter = new MyCreationAdapter(this);
        layoutManager = new PickerLayoutManager(getContext(), PickerLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(videoAdapter);
    }


    /**
     * Linear scan that returns the first position whose path matches, or -1 when none does; for
     * example, a match at the third item returns 2.
     */
    public int indexOfPath(String path) {
        int i, index = -1;
        for (i = 0; i < videos.size(); i++) {
            if (videos.get(i).getPath().equals(path)) {
                Logger.log("VIndex", "Index Found : " + i);
                return i;
            }
        }

        return index;
    }

    /**
     * The list is only touched when it has items, and position must be a valid index. The whole
     * adapter is then refreshed; removing the last remaining video switches to the empty panel.
     */
    public void removeVideo(int position) {
        if (videos != null && videos.size() > 0)
            videos.remove(position);
        videoAdapter.notifyDataSetChanged();
        if (videos.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Shares the file through a FileProvider URI whose authority is this app's package name, and
     * grants the receiver read access. A non-null packageName restricts the intent to that app, or
     * shows an install toast and returns without sharing if the app is absent; null leaves every
     * handler open.
     */
    public void shareVideo(int position, String packageName, String appName) {
        File filePath = new File(videos.get(position).path);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.get_free_) + getString(R.string.app_name) + " at here : https://play.google.com/store/apps/details?id=" + getContext().getPackageName());
        shareIntent.putExtra(Intent.EXTRA_TITLE, videos.get(position).title);
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), getContext().getPackageName(), filePath));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (packageName != null) {
            if (isAppInstalled(packageName, getContext())) {
                shareIntent.setPackage(packageName);
            } else {
                Toast.makeText(getContext(), "Please Install " + appName, Toast.LENGTH_LONG).show();
                return;
            }
        }
        // The chooser is shown even when a target package was set.
        startActivity(Intent.createChooser(shareIntent, "Share Video"));

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_mycreations, container, false);

        try {
            // Counter reset, viewed notification and rescan broadcast share one try, so a failure
            // in any of them is printed and the view is still built.
            MyApplication.creationsCounter = 0;
            MyApplication.getInstance().onCreationsViewed();
            getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(FileUtils.creationsDir)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        bindViews();
        initData();
        setupRecycler();
        setupListeners();


        return rootView;
    }


}
