/*
 * A stand-in for xUtils3's entry class org.xutils.x (not served by any registry here): only the
 * image loader that the app calls, x.image().
 */
package org.xutils;

public final class x {

    private static ImageManager imageManager;

    private x() {
    }

    public static synchronized ImageManager image() {
        if (imageManager == null) {
            imageManager = new ImageManager();
        }
        return imageManager;
    }
}
