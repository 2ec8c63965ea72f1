/*
 * Holds one game's identity and drives the member's session requests. createInstance replaces the
 * process-wide core. Login, logout, suspend, reset, withdraw and mapping all go through run. run
 * fires the matching before-listeners on the calling thread, does the work on
 * HSPThreadPoolManager, then on the UI thread fires the after-listeners (only on success) and
 * hands the result to the callback. The session itself (ticket, member number, OAuth data) is read
 * from HSPSilosService, and state changes go through HSPInternalState.
 */
package com.ixrorio.hsp;

import android.app.Activity;

import com.ixrorio.hsp.auth.OAuthData;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.auth.login.LoginExecutor;
import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

/** The SDK's entry point for one game: its identity, the member's session and the session's events. */
public class HSPCore {
    public enum HSPLoginType { HSP_LOGINTYPE_DEVICE, HSP_LOGINTYPE_OAUTH }

    public interface HSPLoginCB { void onLogin(HSPResult result, boolean isLogin); }
    public interface HSPLogoutCB { void onLogout(HSPResult result); }
    public interface HSPSuspendCB { void onSuspend(HSPResult result); }
    public interface HSPResetAccountCB { void onAccountReset(HSPResult result); }
    public interface HSPWithdrawAccountCB { void onAccountWithdraw(HSPResult result); }
    public interface HSPRequestMappingToAccountCB { void onIdpIDMap(HSPResult result); }
    public interface HSPRequestServerUTCCB { void onServerUTCReceive(Date serverUTC, HSPResult result); }
    public interface HSPBeforeLoginListener { void onBeforeLogin(); }
    public interface HSPAfterLoginListener { void onAfterLogin(); }
    public interface HSPBeforeLogoutListener { void onBeforeLogout(); }
    public interface HSPAfterLogoutListener { void onAfterLogout(); }
    public interface HSPBeforeResetAccountListener { void onBeforeResetAccount(); }
    public interface HSPAfterResetAccountListener { void onAfterResetAccount(); }
    public interface HSPBeforeMappingToAccountListener { void onBeforeMappingToAccount(); }
    public interface HSPAfterMappingToAccountListener { void onAfterMappingToAccount(); }

    /**
     * Volatile, so a core set by createInstance on one thread is seen by getInstance on others.
     * Each createInstance call replaces the previous core.
     */
    private static volatile HSPCore sInstance;

    private final HSPConfiguration configuration;
    private final HSPServiceProperties serviceProperties = new HSPServiceProperties();
    private final int gameNo;
    private final String gameID;
    private final String gameVersion;
    /**
     * Copy-on-write lists, so a listener added while a list is being fired does not disturb that
     * iteration. Each before/after pair is handed to run together.
     */
    private final List<Runnable> beforeLogin = new CopyOnWriteArrayList<Runnable>(), afterLogin = new CopyOnWriteArrayList<Runnable>(),
            beforeLogout = new CopyOnWriteArrayList<Runnable>(), afterLogout = new CopyOnWriteArrayList<Runnable>(),
            beforeReset = new CopyOnWriteArrayList<Runnable>(), afterReset = new CopyOnWriteArrayList<Runnable>(),
            beforeMapping = new CopyOnWriteArrayList<Runnable>(), afterMapping = new CopyOnWriteArrayList<Runnable>();

    private HSPCore(Activity activity, int gameNo, String gameID, String gameVersion) {
        // The configuration is the process-wide one, the same object HSPConfiguration.getInstance
        // returns to any other caller.
        this.configuration = HSPConfiguration.getInstance(activity);
        this.gameNo = gameNo;
        this.gameID = gameID;
        this.gameVersion = gameVersion;
    }

    /** Creates the core for this game; false without an activity. */
    public static boolean createInstance(Activity activity, int gameNo, String gameID, String gameVersion) {
        if (activity == null) {
            return false;
        }
        // Initializes ResourceUtil with the activity and puts the internal state back to INIT
        // before the new core replaces any earlier one.
        ResourceUtil.initialize(activity);
        HSPInternalState.setCurrentStateWithUnlock(HSPInternalState.HSP_STATE_INIT);
        sInstance = new HSPCore(activity, gameNo, gameID, gameVersion);
        return true;
    }

