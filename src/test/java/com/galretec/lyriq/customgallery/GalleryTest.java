/*
 * Robolectric tests of image picking. Before each test, three copies of one image are placed in
 * two albums, and the static lists GalleryHolder.images and CropHandler.croppedImages are cleared
 * so earlier tests leave nothing behind. open() builds the screen and lets it settle. selectTwo
 * taps the first grid cell twice, slide drives the selection panel one computeScroll pass at a
 * time, and arrow reads which way the drag arrow is drawn. Results are read from the count label,
 * MyApplication.finalImageList, the crop list and the messages recorded for the Unity side.
 */
package com.galretec.lyriq.customgallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galretec.lyriq.AppTest;
import com.galretec.lyriq.activity.SelectEffectActivity;
import com.galretec.lyriq.application.MyApplication;
import com.galretec.lyriq.crop.CropHandler;
import com.s10plus.videoshare.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking images: albums, grid, selection panel, favourites, crop and the effect screen (job 12).
 */
public class GalleryTest extends AppTest {

    /**
     * Every album image, favourite and status image is a copy of this file.
     */
    static final String WIDE = "stubs/server/data/baby_steps.png";

    GalleryImageSelectionActivity screen;

    @Before
    public void putImages() throws Exception {
        putFile(WIDE, "Pictures/Holiday/one.png");
        putFile(WIDE, "Pictures/Holiday/two.png");
        putFile(WIDE, "Pictures/Family/three.png");
        // Both lists are static and would otherwise carry selections and crops from one test into
        // the next.
        GalleryHolder.images.clear();
        CropHandler.croppedImages.clear();
    }

    GalleryImageSelectionActivity open() {
        screen = Robolectric.buildActivity(GalleryImageSelectionActivity.class).setup().get();
        // Gives the screen's loading work time to finish before any list is read.
        settle(300);
        return screen;
    }

    RecyclerView list(int id) {
        return screen.findViewById(id);
    }

    String count() {
        return ((TextView) screen.findViewById(R.id.tvImageCount)).getText().toString();
    }

