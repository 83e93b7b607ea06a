/*
 * Podcast episode from the podcast JSON with name, dates, size and file link, offering display
 * formatting of en_date and an identity built from name and link_file.
 */
package com.quaralia.radio.data.model;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Podcast implements Serializable {
	/**
	 * Parses en_date; uiFormat gives a two-digit year and uiFormat2 a four-digit one, both putting
	 * " - " before the time, all in the device's default locale.
	 */
	private static DateFormat fluxFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss",Locale.getDefault());
	private static DateFormat uiFormat = new SimpleDateFormat("dd/MM/yy' - 'HH:mm",Locale.getDefault());
	private static DateFormat uiFormat2 = new SimpleDateFormat("dd/MM/yyyy' - 'HH:mm",Locale.getDefault());

	
	private String name;
	/**
	 * date in the format yyyy-MM-dd HH:mm:ss
	 */
	private String en_date;
	private String pub_date;
	private String size_file;
	private String link_file;
	
	/**
	 * transient keeps this cached value out of Java serialization, and Gson also skips transient
	 * fields.
	 */
	private transient String formatedDateShort;
	
	public String getName() {
		return name;
	}

	public String getEn_date() {
		return en_date;
	}
	
	public String getPub_date() {
		return pub_date;
	}
	public String getSize_file() {
		return size_file;
	}
	public String getLink_file() {
		return link_file;
	}
	
	/**
	 * Parses and formats again on every call; a ParseException prints a trace and returns null.
	 */
	public String getFormatdate() {
		String formatdate=null;
		if(formatdate==null)
			try {
				formatdate=uiFormat2.format(fluxFormat.parse(en_date));
			} catch (ParseException e) {e.printStackTrace();}
		
		return formatdate;
	}
	
	/**
	 * Two podcasts are equal when link_file and name match; openFirstScreen relies on this to find
	 * a saved podcast in a freshly loaded list.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Podcast podcast = (Podcast) o;

		if (!link_file.equals(podcast.link_file)) return false;
		return name.equals(podcast.name);

	}

	@Override
	public int hashCode() {
		// Combines the same two fields as equals, so equal podcasts hash alike.
		int result = name.hashCode();
		result = 31 * result + link_file.hashCode();
		return result;
	}

	/**
	 * Computed once and kept in formatedDateShort; after a failed parse it stays null, so parsing
	 * is retried on the next call.
	 */
	public String getFormatdateShort() {
        if(formatedDateShort==null)
            try {
            	formatedDateShort=uiFormat.format(fluxFormat.parse(en_date));
            } catch (ParseException e) {e.printStackTrace();}

		return formatedDateShort;
	}
}
