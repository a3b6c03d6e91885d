/*
 * Stand-in for MPAndroidChart (not served here): only the members this app calls, for a small pie
 * chart that draws its slices, labels, hole and centre text.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class PieChart extends View {
    /**
     * The description and legend are only held here and never drawn. MPAndroidChart draws both
     * unless they are disabled.
     */
    private final ComponentBase description = new ComponentBase();
    private final ComponentBase legend = new ComponentBase();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private PieData data;
    private boolean usePercentValues;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private CharSequence centerText = "";
    private int centerTextColor = Color.BLACK;
    private float centerTextSize = 12f;
    private float[] extraOffsets = new float[4];
    private float phase = 1f;
    private OnChartValueSelectedListener selectionListener;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComponentBase getDescription() {
        return description;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    public void setCenterTextSize(float sizeSp) {
        centerTextSize = sizeSp;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets = new float[]{left, top, right, bottom};
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    /**
     * The listener is stored but never called in this stub, which handles no touches. The library
     * calls it when a slice is tapped.
     */
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    /** Sweeps the slices in over the longer of the two durations. */
    public void animateXY(int durationX, int durationY) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        // One animator drives a single phase. The library instead animates its X and Y phases,
        // each over its own duration.
        animator.setDuration(Math.max(durationX, durationY));
        animator.addUpdateListener(a -> {
            phase = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private float px(float dp, int unit) {
        return TypedValue.applyDimension(unit, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSets().isEmpty()) {
            return;
        }
        PieDataSet set = (PieDataSet) data.getDataSets().get(0);
        float total = 0f;
        for (PieEntry e : set.entries) {
            total += e.getValue();
        }
        if (total <= 0f) {
            return;
        }
        float left = getPaddingLeft() + px(extraOffsets[0], TypedValue.COMPLEX_UNIT_DIP);
        float top = getPaddingTop() + px(extraOffsets[1], TypedValue.COMPLEX_UNIT_DIP);
        float right = getWidth() - getPaddingRight() - px(extraOffsets[2], TypedValue.COMPLEX_UNIT_DIP);
        float bottom = getHeight() - getPaddingBottom() - px(extraOffsets[3], TypedValue.COMPLEX_UNIT_DIP);
        float radius = Math.min(right - left, bottom - top) / 2f;
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        float holeRadius = drawHole ? radius * 0.5f : 0f;
        // the slices are a ring around the hole, so a see-through hole shows the page behind
        float ring = (radius + holeRadius) / 2f;
        oval.set(cx - ring, cy - ring, cx + ring, cy + ring);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius - holeRadius);
        float angle = 270f;
        for (int i = 0; i < set.entries.size(); i++) {
            float sweep = set.entries.get(i).getValue() / total * 360f * phase;
            paint.setColor(set.colors.get(i % set.colors.size()));
            canvas.drawArc(oval, angle + set.sliceSpace / 2f, Math.max(0f, sweep - set.sliceSpace), false, paint);
            angle += sweep;
        }
        paint.setStyle(Paint.Style.FILL);
        if (drawHole) {
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, holeRadius, paint);
        }

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(px(set.valueTextSize, TypedValue.COMPLEX_UNIT_SP));
        paint.setColor(set.valueTextColor);
        angle = 270f;
        float labelRadius = (radius + holeRadius) / 2f;
        for (PieEntry e : set.entries) {
            float sweep = e.getValue() / total * 360f * phase;
            double middle = Math.toRadians(angle + sweep / 2f);
            float value = usePercentValues ? e.getValue() / total * 100f : e.getValue();
            canvas.drawText(set.formatter.getPieLabel(value, e), cx + (float) Math.cos(middle) * labelRadius,
                    cy + (float) Math.sin(middle) * labelRadius, paint);
            angle += sweep;
        }

        if (centerText.length() > 0) {
            paint.setTextSize(px(centerTextSize, TypedValue.COMPLEX_UNIT_SP));
            paint.setColor(centerTextColor);
            canvas.drawText(centerText.toString(), cx, cy - (paint.descent() + paint.ascent()) / 2f, paint);
        }
    }
}
