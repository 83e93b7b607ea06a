// Stand-in for the app's fork of Volley (stubs/, see README): the order of a request's results.
package com.android.volley;

public class Request {

    /**
     * A fresh result is "single". A cached result past its refresh time comes first as
     * "intermediate", then the network's answer as "afterIntermediate".
     */
    public enum STATUS_RESULT {single, intermediate, afterIntermediate}
}
