/*
 * Holds one audio archive's name, version, path and status as public strings. It is built either
 * directly or from the attributes of an XML element, and it is serializable through Java's default
 * field serialization.
 */
package com.cydavan.models;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.w3c.dom.Element;

public class AudioArchive implements Serializable {
    static final long serialVersionUID = 1;

    public String name;
    public String version;
    public String path;
    public String status;

    public AudioArchive() {
        this.name = new String("");
        this.version = new String("");
        this.path = new String("");
        this.status = "";
    }

    public AudioArchive(String name, String path, String version) {
        this.name = name;
        this.path = path;
        this.version = version;
        this.status = "";
    }


    /**
     * The DOM returns an empty string for an absent attribute, so these fields are never null
     * here. Status is not read and stays empty.
     */
    public static AudioArchive ReadXML(Element root) {
        AudioArchive audioArchive = new AudioArchive();               
        audioArchive.name = root.getAttribute("name");
        audioArchive.version = root.getAttribute("version");
        audioArchive.path = root.getAttribute("path");
        return audioArchive;
    }

    /**
     * Both hooks only delegate to default serialization, so all four string fields are written and
     * read as they are.
     */
    private void readObject(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
    }

    private void writeObject(ObjectOutputStream stream)
            throws IOException   {
        stream.defaultWriteObject();        
    }      
}
