package audio;

import com.cydavan.MainApplication;
import com.cydavan.modules.audio.data.PackageData;
import com.cydavan.modules.datamodules.Callback;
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
    public final PackageData request;
    public final WebviewCallbackAdapter callback;

    public SoundReadyCallback(AudioManager manager, PackageData request, WebviewCallbackAdapter callback) {
        this.manager = manager;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void invoke(Object... output) {
        try {
            if (CommonUtils.equalsSafe((String) output[0], "success")) {
                File dir = MainApplication.getActivity().getCacheDir();
                File soundDir = new File(dir, "audio");
                // Looks up the request's pack name under the cache dir's "audio" folder and passes it
                // to walkFiles with a handler bound to this manager and request.
                File p = new File(soundDir, this.request.packName);
                FileUtils.walkFiles(p.getPath(), new ProductDetailsHandler(manager, this.request));
            }
            Object[] cbOutput = new Object[]{this.request.packName, manager.players.keySet()};
            callback.invoke(cbOutput);
        } finally {
            // Cleared only after the callback finishes, also when it throws.
            manager.loading = false;
        }
    }
}
