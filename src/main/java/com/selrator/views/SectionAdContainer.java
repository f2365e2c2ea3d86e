/*
 * Hosts a section ad inside a centered scroll view that ignores touches, and lets the user drag
 * the whole container away with a finger. loadAd replaces any current ad, then shows or hides the
 * container through the loader callbacks. Touches pass through handleTouch, which locks a drag to
 * one axis and moves the view; on release the view either springs back or slides off screen. When
 * the exit slide ends, the ad is destroyed and a dismissal event is posted on the bus, while the
 * animating flag stops touch handling during that slide.
 */
package com.selrator.views;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.inject.Inject;
import com.squareup.otto.Bus;
import com.selrator.api.ApiInvoker;
import com.melmeza.adutils.AdLoader;
import com.melmeza.adutils.AdLoaderListener;
import com.melmeza.utils.ScreenUtils;
import com.melmeza.views.AdMessageContainer;

import roboguice.RoboGuice;

/**
 * A view that is used to display a section ad.
 * This transparent view is displayed so that the user can dismiss the advertisement
 * by swiping it in any direction until it moves more than a third of the screen width.
 */
public class SectionAdContainer extends FrameLayout {

	/**
	 * Posted on the bus once the exit slide has finished and the ad is gone; it carries no data.
	 */
	public class SectionAdDismissedEvent {

	}

	@Inject
	private Bus bus;
	@Inject
	protected AdLoader adLoader;

	private static final int TRANSLATION_DURATION = 200;
	/**
	 * Pixels from the down point that either axis must move before a drag is locked to that axis.
	 */
	private static final float DIRECTION_SET_TOLERANCE = 15;

	private boolean animating = false;
	private float lastDownX = 0;
	private float lastDownY = 0;
	private float screenWidth;
	private float screenHeight;
	private float dismissThreshold;
	private Direction direction = Direction.UNKNOWN;
	private boolean adAvailable = false;
	private AdMessageContainer adMessageContainer;
	private PublisherAdView publisherAdView;
	private ScrollView scrollView;

	public SectionAdContainer(Context context) {
		super(context);
		init();
	}

