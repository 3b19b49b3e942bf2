package com.melnerel.radio.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.melnerel.radio.App;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A layout that hosts an expandable view and intercepts touch events to expand or collapse it.
 */
public class ExpandableLayout extends RelativeLayout {

    private static final Logger L = LoggerFactory.getLogger(ExpandableLayout.class);

    /**
     * The threshold for determining when the expandable view automatically collapses or expands
     * when a user lets go of the view.
     */
    protected static final float SHOULD_AUTO_COLLAPSE_THRESHOLD = 0.4f;

    /**
     * The expandable view.
     */
    protected ExpandableView expandableView;

    /**
     * The expandable content.
     */
    protected ExpandableContent expandableContent;

    /**
     * True if the view is currently being expanded or collapsed.
     */
    protected boolean isExpanding = false;

    /**
     * The location of the recorded touch event in the Y-axis.
     */
    protected float lastTouchY;

    /**
     * The location of the very first touch event in the Y-axis.
     */
    protected float initialTouch;

    /**
     * Distance in pixels a touch can wander before it is treated as a move.
     */
    protected int touchSlop;

    /**
     * Constructors.
     */
    public ExpandableLayout(final Context context) {
        this(context, null);
    }

    public ExpandableLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableLayout(final Context context, final AttributeSet attrs,
            final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Get the touch slop from view configuration.
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Find the expandable view in the child hierarchy.
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            // Only the first ExpandableView child is kept, and once found it is never looked up
            // again on later attaches.
            if (child instanceof ExpandableView && expandableView == null) {
                expandableView = (ExpandableView) child;
                break;
            }
        }
    }

    /**
     * Sets the expandable content object so that the view can communicate with it.
     *
     * @param expandableContent The delegate for the expandable view.
     */
    public void setExpandableContent(final ExpandableContent expandableContent) {
        this.expandableContent = expandableContent;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // ACTION_DOWN always ends with false, so children still receive the down event and can
        // handle taps.
        boolean retVal = false;

        // If no expandable view is assigned, stop intercepting touch events.
        if (expandableView == null) {
            return false;
        }

        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        // Raw Y is in screen coordinates, so it does not shift with the view's own position or
        // size while the drag resizes things.
        final float y = ev.getRawY();

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            initialTouch = y;
            lastTouchY = y;
            isExpanding = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // Ignore very small movements.
            if (isSlopY(y)) {
                // Slop is measured from the down point, not the last point. This early return,
                // like the one below, leaves lastTouchY unchanged.
                return false;
            }

            // If there is no expandable content, expand or collapse based on motion.
            if (expandableContent == null) {
                return true;
            }

            // Do not intercept while the view is collapsed and either the gesture goes up or
            // the contents are scrolled and the touch started below the expandable view.
            if (!(((expandableContent.getScrollState() != ExpandableContent.SCROLL_STATE_ON_TOP
                    && !(initialTouch < expandableView.getHeight() + expandableView
                    .getExpandOffset())) || !(y - lastTouchY >= 0))
                    && expandableView.getExpandOffset() == 0)) {
                // Once the view is even partly open (offset above 0), every move past the slop is
                // intercepted.
                retVal = true;
            }
            break;
        }

        // Remember last Y position.
        lastTouchY = y;

        // Return the value as calculated.
        return retVal;
    }

    @Override
    public boolean onTouchEvent(@NonNull final MotionEvent event) {
        boolean isHandled = false;

        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        final float y = event.getRawY();

        switch (action) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            isExpanding = false;

            if (expandableView != null) {
                // The user has stopped dragging. Let the expandable view know that.
                final float start = expandableView.getExpandOffset();
                // Offset is in 0..1. Released at 0.3 it animates back to 0; at 0.4 or above it
                // opens fully to 1.
                final float end = (start < SHOULD_AUTO_COLLAPSE_THRESHOLD) ? 0f : 1f;
                // The property name resolves to setExpandOffset by reflection, so renaming that
                // setter breaks the animation.
                final ObjectAnimator animator = ObjectAnimator
                        .ofFloat(expandableView, "expandOffset", start, end);
                animator.setDuration(100);
                animator.start();
            }
            isHandled = true;
            break;
        default:
            // We are only expanding if the gesture goes down or the view is already expanded.
            isExpanding = (y - lastTouchY >= 0) || expandableView.getExpandOffset() != 0;
            if (isExpanding && expandableView != null) {
                // Tell the expandable view to expand based on the delta motion and recorded
                // expanded height.
                final float offset = (y - lastTouchY) / App.getExpandedHeightDP();
                // The pixel delta is scaled by App.getExpandedHeightDP(). A 60 px downward drag
                // with a value of 300 expands by 0.2. An upward drag gives a negative offset.
                expandableView.expandBy(offset);

                isHandled = true;
            }
            lastTouchY = y;
            break;
        }
        return isHandled;
    }

    /**
     * Inclusive: a move of exactly touchSlop still counts as slop.
     */
    private boolean isSlopY(float y) {
        return Math.abs(initialTouch - y) <= touchSlop;
    }

}
