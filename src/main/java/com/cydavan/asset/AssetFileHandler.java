/*
 * Static helpers that write streams to files, delete files and check free space on external
 * storage. The space check is computed on the first call and cached from then on.
 */
package com.cydavan.asset;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.compress.utils.IOUtils;

public class AssetFileHandler {


	public static float count = 0f;
	
	private static Boolean hasChecked = false;
	private static Boolean hasEnough = false;

	public static boolean fsHasEnoughSpace() {
		if (!hasChecked) {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
			float remaining = stat.getAvailableBlocks();
			// count doubles as the total block count. It is read from StatFs only while it is
			// below 1, so a value set beforehand is kept.
			if ( count < 1.0f)
			{
				count = stat.getBlockCount();
			}
			float rem = remaining / count;
			// Both conditions must hold. Example: 60,000 free of 1,000,000 blocks of 4096 bytes
			// gives a ratio of 0.06, but that is only 245,760,000 bytes, so the result is false.
			hasEnough = rem >= 0.05 && ((stat.getBlockSize() * remaining) > 500000000f); 
			hasChecked = true;
		}
		return hasEnough;
	}
	
	public static boolean saveToFS(InputStream is, File dest) {
		boolean fileSaved = false;
		try 
		{
			OutputStream os = new BufferedOutputStream(new FileOutputStream(dest));
			
			IOUtils.copy(is, os);
			
			os.flush();
			os.close();
			fileSaved = true;
		}
		catch (Exception ex)
		{
			// Any failure, including opening dest, is logged and turned into a false return.
			Log.d("DDI", "FailedToSave", ex);
		}
		
		return fileSaved;
	}
	

	public static void removeFromFS(String assetId, String subPath) {
		File asset = new File(assetId, subPath);
		asset.delete();
	}

	public static void removeFromFS(String path) {
		File asset = new File(path);
		asset.delete();
	}

	
}
