/*
 * Lists the app's saved videos from the MediaStore and lets the user share or remove them.
 * onCreate fills the list through setupToolbar, which calls loadVideos, before setupRecycler picks
 * between the empty view and the grid, so that order matters. After a delete, LoadVideosTask drops
 * hidden items behind a progress dialog and then refreshes the adapter. Sharing goes either
 * through shareVideo and shareToApp, which aim at a single package, or through the bottom sheet
 * built in onCreateDialog, whose entries come from resolving a send intent for videoPath.
 */
package com.galretec.lyriq.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galretec.lyriq.adapter.VideoGridAdapter;
import com.galretec.lyriq.ads.AdLoader;
import com.galretec.lyriq.application.MyApplication;
import com.galretec.lyriq.model.VideoItem;
import com.galretec.lyriq.support.FileUtils;
import com.galretec.lyriq.support.Logger;
import com.galretec.lyriq.support.PickerLayoutManager;
import com.galretec.lyriq.support.ui.ActivityInitializer;
import com.cocosw.bottomsheet.BottomSheet;
import com.s10plus.videoshare.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyCreationActivity extends AppCompatActivity {

    private Toolbar toolbar;
    VideoGridAdapter adapter;
    PickerLayoutManager layoutManager;
    public ArrayList<VideoItem> videos;
    RecyclerView videoRecycler;
    BottomSheet shareDialog;
    LinearLayout emptyView;
    Button createNowButton;

    /**
     * Read by buildShareDialog and shareToApp to build the content URI, so it must name an
     * existing file under the provider's paths before either runs.
     */
    public String videoPath;


    /**
     * Builds the share sheet. Entry 0 is a fixed social entry, and the other entries are the apps
     * that can receive the video, with messaging apps filtered out.
     */
    private BottomSheet.Builder buildShareDialog(BottomSheet.Builder b, String shareText) {
        final PackageManager pm = getPackageManager();
        final Intent playIntent = new Intent(Intent.ACTION_SEND);
        playIntent.setType("video/*");
        // The URI uses the authority package name plus ".provider", and the read-grant flag lets
        // the receiving app open it.
        Uri videoURI = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(videoPath));
        playIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        playIntent.putExtra(Intent.EXTRA_STREAM, videoURI);


                /*The following snippet of code gets the installed application on the device that can open or perform intent.*/
        final List<ResolveInfo> apps = pm.queryIntentActivities(playIntent, 0);
        String defaultSMS = "";

        // getDefaultSmsPackage exists from KitKat (API 19) on; on older versions the string stays
        // empty and that check is skipped.
        if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.JELLY_BEAN_MR2){
            defaultSMS = Telephony.Sms.getDefaultSmsPackage(this);
        }

        b.sheet(0, getResources().getDrawable(R.drawable.ic_fb_share), "Facebook");

        // A kept app at index i gets sheet id i + 1. Removals only shift later entries, so that
        // index is still right in the final list, and the listener can map a click back with which
        // - 1.
        for (int i = 0; i < apps.size(); i++) {
            Logger.debug("SMS", "name = " + apps.get(i).activityInfo.packageName);
            if ((apps.get(i).activityInfo.packageName.contains("mms")) ||
                    (apps.get(i).activityInfo.packageName.contains("message")) ||
                    (apps.get(i).activityInfo.packageName.contains("messaging")) ||
                    (defaultSMS != null && !defaultSMS.isEmpty() && apps.get(i).activityInfo.packageName.contains(defaultSMS)) ||
                    (apps.get(i).activityInfo.packageName.contains("com.lenovo.ideafriend"))) {
                apps.remove(i);
                // the next entry has moved to this index
                i--;
                continue;
            }
            // Apps whose package contains "facebook" get no grid entry, because entry 0 already
            // covers them, but they stay in the list so that the later ids still line up.
            if(!apps.get(i).activityInfo.packageName.contains("facebook")) {
                b.sheet(i + 1, apps.get(i).loadIcon(pm), apps.get(i).loadLabel(pm));
            }
        }
        b.listener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Facebook entry
                if (which == 0) {
                    shareToApp("com.facebook.katana", "Facebook");
                }
                else{
                    // For example, choosing sheet id 3 starts the app at index 2 of the filtered
                    // list.
                    final ActivityInfo activity = apps.get(which - 1).activityInfo;
                    final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);

                    // The shared intent is cloned so that setting a component for one choice does
                    // not change it for the next click.
                    Intent sendIntent = (Intent) playIntent.clone();
                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    sendIntent.setComponent(name);
                    startActivity(sendIntent);
                }
            }
        });

        return b;
    }

    /**
     * A NameNotFoundException from the package manager is treated as "not installed" and gives
     * false.
     */
    private boolean isAppInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        createNowButton = (Button) findViewById(R.id.iv_create_now);
        emptyView = (LinearLayout) findViewById(R.id.rl_novideo);
        videoRecycler = (RecyclerView) findViewById(R.id.rvAlubmPhotos);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        styleToolbarTitle();
        ActivityInitializer.styleButton(this, createNowButton);

        // Videos are loaded here, and setupRecycler relies on this list already being filled when
        // it decides what to show.
        loadVideos();
    }

    private void setupClickListeners() {
        createNowButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                openHome();
            }
        });
    }

    private void openHome() {
        Intent intent = new Intent(MyCreationActivity.this, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity to the front instead of stacking a new one,
        // and this screen then finishes.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Rebuilds videos from the external video table, newest DATE_TAKEN first.
     */
    private void loadVideos(){
        videos = new ArrayList<>();
        String sortOrder = MediaStore.Video.Media.DATE_TAKEN + " DESC";

        String[] projection = { MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATE_TAKEN, MediaStore.MediaColumns.DISPLAY_NAME };

        // The LIKE argument wraps the video folder path in % wildcards, so it matches any file
        // path that contains that folder.
        Cursor cursor = getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Video.Media.DATA + " like ?",
                new String[]{"%" + FileUtils.videoDir.getAbsolutePath() + "%"}, sortOrder);

        Logger.debug("VideoPlayer", "Cursor Size Creation : " + cursor.getCount());

        // When the cursor has no rows, moveToFirst returns false and the list stays empty.
        if(cursor.moveToFirst()){
            int colDuration = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
            int colPath = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            int colTitle = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
            int colDateTaken = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);

            do{
                VideoItem videoItem = new VideoItem();
                videoItem.duration = cursor.getLong(colDuration);
                videoItem.path = cursor.getString(colPath);
                videoItem.title = cursor.getString(colTitle);
                videoItem.dateTaken = cursor.getLong(colDateTaken);

                // Rows are kept only when the file still exists on disk, the title does not start
                // with "game_capturing", and the path does not contain "VideoCommunityDir".
                if(new File(videoItem.path).exists() &&
                        !videoItem.title.startsWith("game_capturing") &&
                        !videoItem.path.contains("VideoCommunityDir")) {
                    videos.add(videoItem);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    private void setupRecycler() {
        // An empty list shows the placeholder with its create button; otherwise the grid is shown.
        if (this.videos.size() <= 0) {
            this.emptyView.setVisibility(View.VISIBLE);
            this.videoRecycler.setVisibility(View.GONE);
        } else {
            this.emptyView.setVisibility(View.GONE);
            this.videoRecycler.setVisibility(View.VISIBLE);
        }
        // The adapter gets only the activity; the public videos field is what the rest of this
        // class keeps up to date.
        this.adapter = new VideoGridAdapter(this);

        this.layoutManager = new PickerLayoutManager(this, PickerLayoutManager.VERTICAL, false);
        videoRecycler.setLayoutManager(this.layoutManager);
        videoRecycler.setAdapter(this.adapter);
    }

    /**
     * Returns the position among videos that are not hidden, or -1. For example, with [a, hidden
     * b, c], the path of c gives 1. If a path appears twice, the last match wins.
     */
    public int indexOfVideo(String path){
        int index = -1;
        ArrayList<VideoItem> tempVideoList = new ArrayList<VideoItem>();
        tempVideoList.addAll(videos);
        for (int i = 0; i < tempVideoList.size(); i++) {
            if (tempVideoList.get(i).hidden) {
                tempVideoList.remove(i);
                i--;
            }
        }
        for (int i = 0; i < tempVideoList.size(); i++) {
            String curPath = tempVideoList.get(i).getPath();
            if (curPath.equals(path)) {
                Logger.debug("VIndex", "Index Found : "+i);
                index = i;
            }
        }
        return index;
    }

    /**
     * The position indexes the full videos list. The share text adds a store link built from this
     * app's package name.
     */
    public void shareVideo(int position, String pack, String appName) {

        File videoFile = new File(videos.get(position).path);
        Intent videoShare = new Intent(Intent.ACTION_SEND);
        videoShare.setType("video/*");
        videoShare.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        videoShare.putExtra(Intent.EXTRA_TEXT,
                getString(R.string.get_free_)
                        + getString(R.string.app_name)
                        + " at here : https://play.google.com/store/apps/details?id=" + getPackageName());
        videoShare.putExtra(Intent.EXTRA_TITLE, videos.get(position).title);

        // This URI uses the plain package name as authority, unlike the ".provider" authority used
        // for videoPath.
        Uri uri = FileProvider.getUriForFile(this, getPackageName(), videoFile);

        videoShare.putExtra(Intent.EXTRA_STREAM, uri);
        videoShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // A null package leaves the chooser open to every app. A package that is not installed
        // shows a toast and shares nothing.
        if(pack != null){
            boolean isAppInstalled = isAppInstalled(pack, MyCreationActivity.this);
            if (isAppInstalled == false) {
                Toast.makeText(this, "Please Install " + appName, Toast.LENGTH_LONG).show();
                return;
            }
            videoShare.setPackage(pack);
        }

        startActivity(Intent.createChooser(videoShare, "Share Video"));
    }

    public void applyRobotoFont(Context context, TextView mainTitle) {
        Typeface robotoFont = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_medium.ttf");
        mainTitle.setTypeface(robotoFont);
    }

    /**
     * Shares videoPath with one package through a chooser, or shows a toast when FileUtils reports
     * that the app is missing.
     */
    public void shareToApp(String pack, String appName){

        Intent videoShare = new Intent(Intent.ACTION_SEND);
        videoShare.setType("video/mp4");
        Uri videoURI = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(videoPath));
        videoShare.putExtra(Intent.EXTRA_STREAM, videoURI);
        videoShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        boolean isAppInstalled = FileUtils.isAppInstalled(pack, this);
        if (isAppInstalled) {
            videoShare.setPackage(pack);
            startActivity(Intent.createChooser(videoShare, "Share Video"));
        } else {
            Toast.makeText(this, "Please Install " + appName, Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Removes the entry by position from the full list when the list is not empty; the task then
     * filters hidden items and refreshes the grid.
     */
    public void deleteVideo(int position){

        if(videos != null && videos.size() > 0){
            videos.remove(position);
        }

        new LoadVideosTask().execute();
    }


    public void styleToolbarTitle() {
        for(int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if(view instanceof TextView) {
                TextView textView = (TextView) view;
                if(textView.getText().equals(toolbar.getTitle())) {
                    textView.setTextSize(18);
                    applyRobotoFont(this, textView);
                    break;
                }
            }
        }
    }


    /**
     * First drops hidden entries in place, stepping i back after each removal so the next item is
     * not skipped. It then copies and re-adds the survivors, which keeps the same items in the
     * same order.
     */
    public void removeHiddenVideos(){
        for (int i = 0; i < videos.size(); i++) {
            if (videos.get(i).hidden) {
                videos.remove(i);
                i--;
            }
        }
        ArrayList<VideoItem> tempList = new ArrayList<VideoItem>();
        tempList.addAll(videos);

        videos.clear();

        for (int i = 0; i < tempList.size(); i++) {
            videos.add(tempList.get(i));
        }
    }

    /**
     * Shows a modal progress dialog, filters the list, then updates the empty view or grid and
     * notifies the adapter.
     */
    class LoadVideosTask extends AsyncTask<Void, Void, Void>{

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MyCreationActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Loading Videos, please wait...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // This runs on the AsyncTask worker thread and changes the same videos list the
            // adapter reads.
            removeHiddenVideos();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if(progressDialog != null){
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }

            if (videos.size() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
                videoRecycler.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                videoRecycler.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public static boolean isPreviewing = false;

    @Override
    public void onBackPressed() {

        // When opened with is_from_preview set to true, back starts MainActivity before this
        // screen finishes.
        boolean isFromGame = getIntent().getBooleanExtra("is_from_preview", false);

        if(isFromGame){

            Intent intent = new Intent(MyCreationActivity.this, MainActivity.class);
            startActivity(intent);
        }

        finish();
        super.onBackPressed();
    }

    /**
     * Built through the dialog-id API. It depends on videoPath, because buildShareDialog resolves
     * the share targets from that file.
     */
    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id, Bundle args) {

        BottomSheet.Builder builder = new BottomSheet.Builder(this);

        // limit takes a resource id for the initial number of grid rows.
        shareDialog = buildShareDialog(builder.grid().title("Share"), "Share with")
                .limit(R.integer.bs_initial_grid_row)
                .build();

        return shareDialog;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInitializer.init(this);
        MyApplication.register(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mycreations);

        // Resets the counter, refreshes the application, and broadcasts a media-mounted intent for
        // the video folder to ask for a media rescan. Any exception is printed, and setup
        // continues.
        try {
            MyApplication.counter = 0;
            MyApplication.getInstance().refresh();
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(FileUtils.videoDir)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        bindViews();

        setupToolbar();

        setupRecycler();

        setupClickListeners();


        AdLoader adLoader = new AdLoader();
        adLoader.load(this, false);

        LinearLayout bannerContainer = (LinearLayout) findViewById(R.id.banner_container);
        bannerContainer.setVisibility(View.GONE);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow follows the same path as the back button, including the
            // is_from_preview check.
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

}
