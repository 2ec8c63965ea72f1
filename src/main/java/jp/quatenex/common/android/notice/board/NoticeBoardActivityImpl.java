/*
 * Builds and runs a notice board screen inside a host Activity: the intent's extras give a page
 * address and a title, a header row shows the title with a progress wheel, and a WebView below
 * loads the page. The calls need an order: initBoardInfo before addHeader and makeContentView,
 * which read its title and url; makeRootView and setWebViewClient before makeContentView, which
 * adds to the root and hands the client over; addHeader before any page callback, which toggles
 * its wheel. The lifecycle and back methods use the WebView, so makeContentView must have run
 * first.
 */
package jp.quatenex.common.android.notice.board;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.quatenex.common.android.notice.board.model.BoardInfo;

/** The notice board: a title row (with a progress wheel while a page loads) over a WebView showing the board's page. */
public class NoticeBoardActivityImpl {
    private final Activity activity;
    private BoardInfo boardInfo;
    private WebViewClient webViewClient;
    private LinearLayout rootView;
    private ProgressBar progress;
    private WebView webView;

    public NoticeBoardActivityImpl(Activity activity) {
        this.activity = activity;
    }

    public BoardInfo initBoardInfo() {
        Intent intent = activity.getIntent();
        // A missing extra leaves that field null.
        boardInfo = new BoardInfo(intent.getStringExtra(BoardInfo.EXTRA_URL), intent.getStringExtra(BoardInfo.EXTRA_TITLE));
        return boardInfo;
    }

    public void setWebViewClient(WebViewClient client) {
        webViewClient = client;
    }

    public LinearLayout makeRootView() {
        rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(rootView);
        return rootView;
    }

    public void addHeader(LinearLayout rootLayout) {
        LinearLayout header = new LinearLayout(activity);
        TextView title = new TextView(activity);
        title.setText(boardInfo.title);
        // Width 0 with weight 1 gives the title all the width the wheel leaves over, keeping the
        // wheel at the row's end.
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        progress = new ProgressBar(activity);
        progress.setVisibility(View.GONE);
        header.addView(progress);
        rootLayout.addView(header);
    }

    public void makeContentView() {
        webView = new WebView(activity);
        // The client is set before loadUrl so the first load's start, finish and error already
        // reach it.
        webView.setWebViewClient(webViewClient);
        // Height 0 with weight 1 lets the WebView fill the height under the header.
        rootView.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        webView.loadUrl(boardInfo.url);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        webView.onResume();
    }

    public void onPause() {
        webView.onPause();
    }

    public void onStop() {
    }

    /** BACK goes back in the board's pages first; true when it did. */
    public boolean onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void onDestroy() {
        webView.destroy();
    }

    public void webViewOnPageStarted(WebView view, String url, Bitmap favicon) {
        progress.setVisibility(View.VISIBLE);
    }

    public void webViewOnPageFinished(WebView view, String url) {
        progress.setVisibility(View.GONE);
    }

    /**
     * False lets the WebView load each link itself, inside this screen.
     */
    public boolean webViewShouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void webViewOnReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        progress.setVisibility(View.GONE);
    }
}
