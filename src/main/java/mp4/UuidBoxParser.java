/*
 * Parses a complete pssh box from bytes into its UUID, version and payload. getPayload returns
 * that payload only when the UUID matches the expected one. Any size, type, version or length
 * mismatch gives null.
 */
package mp4;

import java.util.UUID;

import util.Logger;
import util.ParsableByteArray;

public final class UuidBoxParser {

    public static final class UuidBox {
        public final UUID uuid;
        public final int version;
        public final byte[] data;

        public UuidBox(UUID uuid, int version, byte[] data) {
            this.uuid = uuid;
            this.version = version;
            this.data = data;
        }

    }

    public static byte[] getPayload(byte[] uuidBoxBytes, UUID expectedUuid) {
        UuidBox box = parseUuidBox(uuidBoxBytes);
        if (box == null) return null;
        if (!expectedUuid.equals(box.uuid)) {
            expectedUuid.toString();
            box.uuid.toString();
            Logger.warn();
            return null;
        } else {
            return box.data;
        }
    }

    public static UuidBox parseUuidBox(byte[] atom) {
        ParsableByteArray atomData = new ParsableByteArray(atom);
        // 32 bytes is the smallest valid box: 4 for size, 4 for type, 4 for version and flags, 16
        // for the UUID and 4 for the data size.
        if (atomData.limit < 32) return null;
        atomData.setPosition(0);
        // 1886614376 is 'pssh'
        if (atomData.readInt() != atomData.bytesLeft() + 4 || atomData.readInt() != 1886614376) {
            return null;
        } else {
            int fullAtom = atomData.readInt();
            int version = Box.version(fullAtom);
            if (version > 1) {
                Logger.warn();
                return null;
            } else {
                UUID uuid = new UUID(atomData.readLong(), atomData.readLong());
                if (version == 1) {
                    int keyIdCount = atomData.readUnsignedIntToInt();
                    // The product is computed as a long so a huge count cannot overflow, and 4
                    // bytes are held back for the data size field.
                    if ((long) keyIdCount * 16 > atomData.bytesLeft() - 4) return null;
                    atomData.skipBytes(keyIdCount * 16);
                }

                int dataSize = atomData.readUnsignedIntToInt();
                // The payload must fill the rest exactly, so trailing bytes also cause the box to
                // be rejected.
                if (dataSize != atomData.bytesLeft()) {
                    return null;
                } else {
                    byte[] data = new byte[dataSize];
                    atomData.readBytes(0, data, dataSize);
                    return new UuidBox(uuid, version, data);
                }
            }
        }
    }
}
