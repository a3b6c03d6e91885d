/*
 * Stand-in for MPAndroidChart (not served here): only the members this app calls, for a small pie
 * chart that draws its slices, labels, hole and centre text.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.PieEntry;

public class ValueFormatter {
    public String getPieLabel(float value, PieEntry pieEntry) {
        return String.valueOf(value);
    }
}
