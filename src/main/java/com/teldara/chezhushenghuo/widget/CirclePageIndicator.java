/*
 * Draws one circle per adapter page of a ViewPager in a centred row, filling the current item and
 * outlining every circle when a stroke width is set. setViewPager registers the view as the
 * pager's page-change listener, and onPageSelected only asks for a redraw, so the filled dot
 * follows the pager. Nothing is drawn until a pager with an adapter is set. The radius and stroke
 * width decide the measured height.
 */
package com.teldara.chezhushenghuo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** One dot per page of a ViewPager, the current one filled. */
public class CirclePageIndicator extends View implements PageIndicator, ViewPager.OnPageChangeListener {
	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private ViewPager viewPager;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		strokePaint.setStyle(Paint.Style.STROKE);
	}

	public void setRadius(float radius) {
		this.radius = radius;
		requestLayout();
	}

	public void setPageColor(int color) {
		pagePaint.setColor(color);
		invalidate();
	}

	public void setFillColor(int color) {
		fillPaint.setColor(color);
		invalidate();
	}

	public void setStrokeColor(int color) {
		strokePaint.setColor(color);
		invalidate();
	}

	public void setStrokeWidth(float width) {
		strokePaint.setStrokeWidth(width);
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view) {
		viewPager = view;
		// setOnPageChangeListener replaces any listener already on the pager.
		viewPager.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is the diameter plus the stroke and vertical padding, plus one pixel for the
		// cast. For example, radius 4 and stroke 1 give 9 + 1 = 10, plus padding.
		int height = (int) (2 * radius + strokePaint.getStrokeWidth()) + getPaddingTop() + getPaddingBottom() + 1;
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (viewPager == null || viewPager.getAdapter() == null) {
			return;
		}
		int count = viewPager.getAdapter().getCount();
		// Centres are three radii apart, which leaves a gap of one radius between dots.
		float step = 3 * radius;
		// Centres the run of dots. For example, width 100, radius 4 and 3 pages give step 12 and x
		// = (100 - 24) / 2 = 38, so the centres are 38, 50 and 62.
		float x = (getWidth() - step * (count - 1)) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			float cx = x + step * i;
			canvas.drawCircle(cx, y, radius, i == viewPager.getCurrentItem() ? fillPaint : pagePaint);
			// A zero stroke width means no outline, so this second pass is skipped.
			if (strokePaint.getStrokeWidth() > 0) {
				canvas.drawCircle(cx, y, radius, strokePaint);
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
