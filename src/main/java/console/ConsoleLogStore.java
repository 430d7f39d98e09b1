package console;

import android.database.DataSetObservable;

import java.util.ArrayList;
import java.util.List;

/**
 * The console log lines that the developer panel shows (debug builds); observers registered on it
 * hear when lines were added.
 */
public final class ConsoleLogStore extends DataSetObservable {
    private static final ConsoleLogStore INSTANCE = new ConsoleLogStore();

    public final List<String> lines = new ArrayList<>();

    public static ConsoleLogStore getInstance() {
        return INSTANCE;
    }
}
