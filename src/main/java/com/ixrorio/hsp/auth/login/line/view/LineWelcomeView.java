/*
 * Entry screen with an app-login button and, for the "auth.welcome" action only, a guest button;
 * both lead to LineGameTermsView with authType set to LineLogin or GuestPlay. The guest path first
 * passes through two confirmation dialogs. Portrait and landscape layouts are inflated once,
 * styled from HSPUiTheme items and swapped on rotation. The guest flow sets mIsProcessing to block
 * further taps; a dialog button that leads to the terms view or cancels clears it. The welcome
 * login flag is cleared here and set again by the terms view after a successful login.
 */
package com.ixrorio.hsp.auth.login.line.view;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorio.hsp.auth.login.HSPLoginService;
import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DeviceController;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.view.HSPUiTheme;
import com.ixrorio.hsp.util.Log;

public class LineWelcomeView extends ContentViewContainer {
    private static final String TAG = "LineWelcomeView";

    /**
     * Registered once when the class loads and shared by every instance, so each launch overwrites
     * authType on the same URI object before launching it.
     */
    private static final HSPUiUri sLineGameTermsUri;

    static {        
        sLineGameTermsUri = HSPUiFactory.registerUiUri("auth.login.line.terms", LineGameTermsView.class.getName());
        // Hides the global navigation bar and the top bar for the terms screen, which draws its
        // own top bar.
        sLineGameTermsUri.setParameter("_gnbShow", Boolean.FALSE.toString());
        sLineGameTermsUri.setParameter("_topbarShow", Boolean.FALSE.toString());
    }

    private final View mPortView;
    private final View mLandView;

    /**
     * Zero-length array used only as a monitor for the synchronized blocks around mIsProcessing.
     */
    private final Object[] lock = new Object[0];
    
    /**
     * Set only by the guest flow and cleared by its dialog buttons that lead to the terms view or
     * cancel; while true, both buttons ignore taps.
     */
    private boolean mIsProcessing = false;
    
    public LineWelcomeView(HSPUiUri uri) {
        super(uri);
        Log.d(TAG, "LineWelcomeView");

        // Clear welcome login;
        HSPLoginService.setWelcomeLogin(false);

        mPortView = ResourceUtil.getLayout("hsp_auth_line_welcome_port");
        mLandView = ResourceUtil.getLayout("hsp_auth_line_welcome_land");

        // Case-insensitive match on the URI action; for any other action the guest control is made
        // invisible but still takes its layout space.
        boolean showGuestButton = "auth.welcome".equalsIgnoreCase(uri.getAction());
        initView(mPortView, showGuestButton);
        initView(mLandView, showGuestButton);
        
        // Forces the host activity's window into full-screen mode; nothing in this class clears
        // the flag.
        ResourceUtil.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        applyUiTheme();

        onRotate(DeviceController.getOrientation());
    }

