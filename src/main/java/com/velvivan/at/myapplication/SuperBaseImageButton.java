/*
 * Draws a labelled button itself. The text setters change textPaint and ask for a redraw, plus a
 * relayout when the text size may change. onMeasure sizes the view from the text. onDraw picks a
 * fill from the text colour's luminance and the selected or pressed state, then draws the text
 * centred, scaled down if it is too wide. drawableStateChanged makes press and selection changes
 * repaint.
 */
package com.velvivan.at.myapplication;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Shared base of the labelled buttons: a solid rounded (or elliptic) fill with one line of
 * centred text. The fill contrasts with the text colour (dark text on a light fill, light text
 * on a dark fill) and turns darker while selected or pressed. A background set in the layout
 * replaces the fill.
 */
public class SuperBaseImageButton extends View {
    /**
     * Set by the subclass constructor and fixed for the view's life; true uses half the height as
     * the corner radius.
     */
    private final boolean ellipse;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private String text = "";

    protected SuperBaseImageButton(Context context, AttributeSet attrs, boolean ellipse) {
        super(context, attrs);
        this.ellipse = ellipse;
        // Being clickable lets the view take presses, so isPressed can change the fill.
        setClickable(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
        setSize(20);
    }

    public void setText(String text) {
        // Null becomes empty text, so measureText and drawText never receive null.
        this.text = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    /** Text colour. */
    public void setColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /** Text size in sp. */
    public void setSize(float size) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    /**
     * Sets fake bold and only repaints; no relayout is requested.
     */
    public void isBold(boolean bold) {
        textPaint.setFakeBoldText(bold);
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Padding equals the text size in pixels. At 20 px, text 60 px wide asks for a width of 60
        // + 40 = 100 and a height of the font spacing plus 20.
        int padding = (int) textPaint.getTextSize();
        int width = (int) textPaint.measureText(text) + 2 * padding;
        int height = (int) (textPaint.getFontSpacing() + padding);
        // resolveSize lets an exact spec override the wanted size and caps it under an at-most
        // spec.
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Luminance below 0.5 counts as dark text: black (0) gets the light fill and white (1) the
        // blue fill.
        boolean darkText = Color.luminance(textPaint.getColor()) < 0.5f;
        boolean down = isSelected() || isPressed();
        // A background from the layout or from code replaces the whole fill, including the pressed
        // shade.
        if (getBackground() == null) {
            if (darkText) {
                fillPaint.setColor(down ? 0xFF8FB4E3 : 0xFFE3E8EF);
            } else {
                fillPaint.setColor(down ? 0xFF1A4273 : 0xFF2F6DB5);
            }
            rect.set(0, 0, getWidth(), getHeight());
            // Rounded corners use a sixth of the smaller side, so 120 x 60 gives radius 10.
            float radius = ellipse ? getHeight() / 2f : Math.min(getWidth(), getHeight()) / 6f;
            canvas.drawRoundRect(rect, radius, radius, fillPaint);
        }
        float textWidth = textPaint.measureText(text);
        // Shrinks over-wide text to 95% of the width: 200 px of text in a 100 px view scales by
        // 0.475, about the centre.
        float scale = textWidth > getWidth() * 0.95f ? getWidth() * 0.95f / textWidth : 1f;
        canvas.save();
        canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // to centre the glyphs vertically.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
        // Undoes the scale so later drawing on this canvas is unaffected.
        canvas.restore();
    }
}
