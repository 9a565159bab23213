/*
 * A stand-in for the multi-image-selector library's ImageSelectorView (the library is not served by any
 * registry here); written from the app's callers. A row of picked images with their upload state and an
 * "add" cell that opens a plain content chooser (ACTION_GET_CONTENT, image/*). Picked images are copied to
 * the app's cache when they are not plain files, reported to OnImageSelectedListener, and their upload
 * progress arrives through getHandler(): what 0 = progress (data "path", "progress"), what 1 = finished
 * (data "path", "uplodaed", "uplodadedpath").
 */
package me.nereo.multi_image_selector.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageSelectorView extends LinearLayout {
    /** shown images, in order: local paths or full server urls */
    public List<String> images = new ArrayList<>();
    /** upload state of each entry of images */
    public Map<String, ImageState> statemap = new HashMap<>();

    private Activity activity;
    private int requestCode;
    private OnImageSelectedListener listener;

    private final Handler stateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            ImageState state = statemap.get(data.getString("path"));
            if (state == null) {
                return;
            }
            if (msg.what == 0) {
                state.progress = data.getInt("progress");
            } else if (msg.what == 1) {
                state.uploaded = data.getBoolean("uplodaed");
                state.uploadedPath = data.getString("uplodadedpath", "");
                state.success = state.uploadedPath.length() > 0;
                state.progress = 100;
                if (!state.success) {
                    state.error = "上传失败";
                }
            }
            notifyImage();
        }
    };

    public ImageSelectorView(Context context) {
        super(context);
        notifyImage();
    }

    public ImageSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        notifyImage();
    }

    /**
     * @param requestCode the code the chooser is started with; onActivityResult takes only that code
     */
    public void register(Activity activity, int requestCode, OnImageSelectedListener listener) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.listener = listener;
    }

    /**
     * The handler that takes upload progress and results.
     */
    @Override
    public Handler getHandler() {
        return stateHandler;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activity == null || requestCode != this.requestCode || resultCode != Activity.RESULT_OK
                || data == null || data.getData() == null) {
            return;
        }
        String path = toPath(data.getData());
        if (path == null || images.contains(path)) {
            return;
        }
        images.add(path);
        statemap.put(path, new ImageState(path, 0, false, false, null, ""));
        notifyImage();
        if (listener != null) {
            listener.onImageSelected(path);
        }
    }

    /**
     * True when every shown image has finished uploading.
     */
    public boolean isUplodadedFinished() {
        for (String image : images) {
            ImageState state = statemap.get(image);
            if (state == null || !state.uploaded) {
                return false;
            }
        }
        return true;
    }

    /**
     * Server paths of the shown images that uploaded successfully, in order.
     */
    public List<String> getUplodaded() {
        List<String> list = new ArrayList<>();
        for (String image : images) {
            ImageState state = statemap.get(image);
            if (state != null && state.success && state.uploadedPath != null && state.uploadedPath.length() > 0) {
                list.add(state.uploadedPath);
            }
        }
        return list;
    }

    /**
     * Rebuilds the cells from images and statemap.
     */
    public void notifyImage() {
        removeAllViews();
        setOrientation(HORIZONTAL);
        for (String image : images) {
            ImageState state = statemap.get(image);
            String text = new File(image).getName() + "\n";
            if (state == null || !state.uploaded) {
                text += "上传中 " + (state == null ? 0 : state.progress) + "%";
            } else {
                text += state.success ? "已上传" : state.error;
            }
            addView(cell(text));
        }
        TextView add = cell("添加图片");
        add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    activity.startActivityForResult(intent, requestCode);
                }
            }
        });
        addView(add);
    }

    private TextView cell(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        int size = (int) (80 * getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(size, size);
        lp.rightMargin = size / 10;
        tv.setLayoutParams(lp);
        tv.setBackgroundColor(0xFFEEEEEE);
        return tv;
    }

    /**
     * A file uri gives its path; other content is copied into the cache directory.
     */
    private String toPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try {
            File out = new File(getContext().getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            OutputStream os = new FileOutputStream(out);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            in.close();
            os.close();
            return out.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
