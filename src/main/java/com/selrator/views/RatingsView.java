/*
 * Shows a rating as a row of five star images, black for the rated count and gray for the rest.
 * Each setRating call rebuilds the row.
 */
package com.selrator.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrator.R;

public class RatingsView extends LinearLayout {
    private static final int MAX_RATING = 5;

    /* * * * * * * * * * * * * * * * * * * * * *
    * * * * * * *  C O N S T R U C T O R S  * * * * * * *
    * * * * * * * * * * * * * * * * * * * * */
    public RatingsView(Context context) {
        super(context);
    }
    public RatingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatingsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public void setRating(int rating) {
        // Clearing first lets setRating run repeatedly without stacking stars.
        removeAllViews();
        for(int i = 0; i < MAX_RATING; i++) {
            // With rating 3, stars 0 to 2 are black and 3 to 4 gray. A rating of 0 or below gives
            // all gray, and above 5 gives all black.
            ImageView ratingImageView = createRatingImage(i < rating);
            addView(ratingImageView);
        }
    }

    private ImageView createRatingImage(boolean selected) {
        ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        imageView.setAdjustViewBounds(true);
        imageView.setImageResource(selected ? R.drawable.ic_star_black : R.drawable.ic_star_gray);
        return imageView;
    }
}
