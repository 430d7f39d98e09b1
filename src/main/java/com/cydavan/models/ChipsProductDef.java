/*
 * Holds a store product's key, id, description and cost as plain strings. The three-argument
 * constructor gives an empty cost.
 */
package com.cydavan.models;

public class ChipsProductDef {
    
    public String key;
    public String id;
    public String desc;
    public String cost;

    public ChipsProductDef() {
        this.key = new String("");
        this.id = new String("");
        this.desc = new String("");
        this.cost = new String("");
    }

    public ChipsProductDef(String key, String id, String desc) {
        this(key, id, desc, "");
    }

    public ChipsProductDef(String key, String id, String desc, String cost) {        
        this.key = key;
        this.id = id; 
        this.desc = desc;
        this.cost = cost; 
    }
}
