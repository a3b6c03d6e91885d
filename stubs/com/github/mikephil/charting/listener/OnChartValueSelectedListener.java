/*
 * Stand-in for MPAndroidChart (not served here): only the members this app calls, for a small pie
 * chart that draws its slices, labels, hole and centre text.
 */
package com.github.mikephil.charting.listener;

/**
 * Empty here; the library's interface declares onValueSelected and onNothingSelected.
 */
public interface OnChartValueSelectedListener {
}
