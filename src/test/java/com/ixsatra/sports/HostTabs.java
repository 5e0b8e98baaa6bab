/*
 * Robolectric shadows that step aside: the TabHost and TabSpec shadows implement nothing, so the
 * framework's own tab code runs, and on API 34 and later NoSandbox answers that no intent is an
 * SDK sandbox activity intent.
 */
package com.ixsatra.sports;

import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host stand-in: lets the framework's own TabHost and TabSpec run (Robolectric's shadows only list the specs), so tab contents start as on a phone. */
@Implements(TabHost.class)
public class HostTabs extends ShadowViewGroup {
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	/** The phone's answer for the app's own intents (the host has no system context to ask). */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", minSdk = 34)
	public static class NoSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
