/*
 * Holds process-wide SDK settings in static volatile fields: the two base hosts, a debug flag and
 * a progress flag. The hosts default to the REAL pair and progress starts on. Every setter ends by
 * calling updateConfig, which raises updatedConfig and never lowers it. That lets code tell
 * whether anything was configured in this process; LineAuthCompleteActivity restores saved
 * settings only while the flag is still false.
 */
package jp.quatenex.line.android.sdk;

import jp.quatenex.line.android.sdk.commons.StringUtils;

public final class LineSdkConfig {

    /**
     * Kept without a trailing slash: the setter strips one, and the constants have none.
     */
    private static volatile String channelGatewayHost = LineSdkConst.CHANNEL_GATEWAY_REAL;

    private static volatile String channelHost = LineSdkConst.CHANNEL_HOST_REAL;

    private static volatile boolean debug;

    /**
     * Becomes true on the first call to any setter, and nothing here resets it.
     */
    private static volatile boolean updatedConfig;

    private static volatile boolean useProgress = true;

    /**
     * @return the channelGatewayHost
     */
    public static final String getChannelGatewayHost() {
        return channelGatewayHost;
    }

    /**
     * @return the channelHost
     */
    public static final String getChannelHost() {
        return channelHost;
    }

    /**
     * @return the debug
     */
    public static final boolean isDebug() {
        return debug;
    }

    /**
     * @return the updatedConfig
     */
    public static final boolean isUpdatedConfig() {
        return updatedConfig;
    }

    /**
     * @return the useProgress
     */
    public static final boolean isUseProgress() {
        return useProgress;
    }

    /**
     * @param host
     *            the channelGatewayHost to set
     */
    public static final void setChannelGatewayHost(final String host) {
        // Rejects null, empty, or any value not starting with "http"; that prefix check also
        // accepts "https". Only one trailing slash is removed, so "host/" becomes "host" but a
        // value ending in "//" keeps one slash.
        if (StringUtils.isEmpty(host) || !host.startsWith("http")) {
            throw new IllegalArgumentException("illegal host : " + host);
        }
        channelGatewayHost = host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
        updateConfig();
    }

    /**
     * @param host
     *            the channelHost to set
     */
    public static final void setChannelHost(final String host) {
        if (StringUtils.isEmpty(host) || !host.startsWith("http")) {
            throw new IllegalArgumentException("illegal host : " + host);
        }
        channelHost = host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
        updateConfig();
    }

    /**
     * @param debug
     *            the debug to set
     */
    public static final void setDebug(final boolean debug) {
        LineSdkConfig.debug = debug;
        updateConfig();
    }

    /**
     * @param phase
     *            the phase
     */
    public static final void setHosts(final LinePhase phase) {
        // Any phase other than BETA or RC falls through to the REAL pair, including null. Both
        // hosts are always replaced together.
        if (phase == LinePhase.BETA) {
            channelHost = LineSdkConst.CHANNEL_HOST_BETA;
            channelGatewayHost = LineSdkConst.CHANNEL_GATEWAY_BETA;
        } else if (phase == LinePhase.RC) {
            channelHost = LineSdkConst.CHANNEL_HOST_RC;
            channelGatewayHost = LineSdkConst.CHANNEL_GATEWAY_RC;
        } else {
            channelHost = LineSdkConst.CHANNEL_HOST_REAL;
            channelGatewayHost = LineSdkConst.CHANNEL_GATEWAY_REAL;
        }
        updateConfig();
    }

    /**
     * @param useProgress
     *            the useProgress to set
     */
    public static final void setUseProgress(final boolean useProgress) {
        LineSdkConfig.useProgress = useProgress;
        updateConfig();
    }

    /**
     * Only sets the flag; the check skips a repeated volatile write once it is already true.
     */
    private static final void updateConfig() {
        if (!updatedConfig) {
            updatedConfig = true;
        }
    }

    private LineSdkConfig() {
    }

}
