/*
 * Installs audio packs from an input stream. The archive named in the AudioConfig is unzipped into
 * that pack's extraction folder and, on success, recorded in the AudioOnDevice loaded at
 * construction. The record is written to storage only when saveToDevice is called, so several
 * packs can be installed before one save.
 */
package com.cydavan.components;

import com.cydavan.DoubleDownApplication;
import com.cydavan.GameData;
import com.cydavan.misc.DoubleDownUtils;
import com.cydavan.models.AudioArchive;
import com.cydavan.models.AudioConfig;

import java.io.File;
import java.io.InputStream;

public class AudioInstaller {
	AudioConfig audioConfig;
	AudioOnDevice onDevice;
	
	public AudioInstaller(){
		onDevice = AudioOnDeviceManager.get();
	}
	
	/**
	 * Must be called before installAudioTracks, which dereferences audioConfig.
	 */
	public void setAudioConfig(AudioConfig config){
		audioConfig = config;
	}
	
	/**
	 * Returns false, and leaves the record unchanged, when unzipping fails.
	 */
	public boolean installAudioTracks(String name, InputStream inputStream)
	{
		boolean installed = false;
		
		AudioArchive newArchive = audioConfig.GetAudioArchiveByName(name);
		
		if (unzipFromInputStream(inputStream, newArchive.name) == true) {
			onDevice.updateAudioArchives(newArchive);
			installed = true;
		}

		return installed;
	}
	
	public boolean unzipFromInputStream(InputStream inputStream, String extractionPath) {
		return DoubleDownUtils.unZipFromInputStream(inputStream, 
		        GameData.getAudioExtractionPath(DoubleDownApplication.getActivity(), File.separator + extractionPath));
	}
	
	/**
	 * onDevice starts from the saved record, so the packs installed earlier are kept.
	 */
	public boolean saveToDevice()
	{
		return AudioOnDeviceManager.save(onDevice);
	}
}
