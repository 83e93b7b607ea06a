package com.quaralia.android.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.quaralia.android.sdk.R;

import fr.teltaria.volley.manager.HttpImageLoader;

import java.util.Map;

/**
 * Base image view that loads its image by URL through Volley and listens for the result itself.
 * Subclasses supply the target size, the placeholder image and any extra XML attributes.
 */
public abstract class HttpImageView extends ImageView implements				ImageLoader.ImageListener
{
	
public enum LOAD_STATUS{QUERY_SUCCESS,ALREADY_LOADED,ALREADY_LOADING}
		
	public enum RESIZE_IMAGE{crop,resize}
	
	
	
	protected static final String LOG_TAG="HttpImageView";
	
	protected ScaleType imageScaleType;
	
	private ImageLoader.ImageContainer currentImageContainer;
	protected String currentUrl;
	protected int width=0;
	protected int height=0;
	
	/**
	 * allow to add header information on the query request to load the associate image
	 */
	protected Map<String, String> headers;
	
	private boolean stateFilterFocused=false;
	
	public static final int FOCUS_NORMAL=0;
	public static final int FOCUS_FOCUSABLE=1;
	public static final int NO_FOCUS_STATE=2;
	private int focusType;
	/**
	 * allow to listen the state of the HttpImageView
	 * 
	 */
	public interface ImageViewListener
	{
		/**
		 * callback when the image has been loaded
		 * @param loadedBitmap
		 * @param status
		 */
		void onImageLoaded(Bitmap loadedBitmap, LOAD_STATUS status);
		
	}
	protected ImageViewListener imageViewListener	= null;
	
	
	/**
	 * when set, a loaded image whose size differs from width/height is resized and cached again
	 */
	protected boolean isSizeGaranteed;
	
	/**
	 * allow to change the policy of resizing
	 * default : only resize
	 */
	protected RESIZE_IMAGE resizeImagePolicy=RESIZE_IMAGE.resize;
	
	
	protected boolean isTransparent=false;
	
	public HttpImageView(Context context)
	{
		this(context, null);
	}
	
