// Ad stand-in (stubs/, see README): a load reports "no fill" to the listener; nothing shows.
package com.google.android.gms.ads.mediation.customevent;

public class CustomEventExtras {

    /**
     * The value is dropped here, whereas the real class keeps it under the label.
     */
    public void setExtra(String label, Object value) {
    }
}
