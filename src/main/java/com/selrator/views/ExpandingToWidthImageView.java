package com.selrator.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melmeza.utils.ScreenUtils;

/**
 * An ImageView which fills a desired width (for example the width of the activity it is displayed inside of). It calculates and sets the
 * height in relation to the ratio of the width and height of the image.
 */
public class ExpandingToWidthImageView extends ImageView {

    private int desiredWidth;

    public ExpandingToWidthImageView(Context context) {
        super(context);
    }

    public ExpandingToWidthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandingToWidthImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getDesiredWidth() {
        return desiredWidth;
    }

    public void setDesiredWidth(int desiredWidth) {
        this.desiredWidth = desiredWidth;
    }
    
    public void setDesiredWidthToActivityWidth() {
        setDesiredWidthToPercentageOfActivityWidth(1.0f);
    }
    
    // In landscape only half of the screen width is used
    public void setDesiredWidthToPercentageOfActivityWidth(float percentage) {
        // The context must be an Activity, otherwise the cast throws.
        boolean isPortrait = ((Activity) getContext()).getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Truncates to int. For example, 0.5 with a 1920px landscape width gives 0.5 * 960 = 480.
        setDesiredWidth((int) (percentage * (isPortrait ? ScreenUtils.getScreenWidth((Activity) getContext()) : ScreenUtils.getScreenWidth((Activity) getContext()) / 2)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no drawable or a zero intrinsic side there is no ratio, so normal measuring applies
        // and a division by zero is avoided.
        if (getDrawable() == null || getDrawable().getIntrinsicHeight() == 0 || getDrawable().getIntrinsicWidth() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float heightRatio = (float)getDrawable().getIntrinsicHeight() / getDrawable().getIntrinsicWidth();
        // Ignores both measure specs. For example, a 400x300 drawable with desiredWidth 1080 gives
        // a ratio of 0.75 and a height of 810. If desiredWidth was never set, the result is 0x0.
        setMeasuredDimension(desiredWidth, (int) Math.ceil(desiredWidth * heightRatio));
    }

}
