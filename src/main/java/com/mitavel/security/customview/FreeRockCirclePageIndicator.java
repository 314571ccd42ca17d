/*
 * Draws one dot per page of the attached pager's adapter in a centred row. The dot of the page
 * last reported to onPageSelected is filled and the rest are outlined. The view listens to the
 * pager itself and forwards each selection to an optional PageChangeListener.
 */
package com.mitavel.security.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dot indicator under a ViewPager: one dot per page, the current one filled.
 */
public class FreeRockCirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewPager viewPager;
	private PageChangeListener pageChangeListener;
	private int currentPage;

	public FreeRockCirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A radius of 4 dp in pixels; at density 2 it is 8 px.
		radius = 4 * getResources().getDisplayMetrics().density;
		paint.setColor(Color.GRAY);
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		// setOnPageChangeListener keeps only one listener, so this replaces any listener the pager
		// already had.
		viewPager.setOnPageChangeListener(this);
		invalidate();
	}

	public void setPageChangeListener(PageChangeListener listener) {
		pageChangeListener = listener;
	}

	/**
	 * Moves the pager, which reports the new page back through onPageSelected.
	 */
	public void setCurrentItem(int item) {
		// Needs setViewPager first, because viewPager is null until then.
		viewPager.setCurrentItem(item);
	}

	@Override
	public void onPageSelected(int position) {
		// currentPage starts at 0 and changes only here.
		currentPage = position;
		invalidate();
		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (radius * 4), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewPager == null || viewPager.getAdapter() == null) {
			return;
		}
		int count = viewPager.getAdapter().getCount();
		float gap = radius * 4;
		// Centres the row, since the dot centres span gap*(count-1). With width 200, radius 4 and
		// 3 pages: gap is 16, x = (200-32)/2 = 84, and the centres fall at 84, 100 and 116.
		float x = (getWidth() - gap * (count - 1)) / 2;
		for (int i = 0; i < count; i++) {
			paint.setStyle(i == currentPage ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(x + gap * i, getHeight() / 2f, radius, paint);
		}
	}
}
