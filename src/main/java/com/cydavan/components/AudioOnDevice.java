/*
 * Holds a serializable record of installed audio packs, keyed by archive name, so each name maps
 * to at most one AudioArchive. AudioOnDeviceManager reads and writes it with Java serialization,
 * and AudioGrabber compares its versions with the config.
 */
package com.cydavan.components;

import com.cydavan.models.AudioArchive;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

public class AudioOnDevice implements Serializable {
	/**
	 * A fixed value keeps files saved earlier readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = -7350947777011563752L;
	
	public HashMap<String, AudioArchive> audioConfigs = new HashMap<String, AudioArchive>();

	private void writeObject(ObjectOutputStream stream) throws IOException {
		stream.defaultWriteObject();
	}

	private void readObject(ObjectInputStream stream) throws IOException,
			ClassNotFoundException {
		stream.defaultReadObject();
	}

	public boolean hasArchive(String name) {
		return (audioConfigs.get(name) != null);
	}
	
	public AudioArchive getArchive(String name) {
		return audioConfigs.get(name);
	}
	
	public boolean removeArchive(String name) {
		return (audioConfigs.remove(name) != null);
	}

	/**
	 * Replaces any earlier entry with the same name, so the latest installed version is the one
	 * recorded.
	 */
	public void updateAudioArchives(AudioArchive newArchive) {
		audioConfigs.put(newArchive.name, newArchive);
	}
}