	public SectionAdContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SectionAdContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		if (!isInEditMode()) {
			RoboGuice.injectMembers(getContext(), this);
			Activity activity = (Activity) getContext();
			screenWidth = ScreenUtils.getScreenWidth(activity);
			screenHeight = ScreenUtils.getScreenHeight(activity);
			// Release distance that dismisses the ad, checked on each axis; for example a width of
			// 1080 gives 360 pixels, which also applies to vertical drags.
			dismissThreshold = screenWidth / 3;
		}
		// Created even in edit mode, so showAd and hideAd always find a scroll view.
		scrollView = generateScrollView();
		addView(scrollView, 0);
	}

	public void setAdMessageContainer(AdMessageContainer adMessageContainer) {
		this.adMessageContainer = adMessageContainer;
	}

	/**
	 * Generate a scrollview that's outstanding feature is that it does not consume touch events,
	 * so that swipe gestures reach this container.
	 */
	private ScrollView generateScrollView() {
		ScrollView scrollView = new ScrollView(getContext()) {

			/**
			 * Override onTouchEvent and onInterceptTouchEvent and return false
			 * to prevent scrollview from consuming touch events
			 */
			@Override
			public boolean onTouchEvent(MotionEvent ev) {
				return false;
			}

			@Override
			public boolean onInterceptTouchEvent(MotionEvent ev) {
				return false;
			}
		};
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		scrollView.setLayoutParams(lp);
		return scrollView;
	}

	public boolean hasAd() {
		return adAvailable;
	}

	public void loadAd(final Activity activity, final ApiInvoker apiInvoker, String sectionName, String adZone) {
		// Hides the container and destroys any previous ad view first, so only one ad view is ever
		// attached.
		hideAd();

		publisherAdView = new PublisherAdView(activity);
		adLoader.loadSectionAd(activity, publisherAdView, sectionName, adZone, new AdLoaderListener() {
			@Override
			public void onAdLoaded(PublisherAdView publisherAdView, AdSize nextAdSize, boolean isInterstitial) {
				showAd();
			}

			@Override
			public void onAdFailedToLoad(String adZone) {
				hideAd();
			}

			@Override
			public boolean isActive() {
				return apiInvoker.isActive();
			}
		});
	}

	public void onSectionBecomesVisible() {
		if(adMessageContainer != null) {
			adMessageContainer.setVisibility(VISIBLE);
			adMessageContainer.fadeAway();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returns true only for a release past the threshold, taking the gesture away from the ad
		// view while the exit runs.
		return handleTouch(ev);
	}

	private boolean handleTouch(MotionEvent ev) {
		if (!animating) {
			// Raw screen coordinates are used because this view is translated during the drag,
			// which would shift its local coordinates.
			final float currentX = ev.getRawX();
			final float deltaX = currentX - lastDownX;
			final float absDeltaX = Math.abs(deltaX);
			final float currentY = ev.getRawY();
			final float deltaY = currentY - lastDownY;
			final float absDeltaY = Math.abs(deltaY);

			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					direction = Direction.UNKNOWN;
					lastDownX = ev.getRawX();
					lastDownY = ev.getRawY();
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					direction = Direction.UNKNOWN;
					// With a 360 pixel threshold, a release at deltaX -400 slides the ad off,
					// while one at 200 springs it back.
					if (absDeltaX > dismissThreshold || absDeltaY > dismissThreshold) {
						animateExit();
						return true;
					} else {
						animateBackInPosition();
					}
					break;
				case MotionEvent.ACTION_MOVE: {
					boolean moveHorizontally = absDeltaX > absDeltaY;

					// The axis is locked once either delta reaches 15 pixels, and unlocked again
					// if the finger comes back within 15 pixels on both axes, so a new axis can be
					// chosen.
					if (direction == Direction.UNKNOWN) {
						if (absDeltaX >= DIRECTION_SET_TOLERANCE || absDeltaY >= DIRECTION_SET_TOLERANCE) {
							direction = moveHorizontally ? Direction.HORIZONTAL : Direction.VERTICAL;
						}
					} else if (absDeltaX < DIRECTION_SET_TOLERANCE && absDeltaY < DIRECTION_SET_TOLERANCE) {
						direction = Direction.UNKNOWN;
					}

					// A locked axis overrides the larger delta, and only one axis is ever
					// translated.
					moveHorizontally = isMoveHorizontally(moveHorizontally);
					float translationX = moveHorizontally ? deltaX : 0;
					float translationY = moveHorizontally ? 0 : deltaY;
					setTranslationX(translationX);
					setTranslationY(translationY);
					break;
				}
			}
		}

        // Down and move return false, so the ad view keeps receiving them.
        return false;
    }

	private boolean isMoveHorizontally(boolean moveHorizontally) {
		switch (direction) {
			case HORIZONTAL:
				moveHorizontally = true;
				break;
			case VERTICAL:
				moveHorizontally = false;
				break;
			case UNKNOWN:
				break;
			default:
				throw new IllegalStateException("Illegal direction " + direction);
		}
		return moveHorizontally;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Always true, so this view keeps getting the rest of a gesture once it has reached it.
		handleTouch(ev);
		return true;
	}

	private void animateBackInPosition() {
		// Duration scales with how far the view is displaced, as a fraction of the screen: 270
		// pixels on a 1080 wide screen gives 0.25 * 200 = 50 ms.
		float durationX = Math.abs(getTranslationX() / screenWidth);
		float durationY = Math.abs(getTranslationY() / screenHeight);
		// work out translation adjusted animation duration
		int duration = (int) (Math.max(durationX, durationY) * TRANSLATION_DURATION);

		ObjectAnimator animatorX = ObjectAnimator.ofFloat(this, "translationX", getTranslationX(), 0);
		animatorX.setDuration(duration);
		animatorX.start();

		ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), 0);
		animatorY.setDuration(duration);
		animatorY.start();
	}

	private void animateExit() {
		Animation animation;
		// check biggest translation (x or y)
		boolean horizontalAnimation = Math.abs(getTranslationX() / screenWidth) > Math.abs(getTranslationY() / screenHeight);
		if (horizontalAnimation) {
			boolean negative = getTranslationX() < 0;
			// Slides a full screen further in the drag direction, starting from the current
			// translated position.
			animation = new TranslateAnimation(0, (negative ? -1 : 1) * screenWidth, 0, 0);
		} else {
			boolean negative = getTranslationY() < 0;
			animation = new TranslateAnimation(0, 0, 0, (negative ? -1 : 1) * screenHeight);
		}
		animation.setDuration(TRANSLATION_DURATION);

		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Translation is reset after hiding, so the next ad starts centered.
				hideAd();
				setTranslationX(0);
				setTranslationY(0);
				bus.post(new SectionAdDismissedEvent());
				animating = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		startAnimation(animation);
	}

	private void showAd() {
		if (publisherAdView != null) {
			// publisherAdView is null once hideAd has run.
			scrollView.addView(publisherAdView);
		}
		setVisibility(VISIBLE);
		adAvailable = true;
	}

	private void hideAd() {
		setVisibility(GONE);
		adAvailable = false;
		// Views are detached from the scroll view before the ad view is destroyed.
		scrollView.removeAllViews();
		if (publisherAdView != null) {
			publisherAdView.destroy();
			publisherAdView = null;
		}
	}

	private enum Direction {
		HORIZONTAL, VERTICAL, UNKNOWN
	}
}
