/*
 * List cell for a podcast. It shows the podcast's date, loads its image through AppImageView, and
 * dims the cell and shows a play button unless the selector reports this podcast as playing. A
 * play click asks the selector to play the item, and bus messages of type MSG_SELECT_PODCAST
 * redraw the cell. The loaded image is passed to an ImagePodcastListener; if it arrives before the
 * listener is set, the call is replayed later from setListener.
 */
package com.quaralia.radio.ui.views;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.quaralia.radio.R;
import com.quaralia.radio.application.Constant;
import com.quaralia.radio.application.QuaraliaApplication;
import com.quaralia.radio.data.model.Podcast;
import com.quaralia.radio.interfaces.ImagePodcastListener;
import com.quaralia.radio.ui.views.base.BaseSelectorPodcast;
import com.quaralia.radio.ui.views.base.HttpImageView;

import fr.teltaria.lib.list.CellHolder;
import fr.teltaria.lib.utils.Bus;

public class CellHolderPodcast extends CellHolder<Podcast> implements HttpImageView.ImageViewListener, View.OnClickListener, Bus.BusListener {

    private AppImageView image;
    private TextView title;
    private ImagePodcastListener listener;
    private View playImage;
    private View filterImage;

    /**
     * Black overlay at alpha 150 of 255, drawn on every podcast that is not playing.
     */
    private int colorFilter = Color.argb(150, 0, 0, 0);
    private boolean imageLoaded;
    private BaseSelectorPodcast selector;
    /**
     * True when an image load ended before any listener was set; setListener then replays the
     * notification.
     */
    boolean isTmpListner;

    /**
     * Redraws at once, so data must already be bound to the cell.
     */
    public void setSelector(BaseSelectorPodcast selector) {
        this.selector = selector;
        fillCell();
    }

    @Override
    protected void buildHolder(View rootView) {
        imageLoaded = false;
        image = (AppImageView) rootView.findViewById(R.id.main_image);
        title = (TextView) rootView.findViewById(R.id.title_text);
        playImage = rootView.findViewById(R.id.play_image);
        filterImage = rootView.findViewById(R.id.bg_image);

        image.setImageViewListener(this);
        playImage.setOnClickListener(this);
        image.setItemType(AppImageView.TYPE_PODCAST);
        // Registers with the bus so the cell redraws when the playing podcast changes.
        Bus.get().registerListener(this);
    }

    @Override
    protected void fillCell() {

        title.setText(data.getFormatdate());

        // Reset before each new load so getBitmapForBg does not return the previous podcast's
        // image.
        imageLoaded = false;
        image.loadImage(QuaraliaApplication.get().getPodcastImages().getImage(data), context);
        // With no selector nothing counts as playing. A playing cell gets a transparent background
        // (0) and a hidden play button.
        boolean isPlaying = selector == null ? false : data.equals(selector.getPlayingPodcast());

        filterImage.setBackgroundColor(isPlaying ? 0 : colorFilter);
        playImage.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
    }

    /**
     * Only success or already-loaded counts as loaded, but the listener is notified in every case
     * with the bitmap given.
     */
    @Override
    public void onImageLoaded(Bitmap bitmap, HttpImageView.LOAD_STATUS loadStatus) {
        imageLoaded = loadStatus == HttpImageView.LOAD_STATUS.QUERY_SUCCESS || loadStatus == HttpImageView.LOAD_STATUS.ALREADY_LOADED;
        if(listener == null){
            isTmpListner = true;
        } else {
            listener.imagePodcastLoaded(data, bitmap);
        }
    }

    /**
     * A replayed notification sends getBitmapForBg rather than the original bitmap.
     */
    public void setListener(ImagePodcastListener listener) {
        this.listener = listener;
        if(isTmpListner){
            isTmpListner = false;
            listener.imagePodcastLoaded(data, getBitmapForBg());
        }
    }

    /**
     * Before a successful load this returns a 10x10 bitmap filled with the bg_loading colour.
     * After a load it returns null when the drawable is not a BitmapDrawable.
     */
    public Bitmap getBitmapForBg() {
        Bitmap bmp = null;
        if (imageLoaded == false) {
            bmp = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(image.getResources().getColor(R.color.bg_loading));


        } else {
            Drawable drawable = image.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                bmp = ((BitmapDrawable) image.getDrawable()).getBitmap();
            }
        }
        return bmp;
    }

    /**
     * Requires setSelector to have been called first.
     */
    @Override
    public void onClick(View view) {
        selector.setPlayingItem(data, true);
    }

    @Override
    public Message onBusMessage(Message msg) {
        // podcast playing status changed
        if (msg.arg1 == Constant.MSG_SELECT_PODCAST) {
            fillCell();
        }
        return null;
    }
}
