/*
 * Defers loading until the fragment has a view and is marked visible to the user, then calls
 * loadData at most once and reports visibility changes through onVisibilityChanged. onViewCreated
 * and setUserVisibleHint share rootView, firstLoad and visible, and whichever of them first sees
 * both a stored view and a true hint does the load. resetState runs in onCreate and onDestroy, so
 * a recreated fragment loads again.
 */
package com.galretec.lyriq.theme;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class LazyLoadFragment extends Fragment {

    /**
     * 标志位，标记是否把首次创建的视图交给父类
     */
    private boolean viewReused;

    /**
     * 标志位，标记是否第一次加载
     */
    private boolean firstLoad;

    /**
     * 标志位，标记当前是否处于可见状态
     */
    private boolean visible;


    /**
     * First view seen since the last reset; it stays set after onDestroyView, so a later
     * onViewCreated skips the load and visibility check.
     */
    private View rootView;



    private void resetState() {
        firstLoad = true;
        visible = false;
        rootView = null;
        viewReused = true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resetState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = view;
            if (getUserVisibleHint()) {
                if (firstLoad) {
                    loadData();
                    firstLoad = false;
                }
                onVisibilityChanged(true);
                visible = true;
            }
        }

        // viewReused is set true by resetState, so the parent receives the first stored view
        // rather than the one just passed in.
        super.onViewCreated(viewReused ? rootView : view, savedInstanceState);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // A hint that arrives before any view exists is not lost: onViewCreated reads
        // getUserVisibleHint and acts on it then.
        if (rootView == null) {
            return;
        }

        // 保证首次进入界面user invisible的情况下不会错误触发onVisibilityChanged的回调和loadData
        if (firstLoad && isVisibleToUser) {
            loadData();
            firstLoad = false;
        }

        if (isVisibleToUser) {
            onVisibilityChanged(true);
            visible = true;

        } else {
            // Hiding reports false only after a visible state was recorded, so two hides in a row
            // send one callback.
            if (visible) {
                visible = false;
                onVisibilityChanged(false);
            }
        }
    }

    /**
     * 可见性变化时的回调。
     *
     * @param visible
     *            可见时为true，不可见时为false
     */
    protected void onVisibilityChanged(boolean visible) {
    }

    /**
     * 加载数据。只调用一次。
     */
    protected void loadData() {
    }
}
