/*
 * Shows one tab per category and draws the pressed icon on the tab whose position equals the
 * fragment's page field. A tap passes the position to the fragment, asks it to fetch data, and
 * then rebinds every row. The fragment's page field is the only selection state this adapter
 * reads.
 */
package com.galretec.lyriq.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galretec.lyriq.model.CategoryItem;
import com.galretec.lyriq.theme.ThemeListFragment;
import com.s10plus.videoshare.R;

import java.util.ArrayList;

/**
 * The category tabs above the theme grid; the selected one shows its pressed icon.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {

    Context context;
    ArrayList<CategoryItem> categories;
    ThemeListFragment fragment;

    public CategoryAdapter(Context context, ArrayList<CategoryItem> categories, ThemeListFragment fragment) {
        this.context = context;
        this.categories = categories;
        this.fragment = fragment;
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryHolder(LayoutInflater.from(context).inflate(R.layout.category_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, final int position) {
        CategoryItem item = categories.get(position);
        // Selection is matched by position. With page 2, only the third row shows its pressed
        // icon.
        holder.icon.setImageResource(position == fragment.page ? item.getPressedIcon() : item.getIcon());
        holder.name.setText(item.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is set before the fetch and before the rebind. Every row is rebound,
                // not just the tapped one, because the tab that was selected before has to redraw
                // with its normal icon.
                fragment.selectPage(position);
                fragment.fetchData();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class CategoryHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        CategoryHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.ivCategoryIcon);
            name = view.findViewById(R.id.tvCategoryName);
        }
    }
}
