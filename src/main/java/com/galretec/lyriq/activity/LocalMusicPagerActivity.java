/*
 * Lists the device's MP3 audio grouped into one tab per parent folder, lets the user play a song
 * and pick a start and end point, and returns the chosen clip to the caller. onCreate starts
 * LoadMusicTask, which queries MediaStore on a background thread to fill folderMap, folderSongs
 * and folderIds. Its onPostExecute then builds the pager and tabs, and only afterwards binds the
 * player controls. Picking a song goes through setSelectedMusic, which prepares the
 * MusicPlayerService on the handler and starts one polling thread that updates progress and loops
 * playback between seekStartTime and endTime. The controller view reports those bounds through the
 * PlayMusicListener callbacks, and onActionDone returns them inside the selected AudioResult.
 */
package com.galretec.lyriq.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galretec.lyriq.ads.AdLoader;
import com.galretec.lyriq.application.MyApplication;
import com.galretec.lyriq.theme.SongFolderFragment;
import com.galretec.lyriq.model.audio.AudioResult;
import com.galretec.lyriq.service.MusicPlayerService;
import com.galretec.lyriq.support.Logger;
import com.galretec.lyriq.support.ui.ActivityInitializer;
import com.galretec.lyriq.view.PlayMusicControllerView;
import com.s10plus.videoshare.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class LocalMusicPagerActivity extends AppCompatActivity implements PlayMusicControllerView.PlayMusicListener {

    /**
     * Static, so the id of the song last passed to playSelectedMusic outlives this activity
     * instance and can be read from other classes.
     */
    public static int currentMusicId;
    ViewPager viewPager;
    FolderPagerAdapter adapter;
    Toolbar toolbar;
    List<AudioResult> allMusic;
    /**
     * Page order of the pager: the folder keys copied from folderMap's key set after the scan, so
     * tab i shows the folder whose hash is folderIds[i]; null until LoadMusicTask has run.
     */
    Integer[] folderIds = null;
    TextView seekTimeView;
    /**
     * Created with the activity on the main thread, so runnables posted to it touch views and the
     * player on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Clip bounds in milliseconds: the polling thread seeks back to seekStartTime once the player
     * position reaches endTime.
     */
    private long endTime;
    private long seekStartTime;
    private AudioResult selectedMusic;
    private boolean firstStart = true;
    private ImageView playButtonImage;
    private TextView endTimeView;
    private TextView musicTitleView;
    private TextView playTimeView;
    private PlayMusicControllerView controllerView;
    /**
     * Position in milliseconds that playMusic seeks to after starting; pauseMusic saves the
     * current position here, and the seek and play-start callbacks overwrite it.
     */
    private long playPosition;
    private MusicPlayerService playerService;
    /**
     * volatile because onDestroy clears it on the main thread while the polling thread reads it in
     * its loop condition.
     */
    private volatile boolean progressThreadRunning = true;
    private Thread progressThread;
    /**
     * Formats millisecond counts as minutes and seconds; with the time zone set to GMT in
     * onCreate, 83000 formats as "01:23".
     */
    private SimpleDateFormat timeFormat;
    /**
     * Static, so shared by every instance; setSelectedMusic reads it to choose between playMusic
     * and pauseMusic, and onDestroy resets it to false.
     */
    public static boolean playing = false;

    /**
     * Tab and row of the checked song, used by clearCheckedItem; -1 means none.
     */
    public static int selectedTabIndex = -1;
    public static int selectedItemIndex = -1;
    /**
     * Songs per folder hash, built together with folderMap in scanMusicFiles, so both maps hold
     * the same keys.
     */
    public Map<Integer, List<AudioResult>> folderSongs;
    RelativeLayout loadingLayout;
    TextView noMusicView;
    private Map<Integer, FolderInfo> folderMap;
    /**
     * Swaps a custom tab's text color and rounded background between the selected and unselected
     * styles; each handler expects the tab to carry the custom view set in setupViewPager.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            View view = tab.getCustomView();
            LinearLayout tabLayout = (LinearLayout) view.findViewById(R.id.ll_tab_main);
            TextView tabTextView = (TextView) view.findViewById(R.id.custom_text);
            tabTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            tabLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_audio_tab_selected));
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            View view = tab.getCustomView();
            LinearLayout tabLayout = (LinearLayout) view.findViewById(R.id.ll_tab_main);
            TextView tabTextView = (TextView) view.findViewById(R.id.custom_text);
            tabTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            tabLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_audio_tab_unselect));
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // setupWithViewPager already selects tab 0 before this listener is added, so the
            // select() call in setupViewPager arrives here as a reselection; handling position 0
            // is what paints the first tab as selected.
            if (tab.getPosition() == 0) {
                View view = tab.getCustomView();
                LinearLayout tabLayout = (LinearLayout) view.findViewById(R.id.ll_tab_main);
                TextView tabTextView = (TextView) view.findViewById(R.id.custom_text);
                tabTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                tabLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_audio_tab_selected));

            }
        }
    };


    /**
     * Turns a folder into the integer key of folderMap and folderSongs: MD5 of path, separator and
     * name, written as lowercase hex, then reduced with String.hashCode. As called from
     * scanMusicFiles, a folder at /sdcard/Music hashes the text "/sdcard/Music/Music".
     */
    public static int directoryHash(String path, String name) {
        String input = path + File.separator + name;
        MessageDigest mDigest;
        byte[] result;

        try {
            mDigest = MessageDigest.getInstance("MD5");
            result = mDigest.digest(input.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            // Both checked failures are rethrown unchecked, so callers need no try block.
            throw new RuntimeException("NoSuchAlgorithmException", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UnsupportedEncodingException", e);
        }
        StringBuilder sb = new StringBuilder(result.length * 2);
        // Each byte becomes two hex digits, high nibble first: the inner body runs twice because
        // twoHalfs++ < 1 holds only on the first check. The & 0x0F after the shift strips sign
        // extension, so byte -1 yields 15 for both nibbles and appends "ff".
        for (int i = 0; i < result.length; ++i) {
            int halfbyte = (result[i] >>> 4) & 0x0F;
            int twoHalfs = 0;
            do {
                sb.append(((halfbyte <= 9) && (halfbyte >= 0)) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = result[i] & 0x0F;
            } while ((twoHalfs++) < 1);
        }
        return sb.toString().hashCode();
    }

    /**
     * Copies one MediaStore row into an AudioResult; the artist goes in as the subtitle.
     */
    private AudioResult createMusicResource(int id, String title, String subTitle, String path, long duration) {
        AudioResult musicRes = new AudioResult();
        musicRes.setId(id);
        musicRes.setTitle(title);
        musicRes.setArtist(subTitle);
        musicRes.setPath(path);
        musicRes.setDuration(duration);
        return musicRes;
    }

    /**
     * Stores the song at once but defers loading it to the handler, which sets the title, points
     * the player at the file, prepares it, and then plays or pauses according to the static
     * playing flag before resetting the controller's duration.
     */
    private void setSelectedMusic(final AudioResult musicRes) {
        this.selectedMusic = musicRes;

        handler.post(new Runnable() {
            @Override
            public void run() {
                musicTitleView.setText(musicRes.getTitle());
                playerService.setDataSource(musicRes.getPath());
                playerService.prepare();
                if (playing) {
                    playMusic();

                } else {
                    pauseMusic();
                }
                controllerView.setDuration(musicRes.getDuration(), musicRes.getDuration());
                controllerView.refresh();
            }
        });
        // The first call to setSelectedMusic starts the one polling thread, which follows the
        // selected song and stops only when progressThreadRunning is cleared in onDestroy.
        if (progressThread != null) {
            return;
        }
        progressThread = new Thread(new Runnable() {

            @Override
            public void run() {
                while (progressThreadRunning) {

                    // Runs off the main thread once per 1000 ms; only the elapsed-time text is
                    // sent back with runOnUiThread.
                    controllerView.setPlayProgress(playerService.getCurrentPosition());
                    // loop back to the selected start once the end of the clip is reached
                    if (playerService.getCurrentPosition() >= endTime) {
                        Logger.debug("TAG", "start : " + seekStartTime);
                        playerService.seekTo(seekStartTime);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playTimeView.setText(timeFormat.format(Integer.valueOf(playerService.getCurrentPosition())));
                        }
                    });
                    try {
                        // Interruption is only logged; the loop keeps running until
                        // progressThreadRunning is false, so it can outlive onDestroy by about one
                        // sleep.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        progressThread.start();
    }

    /**
     * Called from onPostExecute after the scan, so playButtonImage stays null until then; onPause
     * relies on that to skip pausing early.
     */
    private void initViews() {

        playButtonImage = (ImageView) findViewById(R.id.img_play_music);
        FrameLayout pausePlayLayout = (FrameLayout) findViewById(R.id.btn_play_music);
        controllerView = (PlayMusicControllerView) findViewById(R.id.music_controller_view);
        controllerView.setOnMusicPlayControllerListener(this);
        playTimeView = (TextView) findViewById(R.id.txt_play_time);
        endTimeView = (TextView) findViewById(R.id.txt_end_time);
        musicTitleView = (TextView) findViewById(R.id.music);
        seekTimeView = (TextView) findViewById(R.id.seektime);


        pausePlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps are ignored until a song has been given to the player, since getDataSource
                // is null before setSelectedMusic's runnable has run.
                if (playerService.getDataSource() != null) {
                    if (playerService.isPlaying()) {
                        pauseMusic();
                    } else {
                        playMusic();
                    }
                }
            }
        });
    }

    /**
     * Saves the position on pause so the next playMusic resumes there; the icon then offers play.
     */
    private void pauseMusic() {
        playerService.pause();
        playPosition = playerService.getCurrentPosition();
        playButtonImage.setImageResource(R.drawable.icon_play);
    }

    /**
     * start() then seekTo(playPosition), so playback resumes at the saved position; onPlayStart
     * first sets playPosition to the clip start.
     */
    private void playMusic() {
        playerService.start();
        playerService.seekTo(playPosition);
        playButtonImage.setImageResource(R.drawable.icon_pause);
    }

    /**
     * 设置播放结束时间
     */
    @Override
    public void setEndTime(long endTime) {
        // The polling thread reads this as the point where playback jumps back to seekStartTime.
        // The label shows start and end, e.g. seekStartTime 15000 and endTime 45000 give
        // "00:15-00:45".
        this.endTime = endTime;
        endTimeView.setText(timeFormat.format(Long.valueOf(endTime)));

        seekTimeView.setText(timeFormat.format(Long.valueOf(seekStartTime)) + "-" + timeFormat.format(Long.valueOf(endTime)));
    }

    /**
     * Loads the font from the app's assets on each call.
     */
    public void applyRobotoFont(Context context, TextView tv) {
        Typeface roboto = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_medium.ttf");
        tv.setTypeface(roboto);
    }

    /**
     * Resets the resume position to zero for a new song before selecting it.
     */
    public void playSelectedMusic(final AudioResult musicRes, final int position) {
        this.currentMusicId = musicRes.getId();

        playPosition = 0;
        setSelectedMusic(musicRes);
        playerService.start();

    }

    @Override
    protected boolean onPrepareOptionsPanel(View featureId, Menu menu) {
        return super.onPrepareOptionsPanel(featureId, menu);
    }

    @Override
    public void onSeekPositionChanged(long seekPositon) {
        // Both fields move: the loop now restarts from the new start, and the next play resumes
        // there.
        this.seekStartTime = seekPositon;
        this.playPosition = seekPositon;
        seekTimeView.setText(timeFormat.format(Long.valueOf(seekPositon))
                + "-"
                + timeFormat.format(Long.valueOf(endTime))
        );
    }

    public void setupToolbarTitle() {
        // Finds the toolbar's title TextView by matching its text to the toolbar title, then
        // applies size 18 and the Roboto font to the first match only.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);

            if (view instanceof TextView) {
                final TextView textView = (TextView) view;
                if (textView.getText().equals(toolbar.getTitle())) {
                    textView.setTextSize(18);
                    applyRobotoFont(this, textView);
                    break;
                }
            }
        }
    }

    public void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // An empty folderMap means the scan kept no MP3 music, so only the empty message is shown;
        // the loading overlay is hidden in both cases.
        if (folderMap.size() > 0) {
            noMusicView.setVisibility(View.GONE);
            adapter = new FolderPagerAdapter(getSupportFragmentManager(), this);
            // Keeps every folder page around the current one alive, so a page's list view stays
            // created while another tab is showing; clearCheckedItem reaches into that list.
            viewPager.setOffscreenPageLimit(folderMap.size());
            viewPager.setAdapter(adapter);

            TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
            tabLayout.setupWithViewPager(viewPager);

            // The default tab views made by setupWithViewPager are replaced with inflated custom
            // ones, which the listener's findViewById calls depend on.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                // здесь получаем в тот самый адаптер кастомный таб
                View v = adapter.createCustomTabView(i);
                tab.setCustomView(v);
            }

            tabLayout.addOnTabSelectedListener(tabSelectedListener);

            tabLayout.getTabAt(0).select();

        } else {
            noMusicView.setVisibility(View.VISIBLE);
        }

        loadingLayout.setVisibility(View.GONE);
    }

    public void loadLocalMusic() {
        // The overlay stays visible until setupViewPager hides it from onPostExecute.
        loadingLayout.setVisibility(View.VISIBLE);
        LoadMusicTask loadMusicTask = new LoadMusicTask();
        loadMusicTask.execute();
    }

    /**
     * One SongFolderFragment per folder, in folderIds order; FragmentPagerAdapter registers them
     * under tags built from the pager id and position, which clearCheckedItem looks up.
     */
    class FolderPagerAdapter extends FragmentPagerAdapter {
        Context context;

        public FolderPagerAdapter(FragmentManager fm, Context ctx) {
            super(fm);
            this.context = ctx;
        }

        @Override
        public int getCount() {
            return folderMap.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The fragment receives the folder hash as "dirid" and its page index as "TabIndex" in
            // its arguments.
            SongFolderFragment sFragment = new SongFolderFragment();
            Bundle args = new Bundle();
            args.putInt("dirid", folderIds[position]);
            args.putInt("TabIndex", position);
            sFragment.setArguments(args);
            return sFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return folderMap.get(folderIds[position]).getName();
        }

        public View createCustomTabView(int position) {
            View v = LayoutInflater.from(LocalMusicPagerActivity.this).inflate(R.layout.custom_tab_audio, null);
            TextView textView = (TextView) v.findViewById(R.id.custom_text);
            textView.setText(folderMap.get(folderIds[position]).getName());
            return v;
        }
    }

    /**
     * Display name and absolute path of one scanned folder, stored under its directoryHash key.
     */
    class FolderInfo {
        String path;
        String name;

        public FolderInfo(String name, String path) {
            this.name = name;
            this.path = path;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Rebuilds folderMap and folderSongs, then walks every external audio row sorted by title key.
     * Returns an empty list when the query gives no cursor, null when it has no rows, and
     * otherwise the kept songs in cursor order; any exception is logged and the songs gathered so
     * far are returned.
     */
    public List<AudioResult> scanMusicFiles() {
        this.folderMap = new ConcurrentHashMap<Integer, FolderInfo>();
        this.folderSongs = new ConcurrentHashMap<Integer, List<AudioResult>>();

        List<AudioResult> musicLists = new ArrayList<AudioResult>();
        try {
            Cursor mCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null,
                    null,
                    null,
                    MediaStore.Audio.Media.TITLE_KEY);
            if (mCursor == null) {
                return musicLists;
            }
            if (mCursor.getCount() == 0) {
                mCursor.close();
                return null;
            }
            while (mCursor.moveToNext()) {
                int id = mCursor.getInt(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                String title = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                String subtitle = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                String path = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                // Duration is read as an int and widened to a long of milliseconds.
                long duration = mCursor.getInt(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));


                int isMusic = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));
                // Only rows flagged as music whose path ends in lowercase ".mp3" are kept; a
                // "<unknown>" or empty title or artist becomes "unknown".
                if (isMusic != 0) {
                    if (title.equals("<unknown>") || title.equals("")) {
                        title = "unknown";
                    }
                    if ("<unknown>".equals(subtitle) || "".equals(subtitle)) {
                        subtitle = "unknown";
                    }

                    if (path.endsWith(".mp3")) {
                        AudioResult musicRes = createMusicResource(id, title, subtitle, path, duration);

                        musicLists.add(musicRes);
                        File songFile = new File(path);
                        File folder = songFile.getParentFile();
                        // songs are grouped by a hash of their parent directory
                        int folderHash = LocalMusicPagerActivity.directoryHash(folder.getAbsolutePath(), folder.getName());
                        // The first song of a folder adds its FolderInfo and later songs with the
                        // same hash leave it unchanged, so the empty-map branch and the null check
                        // have the same effect.
                        if (folderMap.size() == 0) {
                            folderMap.put(folderHash, new FolderInfo(folder.getName(), folder.getAbsolutePath()));
                        } else {
                            if (folderMap.get(folderHash) == null) {
                                folderMap.put(folderHash, new FolderInfo(folder.getName(), folder.getAbsolutePath()));
                            }
                        }
                        List<AudioResult> folderSongsList;
                        // Same rule for the song list: created on the folder's first song, reused
                        // afterwards, and the new song appended, so each list keeps cursor order.
                        if (folderSongs.size() == 0) {
                            folderSongs.put(folderHash, new ArrayList<AudioResult>());
                            folderSongsList = folderSongs.get(folderHash);
                        } else {
                            if (folderSongs.get(folderHash) == null) {
                                folderSongs.put(folderHash, new ArrayList<AudioResult>());
                                folderSongsList = folderSongs.get(folderHash);

                            } else {
                                folderSongsList = folderSongs.get(folderHash);
                            }
                        }
                        folderSongsList.add(musicRes);
                    }

                }
            }
            mCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return musicLists;

    }


    /**
     * Unchecks the checkbox on the row recorded by selectedTabIndex and selectedItemIndex, doing
     * nothing if either is -1 or the page fragment is not found.
     */
    public void clearCheckedItem() {
        if (selectedTabIndex != -1) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + selectedTabIndex);
            if (fragment != null) {
                SongFolderFragment sFragment = (SongFolderFragment) fragment;
                View v;
                if (selectedItemIndex != -1) {
                    // RecyclerView children are only the rows on screen, so the adapter position
                    // is shifted by the first visible one: row 12 with row 9 first visible is
                    // child 3. A row scrolled out of view has no child, and nothing is unchecked.
                    v = sFragment.recyclerView.getChildAt(selectedItemIndex - ((LinearLayoutManager) sFragment.recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
                    Logger.info("UUU", "B IF index = " + selectedItemIndex);
                    if (v == null) {
                        Logger.info("UUU", "IN IF v == null");
                        return;
                    } else {
                        Logger.info("UUU", "IN IF v != null");
                        CheckBox checkBox = (CheckBox) v.findViewById(R.id.cb_music);
                        checkBox.setChecked(false);
                    }
                }
            }
        }
    }

    @Override
    public void onPlayStart() {
        seekTimeView.setVisibility(View.GONE);
        musicTitleView.setVisibility(View.VISIBLE);
        // Playback from the controller always starts at the clip start, and the start-end label
        // gives way to the song title while playing.
        playPosition = seekStartTime;
        playMusic();
    }

    @Override
    public void onPlayStop() {
        // Pausing keeps the current position and brings the start-end label back in place of the
        // title.
        pauseMusic();

        seekTimeView.setVisibility(View.VISIBLE);
        musicTitleView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInitializer.init(this);
        MyApplication.register(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_music);
        timeFormat = new SimpleDateFormat("mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        seekTimeView = (TextView) findViewById(R.id.seektime);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // The home arrow leads to onBackPressed through onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        loadingLayout = (RelativeLayout) findViewById(R.id.rl_load_sound_activity);
        noMusicView = (TextView) findViewById(R.id.tv_no_music_found);

        setupToolbarTitle();
        loadLocalMusic();

        // The banner container is hidden right after the ad request.
        AdLoader loader = new AdLoader();
        loader.load(this, false);
        LinearLayout mAdView = (LinearLayout) findViewById(R.id.banner_container);
        mAdView.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_selection_sound_done, menu);
        MenuItem editItem = menu.findItem(R.id.menu_done);
        // The done item uses a Button as its action view, so its own click listener, not
        // onOptionsItemSelected, calls onActionDone.
        Button menuDoneBtn = (Button) MenuItemCompat.getActionView(editItem);
        menuDoneBtn.setGravity(Gravity.CENTER);
        menuDoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionDone();
            }
        });

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the polling loop after its current sleep and resets the static playing flag, which
        // all instances share, then releases the player.
        progressThreadRunning = false;
        playing = false;

        playerService.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {

        // The controls are bound only once the music scan has finished
        if (playButtonImage != null) {
            pauseMusic();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        //创建服务
        super.onStart();
        // The player service is made on the first start only, so onStart after onStop keeps the
        // same player and its data source.
        if (firstStart) {
            playerService = new MusicPlayerService(getApplicationContext());//在开始就开启了播放器服务
            firstStart = false;
        }
    }

    /**
     * 退出Activity
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen pauses playback and saves its position through pauseMusic.
        if (playerService.isPlaying()) {
            pauseMusic();
        }
    }

    /**
     * Copies the clip bounds into the selected song and returns it under "AUDIO_RES" with result
     * code 1; without a selected song it only logs.
     */
    public void onActionDone() {
        Logger.info("DDD", "actionDone() called");
        if (selectedMusic != null) {
            Logger.info("DDD", "this.musicRes != null");
            //此处返回截取的数据
            selectedMusic.setStartTime(seekStartTime);
            selectedMusic.setEndTime(endTime);


            Intent i = new Intent(LocalMusicPagerActivity.this, MainActivity.class);

            i.putExtra("AUDIO_RES", selectedMusic);
            // set result to send data to home
            setResult(1, i);
            finish();
        } else {
            Logger.info("DDD", "this.musicRes == null");
        }
    }

    /**
     * Raw AsyncTask: doInBackground runs the scan off the main thread, and onPostExecute runs on
     * the main thread, where the pager and controls are built.
     */
    class LoadMusicTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            allMusic = scanMusicFiles();
            Logger.info("AAA", "AllDirMap.size() = " + folderMap.size());
            if (folderMap != null) {
                // folderIds fixes the key order once; the adapter and this logging loop both index
                // folders through it.
                folderIds = folderMap.keySet().toArray(new Integer[folderMap.size()]);
            }
            Logger.info("AAA", "DirSongList.size() " + folderSongs.size());
            // folderSongs.size() can bound indexes into folderIds because scanMusicFiles adds each
            // key to both maps together.
            for (int i = 0; i < folderSongs.size(); i++) {
                Logger.info("AAA", "Folder___ " + i);
                for (int j = 0; j < folderSongs.get(folderIds[i]).size(); j++) {
                    Logger.info("AAA", "Music_Name = " + folderSongs.get(folderIds[i]).get(j).getPath());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // setupViewPager runs before initViews, so the controls are bound only after the
            // folder pages exist.
            setupViewPager();
            initViews();
        }
    }


}