    /**
     * Each theme item is applied only when the theme returns non-null, and an unknown drawable or
     * scale type leaves the layout's default. A color string that Color.parseColor cannot read
     * makes it throw, and the exception leaves the constructor.
     */
    private void applyUiTheme() {
        ImageView portBackgroundImage = (ImageView) mPortView.findViewWithTag("hsp.auth.line.welcome.background");
        ImageView landBackgroundImage = (ImageView) mLandView.findViewWithTag("hsp.auth.line.welcome.background");

        View portLineConnectButton = mPortView.findViewWithTag("hsp.auth.line.welcome.line.connect.button");
        View landLineConnectButton = mLandView.findViewWithTag("hsp.auth.line.welcome.line.connect.button");

        TextView portLineConnectButtonText = (TextView) mPortView.findViewWithTag("hsp.auth.line.welcome.line.connect.button.text");
        TextView landLineConnectButtonText = (TextView) mLandView.findViewWithTag("hsp.auth.line.welcome.line.connect.button.text");

        TextView portGuestPlayButtonText  = (TextView) mPortView.findViewWithTag("hsp.auth.line.welcome.guest.play.button.text");
        TextView landGuestPlayButtonText  = (TextView) mLandView.findViewWithTag("hsp.auth.line.welcome.guest.play.button.text");
        
        // A new theme wrapper per call; every value is read fresh from HSPUiTheme.
        LineWelcomeViewTheme theme = new LineWelcomeViewTheme();

        // background
        {
            // port
            String itemValue = theme.getBackgroundImagePort();
            if (itemValue != null) {
                Drawable image = ResourceUtil.getDrawable(itemValue);
                if (image != null) {
                    portBackgroundImage.setImageDrawable(image);
                }
            }

            itemValue = theme.getBackgroundImageScaleTypePort();
            if (itemValue != null) {
                ImageView.ScaleType scaleType = HSPUiTheme.getScaleType(itemValue);
                if (scaleType != null) {
                    portBackgroundImage.setScaleType(scaleType);
                }
            }

            itemValue = theme.getBackgroundColorPort();
            if (itemValue != null) {
                portBackgroundImage.setBackgroundColor(Color.parseColor(itemValue));
            }

            // land
            itemValue = theme.getBackgroundImageLand();
            if (itemValue != null) {
                Drawable image = ResourceUtil.getDrawable(itemValue);
                if (image != null) {
                    landBackgroundImage.setImageDrawable(image);
                }
            }

            itemValue = theme.getBackgroundImageScaleTypeLand();
            if (itemValue != null) {
                ImageView.ScaleType scaleType = HSPUiTheme.getScaleType(itemValue);
                if (scaleType != null) {
                    landBackgroundImage.setScaleType(scaleType);
                }
            }

            itemValue = theme.getBackgroundColorLand();
            if (itemValue != null) {
                landBackgroundImage.setBackgroundColor(Color.parseColor(itemValue));
            }
        }

        // Line Connnect Button
        {
            String itemValue = theme.getLineConnectButtonBackgroundImage();
            if (itemValue != null) {
                Drawable image = ResourceUtil.getDrawable(itemValue);
                if (image != null) {
                    // The same Drawable instance is set as background on both orientation buttons.
                    portLineConnectButton.setBackgroundDrawable(image);
                    landLineConnectButton.setBackgroundDrawable(image);

                    // setPadding takes raw pixels, so this bottom padding does not scale with
                    // density, and it is applied only when the custom background was found.
                    portLineConnectButton.setPadding(0, 0, 0, 13);
                    landLineConnectButton.setPadding(0, 0, 0, 13);
                }
            }

            itemValue = theme.getLineConnectButtonTextColor();
            if (itemValue != null) {
                int parsedColor = Color.parseColor(itemValue);
                portLineConnectButtonText.setTextColor(parsedColor);
                landLineConnectButtonText.setTextColor(parsedColor);
            }

            itemValue = theme.getLineConnectButtonTextShadowColor();
            if (itemValue != null) {
                int parsedColor = Color.parseColor(itemValue);
                // Zero shadow radius with a 1 px downward offset, the same for both orientations.
                portLineConnectButtonText.setShadowLayer(0, 0, 1, parsedColor);
                landLineConnectButtonText.setShadowLayer(0, 0, 1, parsedColor);
            }
        }

        // Guest Play Button
        {
            String itemValue = theme.getGuestPlayButtonTextColor();
            if (itemValue != null) {
                int parsedColor = Color.parseColor(itemValue);
                portGuestPlayButtonText.setTextColor(parsedColor);
                landGuestPlayButtonText.setTextColor(parsedColor);
            }

            itemValue = theme.getGuestPlayButtonTextShadowColor();
            if (itemValue != null) {
                int parsedColor = Color.parseColor(itemValue);
                portGuestPlayButtonText.setShadowLayer(0, 0, 1, parsedColor);
                landGuestPlayButtonText.setShadowLayer(0, 0, 1, parsedColor);
            }
        }
    }
    
    /**
     * Maps each getter to one fixed theme key and returns the raw string, possibly null; callers
     * do the null checks and parsing.
     */
    private class LineWelcomeViewTheme {
        private final HSPUiTheme theme;

        LineWelcomeViewTheme() {
            this.theme = new HSPUiTheme();
        }

        String getBackgroundColorLand() {
            return theme.getUiThemeItem("LINE_WELCOME_VIEW_BACKGROUND_COLOR_LAND");
        }

        String getBackgroundColorPort() {
            return theme.getUiThemeItem("LINE_WELCOME_VIEW_BACKGROUND_COLOR_PORT");
        }

        String getBackgroundImageLand() {
            return theme.getUiThemeItem("LINE_WELCOME_VIEW_BACKGROUND_IMAGE_LAND");
        }

        String getBackgroundImagePort() {
            return theme.getUiThemeItem("LINE_WELCOME_VIEW_BACKGROUND_IMAGE_PORT");
        }

        String getBackgroundImageScaleTypeLand() {
            return theme.getUiThemeItem("LINE_WELCOME_VIEW_BACKGROUND_IMAGE_SCALE_TYPE_LAND");
        }

        String getBackgroundImageScaleTypePort() {
            return theme.getUiThemeItem("LINE_WELCOME_VIEW_BACKGROUND_IMAGE_SCALE_TYPE_PORT");
        }

        String getGuestPlayButtonBackgroundImage() {
            return theme.getUiThemeItem("LINE_WELCOME_VIEW_GUEST_PLAY_BUTTON_BACKGROUND_IMAGE");
        }

        String getGuestPlayButtonTextColor() {
            return theme.getUiThemeItem("LINE_WELCOME_VIEW_GUEST_PLAY_BUTTON_TEXT_COLOR");
        }

