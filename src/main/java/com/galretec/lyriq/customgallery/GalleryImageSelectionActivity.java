/*
 * Drives an image picker screen with an album list, a three-column grid of images, a sliding panel
 * holding the selected images, and a horizontal strip of files from an app favourites folder or
 * the WhatsApp statuses folder, with a tab for each. onCreate runs bindViews, then setupGalleries,
 * which builds every adapter, then setListeners, which needs those adapters; the order cannot
 * change. The selection lives in MyApplication, and each listener refreshes the count text and the
 * other adapters after one of them changes it. Done joins the chosen paths and starts cropping,
 * and back either notifies Unity or returns RESULT_OK to the caller.
 */
package com.galretec.lyriq.customgallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.galretec.lyriq.adapter.FileImageAdapter;
import com.galretec.lyriq.application.MyApplication;
import com.galretec.lyriq.crop.CropHandler;
import com.galretec.lyriq.support.ui.ActivityInitializer;
import com.root.bridge.AndroidPluginClass;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.s10plus.videoshare.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;

public class GalleryImageSelectionActivity extends AppCompatActivity implements SlidingUpPanelLayout.PanelSlideListener {

    public static ArrayList<MediaItem> mGalArraylist = new ArrayList<>();
    public static boolean isfromAddedClick = false;
    /**
     * Set when the intent carries "extra_from_preview"; onBackPressed then returns RESULT_OK
     * instead of sending the Unity message.
     */
    public boolean fromPreview = false;
    public boolean fromCameraNotification = false;

    /**
     * Static, so it keeps the menu from the most recently created instance of this activity.
     */
    public static Menu menu;

    private SlidingUpPanelLayout slidingPanel;

    private View defaultHomeScreenPanel;

    private Toolbar toolbar;

    private GalleryExpandIconView expandIcon;

    private RecyclerView albumRecycler, imageAlbumRecycler;
    private GalleryEmptyRecyclerView selectedRecycler;
    private TextView countText;

    private AlbumAdapter albumAdapter;
    private ImageGridAdapter imageGridAdapter;
    private SelectedImagesAdapter selectedAdapter;
    private Button clearButton;

    private MyApplication application;
    FileImageAdapter whatsappAdapter, favAdapter;

    RelativeLayout settingsPaneHeader;
    RequestManager imageLoader;
    RecyclerView galleryRecycler;
    TextView whatsappStoriesText, favImagesText;

    /**
     * Filled by listFiles and left null when a folder is missing or cannot be read.
     */
    File[] favFiles, whatsappFiles;

    View whatsappView, favView;

    LinearLayout whatsappLayout, favLayout, headingLayout;

    /**
     * Set in onPause, so onResume refreshes counts and adapters only after a real pause and not on
     * the first resume after onCreate.
     */
    boolean paused =false;



    @SuppressLint("ResourceAsColor")
    private void setupGalleries() {

        imageLoader =  Glide.with(this);

        application.getSelectedImages();

        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Runs after setSupportActionBar so the toolbar already carries the title that
        // styleToolbarTitle matches against.
        styleToolbarTitle();

        // Must come before the AlbumAdapter is built, because its constructor reads getAllAlbums
        // and the saved album position.
        application.loadAlbums();

        albumAdapter = new AlbumAdapter(this);
        imageGridAdapter = new ImageGridAdapter(this);
        selectedAdapter = new SelectedImagesAdapter(this);
        File favDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + MyApplication.appFolderName
                + File.separator + MyApplication.favFolderName);

