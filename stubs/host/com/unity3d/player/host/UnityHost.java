/*
 * Stand-in for the Unity engine's side that calls into Java (what the game's C# code does through
 * AndroidJavaClass and AndroidJavaObject), plus the Android host actions a device would perform.
 * main boots Robolectric, brings the launcher activity up to resumed and runs a script file, one
 * line each:
 *   static <class> <method> <args...>   a static method, as AndroidJavaClass.CallStatic does
 *   call <method> <args...>             a method of the running activity (UnityPlayer.currentActivity)
 *   pause | resume | stop | destroy | rotate | focus <true|false> | key <code> | pen-button | fire-alarms
 *   tap <tag or text>                   a click on the shown view with that tag, or the button with that text, in
 *                                       the topmost window that has one (a dialog's button, a button of an SDK screen)
 *   tap-notification                    the user taps the last notification posted: its content intent is sent
 *   pick <image file> | pick cancel     the gallery answers the open picker with the file's image, or the user backs out
 *   locale <language>-<COUNTRY>         the device's language and country
 *   sms <sender> "<text>"               the phone receives a text message
 *   open <activity> <extra> "<value>"...  another app opens one of the app's activities; key then goes to it
 * Arguments are ints, longs (with L), doubles, booleans, "strings", a bare null and [arrays,of,them]; they
 * go to the method of that name whose parameter types fit them. After each line the main looper and
 * background work run until idle; the return value (or the exception, as Unity surfaces it) and every new
 * UnitySendMessage are printed, and so is what the Unity player and the SDK stand-ins newly heard (their
 * logs) and each notification newly posted. The device is a usual phone: Google services and a store are
 * installed. Android does the work; this class only calls in, and runs each
 * service the app starts (Robolectric only records them), one instance per service class as
 * Android keeps it; stop and resume also move the app's process between foreground and
 * background, as Android does, and a start of the launcher activity brings it back to the front rather
 * than a second one, as Android brings the app's task up. It starts the HSP server, the NPush server
 * and the LINE channel server stand-ins. The one thing a device holds that Robolectric lacks, the app's signing certificate, is installed from
 * debug-certificate.pem beside this folder, as a device would have it from the installed package.
 */
package com.unity3d.player.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Telephony;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.ixrorio.hsp.server.HSPPushHandlers;
import com.ixrorio.hsp.server.HSPServer;
import com.nhn.nni.NNIPreferences;
import com.nhn.nni.host.NPushServer;
import com.unity3d.player.UnityPlayer;

