package com.velvivan.at.myapplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaginationIndicatorTest {

    /** 25 rows of 10 make 3 pages; the last page holds rows 21 to 25 and "next" stops there. */
    @Test
    public void nextPagesThroughToTheLastPartialPageAndStops() {
        PaginationIndicator indicator = new PaginationIndicator(RuntimeEnvironment.getApplication(), null);
        final List<int[]> calls = new ArrayList<>();
        indicator.setTotalCount(25);
        indicator.setListener(new PaginationIndicator.OnChangedListener() {
            @Override
            public void onPageSelectedChanged(int pageSelected, int pageCount, int itemStartNumber, int itemEndNumber) {
                calls.add(new int[]{pageSelected, pageCount, itemStartNumber, itemEndNumber});
            }

            @Override
            public void onPerPageCountChanged(int perPageCount) {
            }
        });
        // children: "<", 1, 2, 3, ">"
        assertEquals(5, indicator.getChildCount());
        for (int i = 0; i < 3; i++) {
            indicator.getChildAt(indicator.getChildCount() - 1).performClick();
        }
        assertEquals(2, calls.size());
        assertArrayEquals(new int[]{3, 3, 21, 25}, calls.get(1));
        assertEquals("3", ((TextView) indicator.getChildAt(3)).getText().toString());
    }

    /** With many pages only five page buttons show, kept within 1..pageCount around the selection. */
    @Test
    public void pageButtonsStayWithinRangeAtTheEnd() {
        PaginationIndicator indicator = new PaginationIndicator(RuntimeEnvironment.getApplication(), null);
        indicator.setTotalCount(95);
        indicator.getChildAt(5).performClick(); // page 5
        indicator.getChildAt(5).performClick(); // page 7 (window 5..9)
        indicator.getChildAt(5).performClick(); // page 9 (window 6..10)
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < indicator.getChildCount(); i++) {
            labels.append(((TextView) indicator.getChildAt(i)).getText()).append(' ');
        }
        assertEquals("< 6 7 8 9 10 > ", labels.toString());
    }
}
