/*
 * A stand-in for the multi-image-selector library's selection callback (the library is not served by any
 * registry here); written from the app's callers.
 */
package me.nereo.multi_image_selector.view;

public interface OnImageSelectedListener {
    /**
     * @param path local file path of a newly picked image
     */
    void onImageSelected(String path);
}
