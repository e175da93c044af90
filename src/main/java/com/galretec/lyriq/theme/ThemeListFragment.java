/*
 * Shows a horizontal strip of theme categories above a two-column grid of themes, loads both from
 * the network or from the offline store, and tracks each theme's download state. Category loading
 * through manageDataLoading fills categories and categoryData, then setupCategoryList builds the
 * strip and setupGrid calls fetchData, which loads the list for the current page and ends in
 * setThemeAdapter. Fetched themes land in onlineThemes and are copied into themes, the list the
 * grid adapter is given and every download callback searches by asset file name. A download is
 * recorded in the static DownloadQueue before a download service is started, and
 * markDownloadStarted, updateProgress, markDownloaded and removeTheme update the matching theme
 * and its on-screen row. The selected page and category persist in preferences and are restored
 * when the view is created.
 */
package com.galretec.lyriq.theme;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galretec.lyriq.activity.UnityPlayerActivity;
import com.galretec.lyriq.adapter.CategoryAdapter;
import com.galretec.lyriq.adapter.ShareAdapter;
import com.galretec.lyriq.application.MyApplication;
import com.galretec.lyriq.model.CategoryItem;
import com.galretec.lyriq.model.CategoryResponse;
import com.galretec.lyriq.model.DownloadInfo;
import com.galretec.lyriq.model.DownloadState;
import com.galretec.lyriq.model.ThemeData;
import com.galretec.lyriq.model.ThemeStore;
import com.galretec.lyriq.ads.AdLoader;
import com.galretec.lyriq.network.DownloadTask;
import com.galretec.lyriq.service.TheameDownloadService;
import com.galretec.lyriq.support.DownloadQueue;
import com.galretec.lyriq.support.Logger;
import com.galretec.lyriq.support.OfflineDataStore;
import com.galretec.lyriq.support.Prefs;
import com.galretec.lyriq.support.ui.ActivityInitializer;
import com.galretec.lyriq.view.DonutProgressWithRoundVal;
import com.s10plus.videoshare.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Every loading method uses the views, context, networkHelper and prefs assigned in onCreateView,
 * so none of them may run before it.
 */
public class ThemeListFragment extends LazyLoadFragment {

    private RecyclerView categoryRecycler, themeRecycler;
    View mainScreen;
    RelativeLayout loadingLayout;

    private LinearLayout retryLayout;
    private Button retryButton;
    TextView oopsText, noInternetText;

    /**
     * Static, so one value is shared by every instance; in this class it is only read for a log
     * line in updateProgress.
     */
    public static int visiblePage;

    /**
     * Index into categories of the selected tab: 0 is the Trending page, and a value n above 0
     * reads categoryData.categoryPages at n - 1. Restored from preferences in onCreateView and
     * changed by selectPage.
     */
    public int page = 0;
    private String category;
    /**
     * Set by loadCategories in the background or by loadOfflineCategories; LoadThemesTask reads
     * its categoryNames, status and categoryPages, so it must be set before a category page loads.
     */
    public CategoryResponse categoryData;

    GridLayoutManager gridLayoutManager;
    ShareAdapter themeAdapter;
    CategoryAdapter categoryAdapter;
    /**
     * Kept as a field so both button handlers of the update dialog can dismiss it.
     */
    AlertDialog updateDialog;

    SwipeRefreshLayout swipeRefresh;
    /**
     * Size of onlineThemes at the last setThemeAdapter call; the swipe refresh rebuilds the grid
     * only when the two differ.
     */
    int totalThemeCount = 0;

    String[] placeholderCategories = {"Problem"};

    /**
     * Tab names with "Trending" always first, followed by the category names from categoryData, so
     * tab position n maps to categoryNames at n - 1.
     */
    ArrayList<String> categories;
    /**
     * onlineThemes receives fetched or parsed themes, and themes is the list the grid adapter is
     * given; copyThemesToList moves entries across, so both lists share the same ThemeData
     * objects.
     */
    public ArrayList<ThemeData> onlineThemes = new ArrayList<>();
    public ArrayList<ThemeData> themes = new ArrayList<>();

    /**
     * Static, so one instance serves every fragment; assigned in onCreateView and holding the done
     * list plus the last page and category.
     */
    public static Prefs prefs;
    /**
     * Provides the network checks and the category and theme fetches used by the loaders.
     */
    AdLoader networkHelper;

    Context context;
    int tabType;
    boolean showContent;

    /**
     * The one the system calls when it recreates the fragment; it shows the page as the home
     * pager does.
     */
    public ThemeListFragment() {
        this(true, 2);
    }

    /**
     * showContent and tabType only decide, in onCreateView, whether the category strip and main
     * screen start visible.
     */
    public ThemeListFragment(boolean showContent, int tabType){
        Log.d("VALLLLLLLL","v : "+tabType);
        this.showContent = showContent;
        this.tabType = tabType;
    }

    /**
     * Runs the superclass step first, then starts the category load that manageDataLoading
     * chooses.
     */
    @Override
    protected void loadData() {
        super.loadData();
        manageDataLoading();
    }

