/*
 * Robolectric tests of the online music picker against a local content server, which is started
 * before and stopped after each test, plus the music button of the preview screen. open() builds
 * the picker and waits until the category names are loaded, the loading view is gone, there is
 * more than one tab and the first tab has rows. showTab moves the pager and waits for that tab's
 * rows. Choices are confirmed through the toolbar's done action view, and the outcome is read as
 * the last message recorded for the Unity side. Some tests clear the static category lists in
 * AudioUtils, or set up the phone again, to model a later start.
 */
package com.galretec.lyriq.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.galretec.lyriq.AppTest;
import com.galretec.lyriq.util.AssetHelper;
import com.galretec.lyriq.util.AudioUtils;
import com.s10plus.videoshare.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The music picker against the content server, and the preview screen (jobs 10 and 13).
 */
public class MusicPickerTest extends AppTest {

    /**
     * Set by open() or directly by a test; every helper reads the current instance.
     */
    OnlineMusicActivity picker;

    @Before
    public void serve() throws Exception {
        startServer();
    }

    @After
    public void stop() {
        stopServer();
    }

    OnlineMusicActivity open() {
        picker = Robolectric.buildActivity(OnlineMusicActivity.class).setup().get();
        // tabNames is checked for null first, so the size check cannot fail while loading is still
        // under way.
        waitFor(() -> picker.tabNames != null && picker.findViewById(R.id.rl_load_sound_activity).getVisibility() == View.GONE
                && picker.tabNames.size() > 1 && rows(0).size() > 0);
        return picker;
    }

    RecyclerView list(int tab) {
        // The page tag uses the "android:switcher:<pager id>:<position>" form, with the pager id
        // written as a number.
        Fragment page = picker.getSupportFragmentManager().findFragmentByTag("android:switcher:2131362293:" + tab);
        return page == null || page.getView() == null ? null : page.getView().findViewById(R.id.rv_recycler_view);
    }

