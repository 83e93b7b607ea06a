package com.quaralia.radio.ui.views.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.quaralia.radio.R;

import fr.teltaria.lib.application.DeviceData;
import fr.teltaria.lib.utils.UtilsString;
import fr.teltaria.volley.manager.HttpImageLoader;

import java.util.Map;

/**
 * Loads a remote image through the shared Volley loader and keeps at most one request in flight.
 * Subclasses supply the attributes, the width and height used for measuring and resizing, and the
 * placeholder shown while loading or when no URL is given.
 */
public abstract class HttpImageView extends ImageView implements ImageLoader.ImageListener {
	
    public static enum RESIZE_IMAGE {crop, resize, fix_height, fix_width, none};
    public static enum LOAD_STATUS {QUERY_SUCCESS, ALREADY_LOADED, ALREADY_LOADING, NONE};
    
    protected static final String LOG_TAG = "HttpImageView";
    protected int width = 0, height = 0;
    protected LOAD_STATUS loadStatus = LOAD_STATUS.NONE;
    protected boolean forceLayout;
    private ImageLoader.ImageContainer currentImageContainer;
    protected String currentUrl;
    public static final int FOCUS_NORMAL = 0, FOCUS_FOCUSABLE = 1, NO_FOCUS_STATE = 2;
    private int focusType;
    private boolean stateFilterFocused = false;
    protected ImageView.ScaleType imageScaleType;
    protected ImageViewListener imageViewListener = null;
    protected boolean isSizeGaranteed, isTransparent = false;
    protected RESIZE_IMAGE resizeImagePolicy = RESIZE_IMAGE.resize;
    public static interface ImageViewListener {

    	/**
    	 * Will be called if the request is a success or if the image is already loaded or loading
    	 * @param bmp
    	 */
    	public void onImageLoaded(Bitmap bmp, LOAD_STATUS loadStatus);
    }
      
	public HttpImageView(Context context) {
		this(context, null);
	}
	
	public HttpImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public HttpImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		//Parse the config file
		loadAttributesImage(attrs);
				
		TypedArray a = getContext().obtainStyledAttributes(attrs,   R.styleable.HttpImageView);
		// Index 0 is the first attribute of the HttpImageView styleable. Without it,
		// NO_FOCUS_STATE disables the pressed or selected tint.
		focusType = a.getInt(0, NO_FOCUS_STATE);
		
		//Get the sizes of the image 
		getSizes();
		
		//If it's a layout size, no need to set specific sizes Android will do it
		if(!isLayoutSizeInXml()){
			this.setAdjustViewBounds(false);
		}		
		
