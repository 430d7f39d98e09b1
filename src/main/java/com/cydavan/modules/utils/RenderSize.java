package com.cydavan.modules.utils;

import android.graphics.Point;

/**
 * 스크린 크기를 저장하고, 그 크기가 한계를 초과하는지를 판단하여 적절한 조율을 해 주는 클래스 (비율 조절 등)
 */

public class RenderSize {
    public static final double WIDE_RATIO = 1.6;

    public static final double MAX_SUPPORTED_ASPECT_RATIO = 2.16;

    private final boolean isEjecta;

    public final SubWebviewSize subWebview;
    public final MainSize main;

    public final EjectaSize ejecta;
    public final float sx;
    public final float sy;
    public final float offsetX;
    public final float offsetY;

    public RenderSize(int width, int height) {
        this(width, height, false);
    }

    public RenderSize(int width, int height, boolean isEjecta) {
        this.isEjecta = isEjecta;

        Point referenceSize = getReferenceSize(width, height);
        float scaledX = referenceSize.x == 0 ? 1 : Float.valueOf(width) / referenceSize.x;
        float scaledY = referenceSize.y == 0 ? 1 : Float.valueOf(height) / referenceSize.y;

        subWebview = new SubWebviewSize(width, height);
        main = new MainSize(width, height);
        ejecta = new EjectaSize(referenceSize.x, referenceSize.y);
        sx = scaledX;
        sy = scaledY;
        offsetX = (width - main.width) / 2f;
        offsetY = 0f;
    }

    private Point getReferenceSize(int width, int height) {
        if (width == 0 || height == 0) {
            return new Point(0, 0);
        }

        Float ratio = (Float.valueOf(width) / Float.valueOf(height));
        if (ratio < WIDE_RATIO) {
            return new Point(Float.valueOf(768 * ratio).intValue(), 768);
        }

        return new Point(Float.valueOf(640 * ratio).intValue(), 640);
    }

    public class SubWebviewSize {
        public final int width;
        public final int height;

        public SubWebviewSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public class MainSize {
        public final int width;
        public final int height;

        public MainSize(int width, int height) {
            if (isEjecta && ((double)width / (double)height) > MAX_SUPPORTED_ASPECT_RATIO) {
                width = (int)(MAX_SUPPORTED_ASPECT_RATIO * height);
            }

            this.width = width;
            this.height = height;
        }
    }

    public class EjectaSize {
        public final int width;
        public final int height;

        public EjectaSize(int width, int height) {
            if (isEjecta && ((double)width / (double)height) > MAX_SUPPORTED_ASPECT_RATIO) {
                width = (int)(MAX_SUPPORTED_ASPECT_RATIO * height);
            }

            this.width = width;
            this.height = height;
        }
    }
}
