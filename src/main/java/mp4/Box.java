/*
 * Represents boxes of a box-structured media file by their 32-bit type. A LeafBox holds its
 * payload bytes, and a ContainerBox holds two child lists and an end position. findContainer and
 * findLeaf search a container's children by type. Static helpers turn a type into text and extract
 * the version from a full-box header.
 */
package mp4;

import java.util.ArrayList;
import java.util.Arrays;

import util.ParsableByteArray;

public abstract class Box {

    public static final class LeafBox extends Box {
        public final ParsableByteArray data;

        public LeafBox(int type, ParsableByteArray data) {
            super(type);
            this.data = data;
        }

    }

    public static final class ContainerBox extends Box {
        public final long endPosition;
        public final ArrayList<LeafBox> leafChildren;
        public final ArrayList<ContainerBox> containerChildren;

        public ContainerBox(int type, long endPosition) {
            super(type);
            this.endPosition = endPosition;
            this.leafChildren = new ArrayList<>();
            this.containerChildren = new ArrayList<>();
        }

        /**
         * Scans the list in order and returns the first child of the given type, or null when none
         * matches; findLeaf does the same over the leaf list.
         */
        public final ContainerBox findContainer(int type) {
            int count = this.containerChildren.size();
            ContainerBox child;
            for (int i = 0; i < count; i++) {
                child = this.containerChildren.get(i);
                if (child.type == type) return child;
            }
            return null;
        }

        public final LeafBox findLeaf(int type) {
            int count = this.leafChildren.size();
            LeafBox leaf;
            for (int i = 0; i < count; i++) {
                leaf = this.leafChildren.get(i);
                if (leaf.type == type) return leaf;
            }
            return null;
        }

        @Override
        public final String toString() {
            return Box.typeToString(this.type) + " leaves: " + Arrays.toString(this.leafChildren.toArray()) + " containers: " + Arrays.toString(this.containerChildren.toArray());
        }

    }

    public final int type;

    public Box(int type) {
        this.type = type;
    }

    public static String typeToString(int type) {
        // Each byte of the type, most significant first, becomes one char, so 0x61626364 gives
        // "abcd".
        return "" + (char) (type >> 24 & 255) + (char) (type >> 16 & 255) + (char) (type >> 8 & 255) + (char) (type & 255);
    }

    /**
     * The version is the top byte of the header word, so 0x01000000 gives 1; the lower 24 bits are
     * ignored.
     */
    public static int version(int fullBoxHeader) {
        return fullBoxHeader >> 24 & 255;
    }

    @Override
    public String toString() {
        return typeToString(this.type);
    }
}
