/*
 * Hosts a notice board screen whose work is done by NoticeBoardActivityImpl, with this activity
 * forwarding lifecycle, back-press and web view callbacks to it. onCreate creates the impl first,
 * then gets board info and installs the web view client. It then builds the root view, header and
 * content, and only then runs the impl's onCreate. Resume, stop and focus changes are also
 * reported to CrashHandler.
 */
package jp.quatenex.common.android.notice.board;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.linecorp.CrashManager.CrashHandler;

import jp.quatenex.common.android.notice.board.model.BoardInfo;

public class NoticeBoardActivity extends Activity {
    protected BoardInfo boardInfo;
    protected NoticeBoardActivityImpl nbi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The impl must exist before setActivityData and makeView, both of which call it.
        this.nbi = new NoticeBoardActivityImpl(this);
        setActivityData();
        makeView();
        this.nbi.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        CrashHandler.sendEventOnResume();
        super.onResume();
        this.nbi.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.nbi.onPause();
    }

    @Override
    protected void onStop() {
        CrashHandler.sendEventOnStop();
        super.onStop();
        this.nbi.onStop();
    }

    @Override
    public void onBackPressed() {
        // The impl returns true to consume the press; otherwise the default behaviour finishes the
        // activity.
        if (!this.nbi.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.nbi.onDestroy();
    }

    private void setActivityData() {
        this.boardInfo = this.nbi.initBoardInfo();
        this.nbi.setWebViewClient(createWebViewClient());
    }

    private void makeView() {
        LinearLayout rootView = this.nbi.makeRootView();
        addHeader(rootView);
        this.nbi.makeContentView();
    }

    /**
     * Public so a subclass can override it to replace or extend the header added during onCreate.
     */
    public void addHeader(LinearLayout rootLayout) {
        this.nbi.addHeader(rootLayout);
    }

    /**
     * A subclass may return its own client; whatever is returned here is handed to the impl during
     * onCreate.
     */
    public NoticeBoardWebViewClient createWebViewClient() {
        return new NoticeBoardWebViewClient();
    }

    /**
     * Inner class so each callback can reach the enclosing activity's impl.
     */
    public class NoticeBoardWebViewClient extends WebViewClient {
        public NoticeBoardWebViewClient() {
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            NoticeBoardActivity.this.nbi.webViewOnPageStarted(view, url, favicon);
            super.onPageStarted(view, url, favicon);
        }

        public void onPageFinished(WebView view, String url) {
            NoticeBoardActivity.this.nbi.webViewOnPageFinished(view, url);
            super.onPageFinished(view, url);
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);
            // The superclass result is discarded; the impl's result alone decides whether the
            // WebView skips loading the URL.
            return NoticeBoardActivity.this.nbi.webViewShouldOverrideUrlLoading(view, url);
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            NoticeBoardActivity.this.nbi.webViewOnReceivedError(view, errorCode, description, failingUrl);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        CrashHandler.sendEventOnFocusChanged(hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }
}
