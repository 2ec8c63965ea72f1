/*
 * Runs a login procedure on the calling thread and reports one result to the handler. run() builds
 * a queue of Command steps from the launching-only flag and the current HSPInternalState, then
 * executes them front to back. A step that returns null lets the loop go on, and a non-null result
 * stops it. Steps share the queue and the mServiceUnavailable flag. If every step returns null,
 * run() builds a success result. A failure moves the state to UNAVAILABLE or INVALID before the
 * result goes to the handler.
 */
package com.ixrorio.hsp.auth.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixrorio.hsp.HSPBip;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPServiceProperties;
import com.ixrorio.hsp.auth.OAuthData;
import com.ixrorio.hsp.auth.lnc.HSPLaunchingService;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HSPServiceDomain;
import com.ixrorio.hsp.core.HandlerDelegator;
import com.ixrorio.hsp.debug.ProfilingManager;
import com.ixrorio.hsp.mashup.HSPMashupService;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hspls.HandleResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 로그인 작업을 재시도하는 로직을 구현하고 있습니다.<br>
 * 기본 로그인 절차, 자동로그인 절차, Mashup Session이 끊어진 경우 재로그인 절차가 구현되어 있습니다.
 * 
 * 로그인 동작은 최초 초기화되는 Thread에서 실행됩니다. UI접근이 필요한 경우 Activity로 UI접근을 작업류가 위임합니다.
 */
public final class LoginExecutor implements Runnable {
    private static final String TAG = "LoginExecutor";

    /**
     * Queue of pending steps that run() consumes from index 0; a step may append further steps
     * while the loop is running.
     */
    private final List<Command> mCommandList = new ArrayList<Command>();
    private final boolean mManualLogin;
    private final Activity mActivity;
    private final HSPResHandler mHandler;

    /**
     * When true, run() queues only the launching-info step, so a successful launching check ends
     * as a success result without any login.
     */
    private Boolean mOnlyForLnc = false;

    // for OAuth
    private String mOAuthProvider;
    private OAuthData mAuthData;
    /**
     * Set only by GetLncInfoCommand when launching info cannot be fetched or the launching state
     * forbids login; run() reads it to pick UNAVAILABLE over INVALID on failure.
     */
    private boolean mServiceUnavailable;

    /**
     * Leaves mManualLogin false and both OAuth fields null, so a LoginCommand queued from here
     * takes the non-manual login branch.
     */
    public LoginExecutor(Activity activity, HSPResHandler handler, Boolean onlyForLnc) {
        this.mActivity = activity;
        this.mManualLogin = false;
        this.mHandler = handler;

        this.mOnlyForLnc = onlyForLnc;
    }

    /*  
    * for OAuth
    */
    public LoginExecutor(Activity activity, String oAuthProvider, OAuthData authData, HSPResHandler handler) {
        // With both a provider and auth data, LoginCommand calls the three-argument OAuth login.
        this.mActivity = activity;
        this.mManualLogin = false;
        this.mHandler = handler;
        this.mServiceUnavailable = false;

        this.mOAuthProvider = oAuthProvider;
        this.mAuthData = authData;
    }

    /*
     * for OAuth
     */
    public LoginExecutor(Activity activity, String oAuthProvider, HSPResHandler handler) {
        // With a provider and null auth data, LoginCommand calls the provider-only login.
        this.mActivity = activity;
        this.mManualLogin = false;
        this.mHandler = handler;
        this.mServiceUnavailable = false;

        this.mOAuthProvider = oAuthProvider;
        this.mAuthData = null;
    }

    public LoginExecutor(Activity activity, boolean isManualLogin, HSPResHandler handler) {
        this.mActivity = activity;
        this.mManualLogin = isManualLogin;
        this.mHandler = handler;
        this.mServiceUnavailable = false;

        this.mOAuthProvider = null;
        this.mAuthData = null;
    }