        // The favourites folder sits under external storage at appFolderName/favFolderName; a
        // missing folder hides its tab and strip.
        if (favDirectory.exists()) {

            // listFiles returns null when the directory exists but cannot be read; the tab is
            // then hidden as for an empty folder.
            favFiles = favDirectory.listFiles();

            if (favFiles == null || favFiles.length == 0) {
                favImagesText.setVisibility(View.GONE);
                favLayout.setVisibility(View.GONE);
            } else {

                // The heading row is shown as soon as either source has files; nothing in this
                // method hides it again.
                if (headingLayout.getVisibility()==View.GONE)
                {
                    headingLayout.setVisibility(View.VISIBLE);
                }
                favImagesText.setVisibility(View.VISIBLE);
                favLayout.setVisibility(View.VISIBLE);

                Log.d("tagGallery", "come in this..fav images found");

            }
        } else {


            favImagesText.setVisibility(View.GONE);
            favLayout.setVisibility(View.GONE);


        }


        // A missing, unreadable or empty statuses folder hides the WhatsApp tab and strip just as
        // for the favourites.
        File whatsappDirectory = new File(Environment.getExternalStorageDirectory() +
                File.separator + "WhatsApp" + File.separator + "Media" + File.separator +
                ".Statuses");

        if (whatsappDirectory.exists()) {

            whatsappFiles = whatsappDirectory.listFiles();

            if (whatsappFiles == null || whatsappFiles.length == 0) {

                whatsappStoriesText.setVisibility(View.GONE);
                whatsappLayout.setVisibility(View.GONE);


            } else {
                if (headingLayout.getVisibility()==View.GONE)
                {
                    headingLayout.setVisibility(View.VISIBLE);
                }
                whatsappStoriesText.setVisibility(View.VISIBLE);
                whatsappLayout.setVisibility(View.VISIBLE);
            }


        } else {
            whatsappStoriesText.setVisibility(View.GONE);
            whatsappLayout.setVisibility(View.GONE);

        }


        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(GalleryImageSelectionActivity.this, LinearLayoutManager.HORIZONTAL, false);
        galleryRecycler.setLayoutManager(horizontalLayoutManager);
        // Both adapters are built even when their file array is null, because setListeners
        // attaches a listener to each.
        whatsappAdapter = new FileImageAdapter(GalleryImageSelectionActivity.this, whatsappFiles);
        favAdapter = new FileImageAdapter(GalleryImageSelectionActivity.this, favFiles);