    public static HSPCore getInstance() {
        return sInstance;
    }

    public HSPConfiguration getConfiguration() { return configuration; }
    public HSPServiceProperties getServiceProperties() { return serviceProperties; }
    public int getGameNo() { return gameNo; }
    public String getGameID() { return gameID; }
    public String getGameVersion() { return gameVersion; }
    public String getTicket() { return HSPSilosService.getTicket(); }
    public long getMemberNo() { return HSPSilosService.getMemberNo(); }
    public Activity getGameActivity() { return ResourceUtil.getActivity(); }

    /**
     * Any internal state other than the three named ones reads as INIT. That includes LNC_ONLINE,
     * which endSession sets after a successful logout, reset or withdraw.
     */
    public HSPState getState() {
        switch (HSPInternalState.getCurrentState()) {
        case HSP_STATE_MASHUP_ONLINE: return HSPState.HSP_STATE_ONLINE;
        case HSP_STATE_MASHUP_OFFLINE: return HSPState.HSP_STATE_OFFLINE;
        case HSP_STATE_UNAVAILABLE: return HSPState.HSP_STATE_UNAVAILABLE;
        default: return HSPState.HSP_STATE_INIT;
        }
    }

    /** How the current session signed in; null without one. */
    public HSPLoginType loginType() {
        // No ticket means no session. Otherwise a null provider in the OAuth info marks a device
        // login.
        if (getTicket() == null) {
            return null;
        }
        return HSPSilosService.getOAuthInfo().getProvider() == null ? HSPLoginType.HSP_LOGINTYPE_DEVICE : HSPLoginType.HSP_LOGINTYPE_OAUTH;
    }

    public String getOAuthAccessToken() {
        OAuthData data = HSPSilosService.getOAuthData();
        return data == null ? null : data.getAccessToken();
    }

    public void login(final Activity activity, final boolean manualLogin, final HSPLoginCB cb) {
        runLogin(handler -> new LoginExecutor(activity, manualLogin, handler), cb);
    }

    public void login(final Activity activity, HSPOAuthProvider provider, final HSPLoginCB cb) {
        // Lower-casing with Locale.US keeps the provider name passed to LoginExecutor independent
        // of the device's locale.
        final String name = provider.name().toLowerCase(Locale.US);
        runLogin(handler -> new LoginExecutor(activity, name, handler), cb);
    }

    /** Runs the login chain in the background; its handler is called there, before the after-login listeners. */
    private void runLogin(final Function<HSPResHandler, LoginExecutor> executor, final HSPLoginCB cb) {
        // The state lock is taken on the calling thread before the before-login listeners fire;
        // runLogin itself never releases it.
        HSPInternalState.lock();
        run(beforeLogin, afterLogin, () -> {
            // A one-slot array lets the handler lambda hand its result out. It is read only after
            // run returns, so it holds a result only if the handler was called within run.
            final HSPResult[] out = new HSPResult[1];
            executor.apply((obj, result, data) -> out[0] = result).run();
            return out[0];
        }, result -> cb.onLogin(result, result.isSuccess()));
    }

    public void logout(final HSPLogoutCB cb) {
        run(beforeLogout, afterLogout, () -> {
            // When a provider's login service is installed, it logs out first; the server-side
            // session is ended in either case.
            if (LoginService.getLoginService() != null) {
                LoginService.getLoginService().logout();
            }
            return endSession("logout");
        }, cb::onLogout);
    }

    public void suspend(final HSPSuspendCB cb) {
        // Suspend has no listeners. On success the state becomes MASHUP_OFFLINE, which getState
        // reports as OFFLINE.
        run(null, null, () -> {
            HSPResult result = HSPSilosService.request("suspend");
            if (result.isSuccess()) {
                HSPInternalState.setCurrentState(HSPInternalState.HSP_STATE_MASHUP_OFFLINE);
            }
            return result;
        }, cb::onSuspend);
    }

    public void resetAccount(final HSPResetAccountCB cb) {
        run(beforeReset, afterReset, () -> endSession("resetAccount"), cb::onAccountReset);
    }

    public void withdrawAccount(final HSPWithdrawAccountCB cb) {
        // Withdrawal fires no listeners, unlike reset, even though both end the session the same
        // way.
        run(null, null, () -> endSession("withdrawAccount"), cb::onAccountWithdraw);
    }

