/*
 * ScrollView that passes each new vertical scroll offset to one listener after the scroll has been
 * applied; computeVerticalScrollRange and onLayout only delegate to ScrollView.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.widget.ScrollView;

class ScrollNotifyView extends ScrollView {
    private OnScrollListener listener;

    public ScrollNotifyView(Context context) {
        super(context);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the new top offset t is reported; a null listener is skipped, and setting another
        // replaces it.
        if (listener != null)
            listener.onScroll(t);
    }

    interface OnScrollListener {
        public void onScroll(int scrollY);
    }
}
