package app.status;

import android.content.res.Resources;

import com.cydavan.MainApplication;
import com.cydavan.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Process-wide singleton that supplies loading messages. It starts with the progress bar list.
 */
public class LoadingMessages {
    private static final String TAG = "LoadingTextV2";

    public enum Mode {INDICATOR, PROGRESSBAR}

    int index = 0;
    Mode mode = Mode.PROGRESSBAR;

    /**
     * Reads resources when the instance is created, so MainApplication's context must already be
     * available at the first getInstance().
     */
    Resources resources = MainApplication.getContext().getResources();
    List<String> messages = new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.loading_progressbar_string_array)));
    Random random = new Random();

    private LoadingMessages() {
        // Starts at a random message; an empty string array makes nextInt throw.
        index = random.nextInt(messages.size());
    }

    public static LoadingMessages getInstance() {
        return Holder.INSTANCE;
    }

    public void setLoadingText(Mode state) {
        // The same state keeps the current list and position.
        if (this.mode == state) {
            return;
        } else {
            this.mode = state;
        }

        Resources res = resources;
        switch (state) {
            case PROGRESSBAR:
                messages = new ArrayList<>(Arrays.asList(res.getStringArray(R.array.loading_progressbar_string_array)));
                break;
            case INDICATOR:
                messages = new ArrayList<>(Arrays.asList(res.getStringArray(R.array.loading_indicator_string_array)));
                break;
            default:
                break;
        }
        index = random.nextInt(messages.size());
    }

    public String next() {
        if (messages == null) return " ";

        int currentIndex = index;
        // Cycles in order and wraps after the last entry; for example, with size 3 starting at 1:
        // 1, 2, 0, 1.
        if (currentIndex < messages.size() - 1) {
            index++;
        } else {
            index = 0;
        }
        String returnText = messages.get(currentIndex);
        return returnText;
    }

    /**
     * The holder class creates the instance lazily on the first getInstance(), and the JVM makes
     * that creation thread-safe.
     */
    static class Holder {
        static final LoadingMessages INSTANCE = new LoadingMessages();
    }
}
