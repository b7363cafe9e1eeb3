// Stand-in for xUtils 2.x (com.lidroid.xutils, not served by any registry): the largest size a
// picture is decoded at (0 means the screen size).
package com.lidroid.xutils.bitmap.core;

public class BitmapSize {
    private final int width;
    private final int height;

    public BitmapSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
