/*
 * Stand-in for MPAndroidChart (not served here): only the members this app calls, for a small pie
 * chart that draws its slices, labels, hole and centre text.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.Collections;
import java.util.List;

public class PieData {
    private final List<IPieDataSet> dataSets;

    /**
     * Fixed one-item list, so adding throws here, unlike the library.
     */
    public PieData(IPieDataSet dataSet) {
        dataSets = Collections.singletonList(dataSet);
    }

    public List<IPieDataSet> getDataSets() {
        return dataSets;
    }
}
