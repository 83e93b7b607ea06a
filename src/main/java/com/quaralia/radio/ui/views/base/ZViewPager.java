/*
 * Lets a page transformer pick how pages are stacked: left to right, or with the current page
 * drawn on top. getChildDrawingOrder maps each drawing slot to a child. The current child is found
 * from the scroll position rather than from the adapter's current item.
 */
package com.quaralia.radio.ui.views.base;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager whose page transformer comes with a drawing order: pages from left to right, or the
 * current page drawn last, above the pages on its sides.
 */
public class ZViewPager extends ViewPager {

	public enum zDrawingOrder {LEFT_TO_RIGHT, CENTER_LEFT_RIGHT}

	private zDrawingOrder drawingOrder = zDrawingOrder.LEFT_TO_RIGHT;

	public ZViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPageTransformer(zDrawingOrder order, PageTransformer transformer) {
		drawingOrder = order;
		// Passing a transformer makes ViewPager ask getChildDrawingOrder for the order. false only
		// leaves the reverse flag off.
		setPageTransformer(false, transformer);
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		int current = getCurrentChildIndex();
		// Children are looked up by position, so -1 only happens when there are no children.
		if (drawingOrder != zDrawingOrder.CENTER_LEFT_RIGHT || current < 0)
			return super.getChildDrawingOrder(childCount, i);
		// the current page takes the last slot, the others keep their order
		if (i == childCount - 1)
			return current;
		// Example with three children and current 1: slots 0, 1 and 2 give children 0, 2 and 1, so
		// child 1 is drawn last.
		return i < current ? i : i + 1;
	}

	/**
	 * The child whose left edge is nearest to the scrolled position, -1 without children.
	 */
	private int getCurrentChildIndex() {
		int best = -1, bestDistance = Integer.MAX_VALUE;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Distance of the child's left edge from the left edge of the visible area, with
			// padding taken into account.
			int distance = Math.abs(child.getLeft() - getPaddingLeft() - getScrollX());
			if (distance < bestDistance) {
				best = i;
				bestDistance = distance;
			}
		}
		return best;
	}
}
