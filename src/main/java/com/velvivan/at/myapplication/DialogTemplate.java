/*
 * Dialog subclass adding nothing: both constructors forward the context and optional theme id to
 * Dialog.
 */
package com.velvivan.at.myapplication;

import android.app.Dialog;
import android.content.Context;

public class DialogTemplate extends Dialog{
    public DialogTemplate(Context context) {
        super(context);
    }

    public DialogTemplate(Context context, int theme) {
        super(context, theme);
    }
}
