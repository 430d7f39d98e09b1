/*
 * Carries one web message, either a string or a byte buffer, together with the ports sent with it.
 * The type field records which constructor was used.
 */
package app.webmessage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

public final class MessagePayload {
    public final @Nullable String stringData;

    // 0 = string payload, 1 = array buffer payload
    public final int type;

    public final @Nullable PortBase[] ports;

    public MessagePayload(String string, PortBase[] ports) {
        this.type = 0;
        this.stringData = string;
        this.ports = ports;
    }


    public MessagePayload(@NonNull byte[] arrayBuffer, PortBase[] ports) {
        this.type = 1;
        Objects.requireNonNull(arrayBuffer);

        this.ports = ports;
        this.stringData = null;
    }


    public @NonNull String getStringData() {
        return getValue(new int[] {0}, String.class);
    }

    /**
     * Only the first allowed type is checked. Reading the string from a buffer payload throws
     * IllegalStateException with the text "ArrayBuffer expected, but got String".
     */
    private <T> T getValue(@NonNull int[] allowedTypes, @NonNull Class<T> clazz) {
        if (type != allowedTypes[0])
            throw new IllegalStateException("Wrong data accessor type detected. "
                    + typeName(type) + " expected, but got " + typeName(allowedTypes[0]));
        return clazz.cast(getValue());
    }

    private Object getValue() {
        switch (type) {
            case 0:
                return stringData;

        }
        return null;
    }

    /**
     * Maps a type code to the name used in accessor errors. Any code other than 0 or 1 reads as
     * Unknown.
     */
    private static @NonNull String typeName(int type) {
        switch (type) {
            case 0:
                return "String";

            case 1:
                return "ArrayBuffer";

            default:
                return "Unknown";
        }
    }

}
