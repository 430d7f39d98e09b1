/*
 * Maps three scheduling Priority constants to fixed ints and back. valueByPriority holds DEFAULT
 * 0, VERY_LOW 1 and HIGHEST 2, and priorityValues is filled from it as the reverse lookup.
 */
package app.priority;

import text.StringFormat;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import java.util.HashMap;

import scheduling.Priority;

public final class PriorityMapping {

    public static final SparseArray<Priority> priorityValues = new SparseArray<Priority>();
    public static final HashMap<Priority, Integer> valueByPriority = new HashMap<Priority, Integer>();

    static {
        valueByPriority.put(Priority.DEFAULT,  0);
        valueByPriority.put(Priority.VERY_LOW, 1);
        valueByPriority.put(Priority.HIGHEST,  2);

        for (Priority priority : valueByPriority.keySet()) {
            // SparseArray.append keeps the keys sorted even though the HashMap keySet order is
            // arbitrary.
            priorityValues.append(valueByPriority.get(priority), priority);
        }
    }

    public static int toValue(@NonNull Priority priority) {
        Integer value = valueByPriority.get(priority);

        if (value == null) {
            // Thrown for any Priority constant left out of the static block.
            throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);
        } else {
            return value;
        }
    }

    @NonNull
    public static Priority fromValue(int value) {
        Priority priority = priorityValues.get(value);

        if (priority == null) {
            // Values outside 0 to 2 land here, for example fromValue(3); fromValue(2) returns
            // HIGHEST.
            throw new IllegalArgumentException(StringFormat.concat(value, "Unknown Priority for value "));
        } else {
            return priority;
        }
    }

}
