/*
 * Shows a terms page in a WebView inside a full-screen layout and, when the user accepts, runs
 * either an app login or a guest login, chosen by the URI's authType parameter. The page title is
 * copied into the top bar, and a progress dialog is shown while each page loads. A shared
 * mIsProcessing flag ignores repeat button clicks until the login callback clears it under lock. A
 * successful login only marks a welcome login. Failure result codes decide between closing this
 * view, closing all views or showing an error dialog.
 */
package com.ixrorio.hsp.auth.login.line.view;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPServiceProperties;
import com.ixrorio.hsp.auth.login.HSPLoginService;
import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DeviceController;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.Log;

/**
 * Ixrorio Server에 로그인 하기 위해 필요한 View<br>
 * 
 */
public class LineGameTermsView extends ContentViewContainer {
    private static final String TAG = "LineGameTermsView";


    /**
     * The two authType values; LineWelcomeView sets one of them on the terms URI before launching
     * it.
     */
    static final String PARAM_LINE_LOGIN = "LineLogin";
    static final String PARAM_GUEST_PLAY = "GuestPlay";

    /**
     * Zero-length array used only as a monitor for the synchronized blocks around mIsProcessing.
     */
    private final Object[] lock = new Object[0];
    
    private final View mView;
    private final WebView mWebView;
    
    /**
     * Fixed at construction: true only when authType equals "LineLogin" exactly, so any other
     * value, or a missing parameter, leads to the guest login.
     */
    private final boolean mIsLineLogin;
    
    /**
     * Set true when a login starts and cleared at the top of that login's callback; both buttons
     * return early while it is true.
     */
    private boolean mIsProcessing = false;
    
    public LineGameTermsView(HSPUiUri uri) {
        super(uri);
        Log.d(TAG, "LineGameTermsView");

        String authType = uri.getParameter("authType");
        this.mIsLineLogin = PARAM_LINE_LOGIN.equals(authType);
        
        // Inflated once and reused for every orientation; onRotate only resizes its bottom bar
        // instead of swapping layouts.
        mView = ResourceUtil.getLayout("hsp_auth_line_game_terms");

        // The WebView is built in code, not taken from the layout, and initView adds it to the
        // content node, so initView must run after this.
        mWebView = new WebView(ResourceUtil.getContext());
        mWebView.loadUrl(HSPCore.getInstance().getServiceProperties().getWebURL(HSPServiceProperties.HSPWebName.HSP_WEBNAME_TERMS_URL));
        mWebView.setWebViewClient(new CustomWebViewClient());
        mWebView.setWebChromeClient(new CustomWebChromeClient());

        initView(mView);
        
        // Forces the host activity's window into full-screen mode; nothing in this class clears
        // the flag.
        ResourceUtil.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Runs once here so the bottom bar has its orientation-specific height before the view is
        // attached by setView.
        onRotate(DeviceController.getOrientation());
        
        setView(mView);
    }

