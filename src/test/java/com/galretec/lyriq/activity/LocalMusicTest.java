/*
 * Robolectric tests of the local music screen. Before each test, three copies of one sample song
 * are placed in two folders, Rock and Calm. open() builds the screen and waits until the loading
 * view is gone and the first tab has rows; tabs, rows and checked then read the pager's fragments
 * through their pager tags. drag sends a synthetic press, move and release to the clip controller.
 * The trim is checked end to end: done() reads the result intent, and trimmedLength passes it to
 * the online picker and measures the file named in the message sent to the Unity side.
 */
package com.galretec.lyriq.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galretec.lyriq.AppTest;
import com.galretec.lyriq.model.audio.AudioResult;
import com.s10plus.videoshare.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import device.PhoneParts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Songs on the phone by folder, playing, choosing the clip start, and the trim (job 11).
 */
public class LocalMusicTest extends AppTest {

    /**
     * Every song is a copy of this file, so titles come from file names and every song's full
     * length equals this one's.
     */
    static final String SONG = "src/test/resources/media/song.mp3";

    /**
     * Set by open() or directly by a test. The helpers below read it and must not run before it is
     * set.
     */
    LocalMusicPagerActivity screen;

    @Before
    public void putSongs() throws Exception {
        putFile(SONG, "Music/Rock/alpha.mp3");
        putFile(SONG, "Music/Rock/beta.mp3");
        putFile(SONG, "Music/Calm/gamma.mp3");
    }

    LocalMusicPagerActivity open() {
        screen = Robolectric.buildActivity(LocalMusicPagerActivity.class).setup().get();
        // The loading view being gone is not enough on its own; the first page's rows must also
        // exist before tests tap them.
        waitFor(() -> screen.findViewById(R.id.rl_load_sound_activity).getVisibility() == View.GONE
                && rows(0).size() > 0);
        return screen;
    }

