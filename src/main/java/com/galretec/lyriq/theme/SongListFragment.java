/*
 * Shows the songs of one music category and updates single rows while downloads progress and
 * finish. Category 0 lists local .mp3 files. Other categories work out an expected total, from the
 * local cache or online, then load songs from categoryUrl and append online ones if some are still
 * missing. onCreateView starts LoadDataTask when the list is empty: onPreExecute clears the list,
 * doInBackground replaces it, and onPostExecute builds the adapter through setupList. Download
 * callbacks find a row by its download URI and change the visible child view directly.
 */
package com.galretec.lyriq.theme;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galretec.lyriq.activity.OnlineMusicActivity;
import com.galretec.lyriq.adapter.MusicListAdapter;
import com.galretec.lyriq.application.MyApplication;
import com.galretec.lyriq.data.ActivityDataHelper;
import com.galretec.lyriq.util.AssetHelper;
import com.galretec.lyriq.data.AudioItem;
import com.galretec.lyriq.util.AudioUtils;
import com.galretec.lyriq.ads.AdLoader;
import com.galretec.lyriq.support.Logger;
import com.galretec.lyriq.view.DonutProgressWithRoundVal;
import com.s10plus.videoshare.R;

import java.io.File;
import java.util.ArrayList;

public class SongListFragment extends Fragment {


    /**
     * Replaced as a whole by the background task rather than edited in place; setupList hands the
     * current reference to the adapter.
     */
    private ArrayList<AudioItem> songs = new ArrayList<>();
    public OnlineMusicActivity activity;
    LinearLayoutManager layoutManager;
    private String categoryUrl;
    RelativeLayout loadingView;
    RecyclerView recyclerView;
    public int category = -1;
    MusicListAdapter adapter;
    ActivityDataHelper dataHelper;

    /**
     * Static page marker that is only logged here.
     */
    public static int visiblePage = -1;



    String[] tags = {"Problem"};
    AudioUtils utils = new AudioUtils();
    AssetHelper fileHelper = new AssetHelper();
    AdLoader netHelper = new AdLoader();
    /**
     * Expected song count for the category; stays -1 when no category ids are loaded.
     */
    int totalAudioSize = 0;
    public Context context;





    public SongListFragment() {
        this.totalAudioSize = 0;

    }

