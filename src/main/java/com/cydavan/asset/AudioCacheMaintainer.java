/*
 * Manages extracted slot audio under com.ddi.DoubleDown/audio/slots/. Matched files are grouped by
 * their parent directory. Deleting any one file removes its whole directory group and drops that
 * directory's archive entry from the AudioOnDevice record, which is then saved.
 */
package com.cydavan.asset;

import com.cydavan.GameData;
import com.cydavan.components.AudioOnDevice;
import com.cydavan.components.AudioOnDeviceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AudioCacheMaintainer extends CacheMaintainer	{
	private static final String TAG = "AudioCacheMaintainer";

	private AudioOnDevice savedAudio;
	private HashMap<String, ArrayList<File>> audioCaches = new HashMap<String, ArrayList<File>>();
	
	public AudioCacheMaintainer(AudioOnDevice savedAudio) {
		super();
		this.savedAudio = savedAudio;
	}

	@Override
	public String getFilePattern() {
		String dir = "com\\.ddi\\.DoubleDown\\/audio\\/slots\\/";
		return "(" + dir + ")" + ".*";
	}

	@Override
	protected int deleteFromPersistentStorage(File file) {
		String path = file.getParent();
		String root = GameData.getAudioExtractionPath(watcher.getContext(), "/");
		// Splits on the extraction root, treated as a regular expression, and keeps the part after
		// it to use as the archive name.
		String audioPath = path.split(root)[1];
		savedAudio.removeArchive(audioPath); // remove archive name from database
		AudioOnDeviceManager.save(savedAudio); // save database to disk
		return CODE_SUCCESS;
	}

	@Override
	public boolean tryToAddFile(FootprintWatcher.FootprintFile file) {
		boolean returnValue = super.tryToAddFile(file);
		if (returnValue) {
			// Only files the base class accepted are grouped, keyed by the parent directory path.
			ArrayList<File> caches = audioCaches.get(file.getParent());
			if (caches == null) {
				caches = new ArrayList<File>();
				audioCaches.put(file.getParent(), caches);
			}
			caches.add(file);
		}
		return returnValue;
	}
	
	@Override
	public long deleteFile(File file) {
		long totalDeleted = 0;
		String path = file.getParent();
		ArrayList<File> caches = audioCaches.get(path);
		if (caches != null) {
			// Deletes every file in the group and returns their summed length. Siblings polled
			// later from the queues are already gone, so File.length gives 0 for them and they add
			// nothing.
			for (File tmp: caches) {
				totalDeleted += tmp.length();
				tmp.delete();
			}
		}
		return totalDeleted;
	}
}
