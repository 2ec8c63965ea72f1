/*
 * Shows an AbstractSettingView in a borderless, undimmed dialog window placed at a pixel position
 * measured from the screen's top-left corner. setSettingView must be called before the first show,
 * because onCreate installs that view as the content. setSettingView also hands the view this
 * dialog and a layout listener. setPosition moves the window, and both it and every later layout
 * of the view stretch the window out to the screen's bottom-right corner.
 */
package com.samsung.sdraw;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

public class SettingDialog extends AlertDialog {

    private Context context;
    private AbstractSettingView settingView;
    private float density;
    private int densityDpi;

    /**
     * Fires on each layout of the setting view, so the window size is recomputed whenever the view
     * lays itself out again.
     */
    private LayoutNotifyLayout.OnLayoutListener listener = new LayoutNotifyLayout.OnLayoutListener () {
        @Override
        public void onLayoutDone(boolean changed, int left, int top, int right, int bottom) {
            updatePosition();
        }
    };

    public SettingDialog(Context context) {
        super(context);
        this.context = context;
    }

    private void configureWindow() {
        Window window = getWindow();
        // Top-left gravity makes params.x and params.y offsets from the screen's top-left corner,
        // which updatePosition relies on when it subtracts them.
        window.setGravity(Gravity.TOP|Gravity.LEFT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void setWindowHeight(int newHeight) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = newHeight;
        getWindow().setAttributes(params);
    }

    private void loadDisplayMetrics() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        densityDpi = metrics.densityDpi;
    }

    private void setWindowWidth(int newWidth) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = newWidth;
        getWindow().setAttributes(params);
    }

    // Stretches the window from its current position to the screen's bottom-right corner.
    private void updatePosition() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = getWindow().getAttributes();

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // Example: on a 1080x1920 screen with the window at (200, 300), the window becomes 880 by
        // 1620 pixels.
        int w = width - params.x;
        int h = height - params.y;

        setWindowWidth(w);
        setWindowHeight(h);
    }

    @Override
    public void dismiss() {
        // Calls hide instead of dismissing, so the window and content view stay alive and onCreate
        // does not run again on the next show.
        super.hide();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams frame = new WindowManager.LayoutParams();
        frame.width = WindowManager.LayoutParams.WRAP_CONTENT;
        frame.height = WindowManager.LayoutParams.WRAP_CONTENT;
        setContentView(this.settingView, frame);

        this.configureWindow();
        this.loadDisplayMetrics();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // A press that no view in the window consumed closes the setting view and hides the
        // dialog; every event is reported as handled.
        if (action == MotionEvent.ACTION_DOWN) {
            this.settingView.closeView();
            hide();
        }
        return true;
    }

    public void setPosition(int x, int y) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = x;
        params.y = y;
        getWindow().setAttributes(params);
        updatePosition();
    }

    public void setSettingView(AbstractSettingView settingView) {
        this.settingView = settingView;
        if (this.settingView != null) {
            this.settingView.setOnLayoutListener(listener);
            this.settingView.setDialog(this);
        }
    }

    @Override
    public void show() {
        super.show();
    }
}
