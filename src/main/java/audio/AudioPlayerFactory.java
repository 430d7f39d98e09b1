/*
 * A raw Function that creates, on each apply, a new AudioPlayer for the file path given at
 * construction, using the manager's appContext.
 */
package audio;

import com.cydavan.modules.utils.FileUtils;

import java.util.function.Function;

public final class AudioPlayerFactory implements Function {
    public final AudioManager manager;
    public final FileUtils.ListableFile file;

    public AudioPlayerFactory(AudioManager audioManager, FileUtils.ListableFile listableFile) {
        this.manager = audioManager;
        this.file = listableFile;
    }

    @Override
    public final Object apply(Object obj) {
        String str = (String) obj;
        AudioManager audioManager = this.manager;
        // appContext is read on each call, so it must be set on the manager first.
        return new AudioPlayer(audioManager.appContext, this.file.getPath());
    }
}
