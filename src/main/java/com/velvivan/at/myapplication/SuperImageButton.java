package com.velvivan.at.myapplication;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A labelled button with a rounded fill.
 */
public class SuperImageButton extends SuperBaseImageButton {
    public SuperImageButton(Context context, AttributeSet attrs) {
        super(context, attrs, false);
    }
}