    /** Maps the member through the installed provider's login service, else to an IXRORIO account. */
    public void requestMappingToAccount(final HSPRequestMappingToAccountCB cb) {
        // Without an installed login service, maps to an IXRORIO account, the same as calling the
        // typed overload with HSPMappingType.IXRORIO.
        run(beforeMapping, afterMapping, () -> LoginService.getLoginService() != null ? LoginService.getLoginService().mappingToAccount()
                : HSPSilosService.silosMappingToAccount(HSPMappingType.IXRORIO), cb::onIdpIDMap);
    }

    public void requestMappingToAccount(final HSPMappingType type, final HSPRequestMappingToAccountCB cb) {
        run(beforeMapping, afterMapping, () -> HSPSilosService.silosMappingToAccount(type), cb::onIdpIDMap);
    }

    public void requestServerUTC(final HSPRequestServerUTCCB cb) {
        // The answer's "time" is taken as milliseconds since the epoch, as Date(long) expects; a
        // null answer gives the callback a null date.
        MashupMessageUtil.call("serverUTC", new HashMap<String, Object>(),
                (ans, result) -> cb.onServerUTCReceive(ans == null ? null : new Date(((Number) ans.get("time")).longValue()), result));
    }

    /**
     * Each listener is wrapped in a new method reference, so a listener added twice runs twice.
     */
    public void addBeforeLoginListener(HSPBeforeLoginListener l) { beforeLogin.add(l::onBeforeLogin); }
    public void addAfterLoginListener(HSPAfterLoginListener l) { afterLogin.add(l::onAfterLogin); }
    public void addBeforeLogoutListener(HSPBeforeLogoutListener l) { beforeLogout.add(l::onBeforeLogout); }
    public void addAfterLogoutListener(HSPAfterLogoutListener l) { afterLogout.add(l::onAfterLogout); }
    public void addBeforeResetAccountListener(HSPBeforeResetAccountListener l) { beforeReset.add(l::onBeforeResetAccount); }
    public void addAfterResetAccountListener(HSPAfterResetAccountListener l) { afterReset.add(l::onAfterResetAccount); }
    public void addBeforeMappingToAccountListener(HSPBeforeMappingToAccountListener l) { beforeMapping.add(l::onBeforeMappingToAccount); }
    public void addAfterMappingToAccountListener(HSPAfterMappingToAccountListener l) { afterMapping.add(l::onAfterMappingToAccount); }

    /**
     * Shared by logout, reset and withdraw. On success the state goes to LNC_ONLINE through
     * setCurrentStateWithUnlock; a failure leaves the state as it was.
     */
    private static HSPResult endSession(String request) {
        HSPResult result = HSPSilosService.request(request);
        if (result.isSuccess()) {
            HSPInternalState.setCurrentStateWithUnlock(HSPInternalState.HSP_STATE_LNC_ONLINE);
        }
        return result;
    }

    /** Fires the before listeners, does the work in the background, then on the UI thread the after listeners (on success) and the callback. */
    private static void run(List<Runnable> before, final List<Runnable> after, final Callable<HSPResult> work, final Consumer<HSPResult> done) {
        // Before-listeners run synchronously before the work is queued, so an exception from one
        // of them stops the request and its callback never runs.
        fire(before);
        HSPThreadPoolManager.execute(() -> {
            HSPResult result;
            try {
                result = work.call();
            } catch (Exception e) {
                // An exception from the work becomes a failure result with source "HSPCORE", code
                // 61441 and the exception's text, so it still reaches the callback.
                result = HSPResult.getResult("HSPCORE", 61441, e.toString());
            }
            final HSPResult fResult = result;
            UiThreadUtil.runOnUiThread(() -> {
                // On success the after-listeners run before the callback, and both run on the UI
                // thread.
                if (fResult.isSuccess()) {
                    fire(after);
                }
                done.accept(fResult);
            });
        });
    }

    /**
     * A null list stands for no listeners, as suspend and withdraw pass.
     */
    private static void fire(List<Runnable> listeners) {
        if (listeners != null) {
            for (Runnable l : listeners) {
                l.run();
            }
        }
    }
}
