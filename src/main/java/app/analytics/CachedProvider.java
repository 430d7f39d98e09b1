package app.analytics;

import java.util.function.Supplier;

/**
 * Supplies one instance: the first get() makes it with the source supplier, later calls return
 * the same one.
 */
public final class CachedProvider {
    public final Supplier<?> source;
    public Object instance;

    public CachedProvider(Supplier<?> source) {
        this.source = source;
    }

    public final synchronized Object get() {
        if (this.instance == null) {
            this.instance = this.source.get();
        }
        return this.instance;
    }
}
