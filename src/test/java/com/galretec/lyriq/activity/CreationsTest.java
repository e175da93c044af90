/*
 * Robolectric tests for three views of the saved videos: the creations screen, the creations page
 * of the home screen, and the player. Before each test, putVideos places two copies of a sample
 * clip on emulated storage, each with its own modification time, so that newest-first order can be
 * checked. screen() builds a fresh creations activity and lets queued main-thread work run; titles
 * and row then read the list it shows. The share tests register fake packages and intent filters
 * with the shadow package manager. Each reads the intent the tap started and opens its stream
 * through the content resolver to compare bytes with the file on storage.
 */
package com.galretec.lyriq.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.VideoView;

import com.galretec.lyriq.AppTest;
import com.galretec.lyriq.model.VideoItem;
import com.galretec.lyriq.support.FileUtils;
import com.s10plus.videoshare.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The creations screen, the creations page of home and the player (jobs 8 and 9), on videos of
 * the emulated external storage.
 */
public class CreationsTest extends AppTest {

    /**
     * Source of every video copy, so each file on storage holds the same bytes as this clip.
     */
    static final String VIDEO = "src/test/resources/media/creation.mp4";

    /**
     * Both are set again before each test, and newer has the later time. Row 0 therefore means
     * newer and row 1 means older wherever the list is newest first.
     */
    File older, newer;

    @Before
    public void putVideos() throws Exception {
        // 1000000 ms against 2000000 ms puts Birthday after Beach day in time, so a newest-first
        // list shows Birthday, Beach day.
        older = video("Beach day", 1000000L);
        newer = video("Birthday", 2000000L);
    }

    File video(String title, long modified) throws Exception {
        // The title becomes the file name. The creations screen shows it without the extension,
        // and the home page's list shows it with .mp4.
        File file = putFile(VIDEO, "LyricVideoMaker/MyVideos/" + title + ".mp4");
        // Set after the copy, so the order compared in the tests depends only on the given values.
        file.setLastModified(modified);
        return file;
    }