    /**
     * The category is kept in the arguments too, so a fragment the system recreates through the
     * empty constructor gets it back in onCreate.
     */
    public SongListFragment(String categoryUrl, int category) {
        this();
        this.categoryUrl = categoryUrl;
        this.category = category;
        Bundle args = new Bundle();
        args.putString("categoryUrl", categoryUrl);
        args.putInt("category", category);
        setArguments(args);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by the two-argument constructor; a missing key makes getInt
        // return 0 and getString null.
        categoryUrl = getArguments().getString("categoryUrl");
        category = getArguments().getInt("category");
        // The host activity must be an OnlineMusicActivity, or this cast throws.
        activity = (OnlineMusicActivity) getActivity();
        dataHelper = new ActivityDataHelper(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_blank, container, false);
        loadingView =  rootView.findViewById(R.id.rl_load_sound_blank);
        recyclerView = rootView.findViewById(R.id.rv_recycler_view);
        recyclerView.setHasFixedSize(true);
        // A recreated view reuses songs already loaded and reloads only when the list is empty.
        if (songs != null && songs.size() == 0) {
            new LoadDataTask().execute(category + "");
        } else {
            setupList();
            loadingView.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; setupList passes this context to the adapter and the layout manager.
        context = null;
    }


    /**
     * catIdx is only logged; the first song whose downloadUri equals uri gets its row updated.
     */
    public void onDownloadProgress(int catIdx, final String uri, final float progress) {
        Logger.log("BF", "onProgress() called cat_idx = " + catIdx + " VisiablePage = " + visiblePage);
        Logger.log("MMM", "updateProgress()");
        Logger.log("MMM", "uri = " + uri);
        Logger.log("MMM", "prg = " + progress);
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).downloadUri.equals(uri)) {
                Logger.log("MMM", "IDX = " + i);
                updateDownloadProgress(i, progress);
                break;
            }
        }
    }


    private void updateDownloadProgress(int index, float progress) {
        // Turns the adapter position into a child index, for example item 7 with first visible
        // item 5 gives child 2. Off-screen rows give no view, and layoutManager must already be
        // set by setupList.
        View view = recyclerView.getChildAt(index - layoutManager.findFirstVisibleItemPosition());
        Logger.log("UUU", "B IF index = " + index + " progress = " + progress);
        if (view == null) {
            Logger.log("UUU", "IN IF v == null");
            return;
        }
        Logger.log("UUU", "IN IF v != null");
        view.findViewById(R.id.iv_dowload).setVisibility(View.GONE);
        DonutProgressWithRoundVal progressView = view.findViewById(R.id.donut_progress);
        progressView.setVisibility(View.VISIBLE);
        // Progress is cut to an int, so 42.9 shows as 42.
        progressView.setProgress((int) progress);
    }




    /**
     * Updates the model only while an adapter exists: the first song with a matching URI is marked
     * downloaded with its new path, and its index is returned, or -1 if none matched.
     */
    public int markDownloadedByUri(int catIdx, String uri, String path) {

        int retVal = -1;
        if (adapter != null) {
            Logger.log("FFF", "mAdapter != null");
            Logger.log("FFF", "mMusicDatas.size() = " + songs.size());
            for (int i = 0; i < songs.size(); i++) {
                Logger.log("FFF","mMusicDatas.get(" + i + ").SongDownloadUri = " + songs.get(i).downloadUri);
                Logger.log("FFF","\t\t\t\t\t\t\t\t\t uri = " + uri);
                if (songs.get(i).downloadUri.equals(uri)) {
                    songs.get(i).downloading = false;
                    songs.get(i).downloaded = true;
                    songs.get(i).path = path;
                    Logger.log("FFF", "Found At idx = " + i);
                    retVal = i;
                    break;
                }
            }

        } else {
            Logger.log("FFF","mAdapter == null");
        }

        return retVal;
    }

    public void showItemDownloaded(int index) {

        Logger.log("BF", "doCompleteRefresh(" + index + ") called");

        // Same position-to-child mapping as updateDownloadProgress; only on-screen rows are
        // changed.
        View view = recyclerView.getChildAt(index - layoutManager.findFirstVisibleItemPosition());
        Logger.log("UUU", "B IF index = " + index);
        if (view == null) {
            Logger.log("UUU", "IN IF v == null");
            return;
        }
        Logger.log("UUU", "IN IF v != null");
        view.findViewById(R.id.ll_download).setVisibility(View.GONE);
        view.findViewById(R.id.cb_music).setVisibility(View.VISIBLE);
    }



    /**
     * Each call builds a new adapter and layout manager over the current list, with the category
     * URL and index.
     */
    public void setupList() {
        adapter = new MusicListAdapter(songs, context);
        adapter.setCategory(categoryUrl, category);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
    }


    public class LoadDataTask extends AsyncTask<String, Void, Void> {

        /**
         * Set to "avail_offline" when the song load returned items, so the UI thread can show them
         * before the online fetch finishes.
         */
        private String cacheStatus = "";
        private String firstSongId = "";



        protected Void doInBackground(String... args) {

            Logger.log("LoadDataTask", "doInBackground()");


            // The category index arrives as a string and is parsed back.
            int categoryIndex = Integer.parseInt(args[0]);
            // Category 0 lists only file names ending in ".mp3" (case-sensitive); an empty or
            // unreadable directory adds nothing.
            if (categoryIndex == 0) {
                File offlineDir = AssetHelper.getMusicDir(activity);
                File[] mp3Files = offlineDir.listFiles();
                if (mp3Files != null && mp3Files.length > 0) {
                    for (int i = 0; i < mp3Files.length; i++) {
                        if (mp3Files[i].getName().endsWith(".mp3")) {
                            AudioItem musicData = new AudioItem();
                            musicData.name = mp3Files[i].getName();
                            musicData.path = mp3Files[i].getAbsolutePath();
                            songs.add(musicData);
                        }
                    }
                }
            } else {
                // Non-zero categories map to index category - 1 in catIds and catNames, for
                // example category 3 uses index 2.
                int catIdx = categoryIndex;
                if (AudioUtils.catIds.size() > 0) {
                    catIdx--;
                    Logger.log("QWW", "Utils.AudioCat. " + catIdx + " = " + AudioUtils.catNames.get(catIdx));
                    // A cached category name takes its total from local data; otherwise the total
                    // is read online when the network is up, or from local data when it is down.
                    if (MyApplication.categoryCache.containsKey(AudioUtils.catNames.get(catIdx))) {
                        Logger.log("QWW", "Key Is Avail.. Utils.mCatList.size = " + AudioUtils.catNames.size());
                        totalAudioSize = utils.getLocalTotal(AudioUtils.catNames.get(catIdx));
                    } else {
                        if (netHelper.checkNetwork(activity, false)) {
                            Logger.log("RPRP", "dataModels index = " + categoryIndex);
                            // Because this branch runs only when catIds is not empty, categoryJson is
                            // always "" here, and fetchCategoryJson is not called.
                            String categoryJson = AudioUtils.catIds.size() == 0 ?  utils.fetchCategoryJson() : "";
                            if (!categoryJson.equals("#TIME_OUT#") && AudioUtils.catIds.size() > catIdx) {
                                totalAudioSize = utils.getOnlineTotal(Integer.parseInt(AudioUtils.catIds.get(catIdx)));
                            }
                        } else {
                            Logger.log("QWW", "No Net..NotIn Local... Utils.AudioCat. (" + catIdx + ") = " + AudioUtils.catNames.get(catIdx));
                            Logger.log("QWW", "No Net..NotIn Local... Utils.AudioCat.size = " + AudioUtils.catNames.size());
                            totalAudioSize = utils.getLocalTotal(AudioUtils.catNames.get(catIdx));
                        }
                    }
                } else {
                    Logger.log("QWW", "No Json Found.. ");
                    totalAudioSize = -1;
                }

                Logger.log("RPRP", "mMusicDatas.size() = " + songs.size());
                Logger.log("RPRP", "TotalAudiosize = " + totalAudioSize);


                // Songs are loaded when none are present or fewer than the total; with a total of
                // -1 this still runs, because the list starts empty.
                if (songs.size() == 0 || songs.size() < totalAudioSize) {
                    Logger.log("DSDS", "doInBackground() called");
                    songs = utils.loadSongs(categoryUrl, true, activity, false);

                    if (songs.size() > 0) {
                        firstSongId = songs.get(0).getSongId();
                        cacheStatus = "avail_offline";
                        for (int i = 0; i < songs.size(); i++) {
                            Logger.log("DSDS", "PAth(" + i + ") = " + songs.get(i).path);
                        }
                    }

                }

                // Shows the locally available songs early, while the online fetch below may still
                // be running.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (cacheStatus.equals("avail_offline")) {
                            setupList();
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });

                // Online songs are appended only when a positive total is known and more songs are
                // still missing. categoryIndex - 1 equals catIdx here.
                // They go into a new list, as the list shown above is read on the UI thread.
                if ((totalAudioSize > 0) && (songs.size() == 0 || songs.size() < totalAudioSize)) {
                    ArrayList<AudioItem> allSongs = new ArrayList<>(songs);
                    allSongs.addAll(utils.fetchSongs(activity,
                            categoryUrl, Integer.parseInt(AudioUtils.catIds.get(categoryIndex - 1))));
                    songs = allSongs;
                }

            }
            return null;
        }


        protected void onPreExecute() {
            Logger.log("LoadDataTask", "onPreExecute()");
            loadingView.setVisibility(View.VISIBLE);
            // Clearing before doInBackground runs makes the size checks start from zero and keeps
            // local .mp3 entries from being added twice.
            songs.clear();
        }


        protected void onPostExecute(Void result) {
            Logger.log("LoadDataTask", "onPostExecute()");
            // Runs after every load, even one that found nothing, and rebuilds the adapter with
            // the final list.
            loadingView.setVisibility(View.GONE);
            setupList();
        }


    }



}
