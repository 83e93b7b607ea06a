/*
 * Shared keys, web-service endpoints, player kinds and a message code used across the app's
 * intents, preferences and handlers; every member is static and none carries logic.
 */
package com.quaralia.radio.application;

public class Constant {

	public static final String FIRST_SCREEN="FIRST_SCREEN";

	// WS ////////////////////////////////////////////////////////
	public static final String WS_LANGUAGES = "http://www.radio-host.example/stations.json";
	public static final String WS_PODCAST = "http://podcasts.radio-host.example/podcast/json";

	// types of players available ////////////////////////////////////////////////////////
	public enum TYPE_PLAYER {RADIO,EUROVIBES,PODCAST};

	// INTENT ////////////////////////////////////////////////////////
	public static final String INTENT_PODCAST="INTENT_PODCAST";
	public static final String INTENT_TYPE_PLAYER="INTENT_TYPE_PLAYER";
	public static final String INTENT_MENU_POS="INTENT_MENU_POS";

	public static final String NOTIFICATION_RECEIVER_ACTION="notification_receiver_action";

	public final static int MSG_SELECT_PODCAST = 564465;

	/**
	 * Like FIRST_SCREEN and the INTENT_ keys, each value equals its own constant name, so a key
	 * seen in a bundle or log maps straight back to its constant.
	 */
	public static final String PODCAST_PLAYING = "PODCAST_PLAYING";
	public static final String PODCAST_ADVANCE = "PODCAST_ADVANCE";
	public static final String PODCAST_VISIBLE = "PODCAST_VISIBLE";

}