    /**
     * The queue is filled and drained on each call. Example: in MASHUP_OFFLINE the queue is
     * [GetLncInfo, Resume]; if both return null it empties, and the result is the generated
     * success.
     */
    public void run() {
        final HSPInternalState state = HSPInternalState.getCurrentState();
        Log.d(TAG, "LoginExecutor: state = " + state + " manual login: " + mManualLogin);

        // command list 작성
        if (mOnlyForLnc) {  // Launching
            mCommandList.add(new GetLncInfoCommand());
        } else if (state == HSPInternalState.HSP_STATE_LNC_ONLINE) {
            // When launching info is already online, the launching fetch is skipped and login runs
            // directly.
            mCommandList.add(new LoginCommand());
        } else {
            mCommandList.add(new GetLncInfoCommand());

            // Both mashup states resume the existing session instead of performing a full login.
            if (state == HSPInternalState.HSP_STATE_MASHUP_OFFLINE) {
                mCommandList.add(new ResumeCommand());
            } else if (state == HSPInternalState.HSP_STATE_MASHUP_ONLINE) {
                mCommandList.add(new ResumeCommand());
            } else {
                mCommandList.add(new LoginCommand());
            }
        }

        // 로그인 절차 실행
        HSPResult result = null;
        // Stops at the first non-null result, so any steps queued after a failing step never run.
        while (!mCommandList.isEmpty() && result == null) {
            try {
                result = mCommandList.remove(0).execute();
            } catch (Throwable t) {
                Log.e(TAG, t.toString(), t);
                // When the throwable has no localized message, its stack trace elements are joined
                // to give the result a non-empty message.
                String message = t.getLocalizedMessage();
                if (message == null) {
                    message = "";
                    for (StackTraceElement element : t.getStackTrace()) {
                        message += element.toString();
                    }
                }
                // An exception from any step becomes a failure result with code 61441, which ends
                // the loop and then takes the failure path below.
                result = HSPResult.getResult("LOGINSERVICE",
                                             61441,
                                             message);
            }
        }

        // 로그인 결과 처리
        if (result == null) {
            // 모든 command가 null을 리턴하여 정상 종료된 경우, success result를 대신 생성한다.
            result = HSPResult.getSuccessResult("LOGINSERVICE");
        } else if (!result.isSuccess()) {
            // setCurrentStateWithUnlock is used on failure so the state moves to a terminal value.
            if (mServiceUnavailable) {
                HSPInternalState.setCurrentStateWithUnlock(HSPInternalState.HSP_STATE_UNAVAILABLE);
            } else {
                HSPInternalState.setCurrentStateWithUnlock(HSPInternalState.HSP_STATE_INVALID);
            }
        }

        // 로그인 결과 전달
        HandlerDelegator.delegateEventHolder(mHandler, null, result);
    }

    // 로그인 상태 확인. 로그인 상태가 아니면 재로그인 command를 추가
    private class CheckLoginStatusCommand implements Command {
        /**
         * Treats result code 0 or -2130702317 as already logged in. Any other outcome queues a
         * LoginCommand, and a result built from the response is returned either way.
         */
        public HSPResult execute() {
            Log.d(TAG, "CheckLoginStatusCommand");

            final HandleResponse result = HSPSilosService.checkLoggedIn();
            if (result != null && (result.getResultCode() == 0 || result.getResultCode() == -2130702317)) {
                HSPInternalState.setCurrentStateWithUnlock(HSPInternalState.HSP_STATE_MASHUP_ONLINE);
            } else {
                mCommandList.add(new LoginCommand());
            }

            return HSPResult.getResult("LOGINSERVICE", result.getResultCode(), result.getResultString());
        }
    }

