/*
 * Shows each onboarding bitmap as a pager page, building a width-expanding image view for each
 * position. All setup happens when the view is created, so initView does nothing.
 */
package com.selrator.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrator.views.ExpandingToWidthImageView;
import com.melmeza.utils.ScreenUtils;

import java.util.List;

/**
 * Pager adapter that shows the onboarding bitmaps as images
 */
public class OnboardingImagePagerAdapter extends ListPageAdapter {

    private View.OnTouchListener imageOnTouchListener;
    private Activity activity;

    public OnboardingImagePagerAdapter(Activity activity, List<Bitmap> array) {
        super(activity, array);
        this.activity = activity;
    }

    /**
     * Only views inflated after this call get the listener; pages already built keep what they
     * had.
     */
    public void setImageOnTouchListener(View.OnTouchListener listener) {
        this.imageOnTouchListener = listener;
    }

    @Override
    protected View inflateViewForPosition(int position) {
        ExpandingToWidthImageView imageView = new ExpandingToWidthImageView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);

        Bitmap bitmap = (Bitmap) getItem(position);
        // The width comes from ScreenUtils for this activity, and FIT_CENTER with adjusted view
        // bounds keeps the bitmap's aspect ratio within it.
        int imageWidth = ScreenUtils.getOnboardingImageDesiredWidth(activity);
        imageView.setDesiredWidth(imageWidth);
        imageView.setImageBitmap(bitmap);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        if (imageOnTouchListener != null) {
            imageView.setOnTouchListener(imageOnTouchListener);
        }

        return imageView;
    }

    /**
     * Left empty because inflateViewForPosition has already applied the bitmap and the listener.
     */
    @Override
    public void initView(View v, Object item, int position) {


    }

}
