/*
 * Stand-in for the expandable-layout library (com.github.aakira.expandablelayout): a layout that
 * opens and closes its content with a height animation.
 */
package com.github.aakira.expandablelayout;

/** Told before the layout opens or closes; override what you need. */
public class ExpandableLayoutListenerAdapter {

    public void onPreOpen() {
    }

    public void onPreClose() {
    }
}