    /**
     * Copies every received page title into the top bar; the layout must hold a TextView with this
     * tag or the cast or lookup fails.
     */
    private class CustomWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            TextView topbar = (TextView) mView.findViewWithTag("hsp.auth.line.game.terms.topbar");
            topbar.setText(title);
        }
    }
    
    /**
     * Ties the progress dialog to page loading: shown on page start and closed on finish or error,
     * and closeAllProgressDialog closes every open one, not just the last.
     */
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            DialogManager.closeAllProgressDialog();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            DialogManager.showProgressDialog();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            DialogManager.closeAllProgressDialog();
        }
    }

    /**
     * Guest login path. The callback clears mIsProcessing under lock; on success it only sets the
     * welcome login flag and leaves this view open, and it never closes the progress dialog
     * itself.
     */
    private void deviceLogin() {
        mIsProcessing = true;

        DialogManager.showProgressDialog(false);

        HSPLoginService.guestLogin(new HSPResHandler() {
			@Override
            public void onReceive(Object object, HSPResult result, byte[] bytes) {
			    synchronized( lock ) {
		            mIsProcessing = false;
                }

		        if ( ! result.isSuccess() ) {
		            Log.e(TAG, "deviceLogin failed: " +  result.getCode());

		            // These two specific codes close every view instead of showing an error;
		            // lineLogin treats the same pair the same way.
		            if (result.getCode() == -2130706321 || result.getCode() == 1310831) {
		                closeAllView();
		            } else {
		                HSPResultUtil.showErrorAlertDialog(result);
		            }
		            
		            return;
		        }

		        HSPLoginService.setWelcomeLogin(true);
            }

        });
    }

    /**
     * Expects the layout to contain nodes tagged content, cancel and allow; a missing tag leads to
     * a null dereference here.
     */
    private void initView(View view) {
    	ViewGroup contentNode = (ViewGroup) view.findViewWithTag("hsp.auth.line.game.terms.content");
    	contentNode.addView(mWebView);
        
        View cancelButton = view.findViewWithTag("hsp.auth.line.game.terms.button.cancel");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
    		    // Cancel is ignored while a login is pending so the view is not closed under a
    		    // running callback.
    		    synchronized( lock ) {
    		        if ( mIsProcessing ) {
    		            return;
    		        }
    		        
                    closeView();
    		    }
            }
        });

        View allowButton = view.findViewWithTag("hsp.auth.line.game.terms.button.allow");
        allowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( mIsProcessing ) {
                    return;
                }
                
                // The login type was fixed at construction, so the same view instance always runs
                // the same login.
                if ( mIsLineLogin ) {
                    lineLogin();
                } else {
                    deviceLogin();
                }
            }
        });
    }

    /**
     * App login path. It marks this view's URI with _history set to "false" before starting
     * appLogin on the current activity.
     */
    private void lineLogin() {
        mIsProcessing = true;


        DialogManager.showProgressDialog(false);

        getUiUri().setParameter("_history", "false");
        LoginService.getLoginService().appLogin(ResourceUtil.getActivity(), new HSPResHandler() {
			@Override
            public void onReceive(Object object, HSPResult result, byte[] bytes) {
			    synchronized( lock ) {
			        mIsProcessing = false;
			        
                    if ( ! result.isSuccess() ) {
                        // A failure with a non-null object is left alone apart from clearing the
                        // flag; only a null object leads to closing or an error dialog.
                        if ( object == null ) {
                            // Code 16389 closes only this view; other unmatched codes show an
                            // error dialog whose button also closes this view.
                            if ( result.getCode() == 16389 ) {
                                closeView();
                            } else if (result.getCode() == -2130706321 || result.getCode() == 1310831) {
                                closeAllView();
                            } else {
                                HSPResultUtil.showErrorAlertDialog(result, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        closeView();
                                    }
                                });
                            }
                        }
	                    
	                    return;
	                }

	                // Success only sets the welcome login flag; this view stays open unless other
	                // code closes it.
	                HSPLoginService.setWelcomeLogin(true);
			    }
            }

        });
    }

    /**
     * Releases the internal lock whenever the view is paused; onResume takes it again, so it is
     * held only while this view is in front.
     */
    @Override
    protected void onPause() {
        Log.d(TAG, "LineGameTermsView onPause => " + HSPInternalState.isLock());

        super.onPause();
        
        HSPInternalState.unlock();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "LineGameTermsView onResume => " + HSPInternalState.isLock());

        // Restores the progress dialog if a login is still running when the view comes back, for
        // example after returning from another screen.
        if ( LoginService.getLoginService().isLoginProcessing() ) {
            DialogManager.showProgressDialog(false);
        }

        if ( ! HSPInternalState.isLock() ) {
            HSPInternalState.lock();
        }
    }

    /**
     * Converts 57.33 dp in portrait or 48 dp otherwise to pixels with the display density and
     * truncates. For example at density 2.0 portrait gives 114 px (114.66 truncated) and landscape
     * 96 px. Any orientation other than portrait, including undefined, takes the landscape height.
     */
    @Override
    protected void onRotate(int orientation) {
        // Sync height

        final int topBarHeightPortPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 57.33f, ResourceUtil.getContext().getResources().getDisplayMetrics());  
        final int topBarHeightLandPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48.0f, ResourceUtil.getContext().getResources().getDisplayMetrics());  

        final int topBarHeight;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            topBarHeight = topBarHeightPortPixel;
        } else {
            topBarHeight = topBarHeightLandPixel;
        }

        RelativeLayout bottom = (RelativeLayout) mView.findViewWithTag("hsp.auth.line.game.terms.bottom");
        // LinearLayout parameters are used, so the bottom node's parent in the layout must be a
        // LinearLayout; width always matches the parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topBarHeight);
        bottom.setLayoutParams(params);    	
    }
}
