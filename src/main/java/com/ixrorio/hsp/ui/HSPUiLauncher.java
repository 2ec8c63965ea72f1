/*
 * Shows HSP screens over the current activity. launch builds the ContentViewContainer that the
 * HSPUiUri names and puts it in front; the screens form a stack, so closing the front one brings
 * back the one under it, unless that one was marked "_history=false" when it left the front. The
 * listeners hear when the first screen shows, when the last one closes and when the orientation
 * changes. The screens are built and changed on the UI thread.
 */
package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HSPUiLauncher {
    private static final String TAG = "HSPUiLauncher";

    public interface HSPUiEventListener {
        void onShow();

        void onHide();

        void onClose();

        void onUserInteraction();

        void onRotate(int orientation);
    }

    private static final HSPUiLauncher sInstance = new HSPUiLauncher();

    private final List<HSPUiEventListener> mListeners = new CopyOnWriteArrayList<HSPUiEventListener>();

    /**
     * The screens from the back to the front.
     */
    private final List<ContentViewContainer> mViews = new ArrayList<ContentViewContainer>();

    /**
     * Covers the activity while a screen is shown; it holds the front screen's view.
     */
    private FrameLayout mLayer;

    private HSPUiLauncher() {
    }

    public static HSPUiLauncher getInstance() {
        return sInstance;
    }

    public void addUiEventListener(HSPUiEventListener listener) {
        mListeners.add(listener);
    }

    /**
     * @return a failure when the URI names no ContentViewContainer or it cannot be built (known
     *         at once on the UI thread; from another thread the screen is built later)
     */
    public HSPResult launch(final HSPUiUri uri) {
        Log.d(TAG, "launch: " + uri);
        final HSPResult[] result = { HSPResult.getSuccessResult(TAG) };
        ResourceUtil.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    show(Class.forName(uri.getClassName()).asSubclass(ContentViewContainer.class)
                            .getConstructor(HSPUiUri.class).newInstance(uri));
                } catch (Exception e) {
                    Log.e(TAG, "launch failed: " + uri, e);
                    // 61446: an exception, as the login chain reports one.
                    result[0] = HSPResult.getResult(TAG, 61446, e.toString());
                }
            }
        });
        return result[0];
    }

    private synchronized void show(ContentViewContainer view) {
        boolean first = mViews.isEmpty();
        if (first) {
            final Activity activity = ResourceUtil.getActivity();
            mLayer = new FrameLayout(activity) {
                @Override
                protected void onConfigurationChanged(Configuration newConfig) {
                    super.onConfigurationChanged(newConfig);
                    rotate(newConfig.orientation);
                }
            };
            activity.addContentView(mLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            ContentViewContainer back = front();
            back.onPause();
            mLayer.removeView(back.mContentView);
            if ("false".equals(back.getUiUri().getParameter("_history"))) {
                mViews.remove(back);
            }
        }
        mViews.add(view);
        mLayer.addView(view.mContentView);
        view.onResume();
        if (first) {
            for (HSPUiEventListener listener : mListeners) {
                listener.onShow();
            }
        }
    }

    private synchronized void rotate(int orientation) {
        if (!mViews.isEmpty()) {
            front().onRotate(orientation);
        }
        for (HSPUiEventListener listener : mListeners) {
            listener.onRotate(orientation);
        }
    }

    private ContentViewContainer front() {
        return mViews.get(mViews.size() - 1);
    }

    public synchronized HSPUiUri getCurrentView() {
        return mViews.isEmpty() ? null : front().getUiUri();
    }

    public synchronized boolean isShow() {
        return !mViews.isEmpty();
    }

    public void closeCurrentView() {
        ContentViewContainer view;
        synchronized (this) {
            if (mViews.isEmpty()) {
                return;
            }
            view = front();
        }
        closeView(view);
    }

    /**
     * Takes the screen off the stack; when it was in front, the one under it comes back.
     */
    void closeView(final ContentViewContainer view) {
        ResourceUtil.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (HSPUiLauncher.this) {
                    if (!mViews.contains(view)) {
                        return;
                    }
                    if (view != front()) {
                        mViews.remove(view);
                        return;
                    }
                    view.onPause();
                    mLayer.removeView(view.mContentView);
                    mViews.remove(view);
                    // A progress dialog the screen showed goes with it.
                    DialogManager.closeAllProgressDialog();
                    if (mViews.isEmpty()) {
                        hide();
                    } else {
                        mLayer.addView(front().mContentView);
                        front().onResume();
                    }
                }
            }
        });
    }

    public void closeAllView() {
        ResourceUtil.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (HSPUiLauncher.this) {
                    if (mViews.isEmpty()) {
                        return;
                    }
                    front().onPause();
                    mViews.clear();
                    mLayer.removeAllViews();
                    DialogManager.closeAllProgressDialog();
                    hide();
                }
            }
        });
    }

    private void hide() {
        ((ViewGroup) mLayer.getParent()).removeView(mLayer);
        mLayer = null;
        for (HSPUiEventListener listener : mListeners) {
            listener.onClose();
        }
    }
}
