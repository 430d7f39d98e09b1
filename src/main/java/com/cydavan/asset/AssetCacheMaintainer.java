/*
 * Manages files under assets/mobile/assets/ in the cache root. Each file the base deletion loop
 * removes is also recorded by its path relative to the root's assets/ directory. After the loop,
 * the whole list goes to native code in one call.
 */
package com.cydavan.asset;

import java.io.File;
import java.util.ArrayList;

public class AssetCacheMaintainer extends CacheMaintainer {

	private ArrayList<String> toDelete = new ArrayList<String>();
	
	@Override
	public String getFilePattern() {
		String dir = "assets\\/mobile\\/assets\\/";
		return "(" + dir + ")" + ".*";
	}

	@Override
	protected int deleteFromPersistentStorage(File f) {
		toDelete.add(f.getAbsolutePath().replace(FootprintWatcher.getCacheRoot() + "assets/", ""));
		return CODE_SUCCESS;
	}
	
	@Override
	public int deletePercentageOfFiles(float percentage) {
		int returnValue = super.deletePercentageOfFiles(percentage);
		nativeDeleteFiles(toDelete.toArray(new String[0]));
		return returnValue;
	}

	private native void nativeDeleteFiles(String[] files);
}
