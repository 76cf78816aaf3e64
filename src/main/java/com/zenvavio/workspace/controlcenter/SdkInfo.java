/*
 * Caches the device API level once, when the class loads.
 */
package com.zenvavio.workspace.controlcenter;

import android.os.Build;

public final class SdkInfo {
	public static int sdkInt;
	
	static {
		sdkInt = Build.VERSION.SDK_INT;
	}
}
