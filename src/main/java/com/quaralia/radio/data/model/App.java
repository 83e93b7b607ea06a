/*
 * Store-app entry with title, thumbnail and link; getPackage pulls the package name out of the
 * link.
 */
package com.quaralia.radio.data.model;

import java.io.Serializable;

public class App implements Serializable {
    public String title;
    public String thumb;
    public String link;

    public String getPackage() {
        if (link!=null) {
            // urls are usually like https://play.google.com/store/apps/details?id=<package name>
            final int idx = link.lastIndexOf("id=");
            if (idx >= 0) {
                // Takes the text after the last "id=", so "...details?id=org.x" gives "org.x"; a
                // link without it gives null.
                return link.substring(idx + 3);
            }
        }
        return null;
    }
}
