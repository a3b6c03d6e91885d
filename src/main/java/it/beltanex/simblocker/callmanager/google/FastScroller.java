/*
 * Draws a thumb whose length and position follow the RecyclerView's vertical scroll range, extent
 * and offset, and turns touches into an adapter position. Nothing happens until setRecyclerView
 * stores the list and adds a scroll listener that redraws the thumb on every scroll.
 */
package it.beltanex.simblocker.callmanager.google;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A bar beside a list: its thumb shows where the list stands, and dragging it scrolls the list.
 */
public class FastScroller extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecyclerView recyclerView;

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x88888888);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                invalidate();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0) {
            return false;
        }
        // The touch height as a share of the bar, clamped to 0..1; e.g. y 150 on a 600 px bar with
        // 41 items gives 0.25 × 40 = position 10.
        float fraction = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
        recyclerView.scrollToPosition(Math.round(fraction * (recyclerView.getAdapter().getItemCount() - 1)));
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (recyclerView == null) {
            return;
        }
        int range = recyclerView.computeVerticalScrollRange();
        int extent = recyclerView.computeVerticalScrollExtent();
        // No thumb when the whole list fits; this also keeps range - extent above zero for the
        // division below.
        if (range <= extent) {
            return;
        }
        // The visible share of the bar, but never shorter than the bar is wide; e.g. height 600,
        // extent 200, range 1200 gives 100.
        float thumb = Math.max(getWidth(), getHeight() * extent / (float) range);
        // With offset 500 of the 1000 scrollable pixels the top sits at (600 - 100) × 0.5 = 250.
        float top = (getHeight() - thumb) * recyclerView.computeVerticalScrollOffset() / (float) (range - extent);
        canvas.drawRect(0, top, getWidth(), top + thumb, paint);
    }
}
