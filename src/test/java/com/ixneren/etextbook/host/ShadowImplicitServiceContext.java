package com.ixneren.etextbook.host;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host shadow: Android refuses an implicit service intent only when the app targets API 21 or
 * later and logs it below that; Robolectric refuses it always. This follows the framework rule.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowImplicitServiceContext extends ShadowContextImpl {

	@Implementation
	@Override
	protected void validateServiceIntent(Intent service) {
		if (service.getComponent() == null && service.getPackage() == null) {
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
				throw new IllegalArgumentException("Service Intent must be explicit: " + service);
			}
			Log.w("ContextImpl", "Implicit intents with startService are not safe: " + service);
		}
	}
}