	public HttpImageView(Context context,
			AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	public HttpImageView(Context context,
			AttributeSet attrs, int defaultStyle)
	{
		super(context, attrs, defaultStyle);
		
		// These hooks run inside the super constructor, so subclass field initializers have not
		// run yet and fields still hold their default values.
		loadAttributesImage(attrs);
		
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.HttpImageView);
        focusType= ta.getInt(R.styleable.HttpImageView_focus_style, NO_FOCUS_STATE);
		
		getSizes();
		if(!isLayoutSizeInXml()){
			setMinimumWidth(width);
			setMinimumHeight(height);
			setAdjustViewBounds(false);
		}
		
		/*
		 * load the default scale of the ImageView from xml or our default style
		 */
		imageScaleType=getDefaultScaleType();
		// The XML scaleType is read by attribute name and used as an index into
		// ScaleType.values(). An out-of-range value is caught and the default is kept.
		for(int i=0; attrs!=null && i<attrs.getAttributeCount(); i++)
		{
			if("scaleType".equals(attrs.getAttributeName(i)))
			{
				try{
					imageScaleType=ScaleType.values()[(attrs.getAttributeIntValue(i,imageScaleType.ordinal()))];
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// Recycled only after focusType has been read from it.
		ta.recycle();
		
		setLoadingImage();
	}

	protected abstract void loadAttributesImage(AttributeSet attrs);
	
	protected boolean isLayoutSizeInXml() {
		return false;
	}

	protected ScaleType getDefaultScaleType(){
		return ScaleType.CENTER_CROP;
	}

	public String refactorUrl(String url){
		return url;
	}

	protected abstract void setLoadingImage();
	
	public void loadImage(String url, Context ctx){
		// A null or empty URL cancels any pending request and shows the placeholder. Clearing
		// currentUrl lets the next non-empty URL always load.
		if(url==null || url.equals("")){
			if(currentImageContainer!=null){
				currentImageContainer.cancelRequest();
				currentImageContainer=null;
			}
			setLoadingImage();
			currentUrl=null;
			if(VolleyLog.DEBUG) Log.d(LOG_TAG,"The image to load is empty");
			return;
		}
		url=refactorUrl(url);
		// Equality is checked on the rewritten URL. A repeat URL is not reloaded, and the listener
		// gets a null bitmap with ALREADY_LOADED even if the load is still running.
		if(url.equals(currentUrl)){
			if (VolleyLog.DEBUG)
				Log.d(LOG_TAG,"The image is already displayed or loading into the ImageView");
			if (imageViewListener != null)
				imageViewListener.onImageLoaded(null, LOAD_STATUS.ALREADY_LOADED);
			return;
		}
		// Set before the request starts so that onResponse can tell the current response from
		// stale ones.
		currentUrl=url;
		if(currentImageContainer!=null && currentImageContainer.getRequestUrl()!=null){
			 if(currentImageContainer.getRequestUrl().equals(url)){
				 /*
				  * Check if the previous request associated on currentImageContainer is the url requested if yes, keep it
				  */
				if (VolleyLog.DEBUG) Log.d(LOG_TAG,"Keep actual request: " + url);
				if (imageViewListener != null)
					imageViewListener.onImageLoaded(null, LOAD_STATUS.ALREADY_LOADING);
				return;
			}
			currentImageContainer.cancelRequest();
			currentImageContainer=null;
		}
		//check if the image is inserted into the cache => do not load it.
		Bitmap bmp = HttpImageLoader.get().getBitmapRam(url);
		if(bmp!=null)
		{
			if(VolleyLog.DEBUG) Log.d(LOG_TAG,"The image is already in cache, we use it "+url);
			setLoadedBitmap(bmp);
		}
		else
		{
			if(VolleyLog.DEBUG) Log.d(LOG_TAG,"The image start loading "+url);
			/*
			 *  set loading pict while we load the final pict
			 */
			setLoadingImage();			
			// The container is assigned only after get() returns, so an immediate callback runs
			// while it is still null.
			currentImageContainer = HttpImageLoader.get().getLoader().get(url, this, headers);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
		// Nothing is displayed or loading, so asking for this URL again loads it again.
		currentImageContainer=null;
		currentUrl=null;
		if(VolleyLog.DEBUG) Log.d(LOG_TAG, "The image has failed to load "+error.getMessage());
	}
	
	public void setTransparent(boolean isTransparent)
	{
		this.isTransparent=isTransparent;
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
	{
		// Responses for any URL other than currentUrl are ignored.
		if(currentUrl!=null && currentUrl.equals(response.getRequestUrl()))
		{
			// Volley can report a null bitmap before the download completes; the placeholder stays
			// until a real bitmap arrives.
			if(response.getBitmap()==null)return;
			Bitmap bmp=response.getBitmap();
			// Resizing runs when the width or the height differs from the target.
			if(isSizeGaranteed && (bmp.getWidth()!=width || bmp.getHeight()!= height)){
				if(VolleyLog.DEBUG) {
					Log.d(LOG_TAG, "The image has not the required size: resizing it and put it to cache");
				}
				//send bitmap to be resized, in cache, with good size
				switch(resizeImagePolicy){
					case resize:
						bmp = Bitmap.createScaledBitmap(bmp, width, height, true);
						break;
					case crop:
	//					find a margin to apply to keep center.
						int startX=-1, startY=-1;
						if(bmp.getWidth()>=width)
							startX = (bmp.getWidth() - width)>>1;
						else{
							Log.w(LOG_TAG,"NOT IMPLEMENTED: CROP a image smaller");
						}
	
						if(bmp.getHeight()>=height)
							startY = (bmp.getHeight() - height)>>1;
						else{
							Log.w(LOG_TAG,"NOT IMPLEMENTED: CROP a image smaller");
						}
						// If the source is smaller in either dimension, the bitmap stays uncropped
						// but is still cached below.
						if(startX>=0 && startY>=0)
						{
							bmp = Bitmap.createBitmap(bmp, startX,startY, width, height);
						}
						break;
					}
				//send to setImageBitmap into the cache, any response will be the good size.
				HttpImageLoader.get().cacheModifiedBitmap(response.getRequestUrl(), bmp, isTransparent);
				
			}
			setLoadedBitmap(bmp);			

			if(VolleyLog.DEBUG) Log.d(LOG_TAG, "Image loaded "+response.getRequestUrl());
		}
		else
		{
			if(VolleyLog.DEBUG) Log.i(LOG_TAG, "By some ways, Volley managed to give back an old query, the cancelled didn't worked");
		}
	}
	
	protected void setLoadedBitmap(Bitmap bmp)
	{
		// The scale type from XML or the default is reapplied on every loaded bitmap.
		setScaleType(imageScaleType);
		setImageBitmap(bmp);
		if(imageViewListener!=null)
			imageViewListener.onImageLoaded(bmp,LOAD_STATUS.QUERY_SUCCESS);
	}
	
	
	/**
	 * computes the width and height of the image.
	 */
	protected abstract void getSizes();
	
	
	public void setImageViewListener(ImageViewListener imageViewListener) {
		this.imageViewListener = imageViewListener;
	}
	
	public int getImageWidth()
	{
		return width;
	}
	public String getCurrentUrl(){
		return currentUrl;
	}
	
	
    @Override
    protected void drawableStateChanged() 
    {
        super.drawableStateChanged();
        if(focusType!=NO_FOCUS_STATE)
        {
	       boolean needFilter = isPressed() || isSelected();
	        
	        // setFocusImage is called only when the pressed-or-selected state changes.
	        if (needFilter != stateFilterFocused) 
	        {
	            if (needFilter) 
	            {
	            	setFocusImage(true);
	            } 
	            else 
	            {
	            	setFocusImage(false);
	            }
	            stateFilterFocused = needFilter;
	        }
        }
        
    }//drawableStateChanged
    
    protected void setFocusImage(boolean focused) {
        if(focused){
            // 153/255 gives 60% opaque white, drawn only over the image's own pixels (SRC_ATOP).
            int filter = Color.argb(153, 255, 255, 255);
            setColorFilter(filter, PorterDuff.Mode.SRC_ATOP);
        }else{
            // A transparent colour with DST leaves the image unchanged.
            setColorFilter(0, PorterDuff.Mode.DST);
        }
	}
	/**
	 * 
	 * @return allow Item to get their size to adapt format
	 */
	public int getSizeWidth()
	{
		return width;
	}
	public int getSizeHeight()
	{
		return height;
	}
}
