/*
 * Builds the folder where native audio files live, `<permitted dir>/audio/native`, creating both
 * levels on every call. It also turns a sound name or URL into a full file path inside that
 * folder. One shared instance is handed out through a lazy holder class, and the `audioDownloaded`
 * callback is a native method with no Java body.
 */
package com.cydavan.ejecta;

import com.cydavan.modules.cache.UrlParserUtil;
import com.cydavan.modules.utils.FileUtils;

import java.io.File;

public class EjectaAudioGrabber
{
    private final static String TAG = "EjectaAudioGrabber";
    private final static String BASE_PATH = "audio";
    private final static String NATIVE_PATH = "native";

    public native void audioDownloaded(final Object data);

    private EjectaAudioGrabber() {}
    /**
     * Creates `audio` and then `audio/native` before returning the absolute path of the inner
     * folder. Any exception, including one from the directory helpers, makes the result the empty
     * string, so callers must treat "" as a failure.
     */
    public String getBaseSoundPath() {
        try {
            final File dir = new File(FileUtils.getPermittedDir(), BASE_PATH);
            FileUtils.mkdir(dir.getPath());
            final File nativeDir = new File(dir, NATIVE_PATH);
            FileUtils.mkdir(nativeDir.getPath());
            return nativeDir.getAbsolutePath();
        } catch (Exception e) {
            return "";
        }
    }
    public String getSoundPath(String filename)
    {
        try {
            final File dir = new File(FileUtils.getPermittedDir(), BASE_PATH);
            FileUtils.mkdir(dir.getPath());
            final File nativeDir = new File(dir, NATIVE_PATH);
            FileUtils.mkdir(nativeDir.getPath());
            // The value is first passed through `UrlParserUtil.soundNameByUrl`, and that result is
            // joined with "/" to the native folder. For a result of x.mp3 this gives `<native
            // dir>/x.mp3`. Any exception replaces the whole result with "".
            filename = UrlParserUtil.soundNameByUrl(filename);
            filename = nativeDir.getAbsolutePath() + "/" + filename;
        } catch (Exception e) {
            filename = "";
        }
        return filename;
    }
    public static EjectaAudioGrabber getInstance() {
        return LazyHolder.INSTANCE;
    }
    /**
     * The holder class is only initialised on the first `getInstance` call, so the instance is
     * built then, once, under the JVM's class-initialisation locking.
     */
    private static class LazyHolder {
        private static final EjectaAudioGrabber INSTANCE = new EjectaAudioGrabber();
    }
}
