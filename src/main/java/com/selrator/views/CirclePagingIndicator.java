/*
 * Draws a vertical column of `count` circles of equal radius, spaced by `gap`, and fills the
 * circle whose index equals `currentPage` with the darker paint. `onMeasure` and `onDraw` both
 * work from the same radius and gap, so the measured height matches the drawn column exactly.
 * `setCount` asks for a new measure and a redraw, while `setCurrentPage` asks only for a redraw.
 */
package com.selrator.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A column of dots, one per page, with the current page's dot filled darker.
 */
public class CirclePagingIndicator extends View {

    private final float radius;
    private final float gap;
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int currentPage;

    public CirclePagingIndicator(Context context) {
        this(context, null);
    }

    public CirclePagingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Radius and gap are fixed in dp and scaled to pixels: at density 2 they are 8 px and 16
        // px.
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        gap = 8 * density;
        pagePaint.setColor(Color.LTGRAY);
        currentPagePaint.setColor(Color.DKGRAY);
    }

    public void setCount(int count) {
        this.count = count;
        // The count decides the measured height, so layout must run again, not only drawing.
        requestLayout();
        invalidate();
    }

    public void setCurrentPage(int page) {
        currentPage = page;
        invalidate();
    }

    /**
     * Height of the dots column plus vertical padding, in pixels.
     */
    public int computeDrawnHeightSize() {
        // Three dots of radius 8 px with a 16 px gap give 3*16 + 2*16 = 80 px. A count of zero or
        // below adds no dot height, only padding.
        float dots = count > 0 ? count * 2 * radius + (count - 1) * gap : 0;
        return (int) Math.ceil(dots) + getPaddingTop() + getPaddingBottom();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(2 * radius) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(computeDrawnHeightSize(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getPaddingLeft() + radius;
        for (int i = 0; i < count; i++) {
            float cy = getPaddingTop() + radius + i * (2 * radius + gap);
            // A `currentPage` outside 0..count-1 leaves every dot light.
            canvas.drawCircle(cx, cy, radius, i == currentPage ? currentPagePaint : pagePaint);
        }
    }
}
