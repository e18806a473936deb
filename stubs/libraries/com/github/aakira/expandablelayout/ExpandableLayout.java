/*
 * Stand-in for the expandable-layout library (com.github.aakira.expandablelayout): a layout that
 * opens and closes its content with a height animation.
 */
package com.github.aakira.expandablelayout;

import android.animation.TimeInterpolator;

public interface ExpandableLayout {

    void setInterpolator(TimeInterpolator interpolator);

    /** Opens or closes at once, without animation or listener calls. */
    void setExpanded(boolean expanded);

    void setListener(ExpandableLayoutListenerAdapter listener);

    /** Opens a closed layout, closes an open one. */
    void toggle();
}
