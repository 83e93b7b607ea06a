// Ad stand-in (stubs/, see README): a load reports "no fill" to the listener; nothing shows.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends View {

    private AdListener listener;

    public PublisherAdView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * The sizes are ignored here, whereas the real view picks among them for each ad.
     */
    public void setAdSizes(AdSize... sizes) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(PublisherAdRequest request) {
        AdRequest.reportNoFill(listener);
    }
}
