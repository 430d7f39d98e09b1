/*
 * Turns every chipsProductDef element under a root into a ChipsProductDef, filling its four fields
 * from the key, productID, productDesc and productCost attributes. Unlike AudioConfig, it keeps
 * matches at any depth, not just direct children.
 */
package com.cydavan.models;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ChipsStoreCategory {
    public List<ChipsProductDef> productDefs;
    
    public ChipsStoreCategory() {
        this.productDefs = new ArrayList<ChipsProductDef>();
    }
    
    public static ChipsStoreCategory ReadXML(Element root)
    {
        ChipsStoreCategory productConfig = new ChipsStoreCategory();

        NodeList nl = root.getElementsByTagName("chipsProductDef");
        int length = nl.getLength();
        for(int i = 0; i < length; i++)
        {
            // The cast succeeds because getElementsByTagName returns only element nodes.
            Element curEle = (Element)nl.item(i);
            productConfig.productDefs.add(processChipsProductDef(curEle));
        }
        
        return productConfig;
    }
    
    private static ChipsProductDef processChipsProductDef(Element element) {
        ChipsProductDef result = new ChipsProductDef();              
        
        result.key = element.getAttribute("key");
        result.id = element.getAttribute("productID");
        result.desc = element.getAttribute("productDesc");
        result.cost = element.getAttribute("productCost");
        
        return result;
    }

    /**
     * A null config returns false without being dereferenced, because the && short-circuits.
     */
    public static boolean isValid(ChipsStoreCategory config) {
        boolean output = true;
        output = output && (config != null);
        output = output && (config.productDefs != null);        
        return output;
    }
}
