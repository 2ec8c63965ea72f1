/*
 * Gathers the SDK's constant strings. These are the intent action and package used to reach the
 * LINE app, the per-phase base hosts that LineSdkConfig chooses from, the header name for the
 * channel access token, and the logging tag.
 */
package jp.quatenex.line.android.sdk;

import jp.quatenex.line.android.sdk.commons.LogObject;

public final class LineSdkConst {
    public static final String ACTION_LINE_APP_AUTH = "jp.quatenex.line.android.intent.action.APPAUTH";

    public static final String CHANNEL_GATEWAY_BETA = "https://channel-apis-beta.line.quatenex.jp";

    public static final String CHANNEL_GATEWAY_RC = "https://channel-apis-rc.line.quatenex.jp";

    public static final String CHANNEL_GATEWAY_REAL = "https://channel-apis.line.quatenex.jp";

    public static final String CHANNEL_HOST_BETA = "https://channel-beta.line.quatenex.jp";

    public static final String CHANNEL_HOST_RC = "https://channel-rc.line.quatenex.jp";

    public static final String CHANNEL_HOST_REAL = "https://channel.line.quatenex.jp";

    public static final String HEADER_ACCESS_TOKEN = "X-Line-ChannelToken";

    /**
     * Uses the same tag text as LOG_TAG.
     */
    public static final LogObject LOG = new LogObject("LineSDK");

    public static final String LOG_TAG = "LineSDK";

    public static final String PACKAGE_LINE = "jp.quatenex.line.android";

    private LineSdkConst() {
    }
}
