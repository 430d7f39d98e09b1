/*
 * Provides static file-system helpers for the audio package data: picking a cache directory,
 * checking and creating directories, deleting trees, extracting zip archives and walking an
 * extracted tree. walkFiles is the one helper that shares state. It reads a PackageData and an
 * AudioManager from a ProductDetailsHandler and adds an entry to that manager's players map for
 * each file it finds. Both unzip methods use streamTo, which copies only the current entry, and
 * they report failures inside the extraction loop by returning false.
 */
package com.cydavan.modules.utils;

import com.cydavan.MainApplication;
import com.cydavan.modules.audio.data.PackageData;
import com.cydavan.modules.purchase.google.ProductDetailsHandler;

import audio.AudioManager;
import audio.AudioPlayerFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class FileUtils {

    /**
     * Get the cache directory
     * @return Returns the first readable and writable cache directory
     */
    public static File getCacheDirectory() {
        // The internal cache is listed first, so it wins whenever it is usable, and the external
        // cache is only a fallback.
        File[] files = new File[] {
                MainApplication.getActivity().getCacheDir(),
                MainApplication.getActivity().getExternalCacheDir(),
        };
        for (int i = 0; i < files.length; ++i) {
            File file = files[i];
            if (
                    file.exists() &&
                    file.isDirectory() &&
                    file.canRead() &&
                    file.canWrite()
            ) {
                return files[i];
            }
        }
        // Reached when neither candidate is an existing readable and writable directory, so
        // callers must handle null.
        return null;
    }

    /**
     * Check if file exists in parent dir
     * @param currentFile Current file to check
     * @return TRUE if file exists in parent dir.
     */
    public static boolean fileExistsInParent(File currentFile) {
        File parentDir = new File(currentFile.getParent());
        // Matches names in the parent's listing instead of calling exists(), so the comparison is
        // exact and case-sensitive. A null listing, as when the parent is not a directory, counts
        // as absent.
        String[] files = parentDir.list();
        if (files == null) {
            return false;
        }
        for (int i = 0; i < files.length; ++i) {
            if (files[i].equals(currentFile.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates the directory at the given path with any missing parents.
     */
    public static boolean mkdirs(String dirPath) {
        // Follows File.mkdirs, which returns false both on failure and when the directory already
        // exists.
        return new File(dirPath).mkdirs();
    }

    public static boolean isReadableAndWritableDir(File dir) {
        return dir != null && dir.exists() && dir.isDirectory() && dir.canRead() && dir.canWrite();
    }

    /**
     * True when the directory's volume has at least the required number of bytes free.
     */
    public static boolean isUsableSpaceDir(File dir, String requiredBytes) {
        try {
            // requiredBytes is a decimal byte count: "1048576" needs 1 MiB free. Text that does
            // not parse gives false rather than an exception.
            return dir != null && dir.getUsableSpace() >= Long.parseLong(requiredBytes);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // Create a directory at the given path
    public static void createDirectory(String dirPath) {
        final File newDir = new File(dirPath);
        try {
            if (!newDir.isDirectory() || !newDir.exists()) {
                // mkdir creates only the last path element, so the parent must already exist.
                newDir.mkdir();
            }
        } catch (Exception ex) {
            ex.toString();
        }
    }

    // Recursively walk the given path and register each file found with the handler's target
    public static void walkFiles(String filePath, ProductDetailsHandler handler) {
        ListableFile file = new ListableFile(filePath);
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // The walk is depth-first, and each child path is rebuilt from this directory's
            // absolute path.
            String[] children = file.list();
            for (String child : children) {
                walkFiles(file.getAbsolutePath() + File.separator + child, handler);
            }
        }
        else {
            final AudioManager target = (AudioManager) handler.getTarget();
            final PackageData argument = (PackageData) handler.getArgument();
            final String path = file.getPath();
            // The key runs from the first occurrence of argument.packName up to the last dot, dropping
            // the extension: with argument.packName "res", ".../res/ui/icon.png" gives "res/ui/icon".
            final String key = path.substring(path.indexOf(argument.packName), path.lastIndexOf("."));
            // computeIfAbsent runs the factory only for new keys. Two files in one folder that
            // differ only by extension, such as icon.png and icon.ogg, share one key, and only
            // whichever list() returned first is registered.
            target.players.computeIfAbsent(key, new AudioPlayerFactory(target, file));
        }
    }

    /**
     * Delete specified directory recursively. Accepts files too but does nothing.
     * @param dirPath Path of the directory
     */
    public static void deleteRecursively(String dirPath) {
        File dirTree = new File(dirPath);
        try {
            if (dirTree.isDirectory() && dirTree.exists()) {
                // Children go first because File.delete fails on a non-empty directory, and
                // subdirectories recurse through this same method.
                File[] tmp = dirTree.listFiles();
                for (int i = 0; i < tmp.length; i++) {
                    if (tmp[i].exists()) {
                        if (tmp[i].isFile())
                            tmp[i].delete();
                        else
                            deleteRecursively(tmp[i].getPath());

                        tmp[i].delete();
                    }
                }
                dirTree.delete();
            }
        } catch (Exception ex) {
            ex.toString();
        }
    }

    /*
     * Stream the data of the current zip entry to a file
     */
    private static void streamTo (final ZipInputStream zis, final String fileName) throws Exception {
        // Only the output file is closed here; the zip stream stays open so the caller can move on
        // to the next entry.
        try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(fileName))) {
            final byte[] bytesIn = new byte[2048];
            int read;
            // On a ZipInputStream, -1 marks the end of the current entry, not of the archive, so
            // one call writes exactly one entry in 2048-byte chunks.
            while ((read = zis.read(bytesIn)) != -1) {
                out.write(bytesIn, 0, read);
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    // Unzip a zip file to a specified target directory
    public static boolean unzipFile (final File zipFile, final File targetDir) throws IOException {
        if (!targetDir.isDirectory()) {
            targetDir.mkdirs();
        }
        // The canonical form resolves .. and symbolic links, so the containment check below
        // compares real locations.
        final String targetPath = targetDir.getCanonicalPath();
        final String wrongEntryProblem = "Entry is outside of the target dir: ";
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
            for (ZipEntry ze; (ze = zis.getNextEntry()) != null; zis.closeEntry()) {
                final File file = new File(targetDir, ze.getName());
                final String filePath = file.getCanonicalPath();
                // The appended separator makes the prefix test exact. With target /data/t, entries
                // that resolve to /data/t2/a, or to /data/evil through ../evil, both fail the test
                // and end extraction.
                if (!filePath.startsWith(targetPath + File.separator)) {
                    throw new Exception(wrongEntryProblem + ze.getName());
                }
                File parent = file.getParentFile();
                // A file entry can come before any entry for its directory, so each file's parent
                // is created on demand.
                if (!parent.exists() || !parent.isDirectory()) {
                    parent.mkdirs();
                }
                if (!ze.isDirectory()) {
                    streamTo(zis, file.getPath());
                }
            }
        } catch (Exception ex) {
            ex.toString();
            // Any failure, including a rejected entry, ends extraction with false, and files
            // already written stay on disk.
            return false;
        }
        return true;
    }

    // Unzip a zip stream to a specified target directory
    public static boolean unzipStream (final InputStream inputStream, final File targetDir) {
        if (!targetDir.isDirectory()) {
            targetDir.mkdirs();
        }
        // Closing the ZipInputStream also closes the caller's inputStream.
        try (ZipInputStream zis = new ZipInputStream(inputStream)) {
            for (ZipEntry ze; (ze = zis.getNextEntry()) != null; zis.closeEntry()) {
                final File file = new File(targetDir, ze.getName());
                final String dirPath = targetDir.getCanonicalPath();
                final String filePath = file.getCanonicalPath();
                final String wrongEntryProblem = "Entry is outside of the target dir: ";
                // Uses the same containment rule as unzipFile, but the canonical target is
                // recomputed for every entry.
                if (!filePath.startsWith(dirPath + File.separator)) {
                    throw new Exception(wrongEntryProblem + ze.getName());
                }
                File parent = file.getParentFile();
                if (!parent.exists() || !parent.isDirectory()) {
                    parent.mkdirs();
                }
                if (!ze.isDirectory()) {
                    streamTo(zis, file.getPath());
                }
            }
        } catch (Exception ex) {
            ex.toString();
            return false;
        }
        return true;
    }

    /**
     * A File subclass whose listFiles returns ListableFile children, built from the absolute path
     * plus each listed name.
     */
    public static final class ListableFile extends File {

        public ListableFile(final String name) {
            super(name);
        }

        @Override
        public File[] listFiles() {
            final String[] names = list();
            final int size = names.length;
            final File[] files = new ListableFile[size];
            for (int i = 0; i < size; ++i) {
                files[i] = new ListableFile(getAbsolutePath() + separator + names[i]);
            }
            return files;
        }
    }

}
