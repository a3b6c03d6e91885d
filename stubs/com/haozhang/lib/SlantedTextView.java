/*
 * Stand-in for the SlantedTextView library (not served here): the discount badge, shown as a plain
 * TextView.
 */
package com.haozhang.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SlantedTextView extends TextView {
    public SlantedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
