/*
 * Builds a horizontally scrolling strip of section names and keeps one of them highlighted and
 * scrolled into place. setSectionsNames inflates one item view per name into the container and
 * records an ItemData for each, whose widths are filled in later when that item view reports a
 * size change. setPosition recolours the old and new items and scrolls so the chosen item lines up
 * where the first item's text sits. Taps are reported to the listener by index, and the selected
 * index survives state save and restore. Whenever the strip resizes, side placeholders and a
 * radial gradient are sized from the parent's width.
 */
package com.selrator.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Space;

import com.selrator.R;
import com.melmeza.utils.ScreenUtils;

import java.util.ArrayList;

public class SectionsActionBar extends HorizontalScrollView
{

    /**
     * Receives the index of a tapped item; while null, taps are ignored.
     */
    private SectionActionBarListener listener;
    /**
     * Looked up in setSectionsNames, so it is null before the first call there.
     */
    private LinearLayout container;
    /**
     * Index into items, or -1 before any item exists; the first call to addItemData turns -1 into
     * 0.
     */
    private int selectedPosition = -1;
    /**
     * Kept in the same order as the container's item views, so index i is the item built for name
     * i; width and textWidth stay 0 until that item reports its size.
     */
    private ArrayList<ItemData> items = new ArrayList<ItemData>();

    public SectionsActionBar(Context context)
    {
        super(context);
    }

    public SectionsActionBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SectionsActionBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Both the current selectedPosition and position must index items, so this works only after
     * setSectionsNames; it does not notify the listener.
     */
    public void setPosition(int position)
    {
        items.get(selectedPosition).textView.setTextColor(getUnselectedColor());
        items.get(position).textView.setTextColor(getHighlightedColor());

        selectedPosition = position;

        scrollToPosition(position);
    }

    public void setListener(SectionActionBarListener listener)
    {
        this.listener = listener;
    }

    public void setSectionsNames(ArrayList<String> sectionsNames)
    {
        // Searched inside this view, so the inflated layout must hold a LinearLayout with this id
        // before the call.
        container = (LinearLayout) findViewById(R.id.horizontal_scroll_menu_items_container);
        final int sectionsNamesSize = sectionsNames.size();

        // once the container holds every item, scroll to the selected position
        restoreSelectedPositionListener(sectionsNamesSize);

        for (int i = 0; i < sectionsNamesSize; i++)
        {
            // Inflated without a parent, so the item only gets layout params once the container
            // adds it.
            final SectionsActionBarItemView sectionsActionBarItemView = (SectionsActionBarItemView) inflate(getContext(), R.layout.sections_actionbar_header_item, null);

            final boolean isLastElement = i == sectionsNamesSize - 1;
            if (isLastElement)
            {
                // special case for the last element, we need to get rid of the padding
                sectionsActionBarItemView.setPadding(sectionsActionBarItemView.getPaddingLeft(), sectionsActionBarItemView.getPaddingTop(), 0, sectionsActionBarItemView.getPaddingBottom());
            }
            // Copies the sizes the item reports into the ItemData at its position, where
            // scrollToPosition reads them.
            sectionsActionBarItemView.setScrollItemViewSizeChangedListener(new SectionsActionBarItemView.ScrollItemViewSizeChangedListener()
            {
                @Override
                public void onSizeChanged(int position, int width, int textWidth)
                {
                    ItemData itemData = items.get(position);
                    itemData.textWidth = textWidth;
                    itemData.width = width;
                }
            });

            // The ItemData goes in before addView, so it already exists at this index when the
            // item's first size change arrives during layout.
            addItemData(sectionsNames, i, sectionsActionBarItemView);
            container.addView(sectionsActionBarItemView);
        }
    }

