package com.shizhefei.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for com.shizhefei:ViewPagerIndicator's LazyFragment (not served by any registry): the
 * fragment's real view is made in {@link #onCreateViewLazy(Bundle)} only once the fragment is
 * visible to the user (its page is shown); until then an empty frame stands in its place.
 */
public class LazyFragment extends Fragment {

    private FrameLayout root;
    private View contentView;
    private LayoutInflater inflater;
    private Bundle savedState;
    private boolean created;
    private boolean resumed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.savedState = savedInstanceState;
        root = new FrameLayout(inflater.getContext());
        created = false;
        // This stub always waits until the page is visible before building the real view. The
        // library's LazyFragment can instead build the view at once when a lazy-load flag in the
        // fragment's arguments is turned off.
        if (getUserVisibleHint()) {
            createLazy();
        }
        return root;
    }

    private void createLazy() {
        created = true;
        onCreateViewLazy(savedState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && root != null && !created) {
            createLazy();
            if (isResumed()) {
                resumeLazy();
            }
        } else if (!isVisibleToUser && resumed) {
            pauseLazy();
        }
    }

    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    protected void onResumeLazy() {
    }

    protected void onPauseLazy() {
    }

    protected void onDestroyViewLazy() {
    }

    private void resumeLazy() {
        resumed = true;
        onResumeLazy();
    }

    private void pauseLazy() {
        resumed = false;
        onPauseLazy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (created && getUserVisibleHint()) {
            resumeLazy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (resumed) {
            pauseLazy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (created) {
            onDestroyViewLazy();
        }
        created = false;
        contentView = null;
        root = null;
    }

    public void setContentView(int layoutResID) {
        setContentView(inflater.inflate(layoutResID, root, false));
    }

    public void setContentView(View view) {
        contentView = view;
        root.removeAllViews();
        root.addView(view);
    }

    public View getContentView() {
        return contentView;
    }

    public View findViewById(int id) {
        return contentView == null ? null : contentView.findViewById(id);
    }

    public Context getApplicationContext() {
        return getActivity() == null ? null : getActivity().getApplicationContext();
    }
}
