/*
 * Drives MainActivity under Robolectric against the local content server and checks the drawer,
 * the category tabs, the theme grid, downloads, the exit dialog and the update prompt. Before each
 * test, openHome starts the server and builds a UnityPlayerActivity. start() then builds
 * MainActivity and waits until the theme page holds themes. The row, theme and category helpers
 * all read from that page, which page() finds by its fragment tag. Downloads are run by hand
 * through runDownloads. The tests share static state: MainActivity.viewPager,
 * UnityPlayerActivity.instance, MyApplication's flags and DownloadQueue's collections.
 */
package com.galretec.lyriq.theme;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galretec.lyriq.AppTest;
import com.galretec.lyriq.activity.MainActivity;
import com.galretec.lyriq.activity.UnityPlayerActivity;
import com.galretec.lyriq.application.MyApplication;
import com.galretec.lyriq.model.ThemeData;
import com.galretec.lyriq.service.TheameDownloadService;
import com.galretec.lyriq.support.DownloadQueue;
import com.galretec.lyriq.support.Prefs;
import com.s10plus.videoshare.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen and its theme page against the content server (jobs 1-7).
 */
public class HomeTest extends AppTest {

    MainActivity home;

    @Before
    public void openHome() throws Exception {
        startServer();
        // The Unity screen is built before the home screen so that UnityPlayerActivity.instance
        // exists for the exit and play tests, which check whether it is finishing.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    @After
    public void stop() {
        stopServer();
    }

    MainActivity start() {
        // setup() takes the activity through create, start and resume, but the themes arrive from
        // the server only after that, so waitFor polls until the page's list is filled.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> page().themes.size() > 0);
        return home;
    }

    ThemeListFragment page() {
        // The tag follows the FragmentPagerAdapter naming scheme and ends in the page position: 1
        // is the theme page, and 0 (used in creationsPageLeadsBackToThemePage) is the creations
        // page.
        return (ThemeListFragment) home.getSupportFragmentManager().findFragmentByTag("android:switcher:2131362106:1");
    }

    List<String> categoryNames() {
        return page().categories;
    }

    /**
     * Only rows currently attached to the grid are searched, so a row scrolled out of view throws
     * here just as a missing one would.
     */
    View row(String name) {
        RecyclerView grid = home.findViewById(R.id.id_rv_container);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_song_name)).getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Searches the page's data list rather than its views, so it also finds themes whose row is
     * not on screen.
     */
    ThemeData theme(String name) {
        for (ThemeData theme : page().themes) {
            if (theme.getSongName().equals(name)) {
                return theme;
            }
        }
        throw new AssertionError("no theme " + name);
    }

    void tapCategory(String name) {
        RecyclerView tabs = home.findViewById(R.id.id_rv_categories);
        // Scrolling first and idling lets the tab get laid out, because
        // findViewHolderForAdapterPosition gives null for a position that is not bound; an unknown
        // name gives index -1.
        tabs.scrollToPosition(categoryNames().indexOf(name));
        idle();
        tabs.findViewHolderForAdapterPosition(categoryNames().indexOf(name)).itemView.performClick();
    }

    void showCategory(String name) {
        tapCategory(name);
        // The page shows Trending before any tab is chosen, so this waits until the first theme is
        // no longer a Trending one and every theme has a bound row. A category with no themes
        // never meets this, which is why the Travel case uses tapCategory alone.
        waitFor(() -> page().themes.size() > 0 && !page().themes.get(0).getCategoryName().equals("Trending")
                && ((RecyclerView) home.findViewById(R.id.id_rv_container)).getChildCount() == page().themes.size());
    }

    /** Starts the download service the app asked for, as the system would. */
    void runDownloads() {
        // Robolectric records started services instead of running them; this takes the next
        // recorded intent, so it finds nothing unless a download was started since the last call.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TheameDownloadService.class.getName(), started.getComponent().getClassName());
        // Runs the service the way the system would, with flags 0 and start id 1.
        Robolectric.buildService(TheameDownloadService.class, started).create().startCommand(0, 1);
        // An empty task queue means the service has finished, whether it succeeded or failed.
        waitFor(() -> DownloadQueue.downloadTasks.isEmpty());
    }

    @Test
    public void homeOpensWithDrawerRowsAndThemePage() {
        start();
        ListView drawer = home.findViewById(R.id.navdrawerlist);
        assertEquals(5, drawer.getAdapter().getCount());
        // The theme page at position 1 is the starting page, not the creations page at 0.
        assertEquals(1, MainActivity.viewPager.getCurrentItem());
        // The order is the server catalogue's, with Trending always placed first.
        assertEquals(Arrays.asList("Trending", "Baby", "Love", "Birthday Party", "Wedding", "Travel"), categoryNames());
        assertEquals(Arrays.asList("Baby Steps", "Love Story"), Arrays.asList(
                page().themes.get(0).getSongName(), page().themes.get(1).getSongName()));
    }

