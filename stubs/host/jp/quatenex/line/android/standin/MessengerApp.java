/*
 * Stand-in for the LINE messenger app (another program): install registers its package and its
 * sign-in activity for the APPAUTH action on the device. Started with that action, it signs the
 * OTP it was given in with its account at the channel server and opens <authScheme>://authorize
 * with the request token and the echoed otpId, as the app does; when the user cancels (cancel set)
 * it answers status=cancel, and when the server does not know the OTP, status=error.
 * It also opens as the app does for its links (line://run/ its home, line://shop/detail/<id> a shop item), for a text
 * or image shared to its chat chooser (SelectChatActivity), and, standing in for the store once installStore has put
 * it on the device, for the store's page of an app (market://details?id=…, under the store's package, so it stays
 * when LINE is removed); each such screen is recorded in shown.
 */
package jp.quatenex.line.android.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowPackageManager;

public class MessengerApp extends Activity {
	public static final String PACKAGE = "jp.quatenex.line.android";
	public static final String ACTION_APPAUTH = "jp.quatenex.line.android.intent.action.APPAUTH";
	public static ChannelServer server;
	/** The account signed in to the app. */
	public static String mid;
	/** The user cancels the sign-in. */
	public static boolean cancel;
	/** Every link, shared item and store page the app (or the store) opened with, in order. */
	public static final List<Intent> shown = new ArrayList<Intent>();

	public static void install(Context context, ChannelServer channelServer) {
		server = channelServer;
		mid = "u0123456789abcdef";
		cancel = false;
		ShadowPackageManager packages = shadowOf(context.getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = PACKAGE;
		packages.installPackage(info);
		ComponentName signIn = new ComponentName(PACKAGE, MessengerApp.class.getName());
		packages.addActivityIfNotPresent(signIn);
		IntentFilter filter = new IntentFilter(ACTION_APPAUTH);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		packages.addIntentFilterForActivity(signIn, filter);
		IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
		links.addCategory(Intent.CATEGORY_DEFAULT);
		links.addDataScheme("line");
		packages.addIntentFilterForActivity(signIn, links);
		ComponentName chooser = new ComponentName(PACKAGE, "jp.quatenex.line.android.activity.selectchat.SelectChatActivity");
		packages.addActivityIfNotPresent(chooser);
		IntentFilter share = new IntentFilter(Intent.ACTION_SEND);
		share.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			share.addDataType("text/plain");
			share.addDataType("image/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new IllegalStateException(e);
		}
		packages.addIntentFilterForActivity(chooser, share);
	}

	/** The store, which shows its page of an app for market:// links (installStore puts it on the device). */
	public static void installStore(Context context) {
		ShadowPackageManager packages = shadowOf(context.getPackageManager());
		ComponentName store = new ComponentName("com.android.vending", MessengerApp.class.getName());
		packages.addActivityIfNotPresent(store);
		IntentFilter storeLink = new IntentFilter(Intent.ACTION_VIEW);
		storeLink.addCategory(Intent.CATEGORY_DEFAULT);
		storeLink.addDataScheme("market");
		packages.addIntentFilterForActivity(store, storeLink);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent request = getIntent();
		if (!ACTION_APPAUTH.equals(request.getAction())) {
			shown.add(request);
			finish();
			return;
		}
		String otpId = request.getStringExtra("otpId");
		String query = "status=cancel";
		if (!cancel) {
			String requestToken = server.authorize(request.getStringExtra("channelId"), otpId, mid);
			query = requestToken == null ? "status=error" : "status=success&requestToken=" + requestToken;
		}
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(request.getStringExtra("authScheme") + "://authorize?" + query + "&otpId=" + otpId)));
		finish();
	}
}