    List<String> tabs() {
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.custom_text)).getText().toString());
        }
        return names;
    }

    RecyclerView list(int tab) {
        // Returns null while the page fragment or its view does not yet exist, so waitFor can poll
        // these helpers without a NullPointerException.
        Fragment page = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab);
        return page == null || page.getView() == null ? null : page.getView().findViewById(R.id.rv_recycler_view);
    }

    List<String> rows(int tab) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = list(tab);
        // A missing list gives an empty result, which waitFor conditions treat as "not ready yet".
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tvSongTitle)).getText().toString());
        }
        return titles;
    }

    boolean checked(int tab, int row) {
        return ((CheckBox) list(tab).getChildAt(row).findViewById(R.id.cb_music)).isChecked();
    }

    /**
     * MotionEvent.obtain takes (downTime, eventTime, action, x, y, metaState). The gesture presses
     * at x 0, then moves and releases at toX, 10 ms and 20 ms later, always at y 1.
     */
    void drag(View view, float toX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, 1, 0));
    }

    String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void foldersMakeTabsWithTheirSongs() {
        open();
        // Compared as sets because the tab order is not fixed.
        assertEquals(Set.of("Rock", "Calm"), new HashSet<>(tabs()));
        int rock = tabs().indexOf("Rock");
        assertEquals(Set.of("alpha", "beta"), new HashSet<>(rows(rock)));
        // With exactly two tabs, 1 - rock is the index of the other one, Calm, which holds only
        // gamma.
        assertEquals(List.of("gamma"), rows(1 - rock));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_no_music_found).getVisibility());
    }

    @Test
    public void leavingBeforeTheScanEndsKeepsTheScreen() {
        // The paused executor holds the scan until runAll, so pause and resume both happen while
        // the scan is still pending. After that the screen must still list songs and play the
        // tapped one.
        PausedExecutorService scans = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(scans);
        screen = Robolectric.buildActivity(LocalMusicPagerActivity.class).setup().pause().resume().get();
        scans.runAll();
        waitFor(() -> rows(0).size() > 0);
        list(0).getChildAt(0).performClick();
        idle();
        assertEquals(rows(0).get(0), text(R.id.music));
    }

    @Test
    public void tapPlaysTheSongAndChecksOnlyItsRow() {
        open();
        list(0).getChildAt(0).performClick();
        // Tapping a row in the second tab after one in the first must move the check, leaving only
        // the last row checked.
        list(1).getChildAt(0).performClick();
        idle();
        assertEquals(rows(1).get(0), text(R.id.music));
        assertTrue(checked(1, 0));
        assertTrue(!checked(0, 0));
        ImageView play = screen.findViewById(R.id.img_play_music);
        // The play button showing the pause icon means playback is running.
        assertEquals(R.drawable.icon_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        // The end label shows the sample's length as 00:06.
        assertEquals("00:06", text(R.id.txt_end_time));
    }

    @Test
    public void draggingMovesClipStartAndDoneTrimsIt() {
        open();
        list(0).getChildAt(0).performClick();
        idle();
        View controller = screen.findViewById(R.id.music_controller_view);
        // A drag to half the controller's width moves the clip start to half the song, so the
        // label reads 00:03-00:06.
        drag(controller, controller.getWidth() / 2f);
        idle();
        assertEquals("00:03-00:06", text(R.id.seektime));

        AudioResult chosen = done().getParcelableExtra("AUDIO_RES");
        // The start must be within 10 ms of half the duration, and the end stays at the full
        // duration.
        assertEquals(chosen.getDuration() / 2, chosen.getStartTime(), 10);
        assertEquals(chosen.getDuration(), chosen.getEndTime());
        long trimmed = trimmedLength();
        // The trimmed file must be non-empty and at least a second shorter than the whole song. A
        // start near the 3 s mark of a 6 s song leaves about 3 s.
        assertTrue(trimmed > 0 && trimmed < PhoneParts.durationOf(SONG) - 1000);
    }

    @Test
    public void anotherSongStartsItsClipAtZero() {
        open();
        list(0).getChildAt(0).performClick();
        idle();
        View controller = screen.findViewById(R.id.music_controller_view);
        drag(controller, controller.getWidth() / 2f);
        // Choosing another song after the drag must put the start back to 0, so the file sent is
        // the untrimmed song, within 300 ms.
        list(1).getChildAt(0).performClick();
        idle();

        AudioResult chosen = done().getParcelableExtra("AUDIO_RES");
        assertEquals(0, chosen.getStartTime());
        assertEquals(PhoneParts.durationOf(SONG), trimmedLength(), 300);
    }

    Intent done() {
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // Done is an action view, so its view is clicked rather than the menu item being selected.
        toolbar.getMenu().findItem(R.id.menu_done).getActionView().performClick();
        return shadowOf(screen).getResultIntent();
    }

    /** Hands the result to the picker, as the system does, and measures the trim sent to the scene. */
    long trimmedLength() {
        // The picker receives the result the way the system would deliver it on return, then sends
        // the trimmed file's path onward.
        OnlineMusicActivity picker = Robolectric.buildActivity(OnlineMusicActivity.class).setup().get();
        picker.onActivityResult(1, 1, shadowOf(screen).getResultIntent());
        waitFor(() -> !unityMessages().isEmpty());
        // The trimmed clip is written to temp.mp3 under the Themes folder, and the first message
        // must name that path.
        File temp = external("LyricVideoMaker/Themes/temp.mp3");
        assertEquals("UnitySendMessage SelectMusic.GetSelectedMusicPath(" + temp.getAbsolutePath() + ")",
                unityMessages().get(0));
        return PhoneParts.durationOf(temp.getAbsolutePath());
    }

    @Test
    public void directoryHashIsStablePerFolder() {
        // Same path and name give the same hash, and two different folders must give different
        // hashes.
        assertEquals(LocalMusicPagerActivity.directoryHash("/sdcard/Music/Rock", "Rock"),
                LocalMusicPagerActivity.directoryHash("/sdcard/Music/Rock", "Rock"));
        assertNotEquals(LocalMusicPagerActivity.directoryHash("/sdcard/Music/Rock", "Rock"),
                LocalMusicPagerActivity.directoryHash("/sdcard/Music/Calm", "Calm"));
    }

    @Test
    public void onlyMp3RowsAreKeptAndUnknownTitlesRenamed() throws Exception {
        // Expected titles leave out loud, so both the upper-case .MP3 file and the wav are
        // dropped. The <unknown> title comes back as unknown.
        putFile(SONG, "Music/Rock/loud.MP3");
        putFile(SONG, "Music/Rock/wave.wav");
        putFile(SONG, "Music/Rock/<unknown>.mp3");
        open();
        List<AudioResult> songs = screen.scanMusicFiles();
        Set<String> titles = new HashSet<>();
        for (AudioResult song : songs) {
            titles.add(song.getTitle());
            // Every kept row, renamed or not, reports the artist as unknown.
            assertEquals("unknown", song.getArtist());
        }
        assertEquals(Set.of("alpha", "beta", "gamma", "unknown"), titles);
    }
}
