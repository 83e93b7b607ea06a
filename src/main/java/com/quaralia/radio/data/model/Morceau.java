/*
 * One XML entry with optional pochette, next and chanson elements, marked as CDATA text; absent
 * elements stay null.
 */
package com.quaralia.radio.data.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class Morceau implements Serializable {

	@Element(required=false,data=true)
	public String pochette;
	@Element(required=false,data=true)
	public String next;
	@Element(required=false,data=true)
	public String chanson;
	
}
