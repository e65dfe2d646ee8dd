package com.velvivan.at.myapplication;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A labelled button with a rounded fill.
 */
public class SuperTestImageButton extends SuperBaseImageButton {
    public SuperTestImageButton(Context context, AttributeSet attrs) {
        super(context, attrs, false);
    }
}
