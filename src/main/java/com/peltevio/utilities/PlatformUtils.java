/*
 * Turns dp into pixels through MathUtils: dp times density, rounded.
 */
package com.peltevio.utilities;

import android.content.Context;

import com.peltevio.utilities.utils.MathUtils;

public class PlatformUtils {

	public static int dp2px(Context context, int dp) {
		return MathUtils.ConvertDpToPx(dp, context);
	}
}
