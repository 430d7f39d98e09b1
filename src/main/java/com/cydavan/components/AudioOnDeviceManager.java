/*
 * Loads and stores the AudioOnDevice record as a Java-serialized file, savedAudio.ser, in the
 * current activity's audio extraction path.
 */
package com.cydavan.components;

import android.content.Context;

import com.cydavan.DoubleDownApplication;
import com.cydavan.GameData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class AudioOnDeviceManager {
	static final String FILENAME = "savedAudio.ser";
	public static String getSavedAudioFilePath(Context context) {
		return GameData.getAudioExtractionPath(context, File.separator + FILENAME);
	}
	
	/**
	 * Any read failure, such as a missing or incompatible file, yields an empty record, so a first
	 * run starts with no packs.
	 */
	public static AudioOnDevice get() {
		AudioOnDevice savedAudio;

		try {
			FileInputStream fis = new FileInputStream(getSavedAudioFilePath(DoubleDownApplication.getActivity()));
			ObjectInputStream ois = new ObjectInputStream(fis);
			
			savedAudio = (AudioOnDevice) ois.readObject();
			ois.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			savedAudio = new AudioOnDevice();
		}
		
		return savedAudio;
	}

	/**
	 * Overwrites the whole file; when writing fails it prints the stack trace and returns false.
	 */
	public static boolean save(AudioOnDevice savedAudio) {
		boolean saved = false;

        try {
			FileOutputStream fos = new FileOutputStream(getSavedAudioFilePath(DoubleDownApplication.getActivity()));
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(savedAudio);
			oos.close();
			
			saved = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
        
        return saved;
	}
}
