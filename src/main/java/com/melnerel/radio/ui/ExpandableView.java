package com.melnerel.radio.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.melnerel.radio.App;
import com.melnerel.radio.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An RelativeLayout that can expand or collapse.
 * <br/>
 * The expandable view bases its maximum height from the expandedHeight attribute, and the
 * minimum height from the collapsedHeight attribute. To indicate by how much it should be
 * expanded, call {@link #setExpandOffset(float)} with a value between 1 being maximum
 * and 0 being minimum.
 * <br/>
 * Important: the constructor sets the expand offset to 0.
 */
public class ExpandableView extends RelativeLayout {

    private static final Logger L = LoggerFactory.getLogger(ExpandableView.class);

    /**
     * Default collapsed height in DIP. Used if no attribute is present.
     */
    public static final int DEFAULT_COLLAPSED_HEIGHT_DIP = 140;

    /**
     * The calculated expand offset, up to a total offset of 1.
     */
    protected float mExpandOffset;

    /**
     * The calculated height difference between collapsedHeight and expandedHeight.
     */
    protected int mHeightDiff;

    /**
     * The maximum height of the expandable view.
     */
    protected int mExpandedHeight;

    /**
     * The minimum height of the expandable view.
     */
    protected int mCollapsedHeight;

    /**
     * Whether the view can expand or not.
     */
    protected boolean mCanExpand;

    public ExpandableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initWithAttrs(context, attrs);

        // We start with a minimum expand offset.
        mExpandOffset = 0;
    }

    private void initWithAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableView);

        // Fetch a default height based on the screen's pixel density.
        final float density = context.getResources().getDisplayMetrics().density;
        // Rounds dp to the nearest pixel. 140 dp at density 1.5 gives 210.5, truncated to 210.
        final int defaultCollapsedHeight = (int) (DEFAULT_COLLAPSED_HEIGHT_DIP * density + 0.5f);
        mCollapsedHeight = a.getDimensionPixelSize(R.styleable.ExpandableView_collapsedHeight, defaultCollapsedHeight);

        // Fetch a default height based on the screen's pixel density.
        final int defaultExpandedHeight = (int) (App.getExpandedHeightDP() * density + 0.5f);
        // The expanded height is not checked against the collapsed one. If it is smaller,
        // mHeightDiff is negative and the view shrinks as it opens.
        mExpandedHeight = a.getDimensionPixelSize(R.styleable.ExpandableView_expandedHeight, defaultExpandedHeight);

        // Whether the height may change at all.
        mCanExpand = a.getBoolean(R.styleable.ExpandableView_canExpand, true);

        // Cache the height difference.
        mHeightDiff = mExpandedHeight - mCollapsedHeight;

        // Must stay after the last attribute read.
        a.recycle();
    }

    public boolean canExpand() {
        return mCanExpand;
    }

    public void setCanExpand(boolean canExpand) {
        this.mCanExpand = canExpand;
    }

    public float getExpandOffset() {
        return mExpandOffset;
    }

    public void setExpandOffset(float expandOffset) {
        // While expanding is disabled, every offset change is ignored, including those from
        // expandBy and the release animation.
        if (canExpand()) {
            final float newOffset = (expandOffset < 0)
                    ? 0
                    : ((expandOffset > 1)
                            ? 1
                            : expandOffset);
            // The hook runs only on a real change, but a layout is requested on every call.
            if (newOffset != mExpandOffset) {
                mExpandOffset = newOffset;

                // Call any delegates.
                onExpandOffsetChanged(mExpandOffset);
            }

            // Request a layout.
            requestLayout();
        }
    }

    public void expandBy(final float offset) {
        setExpandOffset(getExpandOffset() + offset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Calculate the exact height using the current expand offset.
        final int height = mCollapsedHeight + (int) (mHeightDiff * mExpandOffset + .5f);
        // With collapsed 280 px, difference 400 px and offset 0.5, the height is 280 + 200 = 480
        // px. EXACTLY overrides whatever the parent offered, so the offset alone decides the
        // height.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void onExpandOffsetChanged(float expandOffset) {
    }

    public void collapse() {
        setExpandOffset(0);
    }
}