    List<String> rows(int tab) {
        List<String> names = new ArrayList<>();
        RecyclerView list = list(tab);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvMusicName)).getText().toString());
        }
        return names;
    }

    void showTab(int tab) {
        ((android.support.v4.view.ViewPager) picker.findViewById(R.id.viewpager)).setCurrentItem(tab);
        // Waits for the chosen tab's rows, because pages are built and filled only after the pager
        // moves.
        waitFor(() -> rows(tab).size() > 0);
    }

    void done() {
        Toolbar toolbar = picker.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.menu_done).getActionView().performClick();
    }

    String lastUnityMessage() {
        List<String> sent = unityMessages();
        // Fails with an index error when nothing has been sent yet, so callers wait or act first.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void firstStartCopiesBundledSongsIntoDefault() {
        open();
        // The latest dialog is the copy progress, and by the time open() returns it has been
        // dismissed.
        ProgressDialog copying = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Copying songs...", shadowOf(copying).getMessage());
        assertFalse(copying.isShowing());
        assertTrue(AssetHelper.hasCopiedAssets(picker));
        assertTrue(new File(AssetHelper.getMusicDir(picker), "default_tune_one.mp3").length() > 0);
        // The default tab lists the two bundled tunes in this order.
        assertEquals(List.of("default_tune_one.mp3", "default_tune_two.mp3"), rows(0));
    }

    @Test
    public void tabsComeFromServerThenFromSavedData() {
        open();
        assertEquals(List.of("DEFAULT", "Pop", "Classic"), picker.tabNames);
        // With the server down and the static caches cleared, a second open must rebuild the same
        // tab names from data saved by the first run.
        stopServer();
        AudioUtils.catIds.clear();
        AudioUtils.catNames.clear();
        AudioUtils.folderNames.clear();
        open();
        // The failed fetch shows a slow-connection toast, and the names still appear.
        assertEquals("Slow Internet!", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("DEFAULT", "Pop", "Classic"), picker.tabNames);
    }

    @Test
    public void categoryTabListsServerSongs() {
        open();
        showTab(2);
        assertEquals(List.of("Old Waltz"), rows(2));
    }

    @Test
    public void categoryTabListsItsSongsAgainWhenTheSystemRecreatesThePicker() {
        ActivityController<OnlineMusicActivity> controller = Robolectric.buildActivity(OnlineMusicActivity.class).setup();
        picker = controller.get();
        showTab(2);
        // recreate() destroys the activity and builds it again from saved state. The restored
        // Classic page must load its one song once more.
        picker = controller.recreate().get();
        // The restored page holds the one song of Classic
        waitFor(() -> list(2) != null && list(2).getAdapter() != null && list(2).getAdapter().getItemCount() == 1);
    }

    File downloadSunnyDay() {
        open();
        showTab(1);
        // The Pop tab lists two server songs, and the first, Sunny Day, is downloaded.
        assertEquals(List.of("Sunny Day", "City Lights"), rows(1));
        list(1).getChildAt(0).findViewById(R.id.ll_download).performClick();
        File saved = new File(new AudioUtils().getStoragePath() + "Pop", "Sunny Day.mp3");
        // The download counts as finished when the saved file's length equals the server's copy
        // and the row shows its check box.
        waitFor(() -> saved.length() == new File("stubs/server/data/sunny_day.mp3").length()
                && list(1).getChildAt(0).findViewById(R.id.cb_music).getVisibility() == View.VISIBLE);
        return saved;
    }

    @Test
    public void downloadedSongTurnsToCheckAndDoneSendsItsPath() {
        File saved = downloadSunnyDay();
        View row = list(1).getChildAt(0);
        // Once the file is saved, the download button is hidden in favour of the check box.
        assertEquals(View.GONE, row.findViewById(R.id.ll_download).getVisibility());

        row.findViewById(R.id.cb_music).performClick();
        done();
        assertEquals("UnitySendMessage SelectMusic.GetSelectedMusicPath(" + saved.getAbsolutePath() + ")", lastUnityMessage());
        // A successful done also finishes the picker.
        assertTrue(picker.isFinishing());
    }

    @Test
    public void downloadedSongIsListedOfflineAfterANewStart() {
        File saved = downloadSunnyDay();
        // A fresh phone setup with no active network models a later start while offline. Only the
        // downloaded song stays listed in Pop.
        setUpPhone();
        ConnectivityManager manager = (ConnectivityManager) picker.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        open();
        showTab(1);
        assertEquals(List.of("Sunny Day"), rows(1));
        list(1).getChildAt(0).findViewById(R.id.cb_music).performClick();
        done();
        assertEquals("UnitySendMessage SelectMusic.GetSelectedMusicPath(" + saved.getAbsolutePath() + ")", lastUnityMessage());
    }

    @Test
    public void doneWithBundledSongSendsItsCopy() {
        open();
        // Row 1 of the default tab is default_tune_two.mp3. Done copies it to the storage path,
        // and that copy's path is what gets sent.
        list(0).getChildAt(1).findViewById(R.id.cb_music).performClick();
        done();
        File copy = new File(new AudioUtils().getStoragePath(), "default_tune_two.mp3");
        // Waits because the message can arrive after done returns.
        waitFor(() -> unityMessages().size() > 0);
        assertEquals("UnitySendMessage SelectMusic.GetSelectedMusicPath(" + copy.getAbsolutePath() + ")", lastUnityMessage());
        // Equal lengths show the copy in storage matches the bundled file copied earlier.
        assertEquals(new File(AssetHelper.getMusicDir(picker), "default_tune_two.mp3").length(), copy.length());
    }

    @Test
    public void doneWithNothingChosenAsksAndBackSendsNullSong() {
        open();
        done();
        // Done with nothing checked only shows a toast. Back then sends the null-song message
        // instead of a path.
        assertEquals("Must select audio", ShadowToast.getTextOfLatestToast());
        picker.onBackPressed();
        assertEquals("UnitySendMessage SelectMusic.GetNullSong()", lastUnityMessage());
    }

    @Test
    public void previewMusicButtonOpensPickerAndBackGoesHome() {
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        // The music button must start the picker, and back from the preview must start the home
        // screen.
        preview.findViewById(R.id.btnMusic).performClick();
        Intent next = shadowOf(preview).getNextStartedActivity();
        assertEquals(OnlineMusicActivity.class.getName(), next.getComponent().getClassName());
        preview.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void durationsFormatAsHoursMinutesAndSeconds() {
        open();
        // 16000 ms is 16 s, giving 00:00:16. 3725000 ms is 3725 s, that is 1 h, 2 min and 5 s,
        // giving 01:02:05.
        assertEquals("00:00:16", picker.formatDuration(16000));
        assertEquals("01:02:05", picker.formatDuration(3725000));
    }

    @Test
    public void folderMatchIsWholeNameAndOnlyTopLevelMp3sCount() {
        // KPop contains "Pop", so a partial name match would treat it as Pop's folder. The Pop
        // folder must still be created.
        new File(new AudioUtils().getStoragePath() + "KPop").mkdirs();
        open();
        assertTrue(new File(new AudioUtils().getStoragePath() + "Pop").isDirectory());
        // Only the two top-level bundled mp3 files are listed.
        assertEquals(List.of("default_tune_one.mp3", "default_tune_two.mp3"), picker.listAssetMp3s());
    }
}
