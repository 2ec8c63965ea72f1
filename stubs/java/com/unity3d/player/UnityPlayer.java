/*
 * Stand-in for the Unity engine's player (the engine itself is not rebuilt). It is a plain view that
 * becomes the activity's content, keeps the player settings as a Bundle, records each call the
 * activity forwards (lifecycle, configuration, focus, keys) in events and logs it (tag UnityPlayer), and prints
 * and records each UnitySendMessage, the only way the Java side answers the game's C# code.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
	public static Activity currentActivity;
	/** Every UnitySendMessage as "object method message", in order. */
	public static final List<String> messages = new ArrayList<String>();
	/** What the activity forwarded to this player, in order. */
	public final List<String> events = new ArrayList<String>();
	private final Bundle settings = new Bundle();

	public UnityPlayer(Activity activity) {
		super(activity);
		currentActivity = activity;
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public static void UnitySendMessage(String object, String method, String message) {
		String line = object + " " + method + " " + message;
		synchronized (messages) {
			messages.add(line);
		}
		System.out.println("UnitySendMessage " + line);
	}

	private void hear(String event) {
		events.add(event);
		Log.i("UnityPlayer", event);
	}

	public Bundle getSettings() {
		return settings;
	}

	public View getView() {
		return this;
	}

	public void init(int glesMode, boolean trueColor) {
		hear("init " + glesMode);
	}

	public void pause() {
		hear("pause");
	}

	public void resume() {
		hear("resume");
	}

	public void quit() {
		hear("quit");
	}

	public void configurationChanged(Configuration config) {
		hear("configurationChanged " + (config.orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait"));
	}

	public void windowFocusChanged(boolean hasFocus) {
		hear("windowFocusChanged " + hasFocus);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		hear("keyDown " + keyCode);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		hear("keyUp " + keyCode);
		return true;
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		hear("keyMultiple " + keyCode + " " + repeatCount);
		return true;
	}
}
