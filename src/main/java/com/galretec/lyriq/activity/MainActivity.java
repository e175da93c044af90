/*
 * Runs the home screen: a pager that can't be swiped and opens on page 1, a side drawer built from
 * a string array and an icon table, and a toolbar whose navigation icon opens that drawer.
 * onCreate must call bindViews before initViews and setupListeners, because both read the views
 * that bindViews finds. Download callbacks (started, progress, done, cleared) are passed on to the
 * fragment at pager position 1, which is looked up by tag on every call; when it is absent they
 * only log. The drawer layout, pager and toggle are static, so static callers reach the views of
 * the most recently created instance.
 */
package com.galretec.lyriq.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.commit451.scriminsetslayout.ScrollableViewPager;
import com.galretec.lyriq.adapter.DrawerAdapter;
import com.galretec.lyriq.adapter.HomePagerAdapter;
import com.galretec.lyriq.ads.AdLoader;
import com.galretec.lyriq.application.MyApplication;
import com.galretec.lyriq.theme.ThemeListFragment;
import com.galretec.lyriq.model.DrawerMenuItem;
import com.galretec.lyriq.support.DownloadQueue;
import com.galretec.lyriq.support.Prefs;
import com.galretec.lyriq.support.RatingHelper;
import com.galretec.lyriq.support.ui.ActivityInitializer;
import com.s10plus.videoshare.R;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

	
	private android.support.design.widget.NavigationView navigationView;

	private Toolbar toolbar;

	/**
	 * Static so that closeDrawer can reach it without an instance; it is null until bindViews has
	 * run in some instance, and each new MainActivity replaces it.
	 */
	private static DrawerLayout drawerLayout;
	private ListView drawerList;
	public static ScrollableViewPager viewPager;

	public static ActionBarDrawerToggle drawerToggle;

	private String[] menuTitles;
	private ArrayList<DrawerMenuItem> menuItems;
	
	/**
	 * Paired by index with the titles in R.array.menuarray, so that array may hold at most five
	 * entries; a sixth title would read past the end of this table.
	 */
	private int[] drawerIcons = {R.drawable.icon_my_video_drawer, R.drawable.icon_share, R.drawable.icon_rate_us,
		R.drawable.icon_feedback, R.drawable.icon_privacy};
	
	Prefs prefs;
	TextView titleText;
	Button myVideoButton;

	/**
	 * Closes the drawer only when the start-side drawer is open, so it can be called at any time
	 * once onCreate has bound drawerLayout.
	 */
	public static void closeDrawer() {
		if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
			 drawerLayout.closeDrawers();
		}
	}

	private void setupListeners() {
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			@Override
			public void onClick(View v) {
				drawerLayout.openDrawer(Gravity.LEFT);
			}
		});

		myVideoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, MyCreationActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initViews() {
		toolbar.setNavigationIcon(R.drawable.home_drawer);
		setSupportActionBar(toolbar);
		styleToolbarTitle();
		// Paging happens only through setCurrentItem, as onBackPressed does. An offscreen limit of
		// 4 keeps neighbouring pages alive, which helps the tag lookups in the download callbacks
		// find the page at position 1.
		viewPager.setCanScroll(false);
		viewPager.setOffscreenPageLimit(4);
		viewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));
		viewPager.setCurrentItem(1);
		drawerList = (ListView) findViewById(R.id.navdrawerlist);
		menuTitles = getResources().getStringArray(R.array.menuarray);
		menuItems = new ArrayList<DrawerMenuItem>();
		// Builds one drawer item per title, taking the icon at the same index. For example, five
		// titles give five items, the first with icon_my_video_drawer.
		int i = 0;
		while (i < this.menuTitles.length) {
			menuItems.add(new DrawerMenuItem(this.menuTitles[i], this.drawerIcons[i]));
			i++;
		}
		drawerList.setAdapter(new DrawerAdapter(this, menuItems));
		// The toggle only passes open events to the base class. On close it rebuilds the options
		// menu, using the framework call on Honeycomb and newer and the support call on older
		// versions.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
			@Override
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}

			@Override
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					MainActivity.this.invalidateOptionsMenu();
				} else {
					MainActivity.this.supportInvalidateOptionsMenu();
				}
			}
		};
		drawerToggle.setHomeAsUpIndicator(R.drawable.home_drawer);
		// With the drawer indicator disabled, the toolbar keeps the home_drawer icon, and the
		// drawer is opened by the navigation listener in setupListeners rather than by the toggle.
		drawerToggle.setDrawerIndicatorEnabled(false);
		drawerLayout.setDrawerListener(drawerToggle);
		drawerToggle.syncState();
	}

	private void bindViews() {
		this.navigationView = (android.support.design.widget.NavigationView) findViewById(R.id.nav_view);
		this.toolbar = (Toolbar) findViewById(R.id.toolbar);
		// Writes the static fields through this, so every later static access goes to the views of
		// this instance.
		this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		this.viewPager = (ScrollableViewPager) findViewById(R.id.pagerHome);

		applyRobotoFont(this, (TextView) findViewById(R.id.tvAppTitle));
		titleText = (TextView) findViewById(R.id.tvTitleTextAppName);
		myVideoButton = (Button) findViewById(R.id.btnMyVideo);
		applyRobotoFont(this, titleText);
		applyRobotoFont(this, myVideoButton);
	}

	/**
	 * Shows a custom exit dialog with two choices: leave the app, or go to the rating flow through
	 * RatingHelper.
	 */
	private void showExitDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppAlertDialogExit);
		final LayoutInflater inflater = getLayoutInflater();
		final View dialoglayout = inflater.inflate(R.layout.custom_exit_dialog, null);
		builder.setView(dialoglayout);
		final AlertDialog dialog = builder.create();

		TextView mainTitle = (TextView)dialoglayout.findViewById(R.id.tvMainTitle);
		Button exitButton = (Button)dialoglayout.findViewById(R.id.btnExitDialog);
		Button loveButton = (Button)dialoglayout.findViewById(R.id.btnLoveItDialog);
		applyRobotoFont(this, mainTitle);
		ActivityInitializer.styleButton(this, exitButton);
		ActivityInitializer.styleButton(this, loveButton);

		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving the app clears the remembered category and page keys, so they are not
				// restored on the next launch. It then finishes both this activity and the
				// instance held by UnityPlayerActivity.
				prefs.remove("pref_key_last_cat");
				prefs.remove("pref_key_last_page");
				dialog.dismiss();
				finish();
				UnityPlayerActivity.instance.finish();
			}
		});

		loveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				RatingHelper.rate(MainActivity.this);
			}
		});

		dialog.show();

	}
	public void setDownloadProgress(int index, String animFileName, float progress){
		// The tag follows the format that the support FragmentPagerAdapter gives its pages (view
		// id plus item id), so it finds the page at position 1. If that page has not been created
		// yet, the call only logs.
		String pagerTag = "android:switcher:" + R.id.pagerHome + ":1";
		Fragment page = getSupportFragmentManager().findFragmentByTag(pagerTag);
		if (page != null) {
			Log.d("AASS", "page != null Page YES Found");
			ThemeListFragment fragment = (ThemeListFragment) page;
			fragment.updateProgress(index, animFileName, progress);
		}else{
			Log.d("AASS", "page == null Page Not Found");
		}

	}

	public void markDownloadDone(int downloadID, String animFileName, String destinationFolder){
		// save preferences
		String doneDownloads = prefs.getString("pref_key_download_done", "");
		prefs.putString("pref_key_download_done", doneDownloads + "[" + animFileName +"]");

		String pagerTag = "android:switcher:" + R.id.pagerHome + ":1";
		Fragment page = getSupportFragmentManager().findFragmentByTag(pagerTag);
		if (page != null) {
			Log.d("AASS", "page != null Page YES Found");
			ThemeListFragment fragment = (ThemeListFragment) page;
			int pos = fragment.markDownloaded(downloadID, animFileName, destinationFolder);
			// A position of -1 means the fragment has no row for that file, so no completion is
			// shown.
			if(pos != -1){
				fragment.showDownloadComplete(pos);
			}
		}else{
			Log.d("AASS", "page == null Page Not Found");
		}
	}

	public void applyRobotoFont(Context context, TextView mainTitle) {
		// A new Typeface is created from assets on every call; the path must exist under the app's
		// assets folder.
		Typeface robotoFont = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_medium.ttf");
		mainTitle.setTypeface(robotoFont);
	}

	/**
	 * This forwards to markDownloadStarted on the theme list page. It does nothing beyond logging when
	 * the page is not found.
	 */
	public void markDownloadStarted(String animFileName){

		Log.d("BF", "startDownload() called AnimFileName = " + animFileName);
		String pagerTag = "android:switcher:" + R.id.pagerHome + ":1";
		Fragment page = getSupportFragmentManager().findFragmentByTag(pagerTag);
		if (page != null) {
			Log.d("AASS", "page != null Page YES Found");
			ThemeListFragment fragment = (ThemeListFragment) page;
			fragment.markDownloadStarted(animFileName);
		}else{
			Log.d("AASS", "page == null Page Not Found");
		}

	}

	/**
	 * Puts every queued download's row back into its download state. The queue, list and counter are
	 * then emptied whether or not the page was found.
	 */
	public void clearDownloads(String animFileName){
		Log.d("AASS", "onTimeOut() called");
		String pagerTag = "android:switcher:" + R.id.pagerHome + ":1";
		Fragment page = getSupportFragmentManager().findFragmentByTag(pagerTag);
		if (page != null) {
			Log.d("AASS", "page != null Page YES Found");
			ThemeListFragment fragment = (ThemeListFragment) page;

			// Walks the shared static queue in order. Only rows that removeTheme still finds, with
			// a position other than -1, get their download button back.
			for(int i = 0; i < DownloadQueue.downloadTasks.size(); i++){
				int pos = fragment.removeTheme(DownloadQueue.downloadTasks.get(i).fileName);
				if(pos != -1){
					fragment.showDownloadButton(pos);
				}
			}


		}

		DownloadQueue.downloadTasks.clear();
		DownloadQueue.downloadStates.clear();
		// The queue is static state, so resetting the count here also affects any other code that
		// reads DownloadQueue.
		DownloadQueue.count = 0;

	}

	public void styleToolbarTitle() {
		// Finds the toolbar's title view by matching its text to the toolbar title, then sets 18sp
		// and the Roboto font; it stops at the first match.
		for(int i = 0; i < toolbar.getChildCount(); i++) {
			View view = toolbar.getChildAt(i);
			if(view instanceof TextView) {
				TextView textView = (TextView) view;
				if(textView.getText().equals(toolbar.getTitle())) {
					textView.setTextSize(18);
					applyRobotoFont(this, textView);
					break;
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The creations page leads back to the themes page; the themes page asks to exit.
		if (viewPager.getCurrentItem() == 0) {
			viewPager.setCurrentItem(1);
		} else {
			showExitDialog();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, the same order as in MyCreationActivity, so that whatever it
		// sets up is in place before the base activity is created.
		ActivityInitializer.init(this);

		MyApplication.register(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Publishes this instance so that code outside the activity, such as download handling,
		// can call back into it.
		MyApplication.mainActivity = this;

		MyApplication.getInstance().refresh();

		prefs = Prefs.getInstance(this);

		bindViews();

		initViews();
		setupListeners();

		AdLoader adLoader = new AdLoader();
		adLoader.load(this, false);
		// The ad is requested, but its banner container is hidden straight away.
		findViewById(R.id.banner_container).setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}
}
