package com.quaralia.android.sdk.view;

import android.content.Context;
import android.util.AttributeSet;

import fr.teltaria.lib.application.DeviceData;

/**
 * ImageView which manage loading image according to his size
 * 
 */
public class MenuImageView extends HttpImageView
{
	
	private int formatSize;
	private int itemType;
	
	private static final int TYPE_DEFAULT=0;
	
	
	private static final int FORMAT_XML_ONLY=0;
	/**
	 * Menu item who take full width
	 */
	private static final int FORMAT_FULL_WIDTH=1;
	/**
	 * Menu item who take full screen
	 */
	private static final int FORMAT_FULL_SCREEN=2;
	/**
	 * Menu item who take a square from screen
	 */
	private static final int FORMAT_SQUARE_MINI=3;
	
	public MenuImageView(Context context)
	{
		super(context);
	}
	
	public MenuImageView(Context context,
			AttributeSet attrs)
	{
		super(context, attrs);
	}
	public MenuImageView(Context context,
			AttributeSet attrs, int defaultStyle)
	{
		super(context, attrs, defaultStyle);
	}

	@Override
	protected void loadAttributesImage(
			AttributeSet attrs)
	{
	}

	@Override
	protected void setLoadingImage()
	{
		// Only TYPE_DEFAULT sets a placeholder; any other type keeps the current drawable.
		switch(itemType){
			case TYPE_DEFAULT:setImageResource(android.R.drawable.gallery_thumb);break;
		}
	}
	@Override
	protected boolean isLayoutSizeInXml()
	{
		// The default type takes its size from the XML layout, so the constructor skips the
		// minimum-size setup.
		if(itemType==TYPE_DEFAULT)
			return true;
		return false;
	}
	/**
	 * get the size of layout
	 */
	@Override
	protected void getSizes()
	{
		// 32 scaled by getScaleDensity gives a square, e.g. a factor of 2.0 gives 64 x 64 px.
		width=(int) (32* DeviceData.get().getScaleDensity());
		height=width;
	}
}