            // When both sources have files the WhatsApp strip wins and its underline gets the
            // primary dark colour; with neither, the strip is hidden.
            if (whatsappStoriesText.getVisibility()==View.VISIBLE)
            {

                galleryRecycler.setAdapter(whatsappAdapter);
                whatsappView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));


            }else
            if (favImagesText.getVisibility()==View.VISIBLE)
            {

                galleryRecycler.setAdapter(favAdapter);
                favView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

            }else
            {
                galleryRecycler.setVisibility(View.GONE);
            }


        /*
         * ALbum list
         */
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL,
                false);
        albumRecycler.setLayoutManager(layoutManager);
        albumRecycler.setItemAnimator(new DefaultItemAnimator());
        albumRecycler.setAdapter(albumAdapter);
        // Restores the row last clicked in AlbumAdapter, which is kept in static application
        // state.
        layoutManager.scrollToPosition(MyApplication.selectedAlbumPosition);
        /*
         * Image grid
         */
        RecyclerView.LayoutManager imageLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        imageAlbumRecycler.setLayoutManager(imageLayoutManager);
        imageAlbumRecycler.setItemAnimator(new DefaultItemAnimator());
        imageAlbumRecycler.setAdapter(imageGridAdapter);

        /*
         * Selected images
         */
        RecyclerView.LayoutManager selectedLayoutManager = new GridLayoutManager(getApplicationContext(), 4);
        selectedRecycler.setLayoutManager(selectedLayoutManager);
        selectedRecycler.setItemAnimator(new DefaultItemAnimator());
        selectedRecycler.setAdapter(selectedAdapter);
        selectedRecycler.setEmptyView(findViewById(R.id.list_empty));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The grid and panel adapters are notified only when something is already selected, so
        // their marks match the restored selection.
        countText.setText(String.valueOf(application.getSelectedImages().size()));
        if (application.getSelectedImages().size() > 0) {
            imageGridAdapter.notifyDataSetChanged();
            selectedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Must run before setupGalleries and setListeners, which dereference every view found here.
     */
    private void bindViews() {
        countText = findViewById(R.id.tvImageCount);
        expandIcon = findViewById(R.id.settings_drag_arrow);
        albumRecycler = findViewById(R.id.rvAlbum);
        imageAlbumRecycler = findViewById(R.id.rvImageAlbum);
        selectedRecycler = findViewById(R.id.rvSelectedImagesList);
        slidingPanel =  findViewById(R.id.overview_panel);
        slidingPanel.setEnableDragViewTouchEvents(true);
        // Only the header row starts a drag, and the slide callbacks below come to this activity.
        slidingPanel.setDragView(findViewById(R.id.settings_pane_header));
        slidingPanel.setPanelSlideListener(this);
        defaultHomeScreenPanel = findViewById(R.id.default_home_screen_panel);
        toolbar = findViewById(R.id.toolbar);
        clearButton = findViewById(R.id.btnClear);
        settingsPaneHeader = findViewById(R.id.settings_pane_header);
        galleryRecycler = findViewById(R.id.my_gallery);
        favImagesText = findViewById(R.id.tvfavImages);
        whatsappStoriesText = findViewById(R.id.tvWhatsappStories);
        favView = findViewById(R.id.viewFav);
        whatsappView = findViewById(R.id.viewWsp);
        whatsappLayout = findViewById(R.id.llWA);
        favLayout = findViewById(R.id.llFAV);
        headingLayout = findViewById(R.id.llheading);

    }

    private void setListeners() {
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelection();
            }
        });

        // A new album choice rebinds the image grid against the newly selected bucket.
        albumAdapter.setItemClickListener(new ItemClickListener<Object>() {
            @Override
            public void onItemClick(View view, Object object) {
                imageGridAdapter.notifyDataSetChanged();
            }
        });

        // A tap in the grid changes the selection, so the count and the selected panel are
        // refreshed.
        imageGridAdapter.setItemClickListener(new ItemClickListener<Object>() {
            @Override
            public void onItemClick(View view, Object object) {
                countText.setText(String.valueOf(application.getSelectedImages().size()));
                selectedAdapter.notifyDataSetChanged();

            }
        });

        // A change made from the selected panel refreshes all three sources so their selection
        // marks follow it.
        selectedAdapter.setItemClickListener(new ItemClickListener<Object>() {
            @Override
            public void onItemClick(View view, Object object) {
                countText.setText(String.valueOf(application.getSelectedImages().size()));
                imageGridAdapter.notifyDataSetChanged();
                whatsappAdapter.notifyDataSetChanged();
                favAdapter.notifyDataSetChanged();


            }
        });


        // Taps in either file strip change the selection, so the count and the selected panel are
        // refreshed.
        whatsappAdapter.setItemClickListener(new ItemClickListener<Object>() {
            @Override
            public void onItemClick(View view, Object object) {
                Log.d("tagGallery", "adapter refresh");
                countText.setText(String.valueOf(application.getSelectedImages().size()));
                selectedAdapter.notifyDataSetChanged();

            }
        });
        favAdapter.setItemClickListener(new ItemClickListener<Object>() {
            @Override
            public void onItemClick(View view, Object object) {
                Log.d("tagGallery", "adapter refresh");
                countText.setText(String.valueOf(application.getSelectedImages().size()));
                selectedAdapter.notifyDataSetChanged();


            }
        });

        // Highlights the WhatsApp tab, dims the favourites tab and underline, and shows the
        // WhatsApp files in the shared strip.
        whatsappStoriesText.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View view) {


                whatsappStoriesText.setBackground(ContextCompat.getDrawable(GalleryImageSelectionActivity.this,R.drawable.layout_bg));
                favImagesText.setBackground(ContextCompat.getDrawable(GalleryImageSelectionActivity.this,R.drawable.textview_bg));

                whatsappView.setBackgroundColor(ContextCompat.getColor(GalleryImageSelectionActivity.this, R.color.colorPrimaryDark));
                favView.setBackgroundColor(ContextCompat.getColor(GalleryImageSelectionActivity.this, R.color.app_sec_bg_color));
                galleryRecycler.setAdapter(whatsappAdapter);


            }
        });


        favImagesText.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View view) {


                // Whether the current background is the same object as the one returned for
                // layout_bg decides which tab gets which style; either branch still shows the
                // favourites strip.
                if (favImagesText.getBackground() == ContextCompat.getDrawable(GalleryImageSelectionActivity.this,R.drawable.layout_bg))
                {
                    favImagesText.setBackground(ContextCompat.getDrawable(GalleryImageSelectionActivity.this,R.drawable.textview_bg));
                    whatsappStoriesText.setBackground(ContextCompat.getDrawable(GalleryImageSelectionActivity.this,R.drawable.layout_bg));
                    whatsappView.setBackgroundColor(ContextCompat.getColor(GalleryImageSelectionActivity.this, R.color.colorPrimaryDark));
                    favView.setBackgroundColor(ContextCompat.getColor(GalleryImageSelectionActivity.this, R.color.app_sec_bg_color));


                }
                else
                {
                    favImagesText.setBackground(ContextCompat.getDrawable(GalleryImageSelectionActivity.this,R.drawable.layout_bg));
                    whatsappStoriesText.setBackground(ContextCompat.getDrawable(GalleryImageSelectionActivity.this,R.drawable.textview_bg));

                    whatsappView.setBackgroundColor(ContextCompat.getColor(GalleryImageSelectionActivity.this, R.color.app_sec_bg_color));
                    favView.setBackgroundColor(ContextCompat.getColor(GalleryImageSelectionActivity.this, R.color.colorPrimaryDark));

                }


                galleryRecycler.setAdapter(favAdapter);
            }
        });



    }



    /**
     * Replaces the selected-images adapter outright instead of notifying the old one. The new
     * instance keeps the listener set in setListeners and the panel state of the previous one.
     */
    private void refreshSelectedList() {
        SelectedImagesAdapter previous = selectedAdapter;
        selectedAdapter = new SelectedImagesAdapter(this);
        selectedAdapter.setItemClickListener(previous.listener);
        selectedAdapter.isExpanded = previous.isExpanded;
        GridLayoutManager selectedLayoutManager = new GridLayoutManager(getApplicationContext(), 4);
        selectedRecycler.setLayoutManager(selectedLayoutManager);
        selectedRecycler.setItemAnimator(new DefaultItemAnimator());
        selectedRecycler.setAdapter(selectedAdapter);
        selectedRecycler.setEmptyView(findViewById(R.id.list_empty));
    }

    /**
     * Submit selected images
     */
    private void submitSelectedImages() {
        // Replaced before the check, so even the empty case leaves GalleryHolder with a fresh
        // empty list.
        GalleryHolder.imageList = new ArrayList<MediaItem>();
        String imageToCrop = "";
        if (MyApplication.finalImageList != null && MyApplication.finalImageList.size() > 0) {
            for (int i = 0; i < MyApplication.finalImageList.size(); i++) {
                GalleryHolder.imageList.add(MyApplication.finalImageList.get(i));
                if (i == 0) {
                    imageToCrop = MyApplication.finalImageList.get(i).getImagePath();
                } else {
                    imageToCrop = imageToCrop + MyApplication.pathSeparator + MyApplication.finalImageList.get(i).getImagePath();

                }
            }

            // Passes every chosen path at once, in list order, as one joined string.
            new CropHandler().startCrop(this,imageToCrop);
        } else {
            Toast.makeText(GalleryImageSelectionActivity.this, "Please select image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears selection
     */
    private void clearSelection() {

        // Walks from the last index down so each removal leaves the indexes still to be removed
        // unshifted.
        for (int i = application.getSelectedImages().size() - 1; i >= 0; i--) {
            application.removeSelectedImage(i);

        }
        countText.setText("0");
        selectedAdapter.notifyDataSetChanged();


        // Earlier crop results are dropped along with the selection.
        CropHandler.croppedImages.clear();
        imageGridAdapter.notifyDataSetChanged();


        whatsappAdapter.notifyDataSetChanged();
        favAdapter.notifyDataSetChanged();


    }



    /**
     * Runs on every resume. It rescans the favourites folder and builds a new favourites adapter,
     * then picks which strip to show by the same WhatsApp-first rule as setupGalleries. The
     * WhatsApp files are not rescanned here.
     */
    private void refreshSourceLists() {

        headingLayout = findViewById(R.id.llheading);

        File favDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + MyApplication.appFolderName
                + File.separator + MyApplication.favFolderName);

        if (favDirectory.exists()) {

            favFiles = favDirectory.listFiles();

            if (favFiles == null || favFiles.length == 0) {
                favImagesText.setVisibility(View.GONE);
                favLayout.setVisibility(View.GONE);
            } else {

                if (headingLayout.getVisibility()==View.GONE)
                {
                    headingLayout.setVisibility(View.VISIBLE);
                }
                favImagesText.setVisibility(View.VISIBLE);
                favLayout.setVisibility(View.VISIBLE);

                Log.d("tagGallery", "come in this..fav images found");

            }
        } else {


            favImagesText.setVisibility(View.GONE);
            favLayout.setVisibility(View.GONE);


        }


        // This new instance replaces the one that setListeners wired, so its listener is attached
        // again below.
        favAdapter = new FileImageAdapter(GalleryImageSelectionActivity.this, favFiles);


        if (whatsappStoriesText.getVisibility()==View.VISIBLE)
        {

            // As a tap on the tab, so its highlight follows the strip shown
            whatsappStoriesText.callOnClick();

        }else

        if( favImagesText.getVisibility()==View.VISIBLE)
        {
            // Made visible again because an earlier pass may have hidden the strip when neither
            // source had files.
            galleryRecycler.setVisibility(View.VISIBLE);
            galleryRecycler.setAdapter(favAdapter);
            favView.setBackgroundColor(ContextCompat.getColor(GalleryImageSelectionActivity.this, R.color.colorPrimaryDark));
        }
        else
        {

            galleryRecycler.setVisibility(View.GONE);

        }



        // Gives the WhatsApp adapter the same listener again, so taps in either strip behave alike
        // after a refresh.
        whatsappAdapter.setItemClickListener(new ItemClickListener<Object>() {
            @Override
            public void onItemClick(View view, Object object) {
                Log.d("tagGallery", "adapter refresh");
                countText.setText(String.valueOf(application.getSelectedImages().size()));
                selectedAdapter.notifyDataSetChanged();

            }
        });

        favAdapter.setItemClickListener(new ItemClickListener<Object>() {
            @Override
            public void onItemClick(View view, Object object) {
                Log.d("tagGallery", "adapter refresh");
                countText.setText(String.valueOf(application.getSelectedImages().size()));
                selectedAdapter.notifyDataSetChanged();

            }
        });



    }

    /**
     * Builds a new Typeface from the asset file on every call.
     */
    public void setRobotoTypeface(Context context, TextView textView) {
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(),
                "fonts/roboto_medium.ttf"));

    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        if (expandIcon != null) {
            expandIcon.setFraction(slideOffset, false);


        }

        if (slideOffset >= 0.005f) {
            if (defaultHomeScreenPanel != null && defaultHomeScreenPanel.getVisibility() != View.VISIBLE) {
                defaultHomeScreenPanel.setVisibility(View.VISIBLE);
            }
        } else {
            if (defaultHomeScreenPanel != null && defaultHomeScreenPanel.getVisibility() == View.VISIBLE) {
                defaultHomeScreenPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Finds the first toolbar child TextView whose text equals the toolbar title and sets it to 18
     * sp in Roboto Medium; with no match nothing changes.
     */
    public void styleToolbarTitle() {

        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View toolbarView = toolbar.getChildAt(i);
            if (toolbarView instanceof TextView) {
                final TextView toolBarTextView = (TextView) toolbarView;
                if (toolBarTextView.getText().equals(toolbar.getTitle())) {

                    toolBarTextView.setTextSize(18.f);
                    setRobotoTypeface(this, toolBarTextView);
                    break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 999 with RESULT_OK replaces the entry at editImagePosition with a MediaItem
        // holding only the returned "ImgPath". editImagePosition must be a valid index, and the
        // panel adapter is then rebuilt.
        if (requestCode == 999 && resultCode == RESULT_OK) {

            MyApplication.finalImageList.remove(MyApplication.editImagePosition);
            MediaItem imageEntry = new MediaItem();

            imageEntry.setImagePath(data.getExtras().getString("ImgPath"));
            MyApplication.finalImageList.add(MyApplication.editImagePosition, imageEntry);
            refreshSelectedList();
        }
    }

    @Override
    public void onBackPressed() {
        // An expanded panel is collapsed first; only a second back press leaves the screen.
        if (slidingPanel.isExpanded()) {
            slidingPanel.collapsePane();
        } else {
            if (!fromPreview) {
                // Outside the preview flow, Unity's SelectMusic object gets a GetNullSong message
                // with an empty argument before the activity closes.
                UnityPlayer.UnitySendMessage("SelectMusic", "GetNullSong", "");
                finish();
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These calls run before super.onCreate, and the three setup calls below run in a fixed
        // order because each needs what the one before it built.
        ActivityInitializer.init(this);
        MyApplication.register(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gal_image_select_activity);
        // Exposes this activity through a static field on the plugin bridge.
        AndroidPluginClass.currentActivity = this;
        this.application = MyApplication.getInstance();
        fromPreview = getIntent().hasExtra("extra_from_preview");
        fromCameraNotification = getIntent().hasExtra("isFromCameraNotification");
        bindViews();
        setupGalleries();
        setListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu mainMenu) {
        menu = mainMenu;
        getMenuInflater().inflate(R.menu.menu_selection, mainMenu);
        // The Done item uses a Button as its action view, so the click listener goes on that
        // Button.
        final Button button = (Button) MenuItemCompat.getActionView(mainMenu.findItem(R.id.menu_done));
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSelectedImages();

            }
        });

        return true;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // The Up button behaves exactly like back, and the item is still passed on to super.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPanelAnchored(View panel) {

    }

    @Override
    public void onPanelCollapsed(View view) {

        if (defaultHomeScreenPanel != null) {
            defaultHomeScreenPanel.setVisibility(View.VISIBLE);


        }
        // Tells the panel adapter it is collapsed and rebinds so its rows follow the new state.
        selectedAdapter.isExpanded = false;
        selectedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPanelExpanded(View view) {
        if (defaultHomeScreenPanel != null) {
            defaultHomeScreenPanel.setVisibility(View.GONE);
        }
        // The expanded flag is set before notifying, so every rebind sees the new state.
        selectedAdapter.isExpanded = true;
        selectedAdapter.notifyDataSetChanged();
    }

    public void onPanelShown(View panel) {

    }

    @Override
    protected void onPause() {
        super.onPause();

        paused =true;

    }

    @Override
    protected void onResume() {
        super.onResume();


        // Runs even on the first resume, so the folder scan in setupGalleries is repeated once at
        // start-up.
        refreshSourceLists();

        if (paused)
        {
            paused =false;


            // The selection in MyApplication may have changed while paused, so the count and every
            // adapter are refreshed from it.
            countText.setText(String.valueOf(application.getSelectedImages().size()));
            imageGridAdapter.notifyDataSetChanged();
            selectedAdapter.notifyDataSetChanged();

            whatsappAdapter.notifyDataSetChanged();
            favAdapter.notifyDataSetChanged();
        }
    }


}
