/*
 * Computes the display width and height for a post image from a base width and a height-to-width
 * ratio k. calculateImageSize picks a band of k. Low bands either clamp the ratio or keep it at
 * full width. A middle band interpolates the diagonal length linearly between two anchor points
 * and turns it back into width and height. Anything else gets a fixed tall size. LineEquation and
 * ImageInfo only carry the anchor data for that interpolation.
 */
package com.eldenor.semiknow.utils;

import com.eldenor.semiknow.bean.PostListBaseBean;

public class PostImageSizeUtils {
    public static class ScaleMode {
        private ScaleMode() {

        }
        public static final double MAX_WIDTH = 1.618;
        public static final double MODE1 = 3/7.0;
        public static final double MODE2 = 0.45;
        public static final double MODE3 = 0.5625;
        public static final double MODE4 = 7/3.0;
        public static final double MAX = 1.4375;
    }
    private static LineEquation calculateLineEquation(ImageInfo info1, ImageInfo info2) {
        double k = (info2.getY() - info1.getY()) / (info2.getX() - info1.getX());
        double b = info1.getY() - k * info1.getX();
        return new LineEquation(k, b);
    }

    /**
     * Splits a diagonal into width x and height y with y/x = k, since x² + (kx)² = line².
     */
    private static PostListBaseBean.ImageParams calculatePointCoordinates(double line, double k) {
        double x = line / Math.sqrt(Math.pow(k, 2) + 1);
        double y = k * x;
        return new PostListBaseBean.ImageParams(x, y);
    }

    private static double getMaxImageHeight(double baseWidth) {
        return baseWidth / ScaleMode.MAX;
    }

    /**
     * Anchor at k = MODE3: the diagonal of a box whose width is baseWidth / 1.618 and whose height
     * is that width times 0.5625; for baseWidth 1000 this is about 618 by 348, with a diagonal of
     * about 709.
     */
    private static ImageInfo getMaxPoint(double baseWidth) {
        double x = baseWidth / ScaleMode.MAX_WIDTH; // 近似底部边长
        double y = Math.sqrt(Math.pow(x, 2) + Math.pow(x * ScaleMode.MODE3, 2));
        return new ImageInfo(ScaleMode.MODE3, y);
    }

    /**
     * Anchor at k = MODE4: the tallest box, with height baseWidth / 1.4375 and width equal to that
     * height divided by 7/3; for baseWidth 1000 that is about 298 by 696, with a diagonal of about
     * 757.
     */
    private static ImageInfo getMinPoint(double baseWidth) {
        double x = getMaxImageHeight(baseWidth) / ScaleMode.MODE4;
        double y = getMaxImageHeight(baseWidth);
        y = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        return new ImageInfo(ScaleMode.MODE4, y);
    }

    public static PostListBaseBean.ImageParams calculateImageSize(double baseWidth, double k) {
        // 范围判定逻辑
        if (k >= 0 && k <= ScaleMode.MODE1) {
            return new PostListBaseBean.ImageParams(baseWidth, baseWidth * ScaleMode.MODE1);
        }
        if (k > ScaleMode.MODE1 && k <= ScaleMode.MODE2) {
            return new PostListBaseBean.ImageParams(baseWidth, baseWidth * k);
        }
        if (k > ScaleMode.MODE2 && k <= ScaleMode.MODE3) {
            return new PostListBaseBean.ImageParams(baseWidth, baseWidth * ScaleMode.MODE3);
        }
        if (k > ScaleMode.MODE3 && k <= ScaleMode.MODE4) {
            ImageInfo minPoint = getMinPoint(baseWidth);
            ImageInfo maxPoint = getMaxPoint(baseWidth);
            LineEquation lineEquation = calculateLineEquation(minPoint, maxPoint);
            double line = lineEquation.getLine(k);
            return calculatePointCoordinates(line, k);
        }
        // Reached for k above MODE4, and also for a negative or NaN k, since every earlier test
        // fails for them.
        double maxImageHeight = getMaxImageHeight(baseWidth);
        return new PostListBaseBean.ImageParams(maxImageHeight / ScaleMode.MODE4, maxImageHeight);
    }

    public static class LineEquation {
        private final double k; // 斜率
        private final double b; // 截距

        public LineEquation(double k, double b) {
            this.k = k;
            this.b = b;
        }

        public double getLine(double x) {
            return k * x + b;
        }
    }

    public static class ImageInfo {
        private final double x; // 高宽比
        private final double y;  // 对角线长度

        public ImageInfo(double x, double y) {
            this.x = x;
            this.y = y;
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }
    }
}
