/*
 * An immutable pair set once in the constructor; the label is supplied by the caller, not computed
 * from count.
 */
package com.ixlevik.air.app.core.floor;

/**
 * A number with the label it is shown under, e.g. floor -1 as "B1".
 */
public class LabeledCount {

    private final String label;
    private final int count;

    public LabeledCount(String label, int count) {
        this.label = label;
        this.count = count;
    }

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }
}
