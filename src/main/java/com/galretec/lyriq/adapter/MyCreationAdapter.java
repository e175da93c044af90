/*
 * Lists the fragment's saved videos in a RecyclerView; each row shows a Glide thumbnail, the title
 * with ".mp4", a delete button and a share panel that slides up from the bottom. The adapter reads
 * and changes the fragment's videos list directly and keeps no copy, and each item's shareVisible
 * flag records whether its panel is open so a rebind can restore it. A thumbnail tap looks up the
 * video's index with fragment.indexOfPath and stores it in selectedIndex, and openPlayer then
 * launches the player and finishes the current activity; if the panel is open, it slides out
 * first. The share icons pass a package name to fragment.shareVideo, and delete removes the file
 * and the list entry once the user confirms.
 */
package com.galretec.lyriq.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galretec.lyriq.activity.MyCreationPlayer;
import com.galretec.lyriq.support.FileUtils;
import com.galretec.lyriq.support.Logger;
import com.galretec.lyriq.theme.MyCreationsFragment;
import com.s10plus.videoshare.R;

import java.io.File;

public class MyCreationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Source of the videos list and of the activity used for Glide, dialogs, animations and
     * intents, so the fragment must be attached while rows are bound or clicked.
     */
    MyCreationsFragment fragment;

    /**
     * Index returned by fragment.indexOfPath for the last tapped thumbnail; openPlayer reads it,
     * so it must be assigned before openPlayer runs.
     */
    int selectedIndex;

    /**
     * Highest position that has already played the scale-in; starting at -1 lets position 0
     * animate on its first bind.
     */
    protected int lastAnimatedPosition = -1;

    /**
     * Loaded once and shared by every row, unlike the per-click slide-out made in the share-icon
     * handler.
     */
    Animation slideInAnimation;
    Animation slideOutAnimation;

    /**
     * Nests the extras in a Bundle under "video_info", with is_from_preview true and video_index
     * from selectedIndex, then finishes the hosting activity so it leaves the back stack.
     */
    public void openPlayer() {
        Intent i = new Intent(fragment.getActivity(), MyCreationPlayer.class);
        Bundle b = new Bundle();
        b.putBoolean("is_from_preview", true);
        b.putInt("video_index", selectedIndex);
        i.putExtra("video_info", b);
        fragment.getActivity().startActivity(i);
        fragment.getActivity().finish();
    }

    /**
     * getActivity() supplies the context for loading both animations, so the fragment must already
     * be attached when the adapter is built.
     */
    public MyCreationAdapter(MyCreationsFragment fragment) {
        this.fragment = fragment;
        slideInAnimation = AnimationUtils.loadAnimation(this.fragment.getActivity(), R.anim.slide_in_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(this.fragment.getActivity(), R.anim.slide_out_bottom);

    }

    /**
     * Every listener made here captures this position, so it points at the item index as of this
     * bind; the full refresh after a delete rebinds rows so the captured indices stay current.
     */
    public void bindItem(final int position, final RecyclerView.ViewHolder vh) {
        Logger.debug("WWW", "loadSimpledata() called pos = " + position);

        // The cast holds because onCreateViewHolder only creates MyCreationViewHolder instances.
        final MyCreationViewHolder holder = (MyCreationViewHolder) vh;

        // Glide loads the local file at the item's path into the thumbnail asynchronously, tied to
        // the activity's lifecycle.
        Glide.with(this.fragment.getActivity()).load(this.fragment.videos.get(position).path).into(holder.thumbnail);

        animateItem(vh.itemView, position);

        holder.fileName.setText(this.fragment.videos.get(position).title + ".mp4");
        // The selected state is what lets a marquee-ellipsized TextView scroll, if the layout uses
        // one, so long names can be read in full.
        holder.fileName.setSelected(true);

        LinearLayout moveLayout = holder.shareMoveLayout;
        // Recycled holders keep the visibility left by their previous item, so the panel is set
        // from the model flag on every bind.
        int visibility = this.fragment.videos.get(position).shareVisible ? View.VISIBLE : View.GONE;

        moveLayout.setVisibility(visibility);

        holder.whatsappShareIcon.setImageResource(R.drawable.icon_my_video_share);

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With the panel closed, the player opens at once; otherwise the panel has to
                // slide away first.
                if (holder.shareMoveLayout.getVisibility() == View.GONE) {
                    selectedIndex = fragment.indexOfPath(fragment.videos.get(position).path);
                    Logger.debug("VIndex", "Index : " + selectedIndex);
                    openPlayer();
                } else {
                    selectedIndex = fragment.indexOfPath(fragment.videos.get(position).path);
                    Logger.debug("VIndex", "Index : " + selectedIndex);

                    // Clears the flag before animating so a rebind during the slide-out shows the
                    // panel closed.
                    if (holder.shareMoveLayout.getVisibility() == View.VISIBLE) {
                        fragment.videos.get(position).shareVisible = false;
                        holder.whatsappShareIcon.setImageResource(R.drawable.icon_my_video_share);
                        holder.shareMoveLayout.startAnimation(slideOutAnimation);
                        // The listener is set after startAnimation; it still fires because the
                        // animation ends on a later frame, and onAnimationEnd hides the panel and
                        // only then opens the player.
                        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                holder.shareMoveLayout.setVisibility(View.GONE);
                                openPlayer();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }
                }
            }
        });

        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(fragment.getActivity(), R.style.AppAlertDialog);
                    dialog.setTitle(R.string.deletetitle);
                    // The message is the resource text followed directly by the title and ".mp4
                    // ?", so any spacing must come from the resource string.
                    dialog.setMessage(fragment.getActivity().getResources().getString(R.string.deleteMessage) + fragment.videos.get(position).title + ".mp4 ?");
                    dialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            try {

                                // The file is deleted before the list entry is removed; if
                                // anything here throws, the exception is only printed and the
                                // remaining steps are skipped.
                                FileUtils.deleteFile(new File(fragment.videos.get(position).path));

                                fragment.removeVideo(position);
                                // A full refresh rebinds every row, so the listeners that captured
                                // positions after the removed one pick up their shifted indices.
                                notifyDataSetChanged();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    // A null listener means Cancel just closes the dialog.
                    dialog.setNegativeButton("Cancel", null);
                    dialog.show();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        holder.whatsappShareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening makes the panel visible before the slide-in starts, so the animation is
                // drawn; closing clears the flag at once but hides the panel only when the
                // slide-out ends.
                if (!fragment.videos.get(position).shareVisible) {
                    fragment.videos.get(position).shareVisible = true;
                    holder.shareMoveLayout.setVisibility(View.VISIBLE);
                    holder.whatsappShareIcon.setImageResource(R.drawable.icon_my_video_share);
                    holder.shareMoveLayout.startAnimation(slideInAnimation);
                } else {
                    fragment.videos.get(position).shareVisible = false;
                    holder.whatsappShareIcon.setImageResource(R.drawable.icon_my_video_share);
                    // Each row gets its own slide-out, so its listener hides this row's panel
                    Animation slideOut = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.slide_out_bottom);
                    holder.shareMoveLayout.startAnimation(slideOut);
                    slideOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            holder.shareMoveLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                }
            }
        });

        // One listener serves all five share icons and switches on the view id; the more icon
        // matches no case, so it reaches the default branch with a null package and app name.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_share_wp:
                        fragment.shareVideo(position, "com.whatsapp", "Whatsapp");
                        break;
                    case R.id.iv_share_fb:
                        fragment.shareVideo(position, "com.facebook.katana", "Facebook");
                        break;
                    case R.id.iv_share_insta:
                        fragment.shareVideo(position, "com.instagram.android", "Instagram");
                        break;
                    case R.id.iv_share_yt:
                        fragment.shareVideo(position, "com.google.android.youtube", "YouTube");
                        break;
                    default:
                        fragment.shareVideo(position, null, null);
                }
            }
        };

        holder.whatsappIcon.setOnClickListener(clickListener);
        holder.facebookIcon.setOnClickListener(clickListener);
        holder.instagramIcon.setOnClickListener(clickListener);
        holder.youtubeIcon.setOnClickListener(clickListener);
        holder.moreIcon.setOnClickListener(clickListener);

    }

    /**
     * Scales the row from 0 to full size about its centre over 400 ms, only for positions beyond
     * the highest already shown; after rows 0 to 9 have animated, scrolling back to row 3 shows no
     * animation.
     */
    protected void animateItem(View view, int position) {
        if (position > lastAnimatedPosition) {
            ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(400);
            view.startAnimation(anim);
            lastAnimatedPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        // The count is read from the fragment's list on every call, so a change to that list must
        // be followed by a notify call to keep the view in step.
        return fragment.videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem(position, holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        final View shareView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item, parent, false);
        return new MyCreationViewHolder(shareView);
    }

    /**
     * Caches the row's child views once per inflated view so binding avoids repeated findViewById
     * calls.
     */
    public static class MyCreationViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView fileName;
        ImageView deleteIcon;

        ImageView whatsappShareIcon;
        ImageView whatsappIcon;
        ImageView facebookIcon;
        ImageView instagramIcon;
        ImageView youtubeIcon;
        ImageView moreIcon;

        RelativeLayout shareRoot;
        LinearLayout shareMoveLayout;

        public MyCreationViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.videoplayer_vl);
            fileName = (TextView) view.findViewById(R.id.txtfilename_vl);
            deleteIcon = (ImageView) view.findViewById(R.id.ic_delete_vl);
            whatsappShareIcon = (ImageView) view.findViewById(R.id.ic_sharewhatsapp_vl);
            whatsappIcon = (ImageView) view.findViewById(R.id.iv_share_wp);
            facebookIcon = (ImageView) view.findViewById(R.id.iv_share_fb);
            instagramIcon = (ImageView) view.findViewById(R.id.iv_share_insta);
            youtubeIcon = (ImageView) view.findViewById(R.id.iv_share_yt);
            moreIcon = (ImageView) view.findViewById(R.id.iv_share_more);
            shareRoot = (RelativeLayout) view.findViewById(R.id.share_root);
            shareMoveLayout = (LinearLayout) view.findViewById(R.id.ll_share_move);
        }
    }
}
