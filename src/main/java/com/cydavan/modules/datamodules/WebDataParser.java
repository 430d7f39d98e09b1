/*
 * Converts loosely typed key-value maps into audio package and sound records. Each known key is
 * matched by name and its value read through toString. Strings, numbers and booleans are therefore
 * all accepted as long as their text parses, while unknown keys and null values are ignored.
 * getParsedAudioSoundsParams treats a map keyed by "0", "1", ... as an ordered list and parses
 * each entry as one sound. convertObjectToStringArray turns a list value into a String array.
 */
package com.cydavan.modules.datamodules;

import com.cydavan.modules.AppLogger;
import com.cydavan.modules.audio.data.PackageData;
import com.cydavan.modules.audio.data.SoundData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WebDataParser {

    public static PackageData getParsedAudioPackageParams(Map<String, Object> map) {
        Set<String> keys = map.keySet();
        PackageData packageData = new PackageData();

        for (String key : keys) {
            Object value = map.get(key);
            if (value == null) {
                continue;
            }
            switch (key) {
                case "packName":
                    packageData.setPackName(value.toString());
                    break;
                case "url":
                    packageData.setUrl(value.toString());
                    break;
                case "version":
                    packageData.setVersion(value.toString());
                    break;
                case "name":
                    packageData.setName(value.toString());
                    break;
                case "isAllScene":
                    // Boolean.valueOf on the text gives true only for "true" in any letter case;
                    // anything else, for example "1", becomes false.
                    packageData.setIsAllScene(Boolean.valueOf(value.toString()));
                    break;
                case "isNotUnload":
                    packageData.setIsNotUnload(Boolean.valueOf(value.toString()));
                    break;
                case "assetBaseURL":
                    packageData.setAssetBaseUrl(value.toString());
                    break;
                case "path":
                    packageData.setPath(value.toString());
                    break;
            }
        }
        return packageData;
    }

    public static SoundData getParsedAudioSoundParams(Map<String, Object> map) {
        Set<String> keys = map.keySet();
        SoundData soundData = new SoundData();

        // A parse failure stops the loop, logs the whole map and still returns the record with the
        // keys handled so far.
        try {
            for (String key : keys) {
                Object value = map.get(key);
                if (value == null) {
                    continue;
                }
                switch (key) {
                    case "sound":
                        // A list value fills the multi-sound field with its String elements; any
                        // other value is stored as one sound name.
                        if (value instanceof ArrayList) {
                            String[] sounds = convertObjectToStringArray(value);
                            if (sounds != null) {
                                soundData.setSounds(sounds);
                            }
                        } else {
                            soundData.setSound(value.toString());
                        }
                        break;
                    case "key":
                        soundData.setKey(value.toString());
                        break;
                    case "channel":
                        soundData.setChannel(value.toString());
                        break;
                    case "volume":
                        // Numeric text is parsed as a double and narrowed, so 0.5 or "0.5" both
                        // give 0.5f; non-numeric text throws and ends parsing.
                        soundData.setVolume((float) Double.parseDouble(value.toString()));
                        break;
                    case "loop":
                        soundData.setIsLoop(Boolean.parseBoolean(value.toString()));
                        break;
                    case "paused":
                        soundData.setPaused(Boolean.parseBoolean(value.toString()));
                        break;
                    case "speed":
                        soundData.setSpeed((float) Double.parseDouble(value.toString()));
                        break;
                    case "track":
                        soundData.setTrack(value.toString());
                        break;
                    case "id":
                        // Fractions are truncated toward zero, for example 3.9 gives id 3.
                        soundData.setId((int) Double.parseDouble(value.toString()));
                        break;
                }
            }
        } catch (Exception e) {
            AppLogger.getInstance().logError(map.toString(), "WebDataParser.getParsedAudioSoundParams");
        }
        return soundData;
    }

    private static Map<String, Object> ArrayToMap(ArrayList arrayList) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < arrayList.size(); i++) {
            // Index i becomes key String.valueOf(i), for example [x, y] gives {"0": x, "1": y},
            // the layout getParsedAudioSoundsParams reads.
            map.put(String.valueOf(i), arrayList.get(i));
        }
        return map;
    }

    /**
     * Keys must be exactly "0" to size-1, each holding a Map. A missing index passes null to
     * getParsedAudioSoundParams, whose keySet call sits outside its try, so it throws. Example:
     * {"0":{...},"1":{...}} gives a two-element array in index order.
     */
    public static SoundData[] getParsedAudioSoundsParams(Map<String, Object> map) {
        SoundData[] SoundDatas = new SoundData[map.size()];
        for (int i = 0; i < SoundDatas.length; i++) {
            SoundDatas[i] = getParsedAudioSoundParams((Map<String, Object>) map.get(String.valueOf(i)));
        }
        return SoundDatas;
    }

    /**
     * Returns null for null or non-ArrayList input. Null and non-String items are dropped, so
     * ["a", 1.0, null, "b"] gives ["a", "b"].
     */
    public static String[] convertObjectToStringArray(Object obj) {
        if (obj == null) {
            return null;
        } else if (!(obj instanceof ArrayList)) {
            return null;
        }
        ArrayList<?> list = (ArrayList<?>) obj;
        if (list == null) {
            return null;
        }
        List<String> stringList = new ArrayList<String>();
        for (Object item : list) {
            if (item == null) {
                continue;
            }
            if (item instanceof String) {
                stringList.add(item.toString());
            }
        }
        String[] stringArray = stringList.toArray(new String[stringList.size()]);
        return stringArray;
    }
}
