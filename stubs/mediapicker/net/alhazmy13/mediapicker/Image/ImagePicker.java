/*
 * Stand-in for MediaPicker's ImagePicker (net.alhazmy13.mediapicker), which no registry serves:
 * only the members the app calls. build() asks the device for images with request code 42141;
 * the device's picker answers with the chosen files' paths in EXTRA_IMAGE_PATH (a List<String>).
 * Compression, scaling and the camera are left to the device.
 */
package net.alhazmy13.mediapicker.Image;

import android.app.Activity;
import android.content.Intent;

public class ImagePicker {

    private static final int IMAGE_PICKER_REQUEST_CODE = 42141;

    public enum Mode { CAMERA_AND_GALLERY }

    public enum ComperesLevel { MEDIUM }

    public enum Directory { DEFAULT }

    public enum Extension { PNG, JPG }

    public static class Builder {
        private final Activity activity;
        private boolean allowMultiple;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder mode(Mode mode) {
            return this;
        }

        public Builder compressLevel(ComperesLevel level) {
            return this;
        }

        public Builder directory(Directory directory) {
            return this;
        }

        public Builder extension(Extension extension) {
            return this;
        }

        public Builder scale(int width, int height) {
            return this;
        }

        public Builder allowMultipleImages(boolean allow) {
            allowMultiple = allow;
            return this;
        }

        public Builder enableDebuggingMode(boolean debug) {
            return this;
        }

        public void build() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
            activity.startActivityForResult(intent, IMAGE_PICKER_REQUEST_CODE);
        }
    }
}
