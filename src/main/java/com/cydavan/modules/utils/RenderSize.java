package com.cydavan.modules.utils;

import android.graphics.Point;

/**
 * The sizes the renderers work with, made from the display size: the main game area, the Ejecta
 * canvas (a reference resolution the canvas is drawn at), the sub web view (the whole display), and
 * the offset of the main area within the display.
 */
public final class RenderSize {
    public static final double WIDE_RATIO = 1.6;

    /**
     * The widest main area the Ejecta renderer supports; a wider display centres it.
     */
    public static final double MAX_SUPPORTED_ASPECT_RATIO = 2.16;

    public final MainSize main;
    public final EjectaSize ejecta;
    public final SubWebviewSize subWebview;
    public final float offsetX;
    public final float offsetY;

    public RenderSize(int width, int height) {
        this(width, height, false);
    }

    public RenderSize(int width, int height, boolean isEjecta) {
        Point referenceSize = getReferenceSize(width, height);
        subWebview = new SubWebviewSize(width, height);
        main = new MainSize(capWidth(isEjecta, width, height), height);
        ejecta = new EjectaSize(capWidth(isEjecta, referenceSize.x, referenceSize.y), referenceSize.y);
        offsetX = (width - main.width) / 2f;
        offsetY = 0f;
    }

    /**
     * For Ejecta, a width beyond MAX_SUPPORTED_ASPECT_RATIO times the height is cut down to it.
     */
    private static int capWidth(boolean isEjecta, int width, int height) {
        if (isEjecta && height > 0 && ((double) width / (double) height) > MAX_SUPPORTED_ASPECT_RATIO) {
            return (int) (MAX_SUPPORTED_ASPECT_RATIO * height);
        }
        return width;
    }

    /**
     * The reference resolution: 768 high below WIDE_RATIO, else 640 high, with the display's ratio.
     */
    private static Point getReferenceSize(int width, int height) {
        if (width == 0 || height == 0) {
            return new Point(0, 0);
        }
        float ratio = (float) width / (float) height;
        if (ratio < WIDE_RATIO) {
            return new Point((int) (768 * ratio), 768);
        }
        return new Point((int) (640 * ratio), 640);
    }

    public static final class MainSize {
        public final int width;
        public final int height;
        /** The shorter side. */
        public final int size;

        public MainSize(int width, int height) {
            this.width = width;
            this.height = height;
            this.size = Math.min(width, height);
        }
    }

    public static final class EjectaSize {
        public final int width;
        public final int height;

        public EjectaSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static final class SubWebviewSize {
        public final int width;
        public final int height;

        public SubWebviewSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
