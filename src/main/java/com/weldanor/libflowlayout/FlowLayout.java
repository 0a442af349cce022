/*
 * A LinearLayout subclass that places children left to right and wraps onto a new row when the
 * next child would pass the content width. onMeasure measures each visible child, decides where
 * rows break and stores the height of each finished row in rowsHeight. onLayout repeats the same
 * break test and moves down by those stored heights, so it relies on onMeasure having run with the
 * same children and width. The horizontal gap after a child is its right margin plus the next
 * child's left margin.
 */
package com.weldanor.libflowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends LinearLayout {

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSaveEnabled(true);
    }

    /**
     * Heights of every row except the last, filled by onMeasure and read in order by onLayout; the
     * last row only adds to the measured total.
     */
    public List<Integer> rowsHeight = new ArrayList<>();

    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams layoutParams) {
        // Only LinearLayout params are accepted, since margins are read from them; for other
        // params the framework substitutes the result of generateLayoutParams.
        return layoutParams instanceof LinearLayout.LayoutParams;
    }

    /**
     * Returns the gap after the child at currentIndex - 1: its right margin plus the left margin
     * of the child at currentIndex. Callers pass i + 1, so for the last child getChildAt returns
     * null and the gap is just that child's right margin; at index 0 the missing previous child
     * contributes zero.
     */
    public final int getHorizontalSpaceBetwenItems(int currentIndex)
    {
        View currentView = getChildAt(currentIndex);
        View previousView = null;
        if (currentIndex>0)
        {
            previousView = getChildAt(currentIndex - 1);
        }

        LinearLayout.LayoutParams currentLayoutParams = getLayoutParams(currentView);
        LinearLayout.LayoutParams previousLayoutParams = getLayoutParams(previousView);

        int horizontalSpace = currentLayoutParams.leftMargin+
                previousLayoutParams.rightMargin; //number of pixels betwen 2 children

        return horizontalSpace;
    }

    /**
     * Never returns null: for a null view, or params of another type, it returns new WRAP_CONTENT
     * params whose margins are all zero.
     */
    public final LinearLayout.LayoutParams getLayoutParams(View v)
    {
        LinearLayout.LayoutParams p;
        if (v != null && (v.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            p = (LinearLayout.LayoutParams) v.getLayoutParams();
        } else {
            p = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,   // by default, assign the child with
                    LinearLayout.LayoutParams.WRAP_CONTENT);  // WRAP_CONTENT for height & width.
        }
        return p;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // enter onLayout for (child: children) and call layout(l, t, r, b) for each child

        int count = getChildCount();
        int width = r - l - getPaddingLeft() - getPaddingRight(); // content width, the one onMeasure wraps at
        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();
        int childHeight = 0;
        int currentRowIndex = 0;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                int childw = child.getMeasuredWidth();
                childHeight = child.getMeasuredHeight();

                // Uses the same break rule as onMeasure, so the k-th wrap here reads the k-th
                // recorded height. A first child wider than the row also wraps and consumes a
                // recorded height of zero.
                if (xpos + childw > width) {
                    xpos = getPaddingLeft();
                    ypos += rowsHeight.get(currentRowIndex++);
                }

                // Children are placed at their measured size; margins only change the x advance
                // and the row heights.
                child.layout(xpos, ypos, xpos + childw, ypos + childHeight);
                // Example with zero padding and margins and a content width of 300: three children
                // 120 wide sit at x 0 and 120, then 240 + 120 > 300 moves the third child to a new
                // row at x 0.
                xpos += childw + getHorizontalSpaceBetwenItems(i + 1);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){

        // get params
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        // FORCING SPACE AVAILABLE
        final int selfWidthSize = View.MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight;
        // Both sizes are the spec sizes minus padding. The width is also the wrap limit, and the
        // padding is added back in setMeasuredDimension.
        final int selfHeightSize = View.MeasureSpec.getSize(heightMeasureSpec) - paddingTop - paddingBottom;

        int count = getChildCount();

        int childHeightMeasureSpec;
        // Children get the available height as an upper bound only when this view is AT_MOST;
        // under EXACTLY or UNSPECIFIED they are measured with no height limit.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(selfHeightSize,
                    View.MeasureSpec.AT_MOST);
        } else {
            childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }


        int _xpos = paddingLeft;
        int _ypos = paddingTop;
        int childHeight = 0;
        int maxRowHeight = 0;
        // Cleared on each pass so row heights from an earlier measure never carry into the next
        // layout.
        rowsHeight.clear();

        for (int i = 0; i < count; i++) {

            // FORCING CHILD SPACE AVAILABLE
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;

            LinearLayout.LayoutParams childLayoutParams = getLayoutParams(child);

            // TODO Good idea is to test widthMeasureSpec before forcing this new childWidthMeasureSpec with AT_MOST
            child.measure(View.MeasureSpec.makeMeasureSpec(selfWidthSize,
                    View.MeasureSpec.AT_MOST), childHeightMeasureSpec);


            int childWidth = child.getMeasuredWidth();
            // Row height includes vertical margins, while horizontal margins are added through the
            // gap instead of the width.
            childHeight = child.getMeasuredHeight() + childLayoutParams.topMargin + childLayoutParams.bottomMargin;

            // On a wrap, the tallest height of the finished row is recorded and the new row starts
            // with this child's height.
            if (_xpos + childWidth > selfWidthSize) {
                _xpos = getPaddingLeft();
                _ypos += maxRowHeight;

                rowsHeight.add(maxRowHeight);
                maxRowHeight = childHeight;
            }
            maxRowHeight = Math.max(maxRowHeight, childHeight);

            _xpos += childWidth + getHorizontalSpaceBetwenItems(i + 1);

        } // for(i++)



        // Adds the last row, which was never pushed to rowsHeight.
        _ypos += maxRowHeight ;

        int viewHeightExtBorders;
        // UNSPECIFIED uses the content height, AT_MOST caps it at the available height, and
        // EXACTLY uses the available height. For example, a content height of 500 under AT_MOST
        // 400 gives 400.
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
            viewHeightExtBorders = _ypos;
        } else if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.AT_MOST) {
            viewHeightExtBorders = (_ypos < selfHeightSize) ? _ypos : selfHeightSize;
        } else {
            viewHeightExtBorders = selfHeightSize ;
        }

        // Padding is added back to the content width and height.
        setMeasuredDimension(selfWidthSize + paddingLeft + paddingRight,viewHeightExtBorders + paddingBottom + paddingTop);

    }

    @Override
    public LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(1, 1); // pass a dummy size and assume children's sizes
    }
}
