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
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        // Only the new top offset scrollY is reported; a null listener is skipped, and setting
        // another replaces it.
        if (listener != null)
            listener.onScroll(scrollY);
    }

    interface OnScrollListener {
        public void onScroll(int scrollY);
    }
}