import jp.quatenex.line.android.sdk.LineSdkConfig;
import jp.quatenex.line.android.standin.ChannelServer;
import jp.quatenex.line.android.standin.MessengerApp;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPendingIntentTarget.class)
public class UnityHost {
	/** The tags of the logs of the Unity player and the SDK stand-ins (what they heard). */
	private static final List<String> HEARD = List.of("UnityPlayer", "AirApi", "CrashUtil", "LineTracker");
	private static ActivityController<? extends Activity> controller;
	private Activity opened;
	private static boolean resumed;
	private static boolean stopped;
	private int printedMessages;
	private int printedLogs;
	private int pickedImages;
	private final List<Notification> posted = new ArrayList<Notification>();
	private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<String, ServiceController<? extends Service>>();
	private static int startId;
	private static NPushServer npush;

	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		// The test runs in Robolectric's own class loader, so the path travels as a system property.
		System.setProperty("unity.host.script", args[0]);
		Result result = JUnitCore.runClasses(UnityHost.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// A usual phone: Google services (for GCM) and a store are installed.
		Context context = RuntimeEnvironment.getApplication();
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		shadowOf(context.getPackageManager()).installPackage(gsf);
		MessengerApp.installStore(context);
		start();
		printHeard();
		// Read a line at a time, so that a script fed from a pipe (-Dscript=/dev/stdin) can answer what the run printed.
		BufferedReader script = Files.newBufferedReader(new File(System.getProperty("unity.host.script")).toPath(), StandardCharsets.UTF_8);
		for (String line; (line = script.readLine()) != null; ) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			String result;
			try {
				result = "= " + execute(line);
			} catch (Exception e) {
				// Unity surfaces it in the C# call as an AndroidJavaException; the game goes on.
				Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
				result = "! AndroidJavaException: " + cause + (cause.getStackTrace().length > 0 ? " at " + cause.getStackTrace()[0] : "");
				idle();
			}
			printHeard();
			System.out.println(result);
		}
	}

	/** Prints what the Unity player and the SDK stand-ins newly logged, and each notification newly posted. */
	private void printHeard() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (ShadowLog.LogItem log : logs.subList(printedLogs, logs.size())) {
			if (HEARD.contains(log.tag)) {
				System.out.println(log.tag + " " + log.msg);
			}
		}
		printedLogs = logs.size();
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			if (!posted.contains(notification)) {
				posted.add(notification);
				System.out.println("Notification \"" + notification.extras.get(Notification.EXTRA_TITLE) + "\" \""
						+ notification.extras.get(Notification.EXTRA_TEXT) + "\"");
			}
		}
	}

	/** Starts the HSP server stand-in, installs the signing certificate and brings the app's launcher activity up to resumed. */
	public Activity start() throws Exception {
		// The SDK finds the launching server through this setting.
		System.setProperty("hsp.address.launching", HSPServer.start());
		Context context = RuntimeEnvironment.getApplication();
		// The NNI client finds the NPush server through this setting.
		services.clear();
		npush = new NPushServer();
		NNIPreferences.setServerAddress(context, npush.address());
		HSPPushHandlers.register(npush);
		installSigningCertificate(context);
		// The game signs in through LINE: the launching info names its channel (as the manifest's line.<channel id>
		// scheme does). The LINE SDK finds the channel server through these settings; the HSP server and the LINE app ask it too.
		HSPServer.idps.put("line", "1000000001");
		HSPServer.lineChannel = ChannelServer.start();
		LineSdkConfig.setChannelHost(HSPServer.lineChannel.url());
		LineSdkConfig.setChannelGatewayHost(HSPServer.lineChannel.url());
		MessengerApp.install(context, HSPServer.lineChannel);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launch, 0);
		Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		controller = Robolectric.buildActivity(launcher, launch).setup();
		resumed = true;
		stopped = false;
		setForeground(true);
		idle();
		printedMessages = UnityPlayer.messages.size();
		return controller.get();
	}

	public static void installSigningCertificate(Context context) throws Exception {
		PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
		try (InputStream in = new FileInputStream("stubs/host/debug-certificate.pem")) {
			byte[] der = CertificateFactory.getInstance("X.509").generateCertificate(in).getEncoded();
			info.signatures = new Signature[] { new Signature(der) };
		}
	}

	public static NPushServer npushServer() {
		return npush;
	}

	/** Destroys the services the app started and stops the NPush server. */
	public void shutdown() {
		for (ServiceController<? extends Service> service : services.values()) {
			service.destroy();
		}
		services.clear();
		npush.close();
	}

	public Activity activity() {
		return controller.get();
	}

	/** UnitySendMessage lines sent since the last call. */
	public List<String> newMessages() {
		synchronized (UnityPlayer.messages) {
			List<String> fresh = new ArrayList<String>(UnityPlayer.messages.subList(printedMessages, UnityPlayer.messages.size()));
			printedMessages = UnityPlayer.messages.size();
			return fresh;
		}
	}

	public Object execute(String line) throws Exception {
		List<String> raw = split(line), words = new ArrayList<String>();
		for (String word : raw) {
			words.add(unquote(word));
		}
		String verb = words.get(0);
		Object value = null;
		switch (verb) {
		case "static":
			value = invoke(Class.forName(words.get(1)), null, words.get(2), raw.subList(3, raw.size()));
			break;
		case "call":
			value = invoke(controller.get().getClass(), controller.get(), words.get(1), raw.subList(2, raw.size()));
			break;
		case "pause":
			controller.pause();
			resumed = false;
			break;
		case "resume":
			bringToFront();
			break;
		case "stop":
			if (resumed) {
				controller.pause();
				resumed = false;
			}
			controller.stop();
			stopped = true;
			setForeground(false);
			break;
		case "destroy":
			if (resumed) {
				controller.pause();
			}
			if (!stopped) {
				controller.stop();
			}
			controller.destroy();
			break;
		case "focus":
			controller.windowFocusChanged(Boolean.parseBoolean(words.get(1)));
			break;
		case "rotate":
			Configuration config = new Configuration(controller.get().getResources().getConfiguration());
			boolean landscape = config.orientation != Configuration.ORIENTATION_LANDSCAPE;
			RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
			config.orientation = landscape ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
			controller.configurationChange(config);
			break;
		case "key":
			int code = Integer.parseInt(words.get(1));
			Activity target = opened != null && !opened.isFinishing() ? opened : controller.get();
			value = target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code))
					& target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			break;
		case "sms":
			receiveSms(words.get(1), words.get(2));
			break;
		case "open":
			Intent intent = new Intent().setClassName(controller.get(), words.get(1));
			for (int i = 2; i + 1 < words.size(); i += 2) {
				intent.putExtra(words.get(i), words.get(i + 1));
			}
			opened = Robolectric.buildActivity(Class.forName(words.get(1)).asSubclass(Activity.class), intent).setup().get();
			break;
		case "pen-button":
			penTouch(MotionEvent.ACTION_DOWN, MotionEvent.BUTTON_STYLUS_PRIMARY);
			penTouch(MotionEvent.ACTION_UP, 0);
			break;
		case "fire-alarms":
			value = fireAlarms();
			break;
		case "tap":
			View view = find(words.get(1));
			value = view != null && view.performClick();
			break;
		case "tap-notification":
			posted.get(posted.size() - 1).contentIntent.send();
			break;
		case "pick":
			pick(words.get(1).equals("cancel") ? null : Files.readAllBytes(new File(words.get(1)).toPath()));
			break;
		case "locale":
			Locale locale = Locale.forLanguageTag(words.get(1));
			Locale.setDefault(locale);
			RuntimeEnvironment.setQualifiers("+" + locale.getLanguage() + "-r" + locale.getCountry());
			break;
		default:
			throw new IllegalArgumentException("unknown script line: " + line);
		}
		idle();
		return value;
	}

	/** Brings the launcher activity up to resumed (restarted when stopped) and the process to the foreground. */
	private static void bringToFront() {
		if (stopped) {
			controller.restart();
			stopped = false;
		}
		if (!resumed) {
			controller.resume();
			resumed = true;
		}
		setForeground(true);
	}

	/** The shown view with the tag, or the text view (a button) with the text, in the topmost window that has one. */
	private static View find(String word) {
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		for (int i = windows.size() - 1; i >= 0; i--) {
			View found = find(windows.get(i), word);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static View find(View view, String word) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (word.equals(view.getTag()) || view instanceof TextView && word.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), word);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Answers the open picker as the gallery does: with the image file as a content URI, or (cancel) with nothing. */
	public void pick(byte[] image) {
		ShadowActivity activity = shadowOf(controller.get());
		ShadowActivity.IntentForResult picker = activity.getNextStartedActivityForResult();
		while (picker != null && !Intent.ACTION_PICK.equals(picker.intent.getAction())) {
			picker = activity.getNextStartedActivityForResult(); // an activity started earlier
		}
		if (picker == null) {
			throw new IllegalStateException("no picker is open");
		}
		Intent picked = null;
		if (image != null) {
			Uri uri = Uri.parse("content://media/external/images/media/" + ++pickedImages);
			shadowOf(controller.get().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));
			picked = new Intent().setData(uri);
		}
		activity.receiveResult(picker.intent, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, picked);
	}

	private void penTouch(int action, int buttons) {
		MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
		properties.id = 0;
		properties.toolType = MotionEvent.TOOL_TYPE_STYLUS;
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.x = 100;
		coords.y = 100;
		coords.pressure = 1;
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, 1, new MotionEvent.PointerProperties[] { properties },
				new MotionEvent.PointerCoords[] { coords }, 0, buttons, 1, 1, 0, 0, 0, 0);
		controller.get().dispatchTouchEvent(event);
	}

	/** Sends every scheduled alarm's PendingIntent, as the alarm clock would when each falls due. */
	private int fireAlarms() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		List<ShadowAlarmManager.ScheduledAlarm> due = shadowOf(alarms).getScheduledAlarms();
		for (ShadowAlarmManager.ScheduledAlarm alarm : due) {
			PendingIntent operation = alarm.operation;
			alarms.cancel(operation);
			operation.send();
		}
		return due.size();
	}

	/** Delivers a text message as the phone does: an SMS_RECEIVED broadcast with one 3GPP SMS-DELIVER PDU (text in UCS-2). */
	public static void receiveSms(String sender, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0); // no service centre address
		pdu.write(0x04); // SMS-DELIVER
		pdu.write(sender.length());
		pdu.write(0x81); // number type unknown
		String digits = sender.length() % 2 == 0 ? sender : sender + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
		}
		pdu.write(0); // protocol identifier
		pdu.write(0x08); // UCS-2
		pdu.writeBytes(new byte[] { 0x62, 0x21, (byte) 0x81, 0x11, 0, 0, 0 }); // sent 26-12-18 11:00:00 UTC
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(body.length);
		pdu.writeBytes(body);
		Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		intent.putExtra("pdus", new Object[] { pdu.toByteArray() });
		intent.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
	}

	/**
	 * Runs the main looper and background threads until nothing is left to do (at most 10 s),
	 * starting each activity asked for on the way.
	 */
	public static void idle() throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		int quietRounds = 0;
		while (quietRounds < 5 && System.currentTimeMillis() < deadline) {
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() | runStartedServices() | workerRunning();
			shadowOf(Looper.getMainLooper()).idle();
			busy |= startRequestedActivities();
			quietRounds = busy ? 0 : quietRounds + 1;
			Thread.sleep(20);
		}
	}

	/**
	 * Starts the activities the apps asked for, as the device does: resolved by the package manager, then brought up;
	 * the launcher, while it is up, comes back to the front instead. One that no installed activity answers stays asked
	 * for (a test may answer it).
	 */
	private static boolean startRequestedActivities() {
		Context context = RuntimeEnvironment.getApplication();
		boolean started = false;
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null; started = true) {
			ResolveInfo found = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (found == null) {
				break;
			}
			shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (controller != null && !controller.get().isDestroyed() && found.activityInfo.name.equals(controller.get().getClass().getName())) {
				bringToFront();
				continue;
			}
			try {
				Robolectric.buildActivity(Class.forName(found.activityInfo.name).asSubclass(Activity.class), intent).setup();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		return started;
	}

	/** True while one of the HSP SDK's pool threads, an IntentService, an AsyncTask or the NNI thread is working. */
	private static boolean workerRunning() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			String name = t.getName();
			if ((name.startsWith("HSPThreadPool") || name.startsWith("IntentService[") || name.startsWith("AsyncTask") || name.equals("NNI"))
					&& t.getState() == Thread.State.RUNNABLE) {
				return true;
			}
		}
		return false;
	}

	/** Runs each service started since the last call; false when there was none. */
	public static boolean runStartedServices() {
		Context context = RuntimeEnvironment.getApplication();
		boolean ran = false;
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			ComponentName component = intent.getComponent();
			ResolveInfo info = component != null ? null : context.getPackageManager().resolveService(intent, 0);
			String name = component != null ? component.getClassName() : info != null ? info.serviceInfo.name : null;
			if (name == null) {
				System.out.println("no service for " + intent);
				continue;
			}
			ServiceController<? extends Service> service = services.get(name);
			try {
				if (service == null) {
					service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create();
					services.put(name, service);
				}
			} catch (ClassNotFoundException e) {
				System.out.println("no service for " + intent);
				continue;
			}
			service.withIntent(intent).startCommand(0, ++startId);
			ran = true;
		}
		return ran;
	}

	/** Moves the app's process to the foreground or the background, as Android does when its activity resumes or stops. */
	private static void setForeground(boolean foreground) {
		Context context = RuntimeEnvironment.getApplication();
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(context.getPackageName(), android.os.Process.myPid(), null);
		process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
	}

	private static Object invoke(Class<?> type, Object target, String name, List<String> args) throws Exception {
		for (Method method : type.getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.size()
					&& (target != null || Modifier.isStatic(method.getModifiers()))) {
				Class<?>[] types = method.getParameterTypes();
				Object[] values = new Object[types.length];
				try {
					for (int i = 0; i < types.length; i++) {
						values[i] = convert(args.get(i), types[i]);
					}
				} catch (IllegalArgumentException e) {
					continue; // the words do not fit this overload's parameter types
				}
				return method.invoke(target, values);
			}
		}
		throw new NoSuchMethodException(type.getName() + "." + name + " for " + args);
	}

	private static Object convert(String word, Class<?> type) {
		if (word.equals("null") && !type.isPrimitive()) {
			return null; // a bare null; a quoted "null" is that string
		}
		if (type.isArray() != word.startsWith("[") || word.startsWith("\"") && !type.isAssignableFrom(String.class)) {
			throw new IllegalArgumentException("cannot pass " + word + " as " + type.getName());
		}
		if (type.isArray()) {
			String inner = word.substring(1, word.length() - 1).trim();
			List<String> items = inner.isEmpty() ? new ArrayList<String>() : split(inner.replace(',', ' '));
			Object array = Array.newInstance(type.getComponentType(), items.size());
			for (int i = 0; i < items.size(); i++) {
				Array.set(array, i, convert(items.get(i), type.getComponentType()));
			}
			return array;
		}
		if (word.startsWith("\"") || type == String.class) {
			return unquote(word);
		}
		if (type == int.class || type == Integer.class) {
			return Integer.parseInt(word);
		}
		if (type == long.class || type == Long.class) {
			return Long.parseLong(word.replace("L", ""));
		}
		if (type == byte.class || type == Byte.class) {
			return Byte.parseByte(word);
		}
		if (type == double.class || type == Double.class) {
			return Double.parseDouble(word);
		}
		if (type == float.class || type == Float.class) {
			return Float.parseFloat(word);
		}
		if ((type == boolean.class || type == Boolean.class) && word.matches("true|false")) {
			return Boolean.parseBoolean(word);
		}
		throw new IllegalArgumentException("cannot pass " + word + " as " + type.getName());
	}

	private static String unquote(String word) {
		return word.length() > 1 && word.startsWith("\"") && word.endsWith("\"") ? word.substring(1, word.length() - 1) : word;
	}

	/** Splits on spaces, keeping "quoted strings" and [bracketed arrays] whole, with their quotes and brackets. */
	private static List<String> split(String line) {
		List<String> words = new ArrayList<String>();
		StringBuilder word = null;
		char closing = 0;
		for (char c : line.toCharArray()) {
			if (word == null) {
				if (c == ' ') {
					continue;
				}
				word = new StringBuilder();
				closing = c == '"' ? '"' : c == '[' ? ']' : ' ';
				word.append(c);
			} else if (c == closing) {
				if (c != ' ') {
					word.append(c);
				}
				words.add(word.toString());
				word = null;
			} else {
				word.append(c);
			}
		}
		if (word != null) {
			words.add(word.toString());
		}
		return words;
	}
}
