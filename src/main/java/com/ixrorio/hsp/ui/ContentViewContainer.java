/*
 * Base of an HSP screen that HSPUiLauncher shows over the current activity. The subclass builds
 * its views from the HSPUiUri it is launched with and shows one through setView (it may swap it,
 * e.g. on rotation); the launcher calls onResume when the screen comes to the front, onPause when
 * it leaves it and onRotate when the orientation changes.
 */
package com.ixrorio.hsp.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class ContentViewContainer {

    private final HSPUiUri mUiUri;

    /**
     * What the launcher places over the activity; it holds the view last set.
     */
    final FrameLayout mContentView;

    public ContentViewContainer(HSPUiUri uri) {
        mUiUri = uri;
        mContentView = new FrameLayout(ResourceUtil.getContext());
    }

    public HSPUiUri getUiUri() {
        return mUiUri;
    }

    public void setView(View view) {
        if (view.getParent() == mContentView) {
            return;
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mContentView.removeAllViews();
        mContentView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void closeView() {
        HSPUiLauncher.getInstance().closeView(this);
    }

    public void closeAllView() {
        HSPUiLauncher.getInstance().closeAllView();
    }

    protected void onPause() {
    }

    protected void onResume() {
    }

    protected void onRotate(int orientation) {
    }
}
