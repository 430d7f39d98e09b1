package audio;

import app.bridge.DoubledownBridge;
import com.cydavan.MainApplication;
import com.cydavan.modules.AppLogger;
import com.cydavan.modules.audio.data.PackageData;
import com.cydavan.modules.datamodules.Callback;
import com.cydavan.modules.utils.FileUtils;
import com.cydavan.modules.utils.HttpClient;
import com.cydavan.modules.utils.SecurityUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import netutil.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Brings one audio pack to an unzipped state under the cache's audio/packName and reports through
 * listener: "success" when ready, or "fail" with the exception. The stored record of the pack
 * ({path, version} under the audio store key) and the local copy decide whether it downloads
 * assetBaseUrl + path, unzips or completes at once. A pack bundled as assets/audio/packName.dat is
 * unzipped from the assets instead of being downloaded.
 */
public final class SoundDownloader {
    private enum PackageState {NOT_EXIST, DOWNLOADED, UNZIPPED}

    // Stored map of packName to {assetBaseUrl, path, version}
    private static final String AUDIO_KEY = "@DDIAudioStore:downloaded";
    private static final String CASINO = "casino";
    private static final String PACK_NAME_META = "meta/";
    private static final String DAT = ".dat";

    public Callback listener;
    private PackageData pkg;
    private File zipFile;
    private File unzippedDir;
    private boolean isAndroidResource;
    private JsonObject cacheData;

