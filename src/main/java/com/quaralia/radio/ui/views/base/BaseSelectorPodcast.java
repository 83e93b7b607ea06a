/*
 * Shared base for podcast pickers built on a paging view: it holds the podcast list, the page
 * views by position, a page-change listener that sends tag events, and the index of the playing
 * podcast. Selection flows through setPlayingItem, which moves the pager if asked and calls
 * notifySelection. That call tells each registered listener the old and new index, passes any
 * loaded cell image, updates playingItem and posts a bus message. Subclasses provide the adapter
 * and fill pages so notifySelection can find holders.
 */
package com.quaralia.radio.ui.views.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.quaralia.android.sdk.app.TagQuaraliaManager;
import com.quaralia.radio.application.Constant;
import com.quaralia.radio.application.QuaraliaApplication;
import com.quaralia.radio.data.model.Podcast;
import com.quaralia.radio.interfaces.ImagePodcastListener;
import com.quaralia.radio.interfaces.PodcastSlideListener;
import com.quaralia.radio.ui.views.CellHolderPodcast;

import fr.teltaria.lib.list.CellHolder;
import fr.teltaria.lib.utils.Bus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseSelectorPodcast extends ZViewPager implements  ImagePodcastListener  {


	protected List<Podcast> podcasts;
	protected List<PodcastSlideListener> listener;
	/**
	 * Filled by subclass adapters per instantiated page, so only pages the pager currently holds
	 * are present.
	 */
	protected Map<Integer, View> pages;
	protected OnPageChangeListener pageListener; 
	/**
	 * -1 until the first notifySelection; getPlayingPodcast needs it to be a valid index.
	 */
	private int playingItem;

	public BaseSelectorPodcast(Context context, AttributeSet attrs) {
		super(context, attrs);
		pages 			= new HashMap<Integer, View>();
		listener 		= new ArrayList<PodcastSlideListener>(2);
		pageListener 	= new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

			@Override
			public void onPageScrollStateChanged(int state) {	}

			@Override
			public void onPageSelected(int position) {
				if (position >= 0 && position < podcasts.size()) {
					final Podcast podcast = podcasts.get(position);
					if (podcast != null) {
						TagQuaraliaManager.get().sendPodcastSlider();
						TagQuaraliaManager.get().sendPagePodcast(podcast.getName());
					}
				}
			}
		};
		playingItem = -1;
		
		// In the layout editor the list holds one empty Podcast so a page can render without the
		// application's data.
		if(isInEditMode()){
			podcasts = new ArrayList<Podcast>();
			podcasts.add(new Podcast());
		}else 
			podcasts = QuaraliaApplication.get().getPodcasts().getPodcasts();
	}

	public BaseSelectorPodcast(Context context) {
		this(context, null);
	}

	public List<Podcast> getPodcast() {
		return podcasts;
	}
	
	public void addListener(PodcastSlideListener listener) {
		this.listener.add(listener);
	}

	public boolean changePlayExternal(int position, boolean sumPosition){
		if(sumPosition)
			position = (int) (playingItem+Math.signum(position));
		if(position<podcasts.size() && position>=0){
			setPlayingItem(podcasts.get(position), true);
			TagQuaraliaManager.get().sendBtnLeftOrRight();
			return true;
		}
		return false;
	}

	@Override
	public void imagePodcastLoaded(Podcast podcast, Bitmap bitmap) {
		// Identity comparison: only an image for the podcast currently under the pager is
		// forwarded.
		if(listener != null && podcasts.get(getCurrentItem()) == podcast) {
			for(PodcastSlideListener listener : listener)
				listener.selectedImageLoaded(bitmap);
		}
	}

	public void notifySelection(int newPos){
		if(listener==null)return;
		Podcast podcast = podcasts.get(newPos);
		CellHolderPodcast holder = (CellHolderPodcast) CellHolder.getHolder(pages.get(newPos));
		Bitmap img = null;
		// When no holder comes back, listeners get the selection without an image.
		if(holder!=null)
			img = holder.getBitmapForBg();
		for(PodcastSlideListener listener : listener) {
			// Listeners see the previous playingItem as the first argument, since it is updated
			// only after the loop.
			listener.podcastSelected(playingItem, newPos, podcasts.size(), podcast);
			if(img!=null)
				listener.selectedImageLoaded(img);
		}
		playingItem = newPos;
		Bus.get().sendMessageCompat(Constant.MSG_SELECT_PODCAST, newPos, podcast);
	}
	
	public void setPlayingItem(Podcast podcast, boolean selectorMoved){
		// indexOf relies on equals; the podcast must be in the list, because -1 would then be used
		// as the index to look up.
		int newPos = podcasts.indexOf(podcast);
		if(newPos!=getCurrentItem() && selectorMoved)
			setCurrentItem(newPos);
		notifySelection(newPos);
		
		TagQuaraliaManager.get().sendPagePodcast(podcast.getName());
	}

	public Podcast getPlayingPodcast() {
		return podcasts.get(playingItem);
	}
	
	public int getPlayingItem() {
		return playingItem;
	}

	
	
	
}
