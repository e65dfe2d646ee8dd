/*
 * Dialog subclass that only forwards a context, and optionally a theme resource id, to the
 * framework constructor.
 */
package com.velvivan.at.myapplication;

import android.app.Dialog;
import android.content.Context;

public class DateSelectDialog extends Dialog {
    public DateSelectDialog(Context context) {
        super(context);
    }

    public DateSelectDialog(Context context, int theme) {
        super(context, theme);
    }
}