    /**
     * Saves the body of url into file, replacing an earlier (possibly partial) file, and calls back
     * ("success", path) or ("fail", exception).
     */
    public static void download(String url, File file, Callback callback) {
        HttpClient.SingletonHolder.INSTANCE.doGet(url, new HashMap<>(), null, null, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.invoke("fail", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                try (InputStream is = response.body().byteStream();
                     FileOutputStream fos = new FileOutputStream(file)) {
                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    while ((bytesRead = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, bytesRead);
                    }
                    callback.invoke("success", file.getPath());
                } catch (Exception e) {
                    callback.invoke("fail", e);
                }
            }
        });
    }

    public void loadPackage(PackageData data) {
        try {
            prepareFiles(data, FileUtils.getCacheDirectory());

            switch (getPackageState()) {
                case NOT_EXIST:
                    download(pkg.assetBaseUrl + pkg.path, zipFile, result -> {
                        if (result == null) return;
                        if (result[0].toString().equals("success")) {
                            // The record is stored before unzipping, which reads it back.
                            storeRecord();
                            unzip();
                        } else {
                            fail((Exception) result[1]);
                        }
                    });
                    break;
                case DOWNLOADED:
                    unzip();
                    break;
                case UNZIPPED:
                    complete();
                    break;
            }
        } catch (Exception e) {
            fail(e);
        }
    }

    private void complete() {
        if (listener != null) listener.invoke("success");
    }

    private void fail(Exception e) {
        if (listener != null) listener.invoke("fail", e);
    }

    /**
     * Rejects a pack whose path does not end in a name like "pack-1.dat" ("casino" is exempt), and
     * fails when space is low and no old slots/srdc pack can be freed.
     */
    private void prepareFiles(PackageData data, File cacheDir) throws Exception {
        this.pkg = data;
        if (!isValidFileName()) {
            throw new IllegalArgumentException();
        }
        File audioZipDirectory = new File(cacheDir, "audiozip");
        FileUtils.createDirectory(audioZipDirectory.getPath());
        // The zip is one flat file ("slots/abc" gives audiozip/slots_abc.dat); the unzipped dir
        // keeps the nesting (audio/slots/abc).
        zipFile = new File(audioZipDirectory, pkg.packName.replace("/", "_") + DAT);
        File audioDirectory = new File(cacheDir, "audio");
        FileUtils.createDirectory(audioDirectory.getPath());
        unzippedDir = new File(audioDirectory, pkg.packName);
        if (!retainFreespace(audioDirectory)) {
            throw new IOException();
        }

        try {
            String[] existFiles = MainApplication.getActivity().getAssets().list("audio");
            isAndroidResource = existFiles != null && Arrays.asList(existFiles).contains(bundledName() + DAT);
        } catch (Exception e) {
            e.toString();
        }
    }

    private boolean isValidFileName() {
        if (CommonUtils.equalsSafe(pkg.packName, CASINO)) {
            return true;
        }
        String path = pkg.path;
        try {
            if (CommonUtils.isBlank(path)) return false;
            String fileName = path.lastIndexOf("/") > 0 ? path.substring(path.lastIndexOf("/") + 1) : path;
            return fileName.matches("[\\w-]+\\.dat");
        } catch (Exception e) {
            AppLogger.getInstance().logError("path = " + path + "::" + e.toString(), "LoadData.inValidFileName");
            return false;
        }
    }

    // The bundled asset of a pack: its name without any "meta/" part
    private String bundledName() {
        String name = pkg.packName;
        if (CommonUtils.containsText(name, PACK_NAME_META)) name = name.replace(PACK_NAME_META, "");
        return name;
    }

    /**
     * The stored record of this pack (a copy), or else a default one: path packName.dat and, for a
     * bundled pack, the bundled version.
     */
    private JsonObject getRecord() {
        JsonElement je = DoubledownBridge.getInstance().storage.reader.readJsonObject(AUDIO_KEY).get(pkg.packName);
        if (je != null) {
            JsonElement copy = JsonParser.parseString(je.toString());
            if (copy != null && copy.isJsonObject()) {
                return copy.getAsJsonObject();
            }
        }
        if (cacheData == null) {
            String name = bundledName();
            cacheData = new JsonObject();
            cacheData.addProperty("path", name + DAT);
            cacheData.addProperty("version", isAndroidResource ? getAndroidResourceVersion(name) : pkg.version);
        }
        return cacheData;
    }

    // Replaces this pack's record in the stored map and writes the whole map back
    private void storeRecord() {
        JsonObject audioData = DoubledownBridge.getInstance().storage.reader.readJsonObject(AUDIO_KEY);
        JsonObject record = new JsonObject();
        record.addProperty("assetBaseUrl", pkg.packName);
        record.addProperty("path", pkg.path);
        record.addProperty("version", pkg.version);
        audioData.add(pkg.packName, record);
        DoubledownBridge.getInstance().storage.writer.putValueAsync(AUDIO_KEY, audioData.toString());
    }

    // Only "casino" is versioned by the MD5 of its bundled asset
    private String getAndroidResourceVersion(String packName) {
        if (CommonUtils.equalsSafe(packName, CASINO)) {
            try {
                InputStream is = MainApplication.getActivity().getAssets().open("audio/" + packName + DAT);
                return SecurityUtils.encryptMD5(is);
            } catch (Exception e) {
                e.toString();
            }
        }
        return "09c94654923b17df5028e72cc58d3468";
    }

    /**
     * No record or no version means a download. A bundled pack needs no zip on disk, and "casino"
     * skips the version comparison. Any other pack counts as downloaded only when the versions
     * match and the zip still exists.
     */
    private PackageState getPackageState() {
        JsonObject json = getRecord();
        JsonElement jsonVer = json.get("version");
        if (jsonVer == null || jsonVer.isJsonNull()) {
            return PackageState.NOT_EXIST;
        }
        String localVer = jsonVer.getAsString();
        String remoteVer = pkg.version;

        if (isAndroidResource) {
            if (CommonUtils.equalsSafe(pkg.packName, CASINO) || CommonUtils.equalsSafe(localVer, remoteVer)) {
                return unzippedDir.exists() ? PackageState.UNZIPPED : PackageState.DOWNLOADED;
            }
        } else if (localVer.equals(remoteVer)) {
            if (unzippedDir.exists()) {
                return PackageState.UNZIPPED;
            } else if (zipFile.exists()) {
                return PackageState.DOWNLOADED;
            }
        }
        return PackageState.NOT_EXIST;
    }

    private void unzip() {
        try {
            boolean isSuccess;
            if (isAndroidResource) {
                String localPath = "audio/" + getRecord().get("path").getAsString();
                InputStream is = MainApplication.getActivity().getAssets().open(localPath);
                isSuccess = FileUtils.unzipStream(is, unzippedDir);
            } else {
                isSuccess = FileUtils.unzipFile(zipFile, unzippedDir);
            }
            if (isSuccess) {
                complete();
            } else {
                fail(new Exception(isAndroidResource ? "FAIL UNZIP ANDROID RESOURCE." : "FAIL UNZIP."));
            }
        } catch (Exception e) {
            // Both copies are removed, so the next load decides its state from scratch.
            FileUtils.deleteRecursively(unzippedDir.getPath());
            zipFile.delete();
            fail(e);
        }
    }

    /**
     * With 20 MB or less free, deletes the two oldest pack folders under audio/slots* and
     * audio/srdc*; false when there is nothing to free.
     */
    private boolean retainFreespace(File audioDirectory) {
        try {
            if (!audioDirectory.isDirectory()) return false;
            if (audioDirectory.getFreeSpace() / 1024 / 1024 > 20) return true;

            File[] cacheSubDirs = audioDirectory.listFiles(file ->
                    file.isDirectory() && (file.getName().startsWith("slots") || file.getName().startsWith("srdc")));
            if (cacheSubDirs == null || cacheSubDirs.length == 0) return false;

            List<File> packDirs = new ArrayList<>();
            for (File subDir : cacheSubDirs) {
                File[] inner = subDir.listFiles(File::isDirectory);
                if (inner != null) packDirs.addAll(Arrays.asList(inner));
            }
            if (packDirs.isEmpty()) return false;

            packDirs.sort(Comparator.comparingLong(File::lastModified));
            for (int i = 0; i < packDirs.size() && i < 2; ++i) {
                FileUtils.deleteRecursively(packDirs.get(i).getPath());
            }
            return true;
        } catch (Exception ex) {
            AppLogger.getInstance().reportException("Exception : " + ex.toString(), "LoadData.retainFreespace");
        }
        return false;
    }
}
