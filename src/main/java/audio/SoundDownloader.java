package audio;

import com.cydavan.MainApplication;
import com.cydavan.modules.audio.data.LoadData;
import com.cydavan.modules.audio.data.PackageData;
import com.cydavan.modules.datamodules.Callback;
import com.cydavan.modules.utils.FileUtils;
import com.cydavan.modules.utils.HttpClient;
import netutil.CommonUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Brings one audio package to an unzipped state and reports through the listener: "success" when
 * ready, or "fail" with the exception. The state of the local copy decides whether it downloads,
 * unzips or completes at once.
 */
public class SoundDownloader {

    private enum PACKAGE_STATE {ST_NOT_EXIST, ST_DOWNLOADED, ST_UNZIPPED}

    ;
    private final String TAG = "AudioLoader";
    private final String SUCCESS = "success";
    public Callback listener;
    private LoadData loadData;

    public SoundDownloader(Callback callback) {
        this.listener = callback;
    }

    public SoundDownloader() {

    }

    public void loadPackage(PackageData data) {
        try {
            loadData = new LoadData(data, FileUtils.getCacheDirectory());

            switch (getPackageState()) {
                case ST_NOT_EXIST:
                    download(loadData.getWebData().assetBaseUrl + loadData.getWebData().path, loadData.getZipFile(), result -> {
                        // A null result from the download callback ends the flow, and the listener
                        // is not invoked.
                        if (result == null) return;

                        if (result[0].toString().equals(SUCCESS)) {
                            // Runs only after a successful download and before unzipping, so the
                            // unzip step reads the stored package data.
                            loadData.set();
                            unzip();
                        } else {
                            unComplete((Exception) result[1]);
                        }
                    });
                    break;
                case ST_DOWNLOADED:
                    unzip();
                    break;
                case ST_UNZIPPED:
                    complete();
                    break;
            }
        } catch (Exception e) {
            unComplete(e);
        }
    }

    private void complete() {
        if (listener != null) listener.invoke(SUCCESS);
    }

    private void unComplete(Exception e) {
        if (listener != null) listener.invoke("fail", e);
    }

    /**
     * A missing local record or a missing or null "version" always means the package has to be
     * downloaded. A bundled Android resource never needs a zip on disk, and the "casino" pack
     * skips the version comparison. Any other package counts as downloaded only when its versions
     * match and the zip still exists.
     */
    private PACKAGE_STATE getPackageState() {

        JsonObject json = loadData.get();
        if (json == null) {
            return PACKAGE_STATE.ST_NOT_EXIST;
        }

        JsonElement jsonVer = json.get("version");
        if (jsonVer == null || jsonVer.isJsonNull()) {
            return PACKAGE_STATE.ST_NOT_EXIST;
        }

        String localVer = jsonVer.getAsString();
        String remoteVer = loadData.getWebData().version;
        File dir = loadData.getUnzippedDir();

        if (loadData.getIsAndroidResource()) {
            if (CommonUtils.equalsSafe(loadData.getWebData().packName, "casino")) {
                if (dir.exists()) {
                    return PACKAGE_STATE.ST_UNZIPPED;
                } else {
                    return PACKAGE_STATE.ST_DOWNLOADED;
                }
            }
            if (CommonUtils.equalsSafe(localVer, remoteVer)) {
                if (dir.exists()) {
                    return PACKAGE_STATE.ST_UNZIPPED;
                } else {
                    return PACKAGE_STATE.ST_DOWNLOADED;
                }
            }
        } else {
            File zipFile = loadData.getZipFile();

            if (localVer.equals(remoteVer)) {
                if (dir.exists()) {
                    return PACKAGE_STATE.ST_UNZIPPED;
                } else if (zipFile.exists()) {
                    return PACKAGE_STATE.ST_DOWNLOADED;
                }
            }
        }
        return PACKAGE_STATE.ST_NOT_EXIST;
    }


    public static void download(String url, File zipFile, Callback callback) {
        HttpClient.SingletonHolder.INSTANCE.doGet(url, new HashMap<>(), null, null, new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                callback.invoke("fail", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An earlier file, possibly partial, is replaced, so every download writes into an
                // empty file.
                if (zipFile.exists()) {
                    zipFile.delete();
                }
                zipFile.createNewFile();

                try (InputStream isr = response.body().byteStream();
                     FileOutputStream fos = new FileOutputStream(zipFile)) {

                    byte[] buffer = new byte[4096];
                    int bytesRead = 0;

                    while ((bytesRead = isr.read(buffer)) != -1) {
                        fos.write(buffer, 0, bytesRead);
                    }

                    // The saved path is passed as the second element of the result.
                    callback.invoke("success", zipFile.getPath());
                } catch (Exception e) {
                    callback.invoke("fail", e);
                }
            }
        });
    }

    /**
     * audio 패키지를 해당 폴더로 unzip 합니다.
     */
    private void unzip() {

        try {
            File outDir = loadData.getUnzippedDir();

            if (loadData.getIsAndroidResource()) {
                // Bundled packages are read from the app assets under "audio/", using the "path"
                // value of the local record.
                String localPath = "audio/" + loadData.get().get("path").getAsString();

                InputStream is = MainApplication.getActivity().getAssets().open(localPath);

                boolean isSuccess = FileUtils.unzipStream(is, outDir);

                if (isSuccess) {
                    complete();
                } else {
                    unComplete(new Exception("FAIL UNZIP ANDROID RESOURCE."));
                }
            } else {
                boolean isSuccess = FileUtils.unzipFile(loadData.getZipFile(), outDir);

                if (isSuccess) {
                    complete();
                } else {
                    unComplete(new Exception("FAIL UNZIP."));
                }
            }
        } catch (Exception e) {
            // Both the unzipped folder and the zip are removed, so the next load decides its state
            // again from scratch.
            FileUtils.deleteRecursively(loadData.getUnzippedDir().getPath());
            loadData.getZipFile().delete();
            unComplete(e);
        }
    }
}
