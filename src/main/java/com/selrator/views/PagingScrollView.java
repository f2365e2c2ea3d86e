/*
 * Forwards every scroll change to its listeners after the base handling, and filters move events
 * by scroll position. onInterceptTouchEvent takes over moves at the bottom once the finger has
 * travelled past the threshold from where it went down. onTouchEvent passes a move to the base
 * scrolling only if it can scroll in its direction. Both read the first child's measured height,
 * so a child must be present.
 */
package com.selrator.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A scroll view that notifies listeners of scroll changes and stops handling drags
 * that would scroll past its top or bottom edge.
 */
public class PagingScrollView extends ScrollView {

  /**
   * Y of the previous event seen by onTouchEvent; it gives the direction of each move.
   */
  private float previousY;
  private List<OnScrollChangedListener> onScrollChangedListeners = new ArrayList<OnScrollChangedListener>();
  /*
  * Creation constructors
  * */
  public PagingScrollView(Context context) {
    super(context);
  }

  public PagingScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PagingScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void addOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
    onScrollChangedListeners.add(onScrollChangedListener);
  }

  /**
   * Pixels of vertical travel from the down point that a move at the bottom needs before it is
   * intercepted.
   */
  public static final int INTERCEPT_TOUCHES_THRESHOLD = 10;

  /**
   * Recorded on each ACTION_DOWN.
   */
  float interceptDown = 0;
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    if(ev.getAction() == MotionEvent.ACTION_DOWN) {
      interceptDown = ev.getY();
    }
    if(ev.getAction() == MotionEvent.ACTION_MOVE) {
      int childHeight = getFirstChildHeight();
      boolean atBottom = isAtBottom(childHeight);
      if(atBottom) {
        //We're at the bottom, intercept touches
        return Math.abs(interceptDown - ev.getY()) > INTERCEPT_TOUCHES_THRESHOLD;
      }
    }
    return super.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean touchEventPropagateToChildren = false;
    float y = event.getY();
    // A positive dy means the finger moved down, which scrolls toward the top.
    float dy = y - previousY;
    previousY = event.getY();
    if (event.getAction() == MotionEvent.ACTION_MOVE) {
      int childHeight = getFirstChildHeight();
      boolean atBottom = isAtBottom(childHeight);
      boolean atTop = getScrollY() == 0;
      // When the content fits the viewport, move events are not handled and false is returned.
      if(childHeight > getHeight()) {
        if (dy > 0) {
          //swipe down
          if (!atTop) {
            touchEventPropagateToChildren = super.onTouchEvent(event);
          }
        } else if (dy < 0) {
          //swipe up
          if (!atBottom) {
            touchEventPropagateToChildren = super.onTouchEvent(event);
          }
        } else {
          touchEventPropagateToChildren = super.onTouchEvent(event);
        }
      }
    } else {
      // Down, up and cancel always reach the base class, so its scroll gestures begin and end
      // normally.
      touchEventPropagateToChildren = super.onTouchEvent(event);
    }
    return touchEventPropagateToChildren;
  }

  protected int getFirstChildHeight() {
    View child = getChildAt(0);
    return child.getMeasuredHeight();
  }

  protected boolean isAtBottom(int childHeight) {
    // Exact equality: the content's bottom edge lines up with the viewport's bottom.
    return getScrollY() + getHeight() == childHeight;
  }

  @Override
  protected void onScrollChanged(int x, int y, int oldX, int oldY) {
    super.onScrollChanged(x, y, oldX, oldY);
    // Listeners are called in the order they were added.
    for(OnScrollChangedListener onScrollChangedListener : onScrollChangedListeners) {
      onScrollChangedListener.onScrollChanged(x, y, oldX, oldY);
    }
  }

  public interface OnScrollChangedListener {
    public void onScrollChanged(int x, int y, int oldx, int oldy);
  }
}
