package com.quaralia.android.sdk.data;

import java.io.Serializable;

/**
 * Empty target class for parsing the push registration response.
 */
public class ResultPush implements Serializable {

}
