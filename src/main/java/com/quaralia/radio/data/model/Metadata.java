/*
 * Track metadata read from XML by the shared parser; strict=false ignores unknown elements, and
 * the inline list gathers each Morceau entry found directly under the root.
 */
package com.quaralia.radio.data.model;

import fr.teltaria.volley.parsers.SimpleParser;
import fr.teltaria.volley.parsers.XmlParserSimple;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class Metadata implements Serializable {
	public static final SimpleParser parser=new XmlParserSimple<Metadata>(Metadata.class);
	@ElementList(inline=true)
	public List<Morceau> list;
}
