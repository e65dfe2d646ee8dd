/*
 * Shows a short centered toast, cancelling the one this helper showed before; a null context or
 * message only cancels.
 */
package com.welreno.codec;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public final class ToastHelper {
	private static Toast currentToast;
	public static void show(Context context,String msg){
		if(currentToast != null){
			currentToast.cancel();
		}
		if(context == null ||msg == null){
			return;
		}
		currentToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		currentToast.setGravity(Gravity.CENTER, 0, 0);
		currentToast.show();
	}
}
