/*
 * Builds a store config from the first chipsStoreCategory element found anywhere under root; the
 * field stays null when none exists.
 */
package com.cydavan.models;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GoogleStoreConfig {

	public ChipsStoreCategory chipsStoreCategory;
	
	public static GoogleStoreConfig ReadXML(Element root)
	{
		GoogleStoreConfig config = new GoogleStoreConfig();
		NodeList elements = root.getElementsByTagName("chipsStoreCategory");
		// Math.min caps the loop at one pass, so extra matches are ignored.
		int length = Math.min(1,elements.getLength());
		for(int i=0;i<length;i++) {
			config.chipsStoreCategory = ChipsStoreCategory.ReadXML((Element)elements.item(i));
		}
		return config;		
	}
}