        String getGuestPlayButtonTextShadowColor() {
            return theme.getUiThemeItem("LINE_WELCOME_VIEW_GUEST_PLAY_BUTTON_TEXT_SHADOW_COLOR");
        }

        String getLineConnectButtonBackgroundImage() {
            return theme.getUiThemeItem("LINE_WELCOME_VIEW_LINE_CONNECT_BUTTON_BACKGROUND_IMAGE");
        }

        String getLineConnectButtonTextColor() {
            return theme.getUiThemeItem("LINE_WELCOME_VIEW_LINE_CONNECT_BUTTON_TEXT_COLOR");
        }

        String getLineConnectButtonTextShadowColor() {
            return theme.getUiThemeItem("LINE_WELCOME_VIEW_LINE_CONNECT_BUTTON_TEXT_SHADOW_COLOR");
        }
    }


    /**
     * Called once per orientation layout with the same flag, so both layouts always agree on guest
     * button visibility and handlers.
     */
    private void initView(View view, boolean showGuestButton) {
        
        View lineConnectButton = view.findViewWithTag("hsp.auth.line.welcome.line.connect.button");
        lineConnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Line Connect");
    		    // The check and the launch happen under the same lock, so a tap is ignored while
    		    // the guest flow is active.
    		    synchronized( lock ) {
    		        if ( mIsProcessing ) {
    		            return;
    		        }
    		        
                    lineLogin();
    		    }
            }
        });

        if ( showGuestButton ) {
            // The guest control is found by its text tag, so visibility and the click listener are
            // set on that text node itself.
            View guestPlayButton = view.findViewWithTag("hsp.auth.line.welcome.guest.play.button.text");
            guestPlayButton.setVisibility(View.VISIBLE);
            guestPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "Guest Play");
        		    synchronized( lock ) {
        		        if ( mIsProcessing ) {
        		            return;
        		        }
        		        
                        onGuestLogin();
        		    }
                }
            });
        } else {
            view.findViewWithTag("hsp.auth.line.welcome.guest.play.button.text").setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does not set mIsProcessing; it only points the shared terms URI at the app login and
     * launches it.
     */
    private void lineLogin() {
        sLineGameTermsUri.setParameter("authType", LineGameTermsView.PARAM_LINE_LOGIN);

        HSPUiLauncher.getInstance().launch(sLineGameTermsUri);
    }

    /**
     * Sets the flag before the first dialog so no other tap can start a flow while it is open. The
     * first choice goes straight to the app login path; the second opens the data warning dialog.
     */
    private void onGuestLogin() {
        mIsProcessing = true;

        DialogManager.showAlertDialogWithOkCancelButton(
                ResourceUtil.getString("hsp.auth.line.guest.play.alert"),
                ResourceUtil.getString("hsp.auth.line.line.connect"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        synchronized( lock ) {
                            mIsProcessing = false;
                            lineLogin();
                        }
                    }
                },
                ResourceUtil.getString("hsp.auth.line.guest.play"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        synchronized( lock ) {
                            oneMoreGuestLoginCheck();
                        }
                    }
                });
    }

    /**
     * Second confirmation. Accepting clears mIsProcessing and launches the terms view for a guest
     * login. Cancel clears mIsProcessing and dismisses the dialog.
     */
    private void oneMoreGuestLoginCheck() {
        DialogManager.showAlertDialogWithOkCancelButton(
                ResourceUtil.getString("hsp.auth.line.guest.play.gamedata.alert"),
                ResourceUtil.getString("hsp.auth.line.game.terms.allow"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mIsProcessing = false;
                        sLineGameTermsUri.setParameter("authType", LineGameTermsView.PARAM_GUEST_PLAY);
                        
                        HSPUiLauncher.getInstance().launch(sLineGameTermsUri);
                    }
                }, ResourceUtil.getString("hsp.auth.line.game.terms.cancel"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the flag here lets both buttons respond again once the guest
                        // flow is abandoned.
                        mIsProcessing = false;
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Releases the internal lock on pause; onResume takes it again, so it is held only while this
     * view is in front.
     */
    @Override
    protected void onPause() {
        Log.d(TAG, "onPause => " + HSPInternalState.isLock());

        super.onPause();

        HSPInternalState.unlock();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume => " + HSPInternalState.isLock());

        // Shows the progress dialog again if a login is still in progress when the view comes
        // back, for example after the terms view.
        if ( LoginService.getLoginService().isLoginProcessing() ) {
            DialogManager.showProgressDialog(false);
        }

        if ( ! HSPInternalState.isLock() ) {
            HSPInternalState.lock();
        }
    }

    /**
     * Portrait shows the portrait layout; any other orientation, including undefined, shows the
     * landscape one.
     */
    @Override
    protected void onRotate(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setView(mPortView);
        } else {
            setView(mLandView);
        }
    }

}
