/*
 * Shows a list of folders in a linear RecyclerView for one directory id and tab index. onCreate
 * reads "dirid" and "TabIndex" from the arguments, and onCreateView inflates the layout, builds a
 * FolderListAdapter with this fragment and its activity, then hides the loading panel at once. The
 * getters expose the two values read from the arguments.
 */
package com.galretec.lyriq.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galretec.lyriq.adapter.FolderListAdapter;
import com.galretec.lyriq.support.Logger;
import com.s10plus.videoshare.R;

public class SongFolderFragment extends Fragment {
    FolderListAdapter adapter;
    public RecyclerView recyclerView;
    RelativeLayout loadingView;
    /**
     * Both stay -1 when no arguments were supplied or a key is missing.
     */
    int dirId = -1;
    int tabIndex = -1;

    public SongFolderFragment() {
        super();
    }



    public int getDirId() {
        return dirId;
    }

    public int getTabIndex() {
        return tabIndex;
    }


    /**
     * Needs recyclerView to be bound, so it only works after onCreateView has run.
     */
    public void setupAdapter() {
        Logger.log("EPEP", "settingAdapter() called");
        adapter = new FolderListAdapter(this, getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            dirId = b.getInt("dirid", -1);
            tabIndex = b.getInt("TabIndex", -1);
        }


    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Logger.log("EPEP", "onCreateView() called");
        View rootView = inflater.inflate(R.layout.fragment_song_folder, container, false);
        loadingView =  rootView.findViewById(R.id.rl_load_sound_blank);
        recyclerView = rootView.findViewById(R.id.rv_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setVisibility(View.VISIBLE);
        setupAdapter();
        // Adapter setup here is synchronous, so the loading panel is hidden right away.
        loadingView.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


}
