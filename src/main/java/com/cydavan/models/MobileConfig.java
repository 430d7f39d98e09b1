/*
 * Parses the top-level mobile configuration: a version attribute, a locale with its currency, and
 * one section each for server, product, audio, cache and game info settings, handed to those
 * classes' ReadXML methods. A section is read only when exactly one element with its tag exists
 * anywhere under root. Otherwise its field stays null, except game info, which falls back to a
 * default. isValid then checks the server, product, audio and game info sections.
 */
package com.cydavan.models;

import java.util.Currency;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MobileConfig {
	public String version;
	public Locale locale;
	public Currency currency;
	public ServerConfig serverConfig;
	public ChipsStoreCategory productConfig;
	public AudioConfig audioConfig;
	public CacheConfig cacheConfig;
	public GameInfoConfig gameInfoConfig;
	
	private MobileConfig() {
		
	}
	
	public static MobileConfig ReadXML(Element root)
	{
	    MobileConfig mobileConfig = new MobileConfig();
				
		// global attributes
	    mobileConfig.version = root.getAttribute("version");
	    
	    // locale
	    NodeList localeEleList = root.getElementsByTagName("locale");
        if(localeEleList != null) {
            Node node = localeEleList.item(0);
            if (node != null)
            {
                // Only the first locale element counts, and it must have a first child whose text
                // contains an underscore. For example, "en_US" gives Locale("en","US") and
                // currency USD, while "en" throws ArrayIndexOutOfBoundsException.
                // Currency.getInstance throws IllegalArgumentException for a country it does not
                // support.
                String value = node.getFirstChild().getNodeValue();
                String[] buffer = value.split("_");
                mobileConfig.locale = new Locale(buffer[0], buffer[1]);
                mobileConfig.currency = Currency.getInstance(mobileConfig.locale);
            }
            else
            {
                mobileConfig.locale = null;
                mobileConfig.currency = null;
            }
        }           
		
		// nodes
		NodeList serverConfigLayout = root.getElementsByTagName("serverConfig");
		NodeList productConfigLayout = root.getElementsByTagName("productConfig");
		NodeList audioConfigLayout = root.getElementsByTagName("audioConfig");
		// The cacheControl tag fills the cacheConfig field.
		NodeList cacheConfigLayout = root.getElementsByTagName("cacheControl");
		NodeList gameInfoConfigLayout = root.getElementsByTagName("gameInfoConfig");
		
		// With no serverConfig element, or with two at any depth, this section is skipped and
		// serverConfig stays null, which makes isValid fail.
		if (serverConfigLayout.getLength() == 1 && XMLHelpers.isElement(serverConfigLayout.item(0)))
		{ 
			Element element = (Element)serverConfigLayout.item(0);
			mobileConfig.serverConfig = ServerConfig.ReadXML(element);
		}
		
		if (productConfigLayout.getLength() == 1 && XMLHelpers.isElement(productConfigLayout.item(0)))
        { 
            Element element = (Element)productConfigLayout.item(0);
            mobileConfig.productConfig = ChipsStoreCategory.ReadXML(element);
        }
		
		if (audioConfigLayout.getLength() == 1 && XMLHelpers.isElement(audioConfigLayout.item(0)))
        { 
            Element element = (Element)audioConfigLayout.item(0);
            mobileConfig.audioConfig = AudioConfig.ReadXML(element);
        }
		
		if (cacheConfigLayout.getLength() == 1 && XMLHelpers.isElement(cacheConfigLayout.item(0)))
        { 
            Element element = (Element)cacheConfigLayout.item(0);
            mobileConfig.cacheConfig = CacheConfig.ReadXML(element);
        }
		
		if (gameInfoConfigLayout.getLength() == 1 && XMLHelpers.isElement(gameInfoConfigLayout.item(0)))
        { 
            Element element = (Element)gameInfoConfigLayout.item(0);
            mobileConfig.gameInfoConfig = GameInfoConfig.ReadXML(element);
        }
       else
        {
            // These values pass GameInfoConfig.isValid, which needs a version above -1 and a
            // non-empty url, so a missing section does not fail validation.
            mobileConfig.gameInfoConfig = new GameInfoConfig();
            
            // placeholder values used when no gameInfoConfig element is present
            mobileConfig.gameInfoConfig.version = 1;
            mobileConfig.gameInfoConfig.url = "CHANGE ME WITH THE FINAL ENDPOINT URL";
        }
		
		return mobileConfig;
	}
	
	public static boolean isValid(MobileConfig mobileConfig) {
		// A null mobileConfig returns false before any field is read. cacheConfig is not checked,
		// so a missing cacheControl section still validates.
		boolean output = (mobileConfig != null);
        output = output && ServerConfig.isValid(mobileConfig.serverConfig);
        output = output && ChipsStoreCategory.isValid(mobileConfig.productConfig);
        output = output && AudioConfig.isValid(mobileConfig.audioConfig);
        output = output && GameInfoConfig.isValid(mobileConfig.gameInfoConfig);
		return output;
	}
}