    void done() {
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.menu_done).getActionView().performClick();
    }

    /** Runs the panel's slide as the frames of a phone would, one draw pass's scroll step each. */
    SlidingUpPanelLayout slide(boolean open) {
        SlidingUpPanelLayout panel = screen.findViewById(R.id.overview_panel);
        // Opening uses expandPane, while closing goes through back, the same path a user takes to
        // collapse the panel.
        if (open) {
            panel.expandPane();
        } else {
            screen.onBackPressed();
        }
        // Each pass runs one scroll step and then posted work, standing in for a frame. A hundred
        // passes are taken as long enough for the slide to end.
        for (int frame = 0; frame < 100; frame++) {
            panel.computeScroll();
            idle();
        }
        return panel;
    }

    int gridMark() {
        // The check mark of the first grid cell, which selectTwo taps.
        return list(R.id.rvImageAlbum).getChildAt(0).findViewById(R.id.ivChecked).getVisibility();
    }

    /** Which way the panel's arrow points, from where its tip is drawn. */
    String arrow() {
        View arrow = screen.findViewById(R.id.settings_drag_arrow);
        // The arrow is drawn into a bitmap, and the middle column is sampled at 30% and 70% of its
        // height. If only the upper sample is opaque, the tip is up; if only the lower, down; if
        // both or neither, none.
        Bitmap drawn = Bitmap.createBitmap(arrow.getWidth(), arrow.getHeight(), Bitmap.Config.ARGB_8888);
        arrow.draw(new Canvas(drawn));
        boolean top = Color.alpha(drawn.getPixel(arrow.getWidth() / 2, arrow.getHeight() * 3 / 10)) > 0;
        boolean bottom = Color.alpha(drawn.getPixel(arrow.getWidth() / 2, arrow.getHeight() * 7 / 10)) > 0;
        return top == bottom ? "none" : top ? "up" : "down";
    }

    void selectTwo() {
        // Two taps on the same cell give two selections (count "2"), so a tap adds another copy
        // rather than toggling.
        list(R.id.rvImageAlbum).getChildAt(0).performClick();
        list(R.id.rvImageAlbum).getChildAt(0).performClick();
        idle();
    }

    @Test
    public void albumsListWithNamesAndTheFirstChecked() {
        open();
        RecyclerView albums = list(R.id.rvAlbum);
        assertEquals(2, albums.getChildCount());
        Set<String> names = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            names.add(((TextView) albums.getChildAt(i).findViewById(R.id.textView1)).getText().toString());
            // Only the first album's check box starts checked.
            assertEquals(i == 0, ((CheckBox) albums.getChildAt(i).findViewById(R.id.cbSelect)).isChecked());
        }
        assertEquals(Set.of("Holiday", "Family"), names);
    }

    @Test
    public void tapOnAnotherAlbumShowsItsImages() {
        open();
        RecyclerView albums = list(R.id.rvAlbum);
        String other = ((TextView) albums.getChildAt(1).findViewById(R.id.textView1)).getText().toString();
        albums.getChildAt(1).findViewById(R.id.clickableView).performClick();
        idle();
        // Album order is not fixed, so the expected cell count follows the tapped name: Holiday
        // has 2 images and Family has 1.
        assertEquals(other.equals("Holiday") ? 2 : 1, list(R.id.rvImageAlbum).getChildCount());
        assertTrue(((CheckBox) list(R.id.rvAlbum).getChildAt(1).findViewById(R.id.cbSelect)).isChecked());
    }

    @Test
    public void tappedImagesAreAddedAndCounted() {
        open();
        selectTwo();
        assertEquals("2", count());
        assertEquals(2, list(R.id.rvSelectedImagesList).getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.list_empty).getVisibility());
    }

    @Test
    public void clearEmptiesSelectionAndCrops() {
        open();
        selectTwo();
        // A stale crop is seeded so the test can show that clear empties the crops along with the
        // selection.
        CropHandler.croppedImages.add("old crop");
        screen.findViewById(R.id.btnClear).performClick();
        idle();
        assertEquals("0", count());
        assertTrue(MyApplication.finalImageList.isEmpty());
        assertTrue(CropHandler.croppedImages.isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.list_empty).getVisibility());
    }

    @Test
    public void favouritesStripShowsAndATapAddsTheFile() throws Exception {
        File favourite = putFile(WIDE, "LyricVideoMaker/Favourites/fav.png");
        open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvfavImages).getVisibility());
        // Tapping the favourite marks its cell and adds the file by its own path as the only
        // selection.
        list(R.id.my_gallery).getChildAt(0).performClick();
        idle();
        assertEquals(View.VISIBLE, list(R.id.my_gallery).getChildAt(0).findViewById(R.id.ivChecked).getVisibility());
        assertEquals("1", count());
        assertEquals(favourite.getAbsolutePath(), MyApplication.finalImageList.get(0).getImagePath());
    }

    @Test
    public void statusStripShowsOnlyImages() throws Exception {
        // An image, a video and a .nomedia file are placed in the status folder; only the image
        // may be listed.
        putFile(WIDE, "WhatsApp/Media/.Statuses/status.png");
        putFile("src/test/resources/media/creation.mp4", "WhatsApp/Media/.Statuses/status.mp4");
        putFile(WIDE, "WhatsApp/Media/.Statuses/.nomedia");
        open();
        screen.findViewById(R.id.tvWhatsappStories).performClick();
        idle();
        assertEquals(1, list(R.id.my_gallery).getAdapter().getItemCount());
    }

    @Test
    public void removingFromTheOpenPanelUpdatesTheCountAndTheGridMark() {
        open();
        // The grid mark is hidden at first and shown after selection.
        assertEquals(View.GONE, gridMark());
        selectTwo();
        assertEquals(View.VISIBLE, gridMark());
        assertTrue(slide(true).isExpanded());
        View remove = list(R.id.rvSelectedImagesList).getChildAt(0).findViewById(R.id.ivRemoveImage);
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        idle();
        assertEquals("1", count());
        assertEquals(1, MyApplication.finalImageList.size());
        // After one removal the same image is still selected once, so its grid mark stays. The
        // second removal clears it.
        assertEquals(View.VISIBLE, gridMark());
        list(R.id.rvSelectedImagesList).getChildAt(0).findViewById(R.id.ivRemoveImage).performClick();
        idle();
        assertEquals(View.GONE, gridMark());
    }

    @Test
    public void anEditedImageCanStillBeRemovedFromTheOpenPanel() {
        open();
        selectTwo();
        slide(true);
        // Position 0 with code 999 and an ImgPath extra replaces the first selection with another
        // file. That entry must still be removable from the open panel.
        MyApplication.editImagePosition = 0;
        screen.onActivityResult(999, GalleryImageSelectionActivity.RESULT_OK,
                new Intent().putExtra("ImgPath", external("Pictures/Family/three.png").getAbsolutePath()));
        idle();
        View remove = list(R.id.rvSelectedImagesList).getChildAt(0).findViewById(R.id.ivRemoveImage);
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        idle();
        assertEquals("1", count());
    }

    @Test
    public void aPhoneWithNoImagesOpensAnEmptyGallery() {
        for (String image : new String[]{"Holiday/one.png", "Holiday/two.png", "Family/three.png"}) {
            // Each delete must succeed, so the gallery truly starts with no images.
            assertTrue(external("Pictures/" + image).delete());
        }
        open();
        assertEquals(0, list(R.id.rvAlbum).getAdapter().getItemCount());
        assertEquals(0, list(R.id.rvImageAlbum).getAdapter().getItemCount());
    }

    @Test
    public void unlistableFavouritesAndStatusFoldersAreHidden() throws Exception {
        // Writing the image at the folder paths makes them plain files that cannot be listed. The
        // favourites label, the status label and the strip must all hide.
        putFile(WIDE, "LyricVideoMaker/Favourites");
        putFile(WIDE, "WhatsApp/Media/.Statuses");
        open();
        assertEquals(View.GONE, screen.findViewById(R.id.tvfavImages).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tvWhatsappStories).getVisibility());
        assertEquals(View.GONE, list(R.id.my_gallery).getVisibility());
    }

    @Test
    public void doneWithNothingSelectedAsks() {
        open();
        done();
        assertEquals("Please select image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doneCropsToTheVideoFrameAndOpensTheEffectScreen() {
        open();
        selectTwo();
        done();
        // Each crop must satisfy 640 * height = 360 * width, a 16:9 frame checked without
        // division. For example, 1280x720 gives 460800 on both sides.
        assertEquals(2, CropHandler.croppedImages.size());
        // The effect screen reads the same crop list through GalleryHolder.
        assertEquals(CropHandler.croppedImages, GalleryHolder.images);
        for (String crop : CropHandler.croppedImages) {
            BitmapFactory.Options size = new BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(crop, size);
            assertEquals(640 * size.outHeight, 360 * size.outWidth);
            assertTrue(new File(crop).length() > 0);
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SelectEffectActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(SelectEffectActivity.class, next).setup();
        // The effect screen's first log line reports the two paths it received.
        assertEquals("Image path to create effect: 2", ShadowLog.getLogsForTag("LOG_TAG").get(0).msg);
    }

    @Test
    public void backCollapsesTheOpenPanelThenSendsNullSong() {
        open();
        // The arrow points up while the panel is closed and down once it is open.
        assertEquals("up", arrow());
        slide(true);
        assertEquals("down", arrow());
        assertFalse(slide(false).isExpanded());
        assertEquals("up", arrow());
        // Collapsing the panel with back sends nothing. A second back sends the null-song message
        // and finishes the screen.
        assertTrue(unityMessages().isEmpty());
        screen.onBackPressed();
        assertEquals("UnitySendMessage SelectMusic.GetNullSong()", unityMessages().get(0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void scaleCardFitsTheFrameRatioIntoWideAndTallSpace() {
        GalleryScaleCardLayout card = new GalleryScaleCardLayout(RuntimeEnvironment.getApplication(), null);
        // 1000 x 360 exactly: height is the limit, so width is 360 * 16 / 9 = 640.
        card.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY));
        assertEquals(640, card.getMeasuredWidth());
        assertEquals(360, card.getMeasuredHeight());
        // 320 x 1000: width is the limit, so height is 320 * 9 / 16 = 180.
        card.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        assertEquals(320, card.getMeasuredWidth());
        assertEquals(180, card.getMeasuredHeight());
        // Width 640 with unspecified height gives 640 * 9 / 16 = 360.
        card.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(640, card.getMeasuredWidth());
        assertEquals(360, card.getMeasuredHeight());
    }
}
