/*
 * Builds a product config from the first googleStoreConfig element found anywhere under root,
 * leaving the field null when there is none.
 */
package com.cydavan.models;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ProductConfig {

	public GoogleStoreConfig googleStoreConfig;
	
	public static ProductConfig ReadXML(Element root)
	{
		ProductConfig config =new ProductConfig();
		NodeList elements = root.getElementsByTagName("googleStoreConfig");
		// Caps the loop at one pass, so only the first match is read.
		int length = Math.min(1,elements.getLength());
		for(int i=0;i<length;i++) {
			config.googleStoreConfig = GoogleStoreConfig.ReadXML((Element)elements.item(i));
		}
		return config;
	}
}
