/*
 * Lets the user pick a song for the Unity side and sends its path through
 * UnityPlayer.UnitySendMessage before finishing. onCreate first copies any bundled .mp3 assets on
 * a background thread if AssetHelper reports they are not yet copied. startLoading then fills
 * tabNames, either through OfflineTabLoadTask or from saved data, falling back to the folders on
 * disk, and setupViewPager builds one SongListFragment per tab name. The static selectedIndex and
 * selectedPath hold the current pick, and one shared MediaPlayer previews it; the Done button
 * sends that pick, starting a copy first when selectedIndex is 0. A track chosen in
 * LocalMusicPagerActivity instead comes back through onActivityResult, is cut to temp.mp3 by an
 * ffmpeg process, and that file's path is sent.
 */
package com.galretec.lyriq.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galretec.lyriq.ads.AdLoader;
import com.galretec.lyriq.application.MyApplication;
import com.galretec.lyriq.ffmpeg.FfmpegCommands;
import com.galretec.lyriq.ffmpeg.ProcessUtils;
import com.galretec.lyriq.theme.SongListFragment;
import com.galretec.lyriq.model.audio.AudioResult;
import com.galretec.lyriq.support.Logger;
import com.galretec.lyriq.support.OfflineDataStore;
import com.galretec.lyriq.support.StorageHelper;
import com.galretec.lyriq.support.ui.ActivityInitializer;
import com.galretec.lyriq.util.AssetHelper;
import com.galretec.lyriq.util.AudioUtils;
import com.s10plus.videoshare.R;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class OnlineMusicActivity extends AppCompatActivity {

    /**
     * Position passed to the last togglePlayback call that turned playback on, or -1 when nothing
     * is picked; being static, it is kept across instances and read by confirmSelection.
     */
    public static int selectedIndex = -1;
    /**
     * Path of the picked audio; sendSelectedPath and confirmSelection treat the empty string as no
     * selection.
     */
    public static String selectedPath = "";
    /**
     * Single shared preview player: togglePlayback releases and replaces it on each new pick, and
     * onPause releases it.
     */
    public static MediaPlayer mediaPlayer;
    Toolbar toolbar;
    ArrayList<String> tabNames;
    LinearLayout localStorageButton;
    RelativeLayout loadingLayout;
    ViewPager viewPager;
    AssetHelper assetHelper;
    AudioUtils storagePaths;
    /**
     * Only its checkNetwork result is used here, as the first condition for choosing
     * OfflineTabLoadTask in startLoading.
     */
    AdLoader networkChecker;
    /**
     * Argument array for Runtime.exec, built in onActivityResult and run by FfmpegTrimTask.
     */
    String[] ffmpegCommand;
    /**
     * Where the trimmed file is written; FfmpegTrimTask sends this path to Unity when it ends.
     */
    String outputPath;

    private PageChangeListener pageChangeListener;

    /**
     * Formats as HH:MM:SS for ffmpeg's -ss/-t, so 3,725,000 ms gives "01:02:05".
     */
    public    String formatDuration(long timeInMilliseconds) {
        // Hours are not wrapped, so 90,000,000 ms gives "25:00:00"; the seconds part is total
        // seconds minus whole minutes in seconds, e.g. 3725 - 62*60 = 5.
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(timeInMilliseconds),
                TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds) % 60,
                TimeUnit.MILLISECONDS.toSeconds(timeInMilliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds)));
    }

    /**
     * Forwards a progress value to the SongListFragment at pager position currentSongIndex;
     * nothing happens when that page's fragment has not been created yet.
     */
    public void applyFragmentVolume(int currentSongIndex, String songUri, float progress) {
        // FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<position>
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + currentSongIndex);
        if (currentFragment != null) {
            ((SongListFragment) currentFragment).onDownloadProgress(currentSongIndex, songUri, progress);
        }
    }

    /**
     * Asks the fragment at that pager position to mark the song with this uri as downloaded, then
     * passes the result of markDownloadedByUri to showItemDownloaded; does nothing if the fragment
     * is absent.
     */
    public void updateFragmentTrack(int currentSongIndex, String songUri, String songTitle) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + currentSongIndex);
        if (currentFragment != null) {
            ((SongListFragment) currentFragment).showItemDownloaded(((SongListFragment) currentFragment).markDownloadedByUri(currentSongIndex, songUri, songTitle));
        }
    }

    /**
     * Restyles tabs through the custom views from createTabView: selected tabs get colorPrimary
     * text and the selected rounded background, unselected tabs get white text and the unselected
     * background.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // setupViewPager adds this listener after setupWithViewPager has already selected tab
            // 0, so its later select() call arrives here as a reselection; this branch gives that
            // first tab its selected look.
            if (tab.getPosition() == 0) {
                View mView = tab.getCustomView();
                LinearLayout mMainLayout = (LinearLayout) mView.findViewById(R.id.ll_tab_main);
                TextView mTextv = (TextView) mView.findViewById(R.id.custom_text);
                mTextv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                mMainLayout.setBackground(getResources().getDrawable(R.drawable.rounded_audio_tab_selected));
            }
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            View mView = tab.getCustomView();
            LinearLayout mMainLayout = (LinearLayout) mView.findViewById(R.id.ll_tab_main);
            TextView mTextv = (TextView) mView.findViewById(R.id.custom_text);
            mTextv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            mMainLayout.setBackground(getResources().getDrawable(R.drawable.rounded_audio_tab_selected));
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            View mView = tab.getCustomView();
            LinearLayout mMainLayout = (LinearLayout) mView.findViewById(R.id.ll_tab_main);
            TextView mTextv = (TextView) mView.findViewById(R.id.custom_text);
            mTextv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            mMainLayout.setBackground(getResources().getDrawable(R.drawable.rounded_audio_tab_unselect));
        }
    };

    /**
     * Creates the typeface from assets again on each call.
     */
    public void applyRobotoFont(Context context, TextView textView) {
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/roboto_medium.ttf"));
    }

    /**
     * stop() throws IllegalStateException in some player states, so it is wrapped; release() still
     * runs after a failed stop.
     */
    public void releasePlayer(MediaPlayer player) {
        if (player != null) {
            // release current player
            try {
                player.stop();
            } catch (Exception e) {
                Logger.log("ERR", "stopPlaying() = " + e.getMessage());
            }
            player.release();
        }
    }

    public void sendPathAndFinish(String selectedMusicPath) {
        // send selected audio to unity3d
        UnityPlayer.UnitySendMessage("SelectMusic", "GetSelectedMusicPath", selectedMusicPath);
        finish();
    }

    /**
     * Checking an item records it as the selection and starts a fresh player on it, which begins
     * playing once asynchronous preparation completes; unchecking clears the selection back to -1
     * and "" and pauses playback.
     */
    public void togglePlayback(String audioPath, boolean isChecked, int position) {
        if (isChecked) {
            selectedIndex = position;
            selectedPath = audioPath;
            // check current player
            releasePlayer(mediaPlayer);
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(audioPath);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                    }
                });
                // prepareAsync keeps the UI thread free; playback begins only when the onPrepared
                // listener above fires.
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            selectedIndex = -1;
            selectedPath = "";
            try {
                // An IllegalStateException, for example after onPause has released the player, is
                // printed and ignored.
                mediaPlayer.pause();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds the toolbar's title TextView by matching its text against getTitle(), then sets 18sp
     * and Roboto Medium on it; it stops at the first match.
     */
    public void applyToolbarTitleStyle() {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);

            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                if (textView.getText().equals(toolbar.getTitle())) {
                    textView.setTextSize(18);
                    applyRobotoFont(this, textView);
                    break;
                }
            }
        }
    }

    /**
     * tabNames must be filled before this runs, since the adapter reads its size and names. Custom
     * tab views are set after setupWithViewPager because that call builds the tabs from the
     * adapter's titles.
     */
    public void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), this);
        pageChangeListener = new PageChangeListener();
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(adapter.createTabView(i));
        }
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        tabLayout.getTabAt(0).select();
        // Hides the loading layout that startLoading made visible.
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * When selectedIndex is 0 and a path is set, an AudioUtils CopyThread is started with it
     * instead of sending directly; any other index sends at once. With -1, nothing checked,
     * sendSelectedPath finds the empty path and shows the toast.
     */
    public void confirmSelection() {
        if (selectedIndex == 0) {
            if (!selectedPath.equals("")) {
                new AudioUtils().new CopyThread(this, selectedPath).start();
            } else {
                Toast.makeText(this, "Must select audio", Toast.LENGTH_SHORT).show();
            }
        } else {
            sendSelectedPath();
        }
    }

    public void sendSelectedPath() {
        if (!selectedPath.equals("")) {
            // send selected audio to unity3d
            UnityPlayer.UnitySendMessage("SelectMusic", "GetSelectedMusicPath", selectedPath);
            finish();
        } else {
            Toast.makeText(this, "Must select audio", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lists only the top level of the assets (the "" path) and keeps names ending in lowercase
     * .mp3, so "a.MP3" is skipped; after an IOException it returns whatever was gathered, possibly
     * an empty list.
     */
    public ArrayList<String> listAssetMp3s() {
        AssetManager assetManager = getAssets();
        ArrayList<String> mp3List = new ArrayList<>();
        try {
            String[] filelist = assetManager.list("");
            if (filelist == null) {
                Logger.log("AAA", "filelist == null");
            } else {
                Logger.log("AAA", "filelist != null");
                for (String filename : filelist) {
                    Logger.log("AAA", "filename = " + filename);
                    if (filename.endsWith(".mp3")) {
                        mp3List.add(filename);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mp3List;
    }

    /**
     * Each asset is copied under its own file name.
     */
    public void copyAssetMp3s() {
        ArrayList<String> mp3List = listAssetMp3s();
        if (mp3List != null && mp3List.size() > 0) {
            for (int i = 0; i < mp3List.size(); i++) {
                String mp3 = mp3List.get(i);
                AssetHelper.copyAsset(this, mp3, mp3);
            }
        }
    }

    /**
     * Shows the loading layout, then uses OfflineTabLoadTask only when checkNetwork(this, false)
     * is true and MyApplication.adsEnabled is set, and otherwise goes straight to
     * loadOfflineTabData; every branch ends in setupViewPager, which hides the layout again.
     */
    public void startLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        if (networkChecker.checkNetwork(this, false) && MyApplication.adsEnabled) {
            new OfflineTabLoadTask().execute();
        } else {
            loadOfflineTabData();
        }
    }

    /**
     * Request code 1 is the LocalMusicPagerActivity pick started in onCreate; the returned
     * AudioResult supplies the input file, start time and length for the ffmpeg command.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && data != null) {
            AudioResult audioResult = data.getParcelableExtra("AUDIO_RES");
            File outputDir = new File(new StringBuilder().append(Environment.getExternalStorageDirectory()).append(File.separator).append(MyApplication.appDirName).append(File.separator).append(StorageHelper.folderName).toString());
            // mkdirs creates the app folder and its subfolder together if either is missing.
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
            outputPath = new StringBuilder().append(Environment.getExternalStorageDirectory()).append(File.separator).append(MyApplication.appDirName).append(File.separator).append(StorageHelper.folderName).append(File.separator).append("temp.mp3").toString();
            String ffmpegPath = FfmpegCommands.getFfmpegPath(this);
            // -acodec copy cuts without re-encoding and -y overwrites a temp.mp3 left from an
            // earlier run; a start of 5,000 ms and a length of 16,000 ms give "-ss 00:00:05 -t
            // 00:00:16".
            this.ffmpegCommand = new String[]{ffmpegPath, "-i", audioResult.getInputPath(), "-ss", formatDuration(audioResult.getStartTime()), "-t", formatDuration(audioResult.getDuration()), "-acodec", "copy", "-y", outputPath};
            Logger.log("tag", "Path : " + outputPath);
            FfmpegTrimTask ffmpegTrimTask = new FfmpegTrimTask();
            ffmpegTrimTask.execute();
            return;
        }
        Logger.log("tag", "Result Not Ok");
    }

    /**
     * Tells Unity's SelectMusic object, through GetNullSong, that no song was chosen.
     */
    public void onBackPressed() {
        super.onBackPressed();
        UnityPlayer.UnitySendMessage("SelectMusic", "GetNullSong", "");
        finish();
    }

    /**
     * Tab loading waits for the asset copy: when AssetHelper reports the assets as not yet copied,
     * AssetCopyThread copies them and then calls startLoading on the UI thread; otherwise
     * startLoading runs at once.
     */
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInitializer.init(this);
        MyApplication.register(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_sound);
        MyApplication.currentActivity = this;
        assetHelper = new AssetHelper();
        storagePaths = new AudioUtils();
        networkChecker = new AdLoader();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_load_sound_activity);
        localStorageButton = (LinearLayout) findViewById(R.id.ll_from_storage);
        localStorageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), LocalMusicPagerActivity.class);
                // Request code 1 is what onActivityResult matches to start the ffmpeg trim.
                i.putExtra("video_time", 16000L);
                startActivityForResult(i, 1);
            }
        });
        if (!AssetHelper.hasCopiedAssets(this)) {
            new AssetCopyThread(this).start();
        } else {
            startLoading();
        }
        applyToolbarTitleStyle();
        new AdLoader().checkNetwork(this, false);
        findViewById(R.id.banner_container).setVisibility(View.GONE);
    }

    /**
     * The Done item's action view is a Button, and clicking it runs confirmSelection.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_selection_sound_done, menu);
        Button btnDone = (Button) MenuItemCompat.getActionView(menu.findItem(R.id.menu_done));
        btnDone.setGravity(Gravity.CENTER);
        btnDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                confirmSelection();
            }
        });
        return true;
    }


    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The toolbar's up arrow acts like Back, so Unity also receives GetNullSong.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        super.onPause();
        // Stops and frees the preview when the activity leaves the foreground.
        releasePlayer(mediaPlayer);
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Publishes the visible page index in the static SongListFragment.visiblePage for the
     * fragments to read.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {
        PageChangeListener() {
        }

        public void onPageScrollStateChanged(int state) {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
            SongListFragment.visiblePage = position;
        }
    }

    /**
     * Makes one SongListFragment per entry in tabNames, built from its name and position;
     * FragmentPagerAdapter keeps the fragments it creates under the switcher tag that
     * applyFragmentVolume and updateFragmentTrack look up.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        Context context;


        public TabPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            return new SongListFragment(tabNames.get(position), position);
        }

        @Override
        public int getCount() {
            return tabNames.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabNames.get(position);
        }

        /**
         * Inflated with a null parent because TabLayout attaches the view itself; the label is the
         * tab name at pos.
         */
        public View createTabView(int pos) {
            View mView = LayoutInflater.from(OnlineMusicActivity.this).inflate(R.layout.custom_tab_audio, null);
            ((TextView) mView.findViewById(R.id.custom_text)).setText(tabNames.get(pos));
            return mView;
        }
    }

    /**
     * When OfflineDataStore.readSavedData returns non-null, it rebuilds tabNames and the static
     * AudioUtils.urls and folderNames, creating each folder if absent; saved folders
     * ["Pop","Rock"] give tabs ["DEFAULT","Pop","Rock"]. data.urls and data.folderNames are read
     * at the same index, so folderNames must be at least as long as urls. With no saved data it
     * hides the loading layout and lists the folders on disk instead.
     */
    public void loadOfflineTabData() {
        String storagePath;
        OfflineDataStore.TabData data;
        Logger.log("WWW", "manageOfflineTabData() called");
        String raw = OfflineDataStore.readSavedData();
        if (raw != null) {
            tabNames = new ArrayList<>();
            tabNames.clear();
            tabNames.add("DEFAULT");
            data = OfflineDataStore.parseTabData(raw);
            AudioUtils.urls = new ArrayList<>();
            AudioUtils.folderNames = new ArrayList<>();
            storagePath = storagePaths.getStoragePath();
            for (int i = 0; i < data.urls.size(); i++) {
                AudioUtils.urls.add(data.urls.get(i));
                AudioUtils.folderNames.add(data.folderNames.get(i));
                tabNames.add(AudioUtils.folderNames.get(i));
                // The storage path and folder name are joined with no separator, so the path must
                // end with one for the folder to land inside it.
                File file = new File(storagePath + AudioUtils.folderNames.get(i));
                if (!file.exists()) {
                    // mkdir, not mkdirs, so the storage path itself must already exist.
                    file.mkdir();
                }
            }
            setupViewPager();
            return;
        }
        loadingLayout.setVisibility(View.GONE);
        loadTabsFromDisk();
    }

    /**
     * Each subdirectory of the storage path becomes a tab after DEFAULT, and plain files are
     * skipped; listFiles gives no fixed order, so the tab order can vary.
     */
    public void loadTabsFromDisk() {
        tabNames = new ArrayList<>();
        tabNames.clear();
        tabNames.add("DEFAULT");
        File file = new File(storagePaths.getStoragePath());
        if (file.list().length > 0) {
            File[] files = file.listFiles();
            for (int j = 0; j < files.length; j++) {
                if (files[j].isDirectory()) {
                    tabNames.add(files[j].getName());
                }
            }
        }
        setupViewPager();
    }

    /**
     * onPreExecute resets tabNames to DEFAULT and fixes the storage directory on the UI thread.
     * doInBackground stores getNetworkStatus() and adds a tab for each name in
     * AudioUtils.folderNames, creating missing folders. onPostExecute builds the pager only when
     * the status is "normal" and otherwise shows a toast and rebuilds from loadOfflineTabData.
     */
    class OfflineTabLoadTask extends AsyncTask<Object, Object, Object> {
        File storageDir;
        /**
         * Holds this placeholder until doInBackground replaces it; any value other than "normal"
         * leads to the fallback.
         */
        String status = "#INIT#";

        OfflineTabLoadTask() {
        }

        protected Object doInBackground(Object... params) {
            status = storagePaths.getNetworkStatus();
            // existing folder names, each wrapped in brackets
            String dirs = null;
            if (storageDir.exists()) {
                File[] files = storageDir.listFiles();
                for (int j = 0; j < files.length; j++) {
                    // Wrapping each name in brackets makes the contains check below match whole
                    // names only, so "Pop" is not taken as present just because "PopRock" exists.
                    dirs = dirs + "[" + files[j].getName() + "]";
                }
            }
            if (AudioUtils.folderNames.size() > 0) {
                String storagePath = storagePaths.getStoragePath();
                for (int f = 0; f < AudioUtils.folderNames.size(); f++) {
                    tabNames.add(AudioUtils.folderNames.get(f));
                    // Existing folders are skipped; the others are created with mkdir, joining
                    // storagePath and name as loadOfflineTabData does.
                    if (dirs != null && dirs.contains("[" + AudioUtils.folderNames.get(f) + "]")) {
                        continue;
                    }
                    new File(storagePath + AudioUtils.folderNames.get(f)).mkdir();
                }
            }
            return null;
        }

        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (status.equals("normal")) {
                setupViewPager();
                return;
            }
            Toast.makeText(OnlineMusicActivity.this, "Slow Internet!", Toast.LENGTH_SHORT).show();
            // loadOfflineTabData replaces tabNames, discarding the list built in doInBackground.
            loadOfflineTabData();
            loadingLayout.setVisibility(View.GONE);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            storageDir = new File(storagePaths.getStoragePath());
            tabNames = new ArrayList<>();
            tabNames.clear();
            tabNames.add("DEFAULT");
        }
    }

    /**
     * Posts copyProgress to assetHelper.handler with copying set to true before the copy and false
     * after it, then moves startLoading to the UI thread because that method changes views.
     */
    public class AssetCopyThread extends Thread {
        Context context;

        public AssetCopyThread(Context context) {
            this.context = context;
            // Each new thread replaces the shared copyProgress on assetHelper with one bound to
            // this context.
            assetHelper.copyProgress = assetHelper.new CopyProgress(context);
        }

        public void run() {
            super.run();
            assetHelper.copyProgress.setCopying(true);
            assetHelper.handler.post(assetHelper.copyProgress);
            copyAssetMp3s();
            assetHelper.copyProgress.setCopying(false);
            assetHelper.handler.post(assetHelper.copyProgress);
            runOnUiThread(new Runnable() {
                public void run() {
                    startLoading();
                }
            });
        }
    }

    /**
     * Shows a non-cancelable dialog while ffmpeg runs in the background, then dismisses it, sends
     * outputPath to Unity and finishes.
     */
    public class FfmpegTrimTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog;

        protected void onPreExecute() {
            super.onPreExecute();
            this.dialog = new ProgressDialog(OnlineMusicActivity.this);
            this.dialog.setMessage("Please Waiting...");
            this.dialog.setCancelable(false);
            this.dialog.show();
        }

        // runs the ffmpeg trim command and logs its error output until it ends
        protected Void doInBackground(Void... voids) {
            Process process = null;
            try {
                process = Runtime.getRuntime().exec(ffmpegCommand);
                // ffmpeg writes its progress to stderr, and draining it keeps the pipe from
                // filling; the inner loop reads until that stream ends, then isFinished is checked
                // again.
                while (!ProcessUtils.isFinished(process)) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                        Logger.logVerbose("TAG", "line : " + line);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Cleanup runs both on success and after an IOException.
                ProcessUtils.closeProcess(process);
            }
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is dismissed only if it is still showing, in case its window is already
            // gone.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            UnityPlayer.UnitySendMessage("SelectMusic", "GetSelectedMusicPath", outputPath);
            finish();
        }
    }
}
