package com.ixrorio.hsp.ui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Shows the SDK's screens over the game. */
public class HSPUiLauncher {
    public interface HSPUiEventListener {
        void onShow();
        void onHide();
        void onClose();
        void onUserInteraction();
        void onRotate(int orientation);
    }

    private static final HSPUiLauncher sInstance = new HSPUiLauncher();

    /** Told when a screen shows, hides or closes. */
    final List<HSPUiEventListener> listeners = new CopyOnWriteArrayList<HSPUiEventListener>();

    public static HSPUiLauncher getInstance() {
        return sInstance;
    }

    public void addUiEventListener(HSPUiEventListener listener) {
        listeners.add(listener);
    }
}
