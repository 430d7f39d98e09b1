package audio;

import app.audio.SoundLoadRequest;
import app.callback.Callback;
import com.cydavan.MainApplication;
import com.cydavan.modules.doubledownbridge.webviewMessageHandler.WebviewCallbackAdapter;
import com.cydavan.modules.purchase.google.ProductDetailsHandler;
import com.cydavan.modules.utils.FileUtils;
import netutil.CommonUtils;

import java.io.File;

/**
 * Answers the web view and clears loading whether or not the status was success.
 */
public final class SoundReadyCallback implements Callback {
    public final AudioManager manager;
    public final SoundLoadRequest request;
    public final WebviewCallbackAdapter callback;

    public SoundReadyCallback(AudioManager manager, SoundLoadRequest request, WebviewCallbackAdapter callback) {
        this.manager = manager;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void call(Object[] output) {
        if (CommonUtils.equalsSafe((String) output[0], "success")) {
            File dir = MainApplication.getActivity().getCacheDir();
            File soundDir = new File(dir, "audio");
            // Looks up the request's file name under the cache dir's "audio" folder and passes it
            // to walkFiles with a handler bound to this manager and request.
            File p = new File(soundDir, this.request.fileName);
            FileUtils.walkFiles(p.getPath(), new ProductDetailsHandler(manager, this.request));
        }
        Object[] cbOutput = new Object[]{this.request.fileName, manager.players.keySet()};
        callback.call(cbOutput);
        // Cleared only after the callback returns; an exception from the callback leaves loading
        // set.
        manager.loading = false;
    }
}
