/*
 * A stand-in for the multi-image-selector library's per-image upload state (the library is not served by
 * any registry here); written from the app's callers.
 */
package me.nereo.multi_image_selector.view;

public class ImageState {
    /** the image as picked or loaded */
    public String path;
    /** upload progress 0..100 */
    public int progress;
    /** the upload has ended */
    public boolean uploaded;
    /** the upload ended with a server path */
    public boolean success;
    public String error;
    /** the path (image id) the server gave for the image */
    public String uploadedPath;

    public ImageState(String path, int progress, boolean uploaded, boolean success, String error, String uploadedPath) {
        this.path = path;
        this.progress = progress;
        this.uploaded = uploaded;
        this.success = success;
        this.error = error;
        this.uploadedPath = uploadedPath;
    }
}
