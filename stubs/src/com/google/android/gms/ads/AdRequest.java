// Ad stand-in (stubs/, see README): a load reports "no fill" to the listener; nothing shows.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.mediation.customevent.CustomEventExtras;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    /**
     * What every load ends with, told on the main thread.
     */
    public static void reportNoFill(final AdListener listener) {
        if (listener != null)
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(ERROR_CODE_NO_FILL));
    }

    public static class Builder {
        public Builder addNetworkExtras(CustomEventExtras extras) {
            // The extras are dropped here, whereas the real builder sends them with the request.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
