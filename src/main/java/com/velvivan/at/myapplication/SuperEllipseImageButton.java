package com.velvivan.at.myapplication;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A labelled button with an elliptic (pill) fill.
 */
public class SuperEllipseImageButton extends SuperBaseImageButton {
    public SuperEllipseImageButton(Context context, AttributeSet attrs) {
        super(context, attrs, true);
    }
}
