/*
 * Immutable pairing of a key and a value with a resource id and the view class that shows it. The
 * bound on V requires a View that is also Updatable with the same T.
 */
package app.messaging.view;

import android.view.View;

import androidx.annotation.NonNull;

public final class ViewDescriptor<T, V extends View & Updatable<T>> {
    public final String key;
    public final T value;
    public final int resourceId;
    public final Class<V> viewClass;

    public ViewDescriptor(@NonNull String key, @NonNull T value, int resourceId, @NonNull Class<V> viewClass) {
        this.key = key;
        this.value = value;
        this.resourceId = resourceId;
        this.viewClass = viewClass;
    }
}
