// Stand-in for the app's fork of Volley (stubs/, see README): a failed request.
package com.android.volley;

public class VolleyError extends Exception {

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
