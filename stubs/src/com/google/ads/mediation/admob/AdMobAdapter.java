// Ad stand-in (stubs/, see README): a load reports "no fill" to the listener; nothing shows.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
