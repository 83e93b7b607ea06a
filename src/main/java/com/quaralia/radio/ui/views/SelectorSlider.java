/*
 * Horizontal podcast picker that shows one centered cell with a quarter of each neighbour peeking
 * in, and shrinks cells as they move away from the center. The constructor derives padding, margin
 * and the inner pager width from the cell dimension and the device width. It then installs itself
 * as page transformer and attaches an adapter that builds cells from the shared podcast list and
 * records them in pages.
 */
package com.quaralia.radio.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.quaralia.radio.R;
import com.quaralia.radio.ui.views.base.BaseSelectorPodcast;
import com.quaralia.radio.ui.views.base.ZViewPager;

import fr.teltaria.lib.application.DeviceData;
import fr.teltaria.lib.list.CellHolder;

public class SelectorSlider extends BaseSelectorPodcast implements ZViewPager.PageTransformer {

	private int pageWidth;
	private int pageNextVisibleWidth;
	private int viewpagerWidth;
	private float deltaPosition;

	public SelectorSlider(Context context) {
		this(context, null);
	}

	public SelectorSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		pageWidth 				= (int)getResources().getDimension(R.dimen.cell_podcast_width);
		// A quarter of a cell stays visible at each side; the page margin below is reduced by this
		// amount so neighbours reach into the padding.
		pageNextVisibleWidth 	= pageWidth/4;
		int centererPadding 	= (DeviceData.get().getDeviceWidth()-pageWidth)/2;
		viewpagerWidth 			= DeviceData.get().getDeviceWidth() - centererPadding*2;
		// Shift that makes the transformer read zero for the centered page. Example: device 1080
		// and cell 600 give padding 240, pager width 600, delta -0.4 and page margin 90.
		deltaPosition 			= -centererPadding/(float)viewpagerWidth;

		setPageMargin(centererPadding-pageNextVisibleWidth);
		setClipToPadding(false);
		setPadding(centererPadding, 0, centererPadding, 0);
		setPageTransformer(zDrawingOrder.LEFT_TO_RIGHT, this);
		setAdapter(new PodcastPagerAdapter());
	}


	@Override
	@SuppressLint("NewApi")
	public void transformPage(View view, float position) {
		// With delta -0.4, a page reported at 0.4 gets scale 1 and one at 1.4 gets 0.75.
		float scale = 1f - 0.25f*Math.abs(position+deltaPosition);
		view.setScaleX(scale);
		view.setScaleY(scale);
	}

	private class PodcastPagerAdapter extends PagerAdapter {


		public PodcastPagerAdapter() {
			setOnPageChangeListener(pageListener);
		}

		@Override
		public int getCount() {
			return podcasts.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = CellHolder.getCell(getContext(), null, container, position, podcasts.get(position), CellHolderPodcast.class, R.layout.cell_podcast);
			container.addView(v);
			// Keeps the cell by position so the base class can fetch its holder when a podcast is
			// selected; destroyItem removes it again.
			pages.put(position, v);
			((CellHolderPodcast) CellHolder.getHolder(v)).setListener(SelectorSlider.this);
			((CellHolderPodcast) CellHolder.getHolder(v)).setSelector(SelectorSlider.this);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View v = (View) object;
			container.removeView(v);
			pages.remove(position);
		}

		@Override
		public float getPageWidth(int position) {
			// Ratio of cell width to inner pager width; since the padding is derived from the cell
			// width these are equal or off by one pixel, so the result is close to 1.
			return pageWidth/(float)viewpagerWidth;
		}

	}

}
