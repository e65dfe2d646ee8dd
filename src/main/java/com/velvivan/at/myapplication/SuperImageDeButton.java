package com.velvivan.at.myapplication;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A labelled button with a rounded fill.
 */
public class SuperImageDeButton extends SuperBaseImageButton {
    public SuperImageDeButton(Context context, AttributeSet attrs) {
        super(context, attrs, false);
    }
}