    // 성공시 null리턴하여 다음 command로 진행, 실패시 실패 결과 전달
    private class ResumeCommand implements Command {
        public HSPResult execute() {
            Log.d(TAG, "ResumeCommand");
            // updateLoginStatus must return a non-null result, because isSuccess() is called on it
            // unconditionally.
            HSPResult resumeResult = HSPSilosService.updateLoginStatus();
            Log.d(TAG, "HSPSilosService.updateLoginStatus : " + resumeResult);

            if (resumeResult.isSuccess()) {
                HSPInternalState.setCurrentStateWithUnlock(HSPInternalState.HSP_STATE_MASHUP_ONLINE);
                HSPMashupService.startHeartBeatTask();

                // Returning null on success lets the loop continue or end with the generated
                // success result; a failed resume result is returned unchanged.
                resumeResult = null;
            }

            return resumeResult;
        }

    }

    // 로그인 실행. 성공시 null, 실패시 실패 결과를 리턴
    private class LoginCommand implements Command {
        /**
         * On success it returns null after going online and starting the heartbeat. On failure it
         * returns the failing result, possibly after showing an alert.
         */
        public HSPResult execute() {
            Log.d(TAG, "LoginNeoCommand");
            ProfilingManager.startTimeMeasure("LoginNeoCommand");

            if (!HSPServiceDomain.isLineGame())
                HSPBip.reportNeloStabilityIndex(HSPBip.HSPNeloLogLevel.HSP_NELOLOGLEVEL_INFO, //
                                                "HSP_STAIND_LOGIN_START", "0");

            HSPResult result = null;
            // 안정성 지표는 로그인 호출 결과를 기준으로 보고
            HSPResult loginResult = null;
            try {
                HSPSilosService.initialize();
                // Silos is initialized before mashup, and a mashup failure returns early. The
                // finally block still runs then and reports failure, because loginResult is still
                // null.
                result = HSPMashupService.initialize(mActivity.getApplicationContext());
                Log.d(TAG, "Mashup Init : " + result);
                
                if (!result.isSuccess()) {
                    return result;
                }

                // OAuth Login
                if (mOAuthProvider != null && mAuthData != null) {
                    result = HSPSilosService.login(mActivity, mOAuthProvider, mAuthData);

                } else if (mOAuthProvider != null && mAuthData == null) {
                    result = HSPSilosService.login(mActivity, mOAuthProvider);
                    
                } else {
                    result = HSPSilosService.login(mActivity, mManualLogin);
                }
                // Only the result of the login call itself feeds the stability index in finally,
                // not the mashup init result or a caught exception.
                loginResult = result;

                // login success
                if (result.isSuccess()) {
                    HSPInternalState.setCurrentStateWithUnlock(HSPInternalState.HSP_STATE_MASHUP_ONLINE);
                    HSPMashupService.startHeartBeatTask();

                    if (HSPCore.getInstance().getConfiguration().isShowUiWelcomeMessage()) {
                        BridgeToast.showToast(mActivity);
                    }
                    // Null tells run() to continue; after a successful login no later step is
                    // normally queued, so the chain ends with the generated success.
                    result = null;
                }
                // login fail
                else {
                    // Two pairs of codes pick which alert is shown, and other failure codes show
                    // none. The failure result is returned in every case.
                    if (result.getCode() == -2130706321
                            || result.getCode() == 1310831) {
                        HSPSilosService.showPunishAlert(mActivity);
                    } else if (result.getCode() == -2130706320
                                || result.getCode() == 1310832) {
                        HSPSilosService.showLoginAlert(mActivity, result);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
                // A caught exception becomes a failure with code 61446. It is reported as a login
                // failure, because loginResult stays null or holds the last login result.
                result = HSPResult.getResult("LOGINSERVICE", 
                                             61446,
                                             e.getLocalizedMessage());
            } finally {
                if (!HSPServiceDomain.isLineGame()) {
                    // success is false when loginResult is null, and otherwise equals
                    // loginResult.isSuccess(), since true & x is x.
                    boolean success = loginResult == null ? false : true & loginResult.isSuccess();
                    if (success) {
                        HSPBip.reportNeloStabilityIndex(HSPBip.HSPNeloLogLevel.HSP_NELOLOGLEVEL_INFO, //
                                                        "HSP_STAIND_LOGIN_COMPLETE", String.valueOf(0));
                    } else {
                        HSPBip.reportNeloStabilityIndex(HSPBip.HSPNeloLogLevel.HSP_NELOLOGLEVEL_ERROR, //
                                                        "HSP_STAIND_LOGIN_FAILED", String.valueOf(16385));
                    }
                }

                ProfilingManager.endTimeMeasure("LoginNeoCommand");
            }

            return result;
        }
    }

    // 실패시 실패 결과 전달. Command Chain 종료해야함.
    private class GetLncInfoCommand implements Command {
        /**
         * Returns null when login is allowed; otherwise it returns a failure result that ends the
         * chain, and it sets mServiceUnavailable.
         */
        public HSPResult execute() {
            Log.d(TAG, "GetLncInfoCommand");
            ProfilingManager.startTimeMeasure("Get LNC in Login");

            HSPResult result = null;
            // The boolean only says whether the launching info was fetched; loginability is
            // checked separately below.
            boolean isSuccess = HSPLaunchingService.getLaunchingInfoMap(false);
            ProfilingManager.endTimeMeasure("Get LNC in Login");
            if (isSuccess) {
                // Launching Server 정보를 가져온 상태
                HSPLaunchingService.showLaunchingNotice(mActivity);
                // The launching notice is shown before the loginability check, so it appears even
                // when login is then refused.
                boolean isLoginable = HSPLaunchingService.checkLanuchingState(mActivity);
                if (!isLoginable) {
                    Log.e(TAG, "Launching Server is not Loginable");
                    mServiceUnavailable = true;
                    HSPServiceProperties.HSPLaunchingState lncState = HSPCore.getInstance().getServiceProperties().getLaunchingState();
                    if (lncState == HSPServiceProperties.HSPLaunchingState.HSP_LAUNCHINGSTATE_IXRORIO_INSPECTION || lncState == HSPServiceProperties.HSPLaunchingState.HSP_LAUNCHINGSTATE_GAME_INSPECTION
                            || lncState == HSPServiceProperties.HSPLaunchingState.HSP_LAUNCHINGSTATE_PLATFORM_INSPECTION) {
                        // The detail flag is read and then removed at once, so it affects only
                        // this single failed attempt.
                        SharedPreferences pref = ResourceUtil.getContext().getSharedPreferences("inspection.pref", Context.MODE_PRIVATE);
                        String detailCode = pref.getString("inspection.pref", null);
                        pref.edit().remove("inspection.pref").commit();

                        // The stored string picks the extra value passed with the launching
                        // state's result code: "false" gives 8205, "true" gives 8206, and anything
                        // else, including absent, adds none.
                        if ("false".equals(detailCode)) {
                            result = HSPResult.getResult("LOGINSERVICE", lncState.getResultCode(),
                                                         8205);
                        } else if ("true".equals(detailCode)) {
                            result = HSPResult.getResult("LOGINSERVICE", lncState.getResultCode(),
                                                         8206);
                        } else {
                            result = HSPResult.getResult("LOGINSERVICE", lncState.getResultCode());
                        }
                    } else {
                        result = HSPResult.getResult("LOGINSERVICE", lncState.getResultCode());
                    }

                } else {
                    // Marks launching as online here without the unlock variant, leaving the
                    // following step to set the final state.
                    HSPInternalState.setCurrentState(HSPInternalState.HSP_STATE_LNC_ONLINE);
                }
            } else {
                Log.e(TAG, "Get Launching Server Info failed");

                // A failed fetch is reported as service unavailable with code 4097, so run() moves
                // the state to UNAVAILABLE.
                mServiceUnavailable = true;
                result = HSPResult.getResult("LOGINSERVICE", 4097);
            }

            return result;
        }
    }

    // error시 실패 결과 전달한다.
    private interface Command {
        /**
         * Returns null to continue the chain, or a result that stops it and is delivered to the
         * handler.
         */
        public HSPResult execute();
    }
}
