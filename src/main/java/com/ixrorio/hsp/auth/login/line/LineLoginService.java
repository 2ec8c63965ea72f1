/*
 * Connects the LINE SDK login to the HSP login service. initialize reads the LINE channel ID,
 * checks that the manifest declares LineAuthCompleteActivity for the "line.<channelId>" scheme,
 * builds the shared LineAuthManager, registers the LINE views and installs a new LineLoginService
 * as the active service. appLogin starts the SDK login on the UI thread. On success it turns the
 * LINE token into OAuthData held in the static sOAuthData and, if isLoginProcessing is still set,
 * logs in or maps through HSPSilosService on a worker thread. login and mappingToAccount use a
 * stored sOAuthData once and otherwise fall back to the silos flow, while waitLoginResult blocks
 * on the inherited lock until a listener clears the flag or 20 seconds pass.
 */
package com.ixrorio.hsp.auth.login.line;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.ixrorio.hsp.HSPMappingType;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.OAuthData;
import com.ixrorio.hsp.auth.lnc.LncIdpInfo;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.auth.login.line.view.LineMappingView;
import com.ixrorio.hsp.auth.login.line.view.LineWelcomeView;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.core.HandlerDelegator;
import com.ixrorio.hsp.debug.DebugManager;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.AndroidManifestUtil;
import com.ixrorio.hsp.util.AppUtil;
import com.ixrorio.hsp.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.line.android.sdk.auth.AuthException;
import jp.quatenex.line.android.sdk.auth.LineAuth;
import jp.quatenex.line.android.sdk.auth.LineAuthCompleteActivity;
import jp.quatenex.line.android.sdk.auth.LineAuthManager;
import jp.quatenex.line.android.sdk.auth.LoginListener;

public final class LineLoginService extends LoginService {
    private static final String TAG = "LineLoginService";

    /**
     * Static and null until initialize runs, which is why logout and the failure paths check it
     * for null before calling logout on it.
     */
    private static LineAuthManager mLineAuthManager;

    /**
     * Token from the last successful LINE login. login and mappingToAccount use it once and clear
     * it, whatever the result; logout, onCancel and onFail also reset it to null.
     */
    private static OAuthData sOAuthData = null;

    /**
     * LINE mid from the most recent onSuccess; stays empty until a LINE login succeeds.
     */
    private String userId = "";
    private static String channelId;
    private static String authScheme;

    /**
     * Private, so the only instance is the one initialize passes to setLoginService.
     */
    private LineLoginService() {

    }

