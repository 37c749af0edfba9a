/*
 * Draws a row of dots, one for each page of the attached ViewPager, with the current page's dot
 * filled. setViewPager must be called before anything is drawn. Until then getPageCount returns 0,
 * onDraw draws nothing and onMeasure reserves room for one dot. A listener added to the pager
 * calls invalidate, so the next onDraw reads the new current item.
 */
package com.ralmedex.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * One dot a page of the given ViewPager, the current page's dot filled, the others outlined.
 */
public class CirclePageIndicator extends View {
    private ViewPager viewPager;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Radius is 4dp in pixels; for example, at density 2 that is 8 px, with strokes 8/3 ≈ 2.67
        // px wide.
        radius = 4 * getResources().getDisplayMetrics().density;
        fillPaint.setColor(Color.WHITE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(radius / 3);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Added, not set, so the screens' own page listeners keep working.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    private int getPageCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot gets a slot four radii wide, twice its diameter; for example, 3 pages at radius
        // 8 need 96 px plus padding. At least one slot is kept so the view still has a size before
        // a pager is set.
        int width = (int) (getPaddingLeft() + getPaddingRight() + Math.max(getPageCount(), 1) * radius * 4);
        int height = (int) (getPaddingTop() + getPaddingBottom() + radius * 4);
        // resolveSize lets an exact or smaller parent spec override the wanted size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float spacing = radius * 4;
        // The row of dots is centred in the view.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - count * spacing) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            // Each dot sits in the middle of its slot; for example, with left 10 and spacing 32
            // the second dot is at 10 + 32 + 16 = 58.
            float cx = left + spacing * i + spacing / 2;
            canvas.drawCircle(cx, cy, radius, i == current ? fillPaint : strokePaint);
        }
    }
}
