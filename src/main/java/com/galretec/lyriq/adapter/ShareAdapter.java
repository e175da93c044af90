/*
 * Shows the fragment's theme list as cards with thumbnail, song name, download count, total size
 * and one of three states: ready, downloading or not downloaded. The download icon, thumbnail and
 * apply-now handlers build local audio and video paths under StorageHelper's storage path. Each
 * writes those paths into the ThemeData and passes it to fragment.onThemeSelected with a flag
 * saying whether a download is still needed. Download state is mirrored into view tags "0" and
 * "1", which the thumbnail click reads back. Sharing sends an ACTION_SEND text intent with the
 * song name and a store link, either through an open chooser or limited to one installed package.
 */
package com.galretec.lyriq.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galretec.lyriq.model.ThemeData;
import com.galretec.lyriq.support.ui.ActivityInitializer;
import com.galretec.lyriq.support.Logger;
import com.galretec.lyriq.support.StorageHelper;
import com.galretec.lyriq.theme.ThemeListFragment;
import com.galretec.lyriq.view.DonutProgressWithRoundVal;
import com.s10plus.videoshare.R;

import java.io.File;
import java.util.ArrayList;

public class ShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Animation slideOutAnimation;
    Animation slideInAnimation;
    /**
     * Supplies the themes list, the context and activity, and receives every selection through
     * onThemeSelected.
     */
    ThemeListFragment fragment;
    /**
     * Base directory for both the audio and the video file paths built in the click handlers.
     */
    StorageHelper storage;

    /**
     * Highest position already animated; -1 makes the first row animate on its first bind.
     */
    protected int lastAnimatedPosition = -1;

    /**
     * The fragment must be attached, since its context is used to load both animations.
     */
    public ShareAdapter(ArrayList<ThemeData> themes, ThemeListFragment fragment) {
        this.fragment = fragment;
        storage = new StorageHelper();
        slideInAnimation = AnimationUtils.loadAnimation(fragment.getContext(), R.anim.slide_in_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(fragment.getContext(), R.anim.slide_out_bottom);
    }

    /**
     * getPackageInfo throws NameNotFoundException when no such package is installed, so reaching
     * the return after it means the package exists and the catch maps absence to false.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Scale-in from 0 to full size about the centre over 400 ms, only for positions past the
     * highest already animated, so rows scrolled back into view appear without it.
     */
    protected void animateItem(View view, int position) {
        if (position > lastAnimatedPosition) {
            ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(400);
            view.startAnimation(anim);
            lastAnimatedPosition = position;
        }
    }

    /**
     * Binds one theme into the holder and installs handlers that capture this theme and pos, so
     * the handlers act on the item bound here.
     */
    public void bindShareItem(final ThemeData theme, final ShareViewHolder holder, final int pos) {

        // The summed size is divided by 1024 twice; with integer sizes the first division
        // truncates, for example 3,000,000 + 2,500,000 = 5,500,000, which becomes 5371 and then
        // about 5.245, shown as "5.25MB".
        float fsize = (theme.getAudioUriSize() + theme.getVideoUriSize()) / 1024 / 1024.0f;

        // A half-resolution thumbnail request is shown first, and DiskCacheStrategy.ALL caches
        // both the source and the center-cropped result on disk.
        Glide.with(this.fragment.getContext()).load(theme.getThumbnailUrl()).thumbnail(.5f).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.thumbnail);

        // The size logged may be 0 by 0 when the view has not been laid out yet.
        Logger.debug("HWHWHWHW",  "h : "+holder.thumbnail.getHeight()+" w : "+holder.thumbnail.getWidth());

        this.animateItem(holder.itemView, pos);
        holder.downloadsCount.setText(theme.getDownloads());
        holder.downloadsCount.setTag(pos);
        holder.songName.setText(theme.getSongName());
        holder.songName.setSelected(true);
        // String.format uses the default locale, so the decimal separator can be a comma on some
        // devices.
        holder.sizeText.setText(String.format("%.2f", fsize) + "MB");

        // Chooses one of three states: a ready theme hides every download control; a downloading
        // theme shows only the progress ring; otherwise the download icon and download area are
        // shown. The apply-now button is hidden in all three.
        boolean needsDownload = true;
        if (theme.isReady()) {
            holder.downloadIcon.setVisibility(View.GONE);
            holder.applyNowButton.setVisibility(View.GONE);
            holder.donutProgress.setVisibility(View.GONE);
            holder.downloadTheme.setVisibility(View.GONE);
            needsDownload = false;
        } else if (theme.isDownloading()) {
            holder.downloadIcon.setVisibility(View.GONE);
            holder.applyNowButton.setVisibility(View.GONE);
            holder.donutProgress.setVisibility(View.VISIBLE);
        } else {
            holder.downloadIcon.setVisibility(View.VISIBLE);
            holder.applyNowButton.setVisibility(View.GONE);
            holder.donutProgress.setVisibility(View.GONE);
            holder.downloadTheme.setVisibility(View.VISIBLE);
        }

        // Tag "1" marks a ready theme and "0" one that still needs downloading; the thumbnail
        // handler branches on this string.
        if (needsDownload == false) {
            holder.downloadIcon.setTag("1");
            holder.thumbnail.setTag("1");
        } else {
            holder.downloadIcon.setTag("0");
            holder.thumbnail.setTag("0");
        }

        // Shares the song name as plain text through the system chooser, with no target app.
        holder.shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareText(theme.getSongName());
            }
        });

        // Built but never attached to a view.
        View.OnClickListener clickListener = new View.OnClickListener() {
            String pkg = "";
            String appName = "";

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_share_wp:
                        // The package and display names come from string resources, and
                        // shareToPackage checks that the package is installed before sending.
                        pkg = fragment.getActivity().getResources().getString(R.string.whatsapp_package);
                        appName = fragment.getActivity().getResources().getString(R.string.whatsapp);
                        shareToPackage(pkg, appName, theme.getSongName());
                        break;
                    case R.id.iv_share_fb:
                        pkg = fragment.getActivity().getResources().getString(R.string.facebook_package);
                        appName = fragment.getActivity().getResources().getString(R.string.facebook);
                        shareToPackage(pkg, appName, theme.getSongName());
                        break;
                    case R.id.iv_share_insta:
                        pkg = fragment.getActivity().getResources().getString(R.string.instagram_package);
                        appName = fragment.getActivity().getResources().getString(R.string.instagram);
                        shareToPackage(pkg, appName, theme.getSongName());
                        break;
                    case R.id.iv_share_yt:
                        pkg = fragment.getActivity().getResources().getString(R.string.youtube_package);
                        appName = fragment.getActivity().getResources().getString(R.string.youtube);
                        shareToPackage(pkg, appName, theme.getSongName());
                        break;
                    case R.id.iv_share_more:
                        shareText(theme.getSongName());
                        break;
                    default:
                        Toast.makeText(fragment.getContext(), "default", Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Always asks the fragment to download, whatever the ready state shown on the card.
        holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.debug("tag1", "ItemName : " + theme.getSongName());

                String audioPath = "";

                audioPath = theme.getSongDisplayName();

                // The audio file is named by the song's display name and sits directly under the
                // storage path.
                File audioFile = new File(storage.getStoragePath() + File.separator + audioPath);

                String videoUri = theme.getDownloadUri();
                // The video file name is the text after the last slash, so "a/b/clip.mp4" gives
                // "clip.mp4"; with no slash, lastIndexOf returns -1 and the whole string is kept.
                String videoName = videoUri.substring(videoUri.lastIndexOf("/") + 1);

                File videoFile = new File(storage.getStoragePath() + File.separator + videoName);

                // The paths must be written into the theme before onThemeSelected, because the
                // fragment receives this same object.
                theme.setAudioName(audioPath);
                theme.setAudioPath(audioFile.getAbsolutePath());
                theme.setVideoPath(videoFile.getAbsolutePath());
                theme.setVideoName(videoName);

                fragment.onThemeSelected(theme, true, pos);
            }
        });

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Logger.debug("tag1", "ItemName : " + theme.getSongName());

                String audioPath = "";

                audioPath = theme.getSongDisplayName();

                Logger.debug("SPSP", "SongDisplayName = " + audioPath);

                File audioFile = new File(storage.getStoragePath() + File.separator + audioPath);

                String videoUri = theme.getDownloadUri();
                String videoName = videoUri.substring(videoUri.lastIndexOf("/") + 1);

                File videoFile = new File(storage.getStoragePath() + File.separator + videoName);

                theme.setAudioName(audioPath);
                theme.setAudioPath(audioFile.getAbsolutePath());
                theme.setVideoPath(videoFile.getAbsolutePath());
                theme.setVideoName(videoName);

                // Every bind sets this tag, so on a bound holder it is "0" or "1".
                String tagged = view.getTag().toString();

                // "0" means the theme is not ready, so the fragment is told a download is needed;
                // any other tag selects it without a download.
                if (tagged.equals("0")) {
                    fragment.onThemeSelected(theme, true, pos);
                } else {
                    fragment.onThemeSelected(theme, false, pos);
                }


            }
        });

        // Passes false, treating the theme as already available, using the same path setup as the
        // other two handlers.
        holder.applyNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Logger.debug("tag1", "ItemName : " + theme.getSongName());

                String audioPath = "";

                audioPath = theme.getSongDisplayName();

                Logger.debug("SPSP", "SongDisplayName = " + audioPath);

                File audioFile = new File(storage.getStoragePath() + File.separator + audioPath);

                String videoUri = theme.getDownloadUri();
                String videoName = videoUri.substring(videoUri.lastIndexOf("/") + 1);

                File videoFile = new File(storage.getStoragePath() + File.separator + videoName);

                theme.setAudioName(audioPath);
                theme.setAudioPath(audioFile.getAbsolutePath());
                theme.setVideoPath(videoFile.getAbsolutePath());
                theme.setVideoName(videoName);

                fragment.onThemeSelected(theme, false, pos);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int pos) {
        // The list size is only logged.
        int val = fragment.themes.size();
        Logger.debug("UPDATECHK", "val : " + val);

        ShareViewHolder holder = (ShareViewHolder) viewHolder;
        // pos indexes fragment.themes directly, so that list and getItemCount must stay in step.
        bindShareItem(fragment.themes.get(pos), holder, pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        final View shareView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video_item, parent, false);
        return new ShareViewHolder(shareView);
    }

    @Override
    public int getItemCount() {
        return fragment.themes.size();
    }

    int selectedPosition = -1;
    String selectedName = "";

    /**
     * Overwrites any earlier pending name and position; the starting values are an empty name and
     * -1.
     */
    public void setPendingShare(String name, int pos) {
        selectedName = name;
        selectedPosition = pos;
    }

    /**
     * Opens the chooser without a target package, so the user can pick any app that handles plain
     * text.
     */
    protected void shareText(String text) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Photo Video Maker");
        // The text reads as the given text, " : ", the get_free_ and app_name strings, " at here :
        // " and a store link built from this app's package name.
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text + " : " + fragment.getActivity().getString(R.string.get_free_) + fragment.getActivity().getString(R.string.app_name) + " at here : https://play.google.com/store/apps/details?id=" + fragment.getActivity().getPackageName());
        fragment.getActivity().startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * A null package skips the install check and leaves the chooser open to any app; an
     * uninstalled package shows a toast and returns without starting anything; otherwise
     * setPackage limits the intent to that app.
     */
    public void shareToPackage(String packagename, String appname, String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Photo Video Maker");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text + " : " + fragment.getActivity().getString(R.string.get_free_) + fragment.getActivity().getString(R.string.app_name) + " at here : https://play.google.com/store/apps/details?id=" + fragment.getActivity().getPackageName());
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (packagename != null) {
            if (!isPackageInstalled(packagename, fragment.getActivity())) {
                Toast.makeText(fragment.getActivity(), "Please Install " + appname, Toast.LENGTH_LONG).show();
                return;
            }
            shareIntent.setPackage(packagename);
        }

        fragment.getActivity().startActivity(Intent.createChooser(shareIntent, "Share Video"));
    }

    /**
     * An inner class rather than a static one because its constructor uses the adapter's fragment
     * to style the apply-now button.
     */
    public class ShareViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        TextView songName;

        ImageView downloadIcon; // downloads icon
        TextView downloadsCount; // downloads count
        ImageView shareIcon;
        TextView sizeText;

        DonutProgressWithRoundVal donutProgress; // download progress
        RelativeLayout downloadTheme;

        Button applyNowButton; // apply now button

        RelativeLayout shareRoot; // share icon root

        public ShareViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.videoplayer);
            downloadIcon = (ImageView) view.findViewById(R.id.id_list_download);
            applyNowButton = (Button) view.findViewById(R.id.id_listiapplynow);
            donutProgress = (DonutProgressWithRoundVal) view.findViewById(R.id.donut_progress);
            downloadTheme = (RelativeLayout) view.findViewById(R.id.rlDownloadTheme);
            songName = (TextView) view.findViewById(R.id.tv_song_name);
            downloadsCount = (TextView) view.findViewById(R.id.id_txt_downloads);
            sizeText = (TextView) view.findViewById(R.id.id_txt_totalviews);
            shareIcon = (ImageView) view.findViewById(R.id.id_list_download_share);
            shareRoot = (RelativeLayout) view.findViewById(R.id.share_root);
            ActivityInitializer.styleButton(fragment.getActivity(), applyNowButton);
        }
    }
}