    /**
     * Fetches one category page from the network. The execute argument is the page index as a
     * string, and categoryData and category must be set first because doInBackground reads both;
     * the result passes through onlineThemes and ends in setThemeAdapter on the UI thread.
     */
    public class LoadThemesTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            Log.d("LoadDataTask", "onPreExecute()");
            loadingLayout.setVisibility(View.VISIBLE);
            // Both lists are emptied on the UI thread before the fetch, so doInBackground always
            // sees an empty onlineThemes and performs the fetch. The grid is told at once.
            themes.clear();
            onlineThemes.clear();
            if (themeAdapter != null)
                themeAdapter.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(String... params) {
            Log.d("LoadDataTask", "doInBackground()");
            // Example: page 3 arrives as "3" and reads categoryPages at index 2 below, the entry
            // of the third fetched category.
            int index = Integer.parseInt(params[0]);
            if (networkHelper.checkNetwork(context, false)) {
                Log.d("RPRP", "dataModels index = " + index);
                // The status only counts when no category names came back
                String status = "";
                if (categoryData.categoryNames.size() == 0) {
                    status = categoryData.status;
                }
                // With a time-out status or no network, onlineThemes stays empty and the grid
                // shows Retry once onPostExecute builds the adapter.
                if (!status.equals("#TIME_OUT#")) {
                    Log.d("RPRP", "OnlineThemeDatas.size() = " + onlineThemes.size());
                    if (onlineThemes.size() == 0) {
                        // Page 0 is "Trending", so category pages are shifted by one
                        onlineThemes.addAll(networkHelper.fetchThemes(context, category, Integer.parseInt(categoryData.categoryPages.get(index - 1))));
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Log.d("LoadDataTask", "onPostExecute()");
            // The loading layout is hidden even when no network or a time-out skipped the fetch.
            loadingLayout.setVisibility(View.GONE);
            // The grid reads themes on the UI thread, so the fetched themes are copied here.
            copyThemesToList();
            setThemeAdapter();
        }
    }

    /**
     * Maps an adapter position to a child of the grid by subtracting the first visible position:
     * position 7 with position 4 first on screen is child 3. A row off screen yields null from
     * getChildAt and is left unchanged.
     */
    private void showItemProgress(int index, float progress) {
        Log.d("UUU", "B IF index = " + index + " progress = " + progress);
        View v = themeRecycler.getChildAt(index - (gridLayoutManager.findFirstVisibleItemPosition()));
        Log.d("UUU", "B IF index = " + index + " progress = " + progress);
        if (v != null) {
            Log.d("UUU", "IN IF v != null");
            DonutProgressWithRoundVal donutProgressWithRoundVal = v.findViewById(R.id.donut_progress);
            donutProgressWithRoundVal.setVisibility(View.VISIBLE);
            RelativeLayout rlDownloadTheme = v.findViewById(R.id.rlDownloadTheme);
            rlDownloadTheme.setVisibility(View.VISIBLE);
            // Progress is cut to an int, so 42.9 shows as 42.
            donutProgressWithRoundVal.setProgress((int) progress);
            ImageView downloadIcon = v.findViewById(R.id.id_list_download);
            downloadIcon.setVisibility(View.GONE);
        } else {
            Log.d("UUU", "IN IF v == null");
        }
    }

    private void startDownload(ThemeData theme) {
        // Only one download may be queued at a time; with any state in DownloadQueue the user is
        // asked to wait and nothing starts.
        if (DownloadQueue.downloadStates.size() > 0) {
            Toast.makeText(context, "Please Wait.", Toast.LENGTH_SHORT).show();
        } else {

            // The task records the current category index, not the theme's position in the grid.
            int idx = this.page;
            String AssetFileNameFind = theme.getAssetFileName();

            Log.d("TTT", "AssetFileNameFind = " + AssetFileNameFind);

            boolean AlreadyInQue = false;


            Log.d("TTT", "mPrgModelTheame Loop");

            for (int i = 0; i < DownloadQueue.downloadStates.size(); i++) {
                Log.d("TTT", "mPrgModelTheame(" + i + ")" + DownloadQueue.downloadStates.get(i).assetFileName);
                if (DownloadQueue.downloadStates.get(i).assetFileName.equals(AssetFileNameFind)) {
                    AlreadyInQue = true;
                    break;
                }
            }

            Log.d("TTT", "AlreadyInQue = " + AlreadyInQue);

            if (!AlreadyInQue) {

                // The model is marked downloading before the adapter refresh so the refresh sees
                // the new state.
                theme.setDownloading(true);
                theme.setReady(false);

                themeAdapter.notifyDataSetChanged();

                DownloadTask downloadTask = new DownloadTask(getActivity());
                downloadTask.index = idx;
                // createDownloadInfo returns null when a URL is malformed, and that null is passed
                // on as is.
                downloadTask.setup(createDownloadInfo(getActivity(), theme), theme.getAssetFileName());

                // The task and its state are both added to the shared queue before the service
                // starts; the state's asset file name is what updateDownloadStatus and the next
                // startDownload compare against.
                DownloadQueue.downloadTasks.add(downloadTask);

                Log.d("TTT", "START SIZ = " + DownloadQueue.downloadTasks.size());

                DownloadState downloadState = new DownloadState();
                downloadState.assetFileName = theme.getAssetFileName();
                downloadState.downloading = true;
                downloadState.ready = false;
                downloadState.progress = 0;
                DownloadQueue.downloadStates.add(downloadState);

                Intent serviceIntent = new Intent(getActivity(), TheameDownloadService.class);

                getActivity().startService(serviceIntent);

            }

        }
    }

    /**
     * Saves the chosen theme id, sends its file details to the Unity side and closes the theme
     * screens.
     */
    private void useTheme(ThemeData theme) {

        ThemeStore.saveSelectedTheme(theme.getThemeId(), UnityPlayerActivity.activityInstance);

        String SoundName = theme.getSoundName();
        String AnimPath = theme.getAnimFilePath();
        String CatName = theme.getCategoryName();
        String iconpath = theme.getPreviewUrl();
        String iconfilename = theme.getPreviewName();
        String iconfilesize = theme.getPreviewSize();
        String MusicPath = theme.getSoundFilePath();

        // Seven fields joined with '?' in a fixed order: sound name, animation path, category,
        // preview URL, preview name, preview size and sound file path. The string carries no field
        // names, so this order is all that tells the fields apart.
        String res = SoundName + "?" + AnimPath + "?" + CatName + "?" + iconpath + "?" + iconfilename + "?" + iconfilesize + "?" + MusicPath;


        Logger.log("Theme", "Theme Info : " + res);

        // The Unity object "AssetBundle" receives the string through its "DownloadAssetBundle"
        // method.
        UnityPlayer.UnitySendMessage("AssetBundle", "DownloadAssetBundle", res);

        // The host activity closes first; the two app-wide activities follow inside a try, so a
        // failure there, such as either one being null, is only logged.
        getActivity().finish();

        try {
            MyApplication.mainActivity.finish();

            MyApplication.unityActivity.finish();
        } catch (Exception e) {

            Logger.log("ThemeUse", "Eror : " + e.getMessage());

        }

    }

    /**
     * Uses the same position-to-child mapping as showItemProgress, but resets the ring to 0 for a
     * download that has just begun.
     */
    private void showDownloadStart(int index) {
        View v = themeRecycler.getChildAt(index - (gridLayoutManager.findFirstVisibleItemPosition()));
        Log.d("UUU", "B IF index = " + index);
        if (v != null) {
            Log.d("UUU", "IN IF v != null");
            final DonutProgressWithRoundVal donutProgressWithRoundVal = v.findViewById(R.id.donut_progress);
            donutProgressWithRoundVal.setVisibility(View.VISIBLE);
            RelativeLayout download = v.findViewById(R.id.rlDownloadTheme);
            download.setVisibility(View.VISIBLE);

            donutProgressWithRoundVal.setProgress(0);
            ImageView downloadIcon = v.findViewById(R.id.id_list_download);
            downloadIcon.setVisibility(View.GONE);
        } else {
            Log.d("UUU", "IN IF v == null");
        }
    }

    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppAlertDialog);
        builder.setMessage("Update Application to use this theme.");
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent;
                // Without a store app the page opens on the web.
                try {
                    // The market scheme needs an app that handles it; ActivityNotFoundException
                    // falls back to the store's web page for the same package name.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                    startActivity(intent);
                }
                updateDialog.dismiss();
            }

        });

        builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateDialog.dismiss();
            }
        });

        updateDialog = builder.create();
        updateDialog.show();
    }


    /**
     * Pads each item of the category strip on all sides: spacing 8 px sets left and right to 8 and
     * top and bottom to 16, so neighbours sit 16 px apart horizontally.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing * 2;
            outRect.top = spacing * 2;
        }
    }

    /**
     * Marks the first not-yet-ready theme whose asset file name equals animFileName as ready and
     * returns its position, or -1 when none matches or no adapter exists yet. Ready themes are
     * skipped, so a second call for the same name returns -1.
     */
    public int markDownloaded(int index, String animFileName, String path) {
        int foundIndex = -1;
        if (themeAdapter != null) {
            Log.d("FFF", "mAdapter != null");

            Log.d("FFF", "mMusicDatas.size() = " + themes.size());

            for (int i = 0; i < themes.size(); i++) {
                if (!themes.get(i).isReady()) {
                    Log.d("FFF", "mMusicDatas.get(" + i + ").AssetFileName = " + themes.get(i).getAssetFileName());
                    Log.d("FFF", " AnimFileName = " + animFileName);
                    if (themes.get(i).getAssetFileName().equals(animFileName)) {
                        themes.get(i).setDownloading(false);
                        themes.get(i).setReady(true);
                        Log.d("FFF", "Found At idx = " + i);
                        foundIndex = i;
                        break;
                    }
                }
            }

            // Only after setThemeAdapter saw exactly one theme is the whole grid refreshed here;
            // otherwise only the model changes, and the returned position lets a caller update the
            // row through showDownloadComplete.
            if (refreshMode == 0)
                themeAdapter.notifyDataSetChanged();
        } else {
            Log.d("FFF", "mAdapter == null");
        }
        return foundIndex;
    }

    /**
     * Copies the sound and animation paths, URLs, sizes and names from the theme into a
     * DownloadInfo; a malformed sound or animation URL prints the stack trace and returns null
     * instead.
     */
    public DownloadInfo createDownloadInfo(Context context, ThemeData themeData) {
        try {
            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.setContext(context);
            downloadInfo.setSoundFile(new File(themeData.getSoundFilePath()));
            downloadInfo.setSoundUrl(new URL(themeData.getSoundUrl()));
            downloadInfo.setSoundFileName(themeData.getSoundFileName());
            downloadInfo.setSoundSize(themeData.getSoundSize());
            downloadInfo.setAnimUrl(new URL(themeData.getAnimUrl()));
            downloadInfo.setAnimSize(themeData.getAnimSize());
            downloadInfo.setAnimFile(new File(themeData.getAnimFilePath()));
            downloadInfo.setAssetFileName(themeData.getAssetFileName());
            return downloadInfo;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * -1 means the app's version has not been read yet; after the first successful read the parsed
     * value is reused.
     */
    float currentAppVersion = -1.0F;

    /**
     * Chooses among the update dialog, a download and applying the theme: download true starts a
     * download when the network check passes, false applies the theme at once.
     */
    public void onThemeSelected(ThemeData themeData, boolean download, int index) {
        MyApplication.themeBusy = false;

        MyApplication.selectedIndex = 0;

        boolean needUpdate = false;

        // Versions compare as floats: a theme needing "1.5" on an app at "1.4" asks for an update,
        // while "1.4" on "1.4" does not.
        float TheameAppVersion = Float.parseFloat(themeData.getVersion());

        try {
            if (currentAppVersion == -1.0F)
                currentAppVersion = Float.parseFloat(context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionName);
            Log.d("VER", "TheameAppVersion = " + TheameAppVersion);
            Log.d("VER", "CurrentAppVersion = " + currentAppVersion);

            if (TheameAppVersion > currentAppVersion) {
                needUpdate = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (needUpdate) {
            showUpdateDialog();
        } else {
            if (download) {
                if (networkHelper.checkNetwork(context, true)) {
                    // A theme flagged "1" is refused while MyApplication.anotherDownloadRunning is
                    // set; any other flag sets that field to true before startDownload runs.
                    if (themeData.getPremiumFlag().equals("1")) {
                        if (MyApplication.anotherDownloadRunning) {
                            Toast.makeText(context, "Please wait until," +
                                    "another theme download finished!", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        MyApplication.anotherDownloadRunning = true;
                    }
                    startDownload(themeData);
                }
            } else {
                useTheme(themeData);
            }
        }
    }

    /**
     * -1 until setThemeAdapter sees exactly one theme, then 0 from then on since nothing here
     * resets it; markDownloaded and removeTheme refresh the whole grid only in mode 0.
     */
    int refreshMode = -1;

    /**
     * Finds the first not-ready theme by asset file name, marks it downloading and shows its ring
     * at 0 if the row is on screen.
     */
    public void markDownloadStarted(String animFileName) {
        Log.d("BF", "onProgress() called AnimFileName = " + animFileName);
        for (int i = 0; i < themes.size(); i++) {
            if (!themes.get(i).isReady()) {
                if (themes.get(i).getAssetFileName().equals(animFileName)) {
                    Log.d("MMM", "IDX = " + i);
                    themes.get(i).setDownloading(true);
                    themes.get(i).setReady(false);
                    showDownloadStart(i);
                    break;
                }
            }
        }
    }

    /**
     * Hides the apply button, download icon, ring and overlay of the row at this adapter position
     * and tags its video player view "1"; an off-screen row is left unchanged.
     */
    public void showDownloadComplete(int index) {
        Log.d("BF", "doCompleteRefresh(" + index + ") called");
        View v = themeRecycler.getChildAt(index - (gridLayoutManager.findFirstVisibleItemPosition()));
        Log.d("UUU", "B IF index = " + index);
        if (v != null) {
            Log.d("UUU", "IN IF v != null");
            Button apply = v.findViewById(R.id.id_listiapplynow);
            apply.setVisibility(View.GONE);
            ImageView downloadIcon = v.findViewById(R.id.id_list_download);
            downloadIcon.setVisibility(View.GONE);
            DonutProgressWithRoundVal donutProgressWithRoundVal = v.findViewById(R.id.donut_progress);
            donutProgressWithRoundVal.setVisibility(View.GONE);
            RelativeLayout download = v.findViewById(R.id.rlDownloadTheme);
            download.setVisibility(View.GONE);
            ImageView videoPlayer = v.findViewById(R.id.videoplayer);
            videoPlayer.setTag("1");
        } else {
            Log.d("UUU", "IN IF v == null");
        }

    }

    /**
     * Returns the row to its not-downloaded look: the download icon shows while the apply button,
     * ring and overlay hide.
     */
    public void showDownloadButton(int index) {
        View v = themeRecycler.getChildAt(index - (gridLayoutManager.findFirstVisibleItemPosition()));
        Log.d("UUU", "B IF index = " + index);
        if (v != null) {
            Log.d("UUU", "IN IF v != null");
            ImageView downloadIcon = v.findViewById(R.id.id_list_download);
            downloadIcon.setVisibility(View.VISIBLE);
            Button apply = v.findViewById(R.id.id_listiapplynow);
            apply.setVisibility(View.GONE);
            DonutProgressWithRoundVal donutProgressWithRoundVal = v.findViewById(R.id.donut_progress);
            donutProgressWithRoundVal.setVisibility(View.GONE);
            RelativeLayout download = v.findViewById(R.id.rlDownloadTheme);
            download.setVisibility(View.GONE);
        } else {
            Log.d("UUU", "IN IF v == null");
        }
    }

    /**
     * A connected call while MyApplication.isFirstLaunchApp is set clears the flag and fetches
     * categories online; any other call, including a first one made offline, reads the offline
     * store.
     */
    public void manageDataLoading(){
        Log.d("WWW", "manageDataLoading() called");
        Log.d("WWW", "MyApplication.isFirstLaunchApp = " + MyApplication.isFirstLaunchApp);
        if(MyApplication.isFirstLaunchApp) {
            if (networkHelper.isConnected(context)) {
                Log.d("WWW", "Yes Connected");
                MyApplication.isFirstLaunchApp =false;
                loadCategories();
            } else {
                Log.d("WWW", "Not Connected");
                loadOfflineCategories();
            }
        }else{
            loadOfflineCategories();
        }
    }

    /**
     * Rebuilds categories with "Trending" at position 0 and appends the fetched names in the
     * background; the loading layout stays up until setupCategoryList hides it or a failure shows
     * Retry.
     */
    public void loadCategories(){
        Log.d("WWW", "setHoriZontalTab() called");
        Log.d("FFF", "setHoriZontalTab() called");
        loadingLayout.setVisibility(View.VISIBLE);
        categories = new ArrayList<>();
        categories.clear();
        categories.add("Trending");
        if (networkHelper.checkNetwork(context, false)) {
            Log.d("FFF", "Yes Connected");
            new AsyncTask<Void, Void, Void>() {
                // Read in onPostExecute after doInBackground has replaced it with the fetched
                // status.
                String status="#INIT#";
                @Override
                protected Void doInBackground(Void... voids) {
                    Log.d("FFF", "Ano doInBackground()");
                    categoryData = networkHelper.fetchCategories();
                    status = categoryData.status;
                    // Names are appended after "Trending" in fetch order, keeping tab n at
                    // categoryNames index n - 1, the same offset LoadThemesTask uses.
                    if (categoryData.categoryNames.size() > 0) {
                        for (int i = 0; i < categoryData.categoryNames.size(); i++) {
                            categories.add(categoryData.categoryNames.get(i));
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    Log.d("FFF", "Ano onPostExecute()");
                    // The connection is checked again after the fetch: connected without a
                    // time-out builds the strip and returns; a time-out adds a toast; either
                    // failure ends with Retry shown.
                    if (networkHelper.isConnected(context)) {
                        if (!status.equals("#TIME_OUT#")) {
                            categoryRecycler.setVisibility(View.VISIBLE);
                            mainScreen.setVisibility(View.VISIBLE);
                            setupCategoryList();
                            return;
                        } else {
                            Toast.makeText(context, "Slow Internet Connection.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    loadingLayout.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.VISIBLE);
                }
            }.execute();
        } else {
            Log.d("FFF", "No Connected $%%^*");
            loadingLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the same "Trending"-first list from the stored categories JSON; with nothing stored
     * the loading layout hides and Retry shows.
     */
    public void loadOfflineCategories(){
        Log.d("WWW", "manageOfflineTabData() called");
        String categoriesJson = OfflineDataStore.getCategoriesJson();
        if (categoriesJson != null) {
            // if data is available, load it
            loadingLayout.setVisibility(View.GONE);
            categories = new ArrayList<>();
            categories.clear();
            categories.add("Trending");
            categoryData = OfflineDataStore.parseCategoryResponse(categoriesJson);
            categories.addAll(categoryData.categoryNames);
            loadingLayout.setVisibility(View.GONE);
            setupCategoryList();
        } else {
            loadingLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one tab per category name with matching icons, installs the horizontal strip, then
     * hands over to setupGrid.
     */
    public void setupCategoryList(){
        Log.d("FFF", "setLayout() called");
        ArrayList<CategoryItem> tempList=new ArrayList<>();
        ArrayList<CategoryItem> categoryTabList=new ArrayList<>();
        tempList.add(new CategoryItem("baby",R.drawable.icon_baby,R.drawable.icon_baby_press));
        tempList.add(new CategoryItem("festival",R.drawable.icon_festival,R.drawable.icon_festival_press));
        tempList.add(new CategoryItem("love",R.drawable.icon_love,R.drawable.icon_love_press));
        tempList.add(new CategoryItem("Holiday",R.drawable.icon_travel,R.drawable.icon_travel_press));
        tempList.add(new CategoryItem("wedding",R.drawable.icon_wedding,R.drawable.icon_wedding_press));
        tempList.add(new CategoryItem("Trending",R.drawable.icon_whatsnew,R.drawable.icon_whatsnew_press));
        tempList.add(new CategoryItem("Ceremony",R.drawable.icon_ceromany,R.drawable.icon_ceromany_press));
        tempList.add(new CategoryItem("birthday",R.drawable.icon_bday,R.drawable.icon_bday_press));
        tempList.add(new CategoryItem("video story",R.drawable.icon_video,R.drawable.icon_video_press));

        // Pick the icons whose key is part of the category name, birthday icons otherwise
        for(int i = 0; i<categories.size();i++){
            CategoryItem tabItem=new CategoryItem();
            for(int j = 0; j<tempList.size();j++){
                // Matching is case-insensitive and the first key in list order wins: "Love Songs"
                // gets the love icons, "Trending" the whatsnew icons, and a name matching no key
                // keeps the birthday icons set by the last else.
                if(categories.get(i).toLowerCase().contains(tempList.get(j).getName().toLowerCase())){
                    tabItem.setIcon(tempList.get(j).getIcon());
                    tabItem.setPressedIcon(tempList.get(j).getPressedIcon());
                    break;
                }else{
                    tabItem.setIcon(R.drawable.icon_bday);
                    tabItem.setPressedIcon(R.drawable.icon_bday_press);
                }
            }
            tabItem.setName(categories.get(i));
            categoryTabList.add(tabItem);
        }
        categoryAdapter = new CategoryAdapter(getActivity(), categoryTabList, this);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Define your desired spacing in pixels or any other unit
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.category_item_spacing);
        // Add the SpacingItemDecoration to recyclerView
        categoryRecycler.addItemDecoration(new SpacingItemDecoration(spacingInPixels));
        categoryRecycler.setAdapter(categoryAdapter);
        loadingLayout.setVisibility(View.GONE);
        setupGrid();
    }

    /**
     * Two columns; gridLayoutManager has to exist before any row helper runs, since each one reads
     * its first visible position.
     */
    public void setupGrid(){
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        themeRecycler.setLayoutManager(gridLayoutManager);
        fetchData();
    }

    /**
     * Page 0 always loads Trending from the offline store; other pages go through
     * loadCategoryThemes with the category set by selectPage or restored in onCreateView.
     */
    public void fetchData(){
        Log.d("CLC","fetchData() called");
        if(page==0){
            category = "Trending";
            loadFirstPage();
        }else{
            loadCategoryThemes();
        }
    }

    /**
     * A category not yet in MyApplication.categoryLoaded is fetched online once; later loads of
     * it, and any load while offline, read the offline store.
     */
    public void loadCategoryThemes(){
        if(!MyApplication.categoryLoaded.containsKey(category)) {
            if(networkHelper.isConnected(context)) {
                Log.d("WWW", "Yes Connected Fragment");
                // The key is recorded before the task runs, so a second call for this category
                // goes offline even while the first fetch is still in flight.
                MyApplication.categoryLoaded.put(category, "false");
                new LoadThemesTask().execute(page + "");
            } else {
                Log.d("WWW", "Not Connected Fragment");
                loadOfflineThemes();
            }
        }else{
           loadOfflineThemes();
        }
    }

    /**
     * Category pages are parsed under the "data" key, unlike the Trending page; with nothing
     * stored both lists are emptied, the grid refreshes and Retry shows.
     */
    public void loadOfflineThemes() {
        Log.d("WWW", "manageOfflineCatData() called");
        String themesJson = OfflineDataStore.getThemesJson(category);
        if (themesJson != null) {
            // if data is available, load it
            if (onlineThemes == null)
                onlineThemes = new ArrayList<>();
            onlineThemes.clear();
            onlineThemes.addAll(OfflineDataStore.parseThemes(themesJson, "data"));
            copyThemesToList();
            loadingLayout.setVisibility(View.GONE);
            setThemeAdapter();
        } else {
            themes.clear();
            onlineThemes.clear();
            if (themeAdapter != null)
                themeAdapter.notifyDataSetChanged();
            loadingLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the same themes list object and refills it in onlineThemes order; the ThemeData
     * objects themselves are shared between the two lists.
     */
    public void copyThemesToList() {
        if (themes == null)
            themes = new ArrayList<>();
        themes.clear();
        for (int i = 0; i < onlineThemes.size(); i++)
            themes.add(onlineThemes.get(i));
    }
    /**
     * Reads Trending only from the offline store, parsing under the "Trending" key; with no stored
     * JSON or a null parse nothing changes and the grid keeps its current contents.
     */
    public void loadFirstPage(){
        Log.d("EEE", "setNewTheamePage() called");
        Log.d("EEE", "CategoryName = " + category);
        String themesJson = OfflineDataStore.getThemesJson(category);
        if (themesJson != null) {
            if (onlineThemes == null)
                onlineThemes = new ArrayList<>();
            onlineThemes.clear();
            Log.d("EEE", "CategoryName = " + category);
            Log.d("EEE", "WhatsNew Json = " + themesJson);
            ArrayList<ThemeData> trendingThemes = OfflineDataStore.parseThemes(themesJson, "Trending");
            if (trendingThemes == null) {
                Log.d("EEE", "NTRead==null");
            } else {
                Log.d("EEE", "NTRead!=null");
                onlineThemes.addAll(trendingThemes);
                copyThemesToList();
                loadingLayout.setVisibility(View.GONE);
                setThemeAdapter();
            }
        }
    }


    /**
     * Refreshes the download state, then replaces the adapter, so rows lose any in-flight view
     * state and are rebuilt from the model. An empty list shows Retry.
     */
    public void setThemeAdapter() {
        Log.d("TTT", "settingThemeAdapter() called");

        // A single theme switches refreshMode to 0 for good.
        if (onlineThemes.size() == 1) {
            refreshMode = 0;
        }

        // Runs before the adapter is built so rows start with ready or downloading flags taken
        // from disk, the done list and the queue.
        updateDownloadStatus();

        totalThemeCount = onlineThemes.size();
        // context is set in onCreateView; without it no adapter is built and Retry is not updated.
        if (context != null) {

            Log.d("TTT", "settingThemeAdapter -->> OnlineThemeDatas Loop");

            for (int i = 0; i < onlineThemes.size(); i++) {
                Log.d("TTT", "OnlineThemeDatas(" + i + ")");
                Log.d("TTT", "AssetFileName = " + onlineThemes.get(i).getAssetFileName());
                Log.d("TTT", "isDownloading = " + onlineThemes.get(i).isDownloading());
                Log.d("TTT", "isAvailableOffline = " + onlineThemes.get(i).isAvailableOffline());
            }

            themeAdapter = new ShareAdapter(themes, this);
            Log.d("TAGUU", "Category Name:- " + category);
            Log.d("TAGUU", "This Page:- " + page);
            themeAdapter.setPendingShare(category, page);
            themeRecycler.setAdapter(themeAdapter);


            if (themeAdapter.getItemCount() == 0) {
                retryLayout.setVisibility(View.VISIBLE);
            } else {
                retryLayout.setVisibility(View.GONE);
            }

            // Scrolls the category strip so the selected tab is in view; page is a tab index, and
            // the grid is scrolled by it only when no strip exists.
            if (categoryRecycler == null) {
                themeRecycler.smoothScrollToPosition(page);
            } else {
                categoryRecycler.smoothScrollToPosition(page);
            }

        }
    }

    /**
     * Recomputes ready and downloading for each theme not already ready. A theme becomes ready
     * only when both files exist at exactly the expected sizes and its asset name appears in
     * brackets in the done list, for example "[b.bundle]" within "[a.bundle][b.bundle]".
     */
    public void updateDownloadStatus() {
        checkOldVersionDownloads();
        String downloadDone = prefs.getString("pref_key_download_done", "");
        boolean isInPref = false;
        for (int i = 0; i < themes.size(); i++) {
            if (!themes.get(i).isReady()) {
                File soundFile = new File(themes.get(i).getSoundFilePath());
                File animFile = new File(themes.get(i).getAnimFilePath());
                Log.d("TTT", "SoundFile = " + soundFile.getAbsolutePath());
                Log.d("TTT", "AnimFile = " + animFile.getAbsolutePath());
                // isInPref tells whether this theme is in the done list.
                isInPref = false;
                if (downloadDone.contains("[" + themes.get(i).getAssetFileName() + "]")) {
                    isInPref = true;
                }
                Log.d("TTT", "[" + themes.get(i).getAssetFileName() + "] IsInPref == " + isInPref);
                // Both checks repeat isInPref, so a theme absent from the done list is never
                // marked ready even with complete files.
                if (soundFile.exists() && soundFile.length() == themes.get(i).getSoundSize() && isInPref) {
                    Log.d("TTT", "SoundFile.exists() && IsInPref == " + isInPref);
                    if (animFile.exists() && animFile.length() == themes.get(i).getAnimSize() && isInPref) {
                        Log.d("TTT", "AnimFile.exists() && IsInPref == " + isInPref);
                        themes.get(i).setDownloading(false);
                        themes.get(i).setReady(true);
                    } else {
                        Log.d("TTT", "AnimFile.exists() NOT");
                        themes.get(i).setDownloading(false);
                        themes.get(i).setReady(false);
                    }
                } else {
                    Log.d("TTT", "SoundFile.exists() NOT");
                    themes.get(i).setDownloading(false);
                    themes.get(i).setReady(false);
                }
                // Downloads still in the queue override the state found on disk
                if (DownloadQueue.downloadStates != null && DownloadQueue.downloadStates.size() > 0) {
                    for (int j = 0; j < DownloadQueue.downloadStates.size(); j++) {
                        // Every matching state is applied, so with duplicate names the last one in
                        // the queue decides.
                        if (DownloadQueue.downloadStates.get(j).assetFileName.equals(themes.get(i).getAssetFileName())) {
                            themes.get(i).setDownloading(DownloadQueue.downloadStates.get(j).downloading);
                            themes.get(i).setReady(DownloadQueue.downloadStates.get(j).ready);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs only while the done list is empty; then each not-ready theme with both files at full
     * size is appended as "[name]".
     */
    public void checkOldVersionDownloads() {
        Log.d("TTT", "checkOldVersionDownloadedTheame() called");
        String downloadDone = prefs.getString("pref_key_download_done", "");
        if (downloadDone.equals("")) {
            Log.d("TTT", "PrefData Is Null = >>" + downloadDone + "<<");
            // Record themes fully downloaded before the preference existed
            for (int i = 0; i < themes.size(); i++) {
                if (!themes.get(i).isReady()) {
                    Log.d("TTT", "********** LOOP START **********");
                    File soundFile = new File(themes.get(i).getSoundFilePath());
                    File animFile = new File(themes.get(i).getAnimFilePath());
                    Log.d("TTT", "SoundFile = " + soundFile);
                    Log.d("TTT", "AnimFile  = " + animFile);
                    if (soundFile.exists() && soundFile.length() == themes.get(i).getSoundSize()) {
                        Log.d("TTT", "SoundFile.exists() with full length");
                        if (animFile.exists() && animFile.length() == themes.get(i).getAnimSize()) {
                            Log.d("TTT", "AnimFile.exists() with full length");
                            // Re-reads the preference each time so names added earlier in this
                            // loop are kept: two complete themes give "[a][b]".
                            String current = prefs.getString("pref_key_download_done", "");
                            prefs.putString("pref_key_download_done", current + "[" + themes.get(i).getAssetFileName() + "]");
                        } else {
                            Log.d("TTT", "AnimFile.exists() NOT");
                        }
                    } else {
                        Log.d("TTT", "SoundFile.exists() NOT");
                    }
                    Log.d("TTT", "********** LOOP END **********");
                }
            }
        } else {
            Log.d("TTT", "PrefData Not Null = >>" + downloadDone + "<<");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context, networkHelper and prefs are set before anything else because every loader and
        // callback in this class uses them.
        context = getActivity();

        networkHelper = new AdLoader();

        prefs = Prefs.getInstance(context);

        View view = inflater.inflate(R.layout.fragment_all_fragments, container, false);

        categoryRecycler = view.findViewById(R.id.id_rv_categories);
        mainScreen = view.findViewById(R.id.viewMainScreen);

        loadingLayout = view.findViewById(R.id.rl_loading_pager);
        themeRecycler = view.findViewById(R.id.id_rv_container);

        retryLayout = view.findViewById(R.id.llRetry);
        retryButton = view.findViewById(R.id.btnRetry);
        oopsText = view.findViewById(R.id.tvOoops);
        noInternetText = view.findViewById(R.id.tvNoInternet);

        swipeRefresh = view.findViewById(R.id.swipeContainer);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);

        // Only showContent true with tabType 2, the pair the no-argument constructor uses, shows
        // the strip and main screen at start; loadCategories also shows them after a successful
        // fetch.
        if (showContent && tabType==2) {
            categoryRecycler.setVisibility(View.VISIBLE);
            mainScreen.setVisibility(View.VISIBLE);
        } else {
            categoryRecycler.setVisibility(View.GONE);
            mainScreen.setVisibility(View.GONE);
        }

        ActivityInitializer.applyFont(getActivity(), retryButton);
        ActivityInitializer.applyFont(getActivity(), oopsText);
        ActivityInitializer.applyFont(getActivity(), noInternetText);

        // The last selected tab is restored; page and category must stay in step, since fetchData
        // loads by category and setThemeAdapter scrolls by page.
        page = prefs.getInt("pref_key_last_page", 0);
        category = prefs.getString("pref_key_last_cat", "Trending");

        Log.d("TAGUUIII","Page :- "+page);
        Log.d("TAGUUIII","Cat :- "+category);
        setListeners();
        return view;
    }

    public void setListeners() {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry restarts from the online category fetch, never the offline store; while
                // offline it keeps Retry visible.
                if (networkHelper.isConnected(getActivity())) {
                    loadCategories();
                    loadingLayout.setVisibility(View.VISIBLE);
                    retryLayout.setVisibility(View.GONE);
                } else {
                    loadingLayout.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Rebuilds the grid only when onlineThemes changed size since the last build; the
                // spinner stops either way.
                if (totalThemeCount != onlineThemes.size()) {
                    setThemeAdapter();
                }
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    public void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * A missing file has length 0, so exists is checked as well: only a present file whose size
     * differs is deleted, as with 3000 bytes where 5000 are expected, while a complete one is
     * kept.
     */
    public void deleteIfSizeMismatch(String path, long originalSize) {
        File file = new File(path);

        boolean isSameSize = file.length() == originalSize;

        if (file.exists() && !isSameSize) {
            file.delete();
        }
    }

    /**
     * Resets the first not-ready theme with this asset name to not downloading, deletes a partial
     * sound file and the animation file, and returns its position or -1, with the same refresh
     * rule as markDownloaded.
     */
    public int removeTheme(String animFileName) {
        int foundIndex = -1;
        if (themeAdapter != null) {
            Log.d("FFF", "mAdapter != null");

            Log.d("FFF", "mMusicDatas.size() = " + themes.size());

            for (int i = 0; i < themes.size(); i++) {
                if (!themes.get(i).isReady()) {
                    Log.d("FFF", "mMusicDatas.get(" + i + ").AssetFileName = " + themes.get(i).getAssetFileName());
                    Log.d("FFF", " AnimFileName = " + animFileName);
                    if (themes.get(i).getAssetFileName().equals(animFileName)) {
                        themes.get(i).setDownloading(false);
                        themes.get(i).setReady(false);
                        deleteIfSizeMismatch(themes.get(i).getSoundFilePath(), themes.get(i).getSoundSize());
                        deleteFile(themes.get(i).getAnimFilePath());
                        Log.d("FFF", "Found At idx = " + i);
                        foundIndex = i;
                        break;
                    }
                }
            }

            if (refreshMode == 0)
                themeAdapter.notifyDataSetChanged();
        } else {
            Log.d("FFF", "mAdapter == null");
        }
        return foundIndex;
    }

    /**
     * Stores the truncated progress on the first not-ready theme with this asset name and redraws
     * its ring if the row is on screen; cat_idx is only logged.
     */
    public void updateProgress(int cat_idx, String assetFileName, float progress) {
        Log.d("BF", "onProgress() called cat_idx = " + cat_idx + " VisiablePage = " + visiblePage);
        Log.d("MMM", "updateProgress()");
        Log.d("MMM", "AnimFileName = " + assetFileName);
        Log.d("MMM", "prg = " + progress);
        for (int i = 0; i < themes.size(); i++) {
            if (!themes.get(i).isReady()) {
                if (themes.get(i).getAssetFileName().equals(assetFileName)) {
                    Log.d("MMM", "IDX = " + i);
                    themes.get(i).setProgress((int) progress);
                    showItemProgress(i, progress);
                    break;
                }
            }
        }
    }

 /**
  * Sets page and the matching category from categories, which must already hold index pos; nothing
  * is loaded here. Preferences are written only when pos differs from the stored page.
  */
 public void selectPage(final int pos) {
        Log.d("TTT", "pos>>" + pos + "<<");
        page = pos;
        category = categories.get(page);

        int lastPage = prefs.getInt("pref_key_last_page", 0);

        if (!(lastPage == pos)) {
            Log.d("TTTUUU", "p : " + page + " c : " + category);
            prefs.putString("pref_key_last_cat", category);
            prefs.putInt("pref_key_last_page", page);
        }
    }



}
