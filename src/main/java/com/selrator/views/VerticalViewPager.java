package com.selrator.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewPager that pages vertically. Touches reach ViewPager with x and y swapped (scaled to the
 * other axis), and a page transformer moves each page from its horizontal slot to a vertical one.
 * A child that can still scroll vertically keeps the gesture; paging starts at its edge.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        super(context);
        init();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOverScrollMode(OVER_SCROLL_NEVER);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Cancel the horizontal offset and place the page the same distance below.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(page.getHeight() * position);
            }
        });
    }

    @Override
    public void setCurrentItem(int item) {
        // ViewPager ignores smooth scrolling until its first layout, as it does here.
        setCurrentItemInternal(item, true, false, 0);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        setCurrentItemInternal(item, smoothScroll, false, 0);
    }

    /**
     * Every page change asked for through setCurrentItem passes here, so subclasses can react to
     * it. Swipes do not. ViewPager's public API takes neither always nor velocity, so they are not
     * passed on.
     */
    void setCurrentItemInternal(int item, boolean smoothScroll, boolean always, int velocity) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // The event goes on to the children and parents, so it gets its own coordinates back.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(swapXY(ev));
        swapXY(ev);
        return handled;
    }

    /**
     * Pages move up and down only, so a sideways drag belongs to the pager around this one (the
     * sections pager asks its children this before it takes a horizontal drag).
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return false;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return super.canScrollHorizontally(direction);
    }

    /**
     * ViewPager asks with swapped coordinates (see swapXY); they are turned back and the children
     * are asked about vertical scrolling. A pull down on the first page has no page to go to, so the
     * children keep it (the section front's pull to refresh).
     */
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        return (v == this && dx > 0 && getCurrentItem() == 0) || canScrollVertically(v, checkV, dx, y * getWidth() / getHeight(), x * getHeight() / getWidth());
    }

    private boolean canScrollVertically(View v, boolean checkV, int dy, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int scrollX = v.getScrollX();
            int scrollY = v.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
                        && y + scrollY >= child.getTop() && y + scrollY < child.getBottom()
                        && canScrollVertically(child, true, dy, x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }
        return checkV && v.canScrollVertically(-dy);
    }

    /**
     * Maps x onto the height and y onto the width; applied twice it gives the event back unchanged.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        return ev;
    }
}
