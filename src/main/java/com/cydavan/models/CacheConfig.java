/*
 * Reads cache settings from three attributes of one element.
 */
package com.cydavan.models;

import org.w3c.dom.Element;

public class CacheConfig {
    public int Version;
    public boolean clearCache;
    public boolean enabled;
    
    public CacheConfig() {
        this.Version = 0;
    }
    
    public static CacheConfig ReadXML(Element root)
    {
        CacheConfig output = new CacheConfig();
        
        // A missing manifestVersion reads as an empty string and makes parseInt throw
        // NumberFormatException. The booleans are true only for "true", in any case.
        output.Version = Integer.parseInt(root.getAttribute("manifestVersion"));
        output.clearCache = Boolean.parseBoolean(root.getAttribute("clearCache"));
        output.enabled = Boolean.parseBoolean(root.getAttribute("enabled"));
        
        return output;
    }
}
