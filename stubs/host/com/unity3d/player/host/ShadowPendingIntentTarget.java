/*
 * Part of the Android host stand-in: Robolectric's PendingIntent keeps the intent it was made from
 * but lacks the framework's hidden getIntent(), which asks the system for that intent; this shadow
 * answers it from the kept intent, as the system would.
 */
package com.unity3d.player.host;

import android.app.PendingIntent;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPendingIntent;

@Implements(PendingIntent.class)
public class ShadowPendingIntentTarget extends ShadowPendingIntent {
	@Implementation
	protected Intent getIntent() {
		return getSavedIntent();
	}
}
