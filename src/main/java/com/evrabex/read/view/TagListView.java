/*
 * Lays out tag buttons in wrapping lines. addTags makes one button per Tag, keeps the Tag as the
 * button's view tag and passes taps on to the listener. onMeasure walks the visible children to
 * find the widest line and the total height, and onLayout repeats the same walk to place them, so
 * both passes must keep the same wrap test and spacing.
 */
package com.evrabex.read.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.List;

/**
 * Shows tags as buttons that flow left to right and wrap onto new lines. A tapped button is
 * reported with its {@link Tag} to the {@link OnTagClickListener}.
 */
public class TagListView extends ViewGroup {

    public interface OnTagClickListener {
        void onTagClick(Button tagView, Tag tag);
    }

    /** Gap between buttons, across and between lines, in pixels. */
    private final int mSpacing;
    private OnTagClickListener mListener;

    public TagListView(Context context) {
        this(context, null);
    }

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = (int) (8 * getResources().getDisplayMetrics().density);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mListener = listener;
    }

    /** Adds one button per tag, after any buttons already shown. */
    public void addTags(List<Tag> tags) {
        for (Tag tag : tags) {
            final Button button = new Button(getContext());
            button.setText(tag.getTitle());
            button.setAllCaps(false);
            button.setTag(tag);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mListener is read on each tap, so a listener set after addTags still gets
                    // the taps.
                    if (mListener != null) {
                        mListener.onTagClick(button, (Tag) button.getTag());
                    }
                }
            });
            addView(button);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit (UNSPECIFIED) every button stays on one line; otherwise the limit is
        // the given width less horizontal padding.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // x > 0 keeps a line's first button on that line even when it alone is wider than
            // maxWidth, so no empty line is made. With maxWidth 300, spacing 16 and widths 120,
            // 120, 120, x goes 0, 136, 272, and 272 + 120 = 392 > 300 sends the third button to a
            // new line.
            if (x > 0 && x + w > maxWidth) {
                height += lineHeight + mSpacing;
                x = 0;
                lineHeight = 0;
            }
            // Taken before the trailing spacing is added, so widest ends at a button's right edge;
            // in the example it is 256.
            widest = Math.max(widest, x + w);
            x += w + mSpacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // The loop adds a line's height only when a later button wraps, so the last line is added
        // here.
        height += lineHeight;
        setMeasuredDimension(
                resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Wraps against the width the view was given; widest plus padding fits every measured
        // line, so the lines match those from onMeasure.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                y += lineHeight + mSpacing;
                x = getPaddingLeft();
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + mSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