    /**
     * Reads the attached child views in layout order, so only rows that have been laid out are
     * seen. The index of a child is its on-screen position, not an adapter position.
     */
    List<String> titles(RecyclerView list, int titleId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(titleId)).getText().toString());
        }
        return out;
    }

    MyCreationActivity screen() {
        // setup() takes the activity through create, start, resume and visible. The idle() call
        // then runs posted main-thread work, such as the list load, before anything is read.
        MyCreationActivity screen = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        idle();
        return screen;
    }

    /**
     * The child index matches the adapter position only while the list is not scrolled, which
     * holds for two short rows at the top.
     */
    View row(MyCreationActivity screen, int position) {
        return ((RecyclerView) screen.findViewById(R.id.rvAlubmPhotos)).getChildAt(position);
    }

    @Test
    public void screenListsVideosNewestFirstOrShowsEmptyView() {
        MyCreationActivity screen = screen();
        List<String> titles = titles(screen.findViewById(R.id.rvAlubmPhotos), R.id.tvVideoTitle);
        // Newest first: Birthday (2000000 ms) comes before Beach day (1000000 ms), and the empty
        // view stays hidden.
        assertEquals(List.of("Birthday", "Beach day"), titles);
        assertEquals(View.GONE, screen.findViewById(R.id.rl_novideo).getVisibility());

        // With both files gone, only a newly built screen is checked, and it must show the empty
        // view.
        older.delete();
        newer.delete();
        assertEquals(View.VISIBLE, screen().findViewById(R.id.rl_novideo).getVisibility());
    }

    @Test
    public void deleteRemovesFileAndRow() {
        MyCreationActivity screen = screen();
        row(screen, 0).findViewById(R.id.ivDeleteVideo).performClick();
        // The confirmation names the file with its extension, taken from the tapped row 0 (the
        // newer video).
        assertEquals("Do you want to delete Birthday.mp4 ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(newer.exists());
        // The open list drops the row at once, and a rebuilt screen proves the file is gone from
        // storage as well.
        assertEquals(List.of("Beach day"), titles(screen.findViewById(R.id.rvAlubmPhotos), R.id.tvVideoTitle));
        assertEquals(List.of("Beach day"), titles(screen().findViewById(R.id.rvAlubmPhotos), R.id.tvVideoTitle));
    }

    @Test
    public void shareToMissingAppToastsAndToInstalledAppStartsChooser() throws Exception {
        MyCreationActivity screen = screen();
        row(screen, 0).findViewById(R.id.iv_share_wp).performClick();
        // With no package of the expected name installed, the tap shows a toast and starts no
        // activity.
        assertEquals("Please Install Whatsapp", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());

        // A PackageInfo with only its package name set is installed, which lets the second tap go
        // on to share.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(screen.getPackageManager()).installPackage(whatsapp);
        row(screen, 0).findViewById(R.id.iv_share_wp).performClick();
        // The started intent is a chooser, and the real share intent travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Get free Lyric Video Maker at here : "));
        // Row 0 is the newer video, so its bytes must be the ones the stream yields.
        assertOpensAs(share.getParcelableExtra(Intent.EXTRA_STREAM), newer);
    }

    @Test
    public void shareSheetListsVideoAppsAndSendsTheChosenVideo() throws Exception {
        MyCreationActivity screen = screen();
        ShadowPackageManager packages = shadowOf(screen.getPackageManager());
        ComponentName player = new ComponentName("org.example.player", "org.example.player.Share");
        packages.addActivityIfNotPresent(player);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("video/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // addDataType declares a checked exception for malformed types; it is turned into a
            // test failure here.
            throw new AssertionError(e);
        }
        packages.addIntentFilterForActivity(player, filter);

        // Both rows are tried, so the sheet must send the video of the row tapped, not always the
        // first one.
        for (int position = 0; position < 2; position++) {
            row(screen, position).findViewById(R.id.ivShareSheet).performClick();
            // The platform's showDialog(id) builds the sheet through onCreateDialog(id, args);
            // Robolectric's calls only onCreateDialog(id), so the test does the platform's part.
            Dialog sheet = screen.onCreateDialog(0, null);
            sheet.show();
            // The sheet's list is found anywhere under the dialog's decor view, whatever layout
            // wraps it.
            AdapterView<?> items = findList(sheet.getWindow().getDecorView());
            // The test expects two entries, with the fake player at index 1.
            assertEquals(2, items.getAdapter().getCount());
            // A null view is enough, because performItemClick only hands the position and id to
            // the item click listener.
            items.performItemClick(null, 1, items.getAdapter().getItemId(1));
            Intent sent = shadowOf(screen).getNextStartedActivity();
            assertEquals(player, sent.getComponent());
            // Position 0 maps to newer and position 1 to older, matching the newest-first order.
            assertOpensAs(sent.getParcelableExtra(Intent.EXTRA_STREAM), position == 0 ? newer : older);
        }
    }

    /** The receiving app reads the shared link through the content resolver. */
    static void assertOpensAs(Uri stream, File video) throws Exception {
        // openInputStream reads through whatever provider serves the shared Uri, as a receiving
        // app would. The try block closes the stream even when the bytes differ.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(video.toPath()), in.readAllBytes());
        }
    }

    /**
     * Depth-first search in child order. It returns the first AdapterView found, or null when the
     * tree has none.
     */
    static AdapterView<?> findList(View view) {
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        // The instanceof check sits in the loop condition, so a leaf view ends the loop before any
        // cast runs.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AdapterView<?> found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void creationsPageListsVideosAndOpensThePlayerOnTheTappedOne() {
        // Tapping the first drawer entry must leave the static pager of MainActivity on page 0.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.navdrawerlist)).getChildAt(0).performClick();
        idle();
        assertEquals(0, MainActivity.viewPager.getCurrentItem());
        // The tag follows the "android:switcher:<pager id>:<position>" form FragmentPagerAdapter
        // gives its pages, with the id written out as a number and position 0.
        Fragment page = home.getSupportFragmentManager().findFragmentByTag("android:switcher:2131362106:0");
        RecyclerView list = page.getView().findViewById(R.id.rvAlubmPhotos);
        // This page keeps the .mp4 extension in its titles, still newest first.
        assertEquals(List.of("Birthday.mp4", "Beach day.mp4"), titles(list, R.id.txtfilename_vl));

        // Tapping the player area of row 1 passes index 1, in a bundle extra, to the activity it
        // starts.
        list.getChildAt(1).findViewById(R.id.videoplayer_vl).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(1, open.getBundleExtra("video_info").getInt("video_index"));
        // The player is built from that very intent and must load the older file, which is index 1
        // in newest-first order.
        MyCreationPlayer player = Robolectric.buildActivity(MyCreationPlayer.class, open).setup().get();
        VideoView video = player.findViewById(R.id.videoView);
        assertEquals(older.getAbsolutePath(), shadowOf(video).getVideoPath());

        // Back from the player returns to the creations screen and marks the trip with the
        // is_from_preview flag.
        player.onBackPressed();
        Intent back = shadowOf(player).getNextStartedActivity();
        assertEquals(MyCreationActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("is_from_preview", false));
    }

    @Test
    public void hiddenAndGameCapturesAreLeftOut() throws Exception {
        // A game_capturing file and a file in a subfolder are both added. The count staying at 2
        // shows both are left out.
        putFile(VIDEO, "LyricVideoMaker/MyVideos/game_capturing_1.mp4");
        putFile(VIDEO, "LyricVideoMaker/MyVideos/VideoCommunityDir/clip.mp4");
        MyCreationActivity screen = screen();
        assertEquals(2, screen.videos.size());

        // After a hidden entry is inserted at the front, older sits third in the list. The test
        // still expects index 1 for it, so the lookup must pass over hidden entries.
        screen.videos.add(0, hidden(newer.getAbsolutePath()));
        assertEquals(1, screen.indexOfVideo(older.getAbsolutePath()));
        // Removing the hidden entries brings the count back from 3 to 2.
        screen.removeHiddenVideos();
        assertEquals(2, screen.videos.size());
    }

    /**
     * The entry is given newer's real path, so only the hidden flag sets it apart from a listed
     * video.
     */
    static VideoItem hidden(String path) {
        VideoItem item = new VideoItem();
        item.path = path;
        item.title = "hidden";
        item.hidden = true;
        return item;
    }
}
