// A small stand-in for the outside library ExpandableLayout (com.github.aakira), written for this
// app: a LinearLayout that starts collapsed and expands or collapses with a short height animation.
package com.github.aakira.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ExpandableLinearLayout extends LinearLayout {
    private boolean expanded;
    private ValueAnimator animator;

    /**
     * This stub reads no layout attributes such as ael_expanded or ael_duration: the view always
     * starts collapsed and hidden, and every animation lasts 300 ms.
     */
    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    /** Rows of a list are kept as they are bound; nothing else changes here. */
    public void setInRecyclerView(boolean inRecyclerView) {
    }

    public boolean isExpanded() {
        return expanded;
    }

    /** Sets the state at once, without animation. */
    public void setExpanded(boolean expanded) {
        if (animator != null) animator.cancel();
        this.expanded = expanded;
        setVisibility(expanded ? VISIBLE : GONE);
    }

    public void toggle() {
        if (expanded) collapse(); else expand();
    }

    public void expand() {
        move(true);
    }

    public void collapse() {
        move(false);
    }

    private void move(boolean open) {
        final ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null || open == expanded) {
            setExpanded(open);
            return;
        }
        if (animator != null) animator.cancel();
        int from = getVisibility() == VISIBLE ? getHeight() : 0;
        int to = 0;
        if (open) {
            int w = ((View) getParent()).getWidth();
            measure(w > 0 ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST) : MeasureSpec.UNSPECIFIED,
                    MeasureSpec.UNSPECIFIED);
            to = getMeasuredHeight();
        }
        expanded = open;
        lp.height = from;
        setVisibility(VISIBLE);
        animator = ValueAnimator.ofInt(from, to).setDuration(300);
        animator.addUpdateListener(a -> {
            lp.height = (Integer) a.getAnimatedValue();
            requestLayout();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                setVisibility(expanded ? VISIBLE : GONE);
            }
        });
        animator.start();
    }
}
