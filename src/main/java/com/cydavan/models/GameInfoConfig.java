package com.cydavan.models;

import org.w3c.dom.Element;

public class GameInfoConfig {
    public int version;
    public String url;    

    public GameInfoConfig() {
        this.version = 1;        
    }

    /**
     * Reads the XML in 'root' and populates the GameInfo instance with the data
     * inside
     * 
     * @param root element holding the version and url values
     * @return the parsed configuration
     */
    public static GameInfoConfig ReadXML(Element root) {
        GameInfoConfig result = new GameInfoConfig();

        // The version text must parse as an integer, or ReadXML throws NumberFormatException.
        String tmp = XMLHelpers.GetElementValue(root, "version");        
        result.version = Integer.parseInt(tmp);

        result.url = XMLHelpers.GetElementValue(root, "url");
        
        return result;
    }    

    /**
     * Version 0 passes and the url must be non-empty. A null instance is invalid.
     */
    public static boolean isValid(GameInfoConfig gameInfoConfig) {
        boolean result = (gameInfoConfig != null);
                
        if (gameInfoConfig != null)
        {
            result &= (gameInfoConfig.version > -1);
            result &= (gameInfoConfig.url != null && gameInfoConfig.url.length() > 0);
        }
        else
        {
            result = false;
        }
        
        return result;
    }
}
