/*
 * Builds a list of AudioArchive entries from the audioArchive elements directly under a root
 * element, and looks them up by name. The constructor is private, so instances come only from
 * ReadXML and start with a non-null list.
 */
package com.cydavan.models;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AudioConfig {
    public List<AudioArchive> audioArchives;
    
    private AudioConfig() {
        this.audioArchives = new ArrayList<AudioArchive>();
    }
    
    public static AudioConfig ReadXML(Element root)
    {
        AudioConfig audioConfig = new AudioConfig();
        
        // This matches descendants at any depth, so the parent check below drops an audioArchive
        // nested inside another child element.
        NodeList nl = root.getElementsByTagName("audioArchive");
        int length = nl.getLength();
        for(int i = 0; i < length; i++)
        {
            Node curNode = nl.item(i);
            if (XMLHelpers.isElement(curNode))
            {
                // only direct children of root
                if (curNode.getParentNode().isSameNode(root)) {               
                    Element curEle = (Element)curNode;
                    audioConfig.audioArchives.add(AudioArchive.ReadXML(curEle)); 
                }
            }
        }
        
        return audioConfig;
    }
    
    public AudioArchive GetAudioArchiveByName(String name) {
        AudioArchive output = null;
        
        int count = this.audioArchives.size();
        for (int i = 0; i < count; i++) {
            AudioArchive cur = this.audioArchives.get(i);
            
            // The first case-insensitive match wins, so "MUSIC" finds an archive named "music". No
            // match, or a null name, returns null.
            if (cur.name.equalsIgnoreCase(name)) {
                output = cur;
                break;
            }                
        }
        
        return output;
    }
    
    public static boolean isValid(AudioConfig audioConfig) {
        boolean output = true;
        output = output && (audioConfig != null);
        output = output && (audioConfig.audioArchives != null);
        return output;
    }
}
