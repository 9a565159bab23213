/*
 * Builds a multipart form from the params map and one file, then wraps that body so each chunk
 * written reports progress. The request runs with OkHttp's blocking execute, so progress and
 * result callbacks happen on the calling thread, which therefore cannot be Android's main thread.
 */
package cn.melveren.tvbusiness.goods;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 单个文件的multipart上传（在调用线程上同步执行）：params逐项作为表单字段，文件放在名为params中"name"
 * 的字段里（没有时为"file"）；上传进度、服务器返回与错误交给FileUploadListener
 */
public class FileUploader {

    public interface FileUploadListener {
        /**
         * @param pro     已发送字节数
         * @param precent 已发送比例，0到1
         */
        void onProgress(long pro, double precent);

        void onFinish(int code, String res, Map<String, List<String>> headers);

        void onError(String error);
    }

    public static void upload(String url, File file, Map<String, String> params, final FileUploadListener listener) {
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        // The loop above also sends "name" as its own field, and its value names the file part;
        // name=avatar sends both a "name" field and an "avatar" file part.
        String fileField = params.containsKey("name") ? params.get("name") : "file";
        builder.addFormDataPart(fileField, file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        final RequestBody body = builder.build();

        // Type and length are delegated to the real body so the boundary and Content-Length stay
        // unchanged; only writeTo is intercepted, to count bytes.
        RequestBody countingBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    long written = 0;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        // A total of -1 means the length is unknown, so the ratio falls back to 1;
                        // 4096 of 16384 bytes reports 0.25.
                        listener.onProgress(written, total > 0 ? (double) written / total : 1);
                    }
                });
                body.writeTo(counting);
                // Pushes the bytes held by the counting buffer into the real sink before writeTo
                // returns.
                counting.flush();
            }
        };

        Request request = new Request.Builder().url(url).post(countingBody).build();
        try {
            Response response = new OkHttpClient().newCall(request).execute();
            // Any HTTP status, including error codes, goes to onFinish; only an IOException
            // reaches onError.
            listener.onFinish(response.code(), response.body().string(), response.headers().toMultimap());
        } catch (IOException e) {
            listener.onError(e.getMessage());
        }
    }
}
