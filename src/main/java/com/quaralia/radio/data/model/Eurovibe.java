/*
 * Serializable holder for the two strings eurovibesonair and eurovibesradio, read through getters.
 */
package com.quaralia.radio.data.model;

import java.io.Serializable;

public class Eurovibe implements Serializable {

	private String eurovibesonair;
	private String eurovibesradio;
	
	public String getEurovibesonair() {
		return eurovibesonair;
	}
	public String getEurovibesradio() {
		return eurovibesradio;
	}
	
}
