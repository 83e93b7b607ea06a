/*
 * Podcast picker where the centered cell is full size and neighbours shrink and slide toward it,
 * drawn in center-left-right order. Its geometry depends on a width the caller passes in, so
 * setPagerDimensions must run before the pager is usable: it sets layout params, derives padding,
 * delta and translation, and only then attaches the adapter. Until that call deltaPosition and
 * translateValue are zero and no pages exist.
 */
package com.quaralia.radio.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quaralia.radio.R;
import com.quaralia.radio.ui.views.base.BaseSelectorPodcast;
import com.quaralia.radio.ui.views.base.ZViewPager;

import fr.teltaria.lib.list.CellHolder;

public class SelectorWallCrosser extends BaseSelectorPodcast implements ZViewPager.PageTransformer {

	private int centererPadding;
	private float deltaPosition;
	private int pageWidth;
	/**
	 * Extra horizontal pull applied per unit of position, so side cells are drawn closer than
	 * their normal page slot.
	 */
	private int translateValue;
	private int viewpagerWidth;

	public SelectorWallCrosser(Context context) {
		this(context, null);
	}

	public SelectorWallCrosser(Context context, AttributeSet attrs) {
		super(context, attrs);
		// dimensions and adapter are set in setPagerDimensions
		setPageTransformer(zDrawingOrder.CENTER_LEFT_RIGHT, this);
	}


	@Override
	@SuppressLint("NewApi")
	public void transformPage(View view, float position) {
		float newPosition = position+deltaPosition;
		float scale = 1f - 0.25f*Math.abs(newPosition);
		view.setScaleX(scale);
		view.setScaleY(scale);
		// Moves the page toward the center by newPosition times translateValue, then adds back
		// half of the width lost to scaling, away from the center. With the numbers from
		// setPagerDimensions, at newPosition 1 the scale is 0.75 and translationX is -400 + 75 =
		// -325.
		view.setTranslationX(-newPosition*translateValue-Math.signum(newPosition)*((scale-1)*pageWidth/2));
	}

	public void setPagerDimensions(int width, int left, int top, boolean fromRelative) {
		// fromRelative picks the LayoutParams type that matches the parent, RelativeLayout or
		// LinearLayout; the height is the minimum cell height in both cases.
		if(fromRelative) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, (int) getResources().getDimension(R.dimen.cell_podcast_height_min));
			params.setMargins(left, top, 0, 0);
			setLayoutParams(params);
		}else {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, (int) getResources().getDimension(R.dimen.cell_podcast_height_min));
			params.setMargins(left, top, 0, 0);
			setLayoutParams(params);
		}
		pageWidth 				= (int)getResources().getDimension(R.dimen.cell_podcast_width);
		// Example: width 1000 and cell 600 give padding 200, inner width 600, delta -1/3 and
		// translateValue 900 - 500 = 400.
		centererPadding 		= (width-pageWidth)/2;
		viewpagerWidth 			= width - centererPadding*2;
		deltaPosition 			= -centererPadding/(float)viewpagerWidth;
		translateValue			=(int) (((float)3*pageWidth/2)-width/2);

		setPageMargin(0);
		setClipToPadding(false);
		setPadding(centererPadding, 0, centererPadding, 0);
		// A new adapter on each call rebuilds the pages with the new dimensions.
		setAdapter(new PodcastPagerAdapter());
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
			pages.put(position, v);
			((CellHolderPodcast) CellHolder.getHolder(v)).setListener(SelectorWallCrosser.this);
			((CellHolderPodcast) CellHolder.getHolder(v)).setSelector(SelectorWallCrosser.this);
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
			// Each page fills the inner pager width, which matches the cell width once
			// setPagerDimensions has run.
			return 1f;
		}

	}


}
