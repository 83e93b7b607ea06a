/*
 * Image view used for background and logo images: it picks a placeholder drawable from an item
 * type and a target size from a format code, both read from XML attributes with defaults. It
 * overrides hooks of HttpImageView that supply the attributes, the loading image, the default
 * scale type and the computed sizes.
 */
package com.quaralia.radio.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quaralia.radio.R;
import com.quaralia.radio.ui.views.base.HttpImageView;

import fr.teltaria.lib.application.DeviceData;

public class AppImageView extends HttpImageView {
    /**
     * Format 0 means the size comes from the layout XML and nothing is computed.
     */
    private static final int FORMAT_XML_ONLY = 0;

    //DO NOT MODIFY this values
    private static final int main_radiovibes_phone = 1;
    private static final int main_radiovibes_tablet_land = 2;
    private static final int main_radiovibes_tablet_portrait = 3;
    /**
     * Item types understood by setLoadingImage; any other value leaves the current image
     * unchanged.
     */
    public static final int TYPE_MAIN_IMAGE = 0;
    public static final int TYPE_EUROVIBES = 1;
    public static final int TYPE_PODCAST = 2;

    private int itemType;
    private int formatSize;

    public AppImageView(Context context) {
        super(context);
    }

    public AppImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Without attributes the item type defaults to the main image and the format to XML-only.
     */
    @Override
    protected void loadAttributesImage(AttributeSet attributeSet) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.AppImageView);

        // styleable index 1: item type
        itemType = typedArray.getInt(1, TYPE_MAIN_IMAGE);

        // styleable index 0: format size
        formatSize = typedArray.getInt(0, FORMAT_XML_ONLY);

        typedArray.recycle();
    }

    /**
     * Changing the type shows the matching placeholder at once.
     */
    public void setItemType(int type) {
        this.itemType = type;
        setLoadingImage();
    }

    @Override
    protected void setLoadingImage() {
        switch (itemType) {
            case TYPE_MAIN_IMAGE:
                setImageResource(R.drawable.app_logos_quaralia_radio_chargement);
                break;
            case TYPE_EUROVIBES:
                setImageResource(R.drawable.bg_eurovibes);
                break;
            case TYPE_PODCAST:
                setImageResource(R.drawable.logo_podcast);
                break;
        }
    }

    @Override
    protected ImageView.ScaleType getDefaultScaleType() {
        return ScaleType.CENTER_INSIDE;
    }

    /**
     * True only for format 0; every other format code sizes the view in getSizes.
     */
    @Override
    protected boolean isLayoutSizeInXml() {
        return formatSize == FORMAT_XML_ONLY;
    }

    /**
     * isSizeGaranteed is cleared only for format 0; an unknown code keeps it true but sets no
     * sizes. Example for a 1080-wide phone: width 720 and height int(720*0.7133…) = 513. A tablet
     * 1200 high in landscape gets 600x600, and one 1600 wide in portrait gets 800x800.
     */
    @Override
    protected void getSizes() {
        isSizeGaranteed = true;

        switch (formatSize) {
            case FORMAT_XML_ONLY:
                isSizeGaranteed = false;
                break;
            case main_radiovibes_phone:
                width = (DeviceData.get().getDeviceWidth() * 2) / 3;
                height = (int) (width * 0.7133333333333334);
                resizeImagePolicy = HttpImageView.RESIZE_IMAGE.none;
                forceLayout = true;
                break;
            case main_radiovibes_tablet_land:

                height = DeviceData.get().getDeviceHeight() >> 1;
                width = height;
                resizeImagePolicy = HttpImageView.RESIZE_IMAGE.none;
                forceLayout = true;
                break;
            case main_radiovibes_tablet_portrait:
                width = DeviceData.get().getDeviceWidth() >> 1;
                height = width;
                resizeImagePolicy = HttpImageView.RESIZE_IMAGE.none;
                forceLayout = true;
                break;
        }
    }
}
