/*
 * Claims cached files under the al/ directory below the cache root. Only the file itself needs
 * removing, so the persistent-storage hook just reports success.
 */
package com.cydavan.asset;

import java.io.File;

public class AdCacheMaintainer extends CacheMaintainer {

	@Override
	public String getFilePattern() {
		String dir = "al\\/";
		return "(" + dir + ")" + ".*";
	}

	@Override
	protected int deleteFromPersistentStorage(File f) {
		return CODE_SUCCESS;
	}

}
