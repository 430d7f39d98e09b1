package app.status;

import android.content.res.Resources;

import com.cydavan.MainApplication;
import com.cydavan.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Process-wide source of the loading screen's rotating messages. It starts with the progress bar
 * list, at a random message.
 */
public final class LoadingMessages {
    public enum Mode {INDICATOR, PROGRESSBAR}

    public Mode mode = Mode.PROGRESSBAR;
    public final Resources resources = MainApplication.getContext().getResources();
    public List<String> messages = new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.loading_progressbar_string_array)));
    public final Random random = new Random();
    public int index;

    private LoadingMessages() {
        this.index = this.random.nextInt(this.messages.size());
    }

    /**
     * Returns the current message and moves on to the next, wrapping after the last.
     */
    public final String next() {
        if (this.messages == null) return " ";

        int current = this.index;
        if (current < this.messages.size() - 1) {
            this.index++;
        } else {
            this.index = 0;
        }
        return this.messages.get(current);
    }

    public static final class Holder {
        public static final LoadingMessages INSTANCE = new LoadingMessages();
    }
}
