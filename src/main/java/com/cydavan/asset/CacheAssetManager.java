/*
 * Java front end for the native asset cache: most methods forward directly to native functions for
 * the asset database, its enabled and outdated flags, its version, the location base and the URL
 * base. Two helpers put data on disk. unpackDbBundle copies a bundled database stream to a given
 * path. unpackAssetZip extracts a zip stream under the native asset file location, falling back to
 * external storage when no location is set yet. Both return false when there is no current
 * activity.
 */
package com.cydavan.asset;

import android.content.Context;
import android.util.Log;

import com.cydavan.DoubleDownActivity;
import com.cydavan.DoubleDownApplication;
import com.cydavan.misc.DoubleDownUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.compress.utils.IOUtils;

public class CacheAssetManager {
	public final static String DB_NAME = "asset.db";
	public final static String BUNDLE_DB_NAME = "bundleAssetCache.db";
	
	public static void initCache(Context context)
	{
		// The native cache is opened at the app's standard database path for asset.db.
		String path = getDbPath(context);
		if (nativeInitCache(path))
		{
			Log.d("DDI", "Native asset DB initialized");
		}
		else
		{
			Log.w("DDI", "Native asset DB initialization failed");
		}
	}
	
	public static void setLocationBase(String base)
	{
		nativeSetLocationBase(base);
	}
	
	public static boolean isEnabled()
	{
		return nativeIsEnabled();
	}
	
	public static void setIsEnabled(boolean enabled)
	{
		nativeSetIsEnabled(enabled);
	}
	
	public static void isEnabled(boolean enabled)
	{
		nativeIsEnabled();
	}
	
	public static int getVersion()
	{
		return nativeGetVersion();
	}
	
	public static void resetAssetDB(Context context)
	{
		Log.d("DDI", "resetAssetDB called");
		nativeResetAssetDb();
	}
	
	public static String getDbPath(Context context)
	{
		return context.getDatabasePath(DB_NAME).getAbsolutePath();
	}
	
	public static boolean unpackDbBundle(InputStream is, String dbPath)
	{
		Log.d("DDI", "unpackDbBundle called");
		DoubleDownActivity ddActivity = DoubleDownApplication.getActivity();
		boolean fileSaved = false;
		
		// A null stream or a missing activity skips all work and returns false.
		if( is != null && ddActivity != null )
		{
			try
			{
				Log.d("DDI", "Db path is " + dbPath);
				File dbFile = new File( dbPath );
				File dbDir = dbFile.getParentFile();
				if (!dbDir.exists() && !dbDir.mkdirs())
				{
					throw new IllegalArgumentException( "Couldn't create dir: " + dbDir );
				}
				
				// Passing true as the second argument limits read and write permission to the
				// owner.
				dbFile.setReadable(true, true);
				dbFile.setWritable(true, true);

				Log.d("DDI", "unpacking bundleAssetDb to " + dbFile.getAbsolutePath());
				
				fileSaved = AssetFileHandler.saveToFS(is, dbFile);
				// A partial file from a failed copy is deleted so a truncated database is not left
				// at dbPath.
				if (!fileSaved) {
					Log.e("DDI", "Unable to save bundleAssetDb to file - removing");
					dbFile.delete();
				}
				
			}
			catch( IllegalArgumentException e )
			{
				Log.e("DDI", "Unable to create path for unpacking bundled asset DB" );
				fileSaved = false;
			}
		}
		
		return fileSaved;		
	}
	
	public static boolean unpackAssetZip(InputStream is)
	{	
		boolean success = false;
		FileOutputStream os;
		DoubleDownActivity ddActivity = DoubleDownApplication.getActivity();
		if (ddActivity == null)
		{
			Log.e("DDI", "Unable to unpack asset zip: activity is null");
			return false;
		}
		
		String location = nativeGetAssetFileLocation();
		// This path is built before the null check. When location is null or empty, it is replaced
		// just below.
		String extractionPath = location + "/";
		
		if (location == null || location.length() == 0) {
			extractionPath = DoubleDownUtils.getExternalStorageDir(ddActivity) + "/";
			Log.w("DDI", "location base not set yet - using " + extractionPath);
		}
		
		try
		{
			ZipInputStream zis = new ZipInputStream( new BufferedInputStream(is) );
			File extractionDir = new File(extractionPath);
			
			ZipEntry entry;
			
			while ((entry = zis.getNextEntry()) != null)
			{
				String currentFile = entry.getName();
				
				// Entries whose resolved path leaves the extraction directory, such as ../x, are
				// skipped instead of written.
				if (!isWithinDir(extractionDir, new File(extractionPath + currentFile)))
				{
					Log.w("DDI", "skipping zip entry outside extraction path: " + currentFile);
					continue;
				}
				
				if (entry.isDirectory())
				{
					File camDir = new File(extractionPath + currentFile);
					Log.d("DDI", "creating cache dir " + camDir.getAbsolutePath());
					camDir.mkdirs();
				}
				else
				{
					
					Log.d("DDI", "creating file " + extractionPath + currentFile);

					File destFile = new File(extractionPath + currentFile);
					File dir = destFile.getParentFile();
					if (!dir.exists() && !dir.mkdirs()) {
						// This exception is not caught by the handlers below and reaches the
						// caller.
						throw new IllegalArgumentException("Couldn't create dir: " + dir);
					}
					
					os = new FileOutputStream(destFile);
					IOUtils.copy(zis, os);

					os.flush();
					os.close();
					
					// Closing the entry lets getNextEntry move on to the following one.
					zis.closeEntry();
				}
				
			}
			zis.close();
			
			success = true;
		}
		catch(IOException e)
		{
			// An I/O or state error stops extraction. Files already written stay on disk, and
			// false is returned.
			Log.e("DDI", e.getMessage());	
		}
		catch(IllegalStateException e)
		{
			Log.e("DDI", e.getMessage());	
		}
		
		return success;
	}
	
	private static boolean isWithinDir(File dir, File file) throws IOException
	{
		// Canonical paths resolve .. and symbolic links before the comparison. Adding the
		// separator to the prefix keeps a sibling such as /data/cache2/a from matching the
		// directory /data/cache. The equals case accepts the directory itself.
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
		return filePath.equals(dirPath) || filePath.startsWith(prefix);
	}
	
	public static boolean isOutdated()
	{
		return nativeIsOutdated();
	}
	
	public static void setOutdated(boolean outDated)
	{
		nativeSetOutdated(outDated);
	}
	
	public static String getAssetFileLocation()
	{
		return nativeGetAssetFileLocation();
	}
	
	public static String getAssetUrlBase()
	{
		return nativeGetAssetUrlBase();
	}

	// natives
	private native static boolean nativeInitCache(String dbPath);
	private native static void nativeSetLocationBase(String base);
	private native static boolean nativeIsEnabled();
	private native static void nativeSetIsEnabled(boolean isEnabled);
	private native static int nativeGetVersion();
	private native static void nativeResetAssetDb();
	private native static boolean nativeIsOutdated();
	private native static void nativeSetOutdated(boolean outDated);
	private native static String nativeGetAssetFileLocation();
	private native static String nativeGetAssetUrlBase();}
