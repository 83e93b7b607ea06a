/*
 * Image URLs per podcast category, with the JSON keys default and hi-tech mapped to defaut and
 * high_tech.
 */
package com.quaralia.radio.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PodcastImages implements Serializable {

	@SerializedName("default")
	private String defaut;
	private String business;
	@SerializedName("hi-tech")
	private String high_tech;
	private String news;
	private String sport;
	
	/**
	 * Matches the podcast name case-insensitively: "Sport" gives sport, "High-Tech" gives
	 * high_tech, and an unknown name gives defaut.
	 */
	public String getImage(Podcast p) {
		String s = defaut;
		if ("NEWS".equalsIgnoreCase(p.getName())) {
			s = news;
		} else if ("SPORT".equalsIgnoreCase(p.getName())) {
			s = sport;
		} else if ("BUSINESS".equalsIgnoreCase(p.getName())) {
			s = business;
		} else if ("HI-TECH".equalsIgnoreCase(p.getName()) || "HIGH-TECH".equalsIgnoreCase(p.getName()) ) {
			s = high_tech;
		}
		return s;
	}
	
}