    @Test
    public void drawerRowsAndThemeShareDoWhatTheySay() {
        start();
        ListView drawer = home.findViewById(R.id.navdrawerlist);
        // Row 0 switches the pager to the creations page, row 1 opens a share chooser whose inner
        // intent names the app package, and row 4 opens the privacy URL.
        drawer.getAdapter().getView(0, null, drawer).performClick();
        assertEquals(0, MainActivity.viewPager.getCurrentItem());
        drawer.getAdapter().getView(1, null, drawer).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(home.getPackageName()));
        drawer.getAdapter().getView(4, null, drawer).performClick();
        assertEquals(home.getString(R.string.privacy_url), shadowOf(home).getNextStartedActivity().getDataString());
        // A row's share button sends text that begins with the song name and " : ".
        row("Love Story").findViewById(R.id.id_list_download_share).performClick();
        share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Love Story : "));
    }

    @Test
    public void creationsPageLeadsBackToThemePage() {
        start();
        ListView drawer = home.findViewById(R.id.navdrawerlist);
        drawer.getAdapter().getView(0, null, drawer).performClick();
        // Back from the creations page returns to the theme page and shows no exit dialog.
        home.onBackPressed();
        assertEquals(1, MainActivity.viewPager.getCurrentItem());
        assertNull(ShadowDialog.getLatestDialog());

        drawer.getAdapter().getView(0, null, drawer).performClick();
        // The creations page's create-now button also leads back to page 1.
        home.getSupportFragmentManager().findFragmentByTag("android:switcher:2131362106:0")
                .getView().findViewById(R.id.iv_create_now).performClick();
        assertEquals(1, MainActivity.viewPager.getCurrentItem());
    }

    @Test
    public void exitDialogClearsPrefsAndClosesBothScreens() {
        start();
        Prefs prefs = Prefs.getInstance(home);
        // Non-default values are written first so that the assertions can show the exit button
        // reset them; a removed key passes as well, since the defaults read back are 0 and
        // "Trending".
        prefs.putInt("pref_key_last_page", 2);
        prefs.putString("pref_key_last_cat", "Love");
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnExitDialog).performClick();
        assertEquals(0, prefs.getInt("pref_key_last_page", 0));
        assertEquals("Trending", prefs.getString("pref_key_last_cat", "Trending"));
        assertTrue(home.isFinishing());
        assertTrue(UnityPlayerActivity.instance.isFinishing());
    }

    @Test
    public void categoriesLoadFromServerThenFromStoredData() {
        start();
        List<String> online = categoryNames();
        // With no server and no network, the second start must show the same categories and first
        // theme as the first, so it has to take them from what the first start stored.
        stopServer();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        MyApplication.isFirstLaunchApp = true;
        start();
        assertEquals(online, categoryNames());
        assertEquals("Baby Steps", page().themes.get(0).getSongName());
    }

    @Test
    public void categoryTabLoadsItsGrid() {
        start();
        showCategory("Baby");
        // The Baby category has exactly these two themes, and both get a row.
        assertEquals(Arrays.asList("Baby Steps", "Little Star"), Arrays.asList(
                page().themes.get(0).getSongName(), page().themes.get(1).getSongName()));
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.id_rv_container)).getChildCount());
    }

    @Test
    public void categoryWithNoThemesOrNoStoredDataShowsRetryAlone() {
        start();
        showCategory("Baby");
        View retry = home.findViewById(R.id.llRetry);
        RecyclerView grid = home.findViewById(R.id.id_rv_container);
        // Travel has no themes, so the retry view appears and the grid is emptied.
        tapCategory("Travel");
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(0, grid.getChildCount());

        showCategory("Baby");
        assertEquals(View.GONE, retry.getVisibility());
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, Love has no stored data either; idle() is enough here because no server call is
        // awaited.
        shadowOf(manager).setActiveNetworkInfo(null);
        tapCategory("Love");
        idle();
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(0, grid.getChildCount());
    }

    @Test
    public void downloadRunsToReadyAndThemeGoesToUnity() {
        start();
        row("Baby Steps").findViewById(R.id.id_list_download).performClick();
        // The theme is marked as downloading on the tap, before the service runs.
        assertTrue(theme("Baby Steps").isDownloading());
        runDownloads();
        ThemeData theme = theme("Baby Steps");
        assertTrue(theme.isReady());
        // The downloaded files are compared by length with the server's data files, which are read
        // relative to the working directory.
        assertEquals(new File("stubs/server/data/baby_steps.mp3").length(), new File(theme.getSoundFilePath()).length());
        assertEquals(new File("stubs/server/data/baby_steps.anim").length(), new File(theme.getAnimFilePath()).length());
        assertEquals(theme.getSoundSize(), new File(theme.getSoundFilePath()).length());
        assertEquals(View.GONE, row("Baby Steps").findViewById(R.id.id_list_download).getVisibility());
        assertFalse(MyApplication.anotherDownloadRunning);

        row("Baby Steps").findViewById(R.id.videoplayer).performClick();
        List<String> sent = unityMessages();
        String message = sent.get(sent.size() - 1);
        assertTrue(message.startsWith("UnitySendMessage AssetBundle.DownloadAssetBundle(baby_steps.mp3?"));
        // Seven parts means six '?' separators, with the sound name first.
        assertEquals(7, message.split("\\?").length);
        assertTrue(message.contains(theme.getAnimFilePath()));
        // Playing hands the theme to Unity: the home screen finishes while the Unity screen stays
        // open.
        assertTrue(home.isFinishing());
        assertFalse(UnityPlayerActivity.instance.isFinishing());
    }

    @Test
    public void failedDownloadPutsRowBackAndANewOneCanStart() {
        start();
        row("Baby Steps").findViewById(R.id.id_list_download).performClick();
        // Stopping the server after the tap but before the service runs makes the download fail.
        stopServer();
        runDownloads();
        assertFalse(theme("Baby Steps").isDownloading());
        assertFalse(theme("Baby Steps").isReady());
        assertEquals(View.VISIBLE, row("Baby Steps").findViewById(R.id.id_list_download).getVisibility());
        assertTrue(DownloadQueue.downloadStates.isEmpty());
        assertFalse(MyApplication.anotherDownloadRunning);

        row("Love Story").findViewById(R.id.id_list_download).performClick();
        // A new tap queues one state, so the failed download left nothing blocking the queue.
        assertEquals(1, DownloadQueue.downloadStates.size());
    }

    @Test
    public void homeShowsItsThemesAgainWhenTheSystemRecreatesIt() {
        // recreate() destroys and rebuilds the activity as a configuration change would, so the
        // themes must load again.
        home = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        waitFor(() -> page().themes.size() > 0);
        assertEquals("Trending", categoryNames().get(0));
    }

    @Test
    public void newerVersionThemeAsksForUpdate() {
        start();
        showCategory("Birthday Party");
        // Party Time needs a newer app version, so the tap shows a dialog and queues nothing.
        row("Party Time").findViewById(R.id.id_list_download).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(DownloadQueue.downloadStates.isEmpty());

        // With no store app, Update opens the page in the browser
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=" + home.getPackageName());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Page";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        // checkActivities(true) makes startActivity throw for an intent that no activity resolves,
        // so only the registered browser can take the store page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(web, shadowOf(home).getNextStartedActivity().getData());
    }

    @Test
    public void categoryIconsFollowTheirNames() {
        start();
        // Replaces the category names and rebuilds the tabs. Sports, which contains none of the
        // other names' words, is expected to get the birthday icon.
        page().categories = new ArrayList<>(Arrays.asList("Trending", "Love", "My Birthday", "Holiday Trip", "Sports"));
        page().setupCategoryList();
        idle();
        int[] expected = {R.drawable.icon_whatsnew_press, R.drawable.icon_love, R.drawable.icon_bday,
                R.drawable.icon_travel, R.drawable.icon_bday};
        RecyclerView tabs = home.findViewById(R.id.id_rv_categories);
        for (int i = 0; i < expected.length; i++) {
            ImageView icon = tabs.getChildAt(i).findViewById(R.id.ivCategoryIcon);
            assertEquals(expected[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void premiumThemeWaitsForARunningDownload() {
        start();
        // With another download marked as running, a tap only shows the toast and queues nothing.
        MyApplication.anotherDownloadRunning = true;
        row("Love Story").findViewById(R.id.id_list_download).performClick();
        assertEquals("Please wait until,another theme download finished!", ShadowToast.getTextOfLatestToast());
        assertTrue(DownloadQueue.downloadStates.isEmpty());

        MyApplication.anotherDownloadRunning = false;
        row("Baby Steps").findViewById(R.id.id_list_download).performClick();
        // Starting a download sets the running flag and asks for the download service.
        assertTrue(MyApplication.anotherDownloadRunning);
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void doneListAppendsBracketedNames() {
        start();
        // Each call appends the name in brackets to the stored string, so two calls give
        // "[a.anim][b.anim]".
        home.markDownloadDone(0, "a.anim", "dir");
        home.markDownloadDone(0, "b.anim", "dir");
        assertEquals("[a.anim][b.anim]", Prefs.getInstance(home).getString("pref_key_download_done", ""));
    }
}