    /**
     * Fires on every layout of the container but scrolls only when the child count equals the name
     * count, e.g. with 5 names, only once the fifth item is in place.
     */
    private void restoreSelectedPositionListener(final int sectionsNamesSize)
    {
        container.addOnLayoutChangeListener(new OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                if (container.getChildCount() == sectionsNamesSize)
                {
                    scrollToPosition(selectedPosition);
                }
            }
        });
    }

    private void addItemData(ArrayList<String> sectionsNames, final int position, SectionsActionBarItemView actionBarItemView)
    {
        ItemData data = new ItemData();
        // Tags the item so its size callback writes into the matching ItemData.
        actionBarItemView.position = position;

        data.textView = (CustomTextView) actionBarItemView.findViewById(R.id.horizontal_scroll_text_field);
        // Only the first item built while nothing is selected gets the highlight colour here.
        if (selectedPosition == -1)
        {
            selectedPosition = 0;
            data.textView.setTextColor(getHighlightedColor());
        }

        // Finds the index by comparing the tapped view against every stored text view; the
        // highlight does not move unless setPosition is called.
        data.textView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int i = 0;
                for (ItemData item : items)
                {
                    if (item.textView == v)
                    {
                        if (listener != null)
                        {
                            listener.setCurrentItem(i);
                        }
                        break;
                    }
                    i++;
                }
            }
        });

        data.textView.setText(getTextForPosition(sectionsNames, position));
        items.add(data);
    }

    /**
     * Puts a space after every character, e.g. "News" becomes "N e w s " with a trailing space; an
     * empty name gives an empty string.
     */
    private String getTextForPosition(ArrayList<String> sectionsNames, int position)
    {
        StringBuilder textBuilder = new StringBuilder();
        String name = sectionsNames.get(position);
        for (int i = 0; i < name.length(); i++)
        {
            textBuilder.append(name.charAt(i));
            textBuilder.append(" ");
        }
        return textBuilder.toString();
    }

    @Override
    protected Parcelable onSaveInstanceState()
    {
        // Only selectedPosition is stored; the items themselves are rebuilt through
        // setSectionsNames.
        Parcelable superState = super.onSaveInstanceState();

        SavedState savedState = new SavedState(superState);
        savedState.selectedPosition = selectedPosition;
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        // State not written by this class goes to the superclass untouched.
        if (!(state instanceof SavedState))
        {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        // Items already built take the highlight at once; otherwise it takes effect when the layout
        // listener scrolls, once all items exist.
        if (!items.isEmpty()) {
            setPosition(savedState.selectedPosition);
        } else {
            selectedPosition = savedState.selectedPosition;
        }
    }

    /**
     * Both helpers read the parent's measured width, so they rerun on every resize of the strip.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        setPlaceHolderSizes();
        blurTextEntriesOnSides();
    }

    /**
     * The left placeholder gets half the parent width less 50dp and the right one half the width;
     * if 50dp converts to 150 px, a 1080 px parent gives 390 and 540.
     */
    private void setPlaceHolderSizes()
    {
        // The parent must be a View, or this cast throws.
        View parentView = (View) getParent();
        int width = parentView.getMeasuredWidth() / 2;

        float margin = ScreenUtils.convertDpToPixels(50f);

        setPlaceholderSize(R.id.horizontal_scroll_menu_placeholder_left, (int) (width - margin));
        setPlaceholderSize(R.id.horizontal_scroll_menu_placeholder_right, width);
    }

    /**
     * The gradient view is found in the parent, not in this strip, and a new drawable replaces its
     * background on each resize.
     */
    private void blurTextEntriesOnSides()
    {
        View parentView = (View) getParent();

        int width = (parentView.getMeasuredWidth() / 2);
        // Half the parent width less 30dp; if 30dp converts to 90 px, a 1080 px parent gives a
        // radius of 450.
        int gradientRadius = width - (int) ScreenUtils.convertDpToPixels(30f);

        View gradient = parentView.findViewById(R.id.horizontal_scroll_menu_gradient);

        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {0xE5E4E5, 0xFFE5E4E5});
        gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        gd.setGradientRadius(gradientRadius);
        gradient.setBackgroundDrawable(gd);
    }

    /**
     * Adds the full widths of every item before position, then half the selected text width minus
     * half the first text width. With widths 200 and 300 and text widths 100, 180 and 120,
     * position 2 gives 500 + (60 - 50) = 510; position 0 always gives 0.
     */
    private void scrollToPosition(int position)
    {
        int scrollItemsToPoint = 0;
        for (int i = 0; i < position; i++)
        {
            scrollItemsToPoint += items.get(i).width;
        }

        // center is left + width/2 - first child width/2
        int textWidth = items.get(position).textWidth;

        int center = textWidth / 2;
        int firstChildHalfTextWidth = items.get(0).textWidth / 2;
        int distanceCenterFirstChild = center - firstChildHalfTextWidth;
        scrollItemsToPoint += distanceCenterFirstChild;

        scrollTo(scrollItemsToPoint, 0);
    }

    /**
     * The id must name a Space inside a LinearLayout within this view, or the casts throw.
     */
    private void setPlaceholderSize(int res, int width)
    {
        Space placeholder = (Space) findViewById(res);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) placeholder.getLayoutParams();
        layoutParams.width = width;
        placeholder.setLayoutParams(layoutParams);
        // Set from onSizeChanged, inside a layout pass that has measured the strip already and drops
        // this request: measure it again once that pass is over.
        placeholder.post(placeholder::requestLayout);
    }

    /**
     * Both colours are parsed again on every call.
     */
    private int getHighlightedColor()
    {
        return Color.parseColor("#333333");
    }

    private int getUnselectedColor()
    {
        return Color.parseColor("#777777");
    }

    public interface SectionActionBarListener
    {
        /**
         * Receives the index of the tapped name in the order the names were given.
         */
        void setCurrentItem(int position);
    }

    private static class ItemData
    {
        /**
         * The item's text field, compared by identity when a tap arrives.
         */
        CustomTextView textView;
        /**
         * Full width of the item view, padding included; the last item has no right padding.
         */
        int width;
        /**
         * Measured width of the text field alone.
         */
        int textWidth;
    }

    /**
     * Fields are written after the superclass state and must be read back in that same order.
     */
    private static class SavedState extends BaseSavedState
    {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>()
        {
            public SavedState createFromParcel(Parcel in)
            {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size)
            {
                return new SavedState[size];
            }
        };
        int selectedPosition;

        private SavedState(Parcelable superState)
        {
            super(superState);
        }

        private SavedState(Parcel in)
        {
            super(in);
            // Reads the int written last by writeToParcel.
            selectedPosition = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags)
        {
            super.writeToParcel(out, flags);
            out.writeInt(selectedPosition);
        }
    }
}
