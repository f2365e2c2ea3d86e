/*
 * Reports each size change of a section item, together with its text field's measured width and
 * its position, to one registered listener.
 */
package com.selrator.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrator.R;

public class SectionsActionBarItemView extends LinearLayout
{
    /**
     * Set by the owner before layout so callbacks carry the right index; it stays 0 if never set.
     */
    public int position;
    private ScrollItemViewSizeChangedListener scrollItemViewSizeChangedListener;

    public SectionsActionBarItemView(Context context)
    {
        super(context);
    }

    public SectionsActionBarItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SectionsActionBarItemView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Size changes before a listener is set are not reported.
        if(scrollItemViewSizeChangedListener != null) {
            // The layout must hold a TextView with this id; its measured width comes from the
            // measure pass that led to this size change.
            TextView textView = (TextView) findViewById(R.id.horizontal_scroll_text_field);
            int measuredWidth = textView.getMeasuredWidth();
            scrollItemViewSizeChangedListener.onSizeChanged(position, w, measuredWidth);
        }
    }

    public void setScrollItemViewSizeChangedListener(ScrollItemViewSizeChangedListener scrollItemViewSizeChangedListener)
    {
        this.scrollItemViewSizeChangedListener = scrollItemViewSizeChangedListener;
    }

    public static interface ScrollItemViewSizeChangedListener
    {
        /**
         * Gets the item's new full width and its text field's width.
         */
        public void onSizeChanged(int position, int width, int textWidth);
    }
}
