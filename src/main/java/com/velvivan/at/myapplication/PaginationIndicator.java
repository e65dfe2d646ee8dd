/*
 * Draws page buttons as TextViews and rebuilds them all on each change. State is perPage,
 * totalCount and pageSelected. From these, build recomputes the window of page numbers, and select
 * checks a click, moves the selection, rebuilds and notifies the listener. setTotalCount resets to
 * page 1 without calling the listener.
 */
package com.velvivan.at.myapplication;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of page buttons: previous, up to five page numbers around the selected page, next.
 * Pages hold perPage rows and are numbered from 1; there is always at least one page.
 */
public class PaginationIndicator extends LinearLayout {

    public interface OnChangedListener {
        /** itemStartNumber and itemEndNumber are the 1-based rows shown on the page. */
        void onPageSelectedChanged(int pageSelected, int pageCount, int itemStartNumber, int itemEndNumber);

        void onPerPageCountChanged(int perPageCount);
    }

    private static final int MAX_BUTTONS = 5;
    private int perPage = 10;
    private int totalCount;
    private int pageSelected = 1;
    private OnChangedListener listener;

    public PaginationIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        build();
    }

    public void setListener(OnChangedListener listener) {
        this.listener = listener;
    }

    /** Sets the row count and goes back to page 1 (the caller loads page 1 itself). */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
        pageSelected = 1;
        build();
    }

    private int getPageCount() {
        // Ceiling division: 25 rows at 10 per page give (25 + 9) / 10 = 3 pages, and 0 rows still
        // give 1.
        return Math.max(1, (totalCount + perPage - 1) / perPage);
    }

    private void select(int page) {
        // Out-of-range targets are ignored, so < on page 1 and > on the last page do nothing, and
        // clicking the current page fires no callback.
        if (page < 1 || page > getPageCount() || page == pageSelected) {
            return;
        }
        pageSelected = page;
        build();
        if (listener != null) {
            // Example: page 3 of 25 rows at 10 per page reports rows 21 to 25.
            listener.onPageSelectedChanged(page, getPageCount(), (page - 1) * perPage + 1,
                    Math.min(page * perPage, totalCount));
        }
    }

    private void build() {
        removeAllViews();
        int pageCount = getPageCount();
        // Centres the selected page where it can. With 12 pages and page 7, first = max(1, min(5,
        // 8)) = 5 and last = 9; page 12 gives first 8; with 3 pages first is 1.
        int first = Math.max(1, Math.min(pageSelected - MAX_BUTTONS / 2, pageCount - MAX_BUTTONS + 1));
        int last = Math.min(pageCount, first + MAX_BUTTONS - 1);
        // The previous and next buttons always appear; their targets may be out of range, which
        // select rejects.
        addButton("<", pageSelected - 1, false);
        for (int page = first; page <= last; page++) {
            addButton(String.valueOf(page), page, page == pageSelected);
        }
        addButton(">", pageSelected + 1, false);
    }

    private void addButton(String label, final int page, boolean selected) {
        TextView button = new TextView(getContext());
        button.setText(label);
        button.setTextSize(20);
        button.setGravity(Gravity.CENTER);
        // 12 dp is converted to pixels, and the vertical padding is half that.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad / 2, pad, pad / 2);
        button.setTextColor(selected ? Color.WHITE : Color.BLACK);
        button.setBackgroundColor(selected ? 0xFF2F6DB5 : Color.TRANSPARENT);
        // page is final and captured, so each button selects its own number.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(page);
            }
        });
        addView(button);
    }
}
