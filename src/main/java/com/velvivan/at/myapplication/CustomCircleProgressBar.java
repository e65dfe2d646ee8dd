/*
 * Draws a fixed ring: a full grey circle, then a blue arc of 270 degrees from the top going
 * clockwise. No progress value is kept, so the arc never changes.
 */
package com.velvivan.at.myapplication;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular progress mark: a grey ring with a coloured three-quarter arc on it.
 */
public class CustomCircleProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public CustomCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a tenth of the smaller side, so 100 px gives 10. Insetting the oval by the
        // stroke keeps the drawn stroke inside the view.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        rect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(0xFFD0D5DC);
        canvas.drawArc(rect, 0, 360, false, paint);
        paint.setColor(0xFF2F6DB5);
        // -90 degrees is the top of the oval.
        canvas.drawArc(rect, -90, 270, false, paint);
    }
}