        //If forceLayout = false : the layout size is set with the XML file or at least set by a parent view
        //Otherwise we apply the size with LayoutParams
		if(forceLayout){
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, height);
			setLayoutParams(lp);
		}

        //Set the image size type
		imageScaleType = getDefaultScaleType();
		// The raw scaleType XML value is used as a ScaleType ordinal. An out-of-range value
		// throws, is caught, and leaves the default in place. A view built in code has no
		// attributes.
		for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
	        if ("scaleType".equals(attrs.getAttributeName(i))) {
	        	try {
	        		imageScaleType = ImageView.ScaleType.values()[attrs.getAttributeIntValue(i, imageScaleType.ordinal())];
	        	} catch(Exception e) {e.printStackTrace();}
	        }
		}
			
		// The placeholder stays until the first loadImage call.
		setLoadingImage();
		
		a.recycle();
	}
	
	protected boolean isLayoutSizeInXml() {
		return false;
	}
	
	protected abstract void loadAttributesImage(AttributeSet attrs);
	protected abstract void setLoadingImage();
	protected abstract void getSizes();
    
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(isLayoutSizeInXml()){
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
		    int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
		    
		    // An UNSPECIFIED side, for example inside a scrolling parent, is forced to the size
		    // from getSizes with EXACTLY. If both sides are unspecified, width by height is used
		    // directly and super is skipped.
		    if(widthSpecMode == View.MeasureSpec.UNSPECIFIED || heightSpecMode == View.MeasureSpec.UNSPECIFIED) {
		    	if(widthSpecMode != View.MeasureSpec.UNSPECIFIED){
		    		int size = height;
		    		heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
		    		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		    	} else if (heightSpecMode != View.MeasureSpec.UNSPECIFIED){
		    		int size = width;
		    		widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
		    		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		    	} else {
		    		setMeasuredDimension(width, height);
		    	}
		    } else {
		    	super.onMeasure(widthMeasureSpec, heightMeasureSpec); 
		    }
		}
	}
    
	protected ImageView.ScaleType getDefaultScaleType() {
		return ImageView.ScaleType.CENTER_CROP;
	}

	/**
	 * This method can be overridden to transform the initial url to a good one (final url)
	 * @param url
	 * @return
	 */
	public String refactorUrl(String url) {
		return url;
	}
	
	public void loadImage(String urlToRequest, Context ctx) {
		loadImage(urlToRequest, ctx, true);
	}
	
	public LOAD_STATUS getLoadStatus() {
		return loadStatus;
	}
	
	/**
	 * loadStatus is reset on every call. The listener hears ALREADY_LOADED or ALREADY_LOADING with
	 * a null bitmap, and QUERY_SUCCESS from setLoadedBitmap. A null or empty URL never notifies
	 * it.
	 */
	public void loadImage(String urlToRequest, Context ctx, boolean displayLoader) {
		loadStatus = LOAD_STATUS.NONE;
		//If the url is empty
		if(UtilsString.isNullOrEmpty(urlToRequest)) {
			// The pending request is cancelled so its late response cannot replace the
			// placeholder.
			if(currentImageContainer != null) {
				currentImageContainer.cancelRequest();
				currentImageContainer = null;
			}
			
			//DO nothing we can let the empty image
			setLoadingImage();
			currentUrl = null;
			if(DeviceData.DEBUG) Log.d(LOG_TAG, "The image to load is empty");
		}
		else {
			String finalUrl = refactorUrl(urlToRequest);
			
			//The image is already set into the Imageview
			if(finalUrl.equals(currentUrl)) {
				loadStatus = LOAD_STATUS.ALREADY_LOADED;
				if(DeviceData.DEBUG) Log.d(LOG_TAG, "The image is already displayed or loading into the ImageView");
				if(imageViewListener != null) imageViewListener.onImageLoaded(null, loadStatus);
			}
			else {
				// currentUrl is set before the request starts, because onResponse drops any
				// response whose URL differs from it.
				this.currentUrl = finalUrl;
				//I already have a previous request
				if(currentImageContainer != null && currentImageContainer.getRequestUrl() != null) {
					if(currentImageContainer.getRequestUrl().equals(finalUrl)) {
						loadStatus = LOAD_STATUS.ALREADY_LOADING;
						if(DeviceData.DEBUG) Log.d(LOG_TAG, "Keep actual request: " +finalUrl);
						if(imageViewListener != null) imageViewListener.onImageLoaded(null, loadStatus);
						return;
					}
					currentImageContainer.cancelRequest();
					currentImageContainer = null;
				}
				
				//Look for the image in the cache
				Bitmap b = HttpImageLoader.get().getBitmapRam(finalUrl);  				
				if(b != null){
					if(DeviceData.DEBUG) Log.d(LOG_TAG, "The image is already in cache, we use it " +finalUrl);
					setLoadedBitmap(b);
				}
				else {
					if(DeviceData.DEBUG) Log.d(LOG_TAG, "The image start loading " +finalUrl);
					// With displayLoader false, the previous image stays visible until the new one
					// arrives.
					if(displayLoader) setLoadingImage();
					//Create the request
					currentImageContainer = HttpImageLoader.get().getLoader().get(finalUrl,this, headers);
				}
			}
		}
	}
	
	/**
	 * The headers to be sent during the query
	 */
	protected Map<String, String> headers;
	
	@Override
	public void onErrorResponse(VolleyError error) {
		currentImageContainer = null;
		// This URL is not shown, so asking for it again loads it again.
		currentUrl = null;
		if(DeviceData.DEBUG) Log.d(LOG_TAG, "The image has failed to load " +error.getMessage());
	}

	public void setTransparent(boolean transparent) {
		isTransparent = transparent;
	}
	
	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
		//Check if this is this current URL?
		if(currentUrl != null && currentUrl.equals(response.getRequestUrl())) {
			if(response.getBitmap() != null) {
				
				Bitmap b = response.getBitmap();
	    		
	    		//W might resize the image
	    		if(isSizeGaranteed && (b.getWidth() != width || b.getHeight() != height)) {
	    			if(DeviceData.DEBUG) Log.d(LOG_TAG, "The image has not the required size: resizing it and put it to cache");
	    			//Resize the image
	    			switch (resizeImagePolicy) {
	    				case resize: {
		    				b = Bitmap.createScaledBitmap(b, width, height, true);
	    					break;
	    				}
	    				case fix_height: {
	    					// Keeps the aspect ratio, with integer division. An 800x600 source
	    					// with height 300 gives 400x300.
	    					b = Bitmap.createScaledBitmap(b, (b.getWidth()*height)/b.getHeight(), height, true);
	    					break;
	    				}
	    				case fix_width: {
	    					// An 800x600 source with width 200 gives 200x150.
	    					b = Bitmap.createScaledBitmap(b, width, (b.getHeight()*width)/b.getWidth(), true);
	    					break;
	    				}
	    				case crop: {
	    					int startX = -1, startY = -1;
	    					if(b.getWidth() >= width) {
	    						// Centres the crop: an 800 wide source with width 600 gives startX
	    						// 100.
	    						startX = (b.getWidth()-width) >> 1;
	    					} else {
	    						Log.w(LOG_TAG, "NOT IMPLEMENTED: CROP a image smaller");
	    					}
	    					
	    					if(b.getHeight() >= height) {
	    						startY = (b.getHeight()-height) >> 1;
	    					} else {
	    						Log.w(LOG_TAG, "NOT IMPLEMENTED: CROP a image smaller");
	    					}
	    					if(startX >= 0 && startY >= 0) b = Bitmap.createBitmap(b, startX, startY, width, height);
	    					break;
	    				}
	    				case none: {
	    				    break;
	    				}
	    			}
	    			
	    			//Push the new bitmap in cache
	    			HttpImageLoader.get().cacheModifiedBitmap(response.getRequestUrl(), b, isTransparent);
	    		}
	    		
	    		setLoadedBitmap(b);
    			if(DeviceData.DEBUG) Log.d(LOG_TAG, "Image loaded " +response.getRequestUrl());
			}
		} else if (DeviceData.DEBUG) {
			Log.i(LOG_TAG, "By some ways, Volley managed to give back an old query, the cancelled didn't worked");
		}
	}

	protected void setLoadedBitmap(Bitmap b) {
		// Clears the finished request so the next URL does not try to cancel it.
		currentImageContainer = null;
		setScaleType(imageScaleType);
		setImageBitmap(b);
		loadStatus = LOAD_STATUS.QUERY_SUCCESS;
		if(imageViewListener != null) imageViewListener.onImageLoaded(b, loadStatus);
	}

	public void setImageViewListener(ImageViewListener imageViewListener) {
		this.imageViewListener = imageViewListener;
	}
	
	public int getImageWidth() {
		return this.width;
	}
	
	public String getCurrentUrl() {
		return currentUrl;
	}
	
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if(focusType != NO_FOCUS_STATE) {
			boolean needFilter = (isPressed() || isSelected());
			// The filter is touched only when the pressed or selected state changes. FOCUS_NORMAL
			// and FOCUS_FOCUSABLE behave the same here.
			if(needFilter != stateFilterFocused) {
				if(needFilter) {
					setFocusImage(true);
				} else {
					setFocusImage(false);
				}
				stateFilterFocused = needFilter;
			}
		}
	}
		
	protected void setFocusImage(boolean enabled) {
		if(enabled) {
			// Alpha 153 of 255 is 60% white. SRC_ATOP tints only the image's opaque pixels.
			setColorFilter(Color.argb(153, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);
		} else {
			// DST keeps the destination as it is, which removes the tint.
			setColorFilter(0, PorterDuff.Mode.DST);
		}			
	}
	
	public int getSizeWidth() {
		return width;
	}
	
	public int getSizeHeight() {
		return height;
	}
}
