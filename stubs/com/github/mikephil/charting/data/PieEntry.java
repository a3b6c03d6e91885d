/*
 * Stand-in for MPAndroidChart (not served here): only the members this app calls, for a small pie
 * chart that draws its slices, labels, hole and centre text.
 */
package com.github.mikephil.charting.data;

public class PieEntry {
    private final float value;
    private final Object data;
    private String label;

    public PieEntry(float value, Object data) {
        this.value = value;
        this.data = data;
    }

    public float getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
