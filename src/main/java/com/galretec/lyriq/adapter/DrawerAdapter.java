/*
 * Fills the navigation drawer's list and turns a row tap into an action chosen only by the row's
 * position. A tap first closes the drawer through MainActivity's static method, then runs the
 * action. The actions are: move the home pager to its first page, open a plain-text share chooser,
 * call the rating helper, open a mail chooser addressed to the feedback_email string, or view the
 * privacy_url string. Because the switch keys on position, the items list must keep that order.
 */
package com.galretec.lyriq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galretec.lyriq.activity.MainActivity;
import com.galretec.lyriq.model.DrawerMenuItem;
import com.galretec.lyriq.support.RatingHelper;
import com.s10plus.videoshare.R;

import java.util.ArrayList;

/**
 * The drawer rows, in menuarray's order: My Video, Share, Rate us, Feedback, Privacy policy.
 */
public class DrawerAdapter extends BaseAdapter {

    Context context;
    ArrayList<DrawerMenuItem> items;

    public DrawerAdapter(Context context, ArrayList<DrawerMenuItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Row views are recycled through convertView, so the icon, title and click listener are set
     * again on every call. The listener captures this call's position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_item, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.ivDrawerIcon)).setImageResource(items.get(position).icon);
        ((TextView) convertView.findViewById(R.id.tvDrawerTitle)).setText(items.get(position).title);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.closeDrawer();
                open(position);
            }
        });
        return convertView;
    }

    /**
     * Positions 0 to 3 each have their own case. Position 4, and any other position, falls to the
     * default and opens the privacy page.
     */
    private void open(int position) {
        switch (position) {
            case 0:
                MainActivity.viewPager.setCurrentItem(0);
                break;
            case 1:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.get_free_) + context.getString(R.string.app_name)
                        + " at here : https://play.google.com/store/apps/details?id=" + context.getPackageName());
                context.startActivity(Intent.createChooser(share, "Share via"));
                break;
            case 2:
                // The cast requires that the adapter was built with an Activity context. Any other
                // Context fails here with a ClassCastException.
                RatingHelper.rate((Activity) context);
                break;
            case 3:
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto
                // links.
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.feedback_email)));
                mail.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
                context.startActivity(Intent.createChooser(mail, "Feedback"));
                break;
            default:
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.privacy_url))));
        }
    }
}