    public static void initialize( Context context ) {
        // LINE channel 설정정보 Check
        LncIdpInfo lncIdpInfo = LncInfoManager.getIdpInfo("line");
        channelId = lncIdpInfo.getId();

        Log.i(TAG, "LineAuthManager: Channel ID = " + channelId);
        if(channelId==null){
            throw new IllegalArgumentException("Channel ID is null. Plz Set Channel ID on HSA");
        }

        // This scheme must match the data scheme declared on LineAuthCompleteActivity in the
        // manifest, or the query below finds nothing.
        authScheme = "line."+channelId;
        Log.i(TAG, "LineAuthManager: Auth Scheme = " + authScheme);

        Intent authCompleteIntent =
                new Intent(Intent.ACTION_VIEW, Uri.parse(authScheme + "://"));
        // MATCH_DEFAULT_ONLY lists only activities whose filter takes the default category. An
        // empty list means no declared activity can receive the LINE redirect for this scheme.
        List<ResolveInfo> resInfoList = ResourceUtil.getContext().getPackageManager().queryIntentActivities(
                authCompleteIntent, PackageManager.MATCH_DEFAULT_ONLY
        );
        if (resInfoList == null || resInfoList.size() == 0) {
            throw new IllegalArgumentException("Check AndroidManifest.xml> "+ LineAuthCompleteActivity.class.getName() + "is not defined <data android:scheme=\""+authScheme+"\" />");
        }

        // Activity 설정 정보 확인
        List<String> classNames = new ArrayList<String>();
        classNames.add( LineAuthCompleteActivity.class.getName() );
        // Separate from the scheme check: this confirms the completion activity class itself is
        // declared.
        boolean isValid = AndroidManifestUtil.checkActivities(classNames);
        if( !isValid ) {
            throw new RuntimeException("Not found Activity : " + classNames);
        }

        Log.d(TAG, "Check activity meta data: "+ LineAuthCompleteActivity.class.getName());
        try {
            // A NameNotFoundException and a null ActivityInfo both end in the same
            // RuntimeException, so the caller sees one kind of failure.
            ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(new ComponentName(context, LineAuthCompleteActivity.class), PackageManager.GET_META_DATA);;
            if( activityInfo == null ) {
                throw new RuntimeException("Not found Activity : " + LineAuthCompleteActivity.class.getName());
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Not found Activity : " + LineAuthCompleteActivity.class.getName());
        }

        // The checks above run first, so a bad setup fails before the SDK is touched.
        mLineAuthManager = new LineAuthManager(ResourceUtil.getActivity(), channelId, authScheme);

        // Views are registered and the service is installed only after every check above has
        // passed, so a failed initialize leaves no LINE service active.
        viewInitialize();  // UI 등록 정보 초기화
        setLoginService(new LineLoginService());
    }

    private static void viewInitialize() {
        // "auth.welcome" and "auth.login" both resolve to LineWelcomeView. The same query string
        // is passed to all three registrations.
        HSPUiFactory.registerUiUri("auth.welcome", LineWelcomeView.class.getName(), "_topbarShow=false&_gnbShow=false");
        HSPUiFactory.registerUiUri("auth.login", LineWelcomeView.class.getName(), "_topbarShow=false&_gnbShow=false");
        HSPUiFactory.registerUiUri("auth.mapping", LineMappingView.class.getName(), "_topbarShow=false&_gnbShow=false");
    }

    /**
     * Launch LINE on the app store
     */
    public static void launchStore() {
        // Hands the market URI to the default viewer for the LINE app's store page.
        AppUtil.launchDefaultViewer( Uri.parse("market://details?id=jp.quatenex.line.android"));
    }

    /**
     * initialize 에서 설정된 LINE Channel ID 를 반환한다.
     */
    public static String getChannelId()
    {
        // Null until initialize has read it from the LNC idp info.
        return channelId;
    }

    /**
     * 현재 사용하고 있는 계정이 Line계정인가?
     */
    public static boolean isAccountAuthorized() {
        // Case-insensitive, so a provider of "LINE" or "Line" also counts as a LINE account.
        String loginType = HSPSilosService.getOAuthInfo().getProvider();
        return "line".equalsIgnoreCase(loginType);
    }

    /**
     * 저장된 LINE OAuth 데이터가 있으면 그것으로 로그인하고, 없으면 서비스 로그인을 요청한다.
     */
    @Override
    public HSPResult login(Activity activity, boolean requestUiOnFail) {
        Log.i(TAG, "login: " + requestUiOnFail);
        // Clearing the flag here stops a later onSuccess from running its own server login, and
        // keeps waitLoginResult from blocking.
        isLoginProcessing = false;

        HSPResult result;
        // OAuthData 가 있다면 로그인 수행.
        if (sOAuthData != null) {
            // The stored token is cleared even when this login fails, so any retry goes through
            // silosLogin.
            result = HSPSilosService.loginByOAuth("line", sOAuthData);
            sOAuthData = null;
            // failed, 로그아웃을 위해 logout 정보 변경.
            if (!result.isSuccess() && requestUiOnFail) {
                // The fallback runs only when requestUiOnFail is true. With false, the failed
                // loginByOAuth result is returned unchanged and the LINE session is left as it is.
                if( mLineAuthManager != null ) mLineAuthManager.logout();

                // 서비스 연결 요청.
                result = HSPSilosService.silosLogin(activity, requestUiOnFail);
            }
        } else {
            // 서비스 연결 요청.
            result = HSPSilosService.silosLogin(activity, requestUiOnFail);
        }

        return result;
    }

    @Override
    public HSPResult logout() {
        Log.d(TAG, "LineLoginService.logout()");
        if( mLineAuthManager != null ) mLineAuthManager.logout();
        sOAuthData = null;
        return HSPResult.getSuccessResult("LOGINSERVICE");
    }

    @Override
    public HSPResult mappingToAccount() {
        Log.i(TAG, "mappingToAccount");
        // Same reason as in login: a pending onSuccess will skip its own mapping once the flag is
        // false.
        isLoginProcessing = false;

        HSPResult result;
        // oAuthData 가 있다면 Mapping 수행.
        if (sOAuthData != null) {
            result = HSPSilosService.mapByOAuth("line", sOAuthData);
            sOAuthData = null;
            // failed, 로그아웃을 위해 logout 정보 변경.
            if (!result.isSuccess()) {
                // Unlike login, any mapping failure logs out of LINE and opens the ID mapping
                // flow, with no flag to turn it off.
                if( mLineAuthManager != null ) mLineAuthManager.logout();

                // mapping Ui 를 호출한다.
                result = HSPSilosService.silosMappingToAccount(HSPMappingType.ID);
            }
        } else {
            result = HSPSilosService.silosMappingToAccount(HSPMappingType.ID);
        }
        return result;
    }

    @Override
    public void waitLoginResult() {
        Log.i(TAG, "waitLoginResult IN");
        synchronized (lock) {
            if (isLoginProcessing) {
                try {
                    Log.d(TAG, "waitLoginResult wait IN");
                    // Returns on notifyAll from a listener or after 20000 ms. An interruption is
                    // only logged, and the method goes on as after a timeout.
                    lock.wait(20*1000);
                    Log.d(TAG, "waitLoginResult wait OUT");
                } catch (final InterruptedException e) {
                    Log.e(TAG, e.toString());
                }
                // Cleared on every exit, including a timeout, so an onSuccess that arrives late
                // skips the server call and only reports to the handler.
                isLoginProcessing = false;
            }
        }
        Log.i(TAG, "waitLoginResult OUT");
    }

    @Override
    public void appLogin(final Activity activity, final HSPAuthType loginType, final HSPResHandler handler) {
        Log.d(TAG, "appLogin :  "+DebugManager.getCallerTrace());
        if( activity != null )
        {
            // The flag is set before the SDK login is posted to the UI thread, so a
            // waitLoginResult call made after appLogin returns will block.
            synchronized (lock) {
                isLoginProcessing = true;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // mLineAuthManager is set only by initialize(), so initialize() must be called
                    // before appLogin.
                    // 성공/실패/취소 결과는 등록한 LoginListener 로 전달된다.
                    mLineAuthManager.login(activity, new LoginListener() {
                                @Override
                                public void onSuccess(final LineAuth lineAuth) {
                                    Log.i(TAG, "onSuccess: ");
                                    // Recorded on the SDK callback thread before server
                                    // authentication, so getUserId reflects the LINE user even if
                                    // the server call later fails.
                                    userId = lineAuth.getMid();

                                    // 서버 인증은 백그라운드 스레드에서 수행.
                                    HSPThreadPoolManager.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            synchronized (lock) {
                                                // This default is what the handler receives when no
                                                // one is waiting (flag already false): the server
                                                // step is skipped and only the token is passed on.
                                                HSPResult result = HSPResult.getSuccessResult("LOGINSERVICE");

                                                // OAuth 데이터 생성.
                                                setLineAuthToOAuthData(lineAuth);

                                                // 아직 로그인 대기 중인가?
                                                if (isLoginProcessing) {
                                                    // Any other loginType keeps the default success
                                                    // result without contacting the server.
                                                    if (loginType == HSPAuthType.LOGIN) {
                                                        result = HSPSilosService.loginByOAuth("line", sOAuthData);
                                                    } else if (loginType == HSPAuthType.MAPPING) {
                                                        result = HSPSilosService.mapByOAuth("line", sOAuthData);
                                                    }

                                                    // Clearing the flag and notifying in the same lock
                                                    // block keeps waitLoginResult from missing the
                                                    // wakeup.
                                                    isLoginProcessing = false;
                                                    lock.notifyAll(); 			// wakeup waitLoginResult
                                                    Log.d(TAG, "notify to waitLoginResult");
                                                }

                                                // Called while still holding the lock, with the
                                                // fresh OAuthData as the source. A non-null source
                                                // tells the handler that a LINE token exists even if
                                                // the server result failed.
                                                HandlerDelegator.delegateEventHolder(handler, sOAuthData, result);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onCancel() {
                                    synchronized( lock ) {
                                        isLoginProcessing = false;
                                        // Dropping any stored token means a following login call
                                        // goes to silosLogin and does not reuse an earlier LINE
                                        // token.
                                        sOAuthData = null;

                                        lock.notifyAll(); 			// wakeup waitLoginResult
                                        Log.d(TAG, "notify to waitLoginResult");
                                    }

                                    // 16389: 로그인 취소
                                    HandlerDelegator.delegateEventHolder(handler, null, HSPResult.getResult("LOGINSERVICE", 16389));
                                }

                                // Any SDK error gives result 61697, described by its type.
                                @Override
                                public void onFail(final AuthException exception) {
                                    {
                                        // The exception type's string form becomes the result
                                        // description; a null exception gets a fixed text.
                                        String errorDesc= null;
                                        if (exception != null) {
                                            errorDesc = String.valueOf(exception.getType());
                                        } else {
                                            errorDesc = "other unknown exception";
                                        }

                                        synchronized( lock ) {
                                            isLoginProcessing = false;
                                            sOAuthData = null;

                                            lock.notifyAll(); 			// wakeup waitLoginResult
                                            Log.d(TAG, "notify to waitLoginResult");
                                        }

                                        // The source is null here, as in onCancel, so handlers can
                                        // tell that no LINE token came back.
                                        HandlerDelegator.delegateEventHolder(handler, null, HSPResult.getResult("LOGINSERVICE", 61697, errorDesc));
                                    }
                                }
                    } );
                }
            });
        }
        else
        {
            // Thrown synchronously before isLoginProcessing is set, so waitLoginResult is not left
            // waiting.
            throw new IllegalArgumentException("Activity is null");
        }
    }

    @Override
    public String getUserId() {
        // Empty string until the first successful LINE login in this process.
        return userId;
    }


    /**
     * Overwrites sOAuthData with the new token; a null LineAuth leaves the earlier value in place.
     */
    static void setLineAuthToOAuthData(LineAuth lineAuth ) {
        Log.i(TAG, "setLineAuthToOAuthData: lineAuth : " + lineAuth);
        if( lineAuth != null )
        {
            // Built from the access token, refresh token and expiry that LineAuth reports.
            sOAuthData = OAuthData.createOAuth2Data(lineAuth.getAccessToken(), lineAuth.getRefreshToken(), lineAuth.getExpire() );
        }
    }
}
