/*
 * start compresses the bitmap on the calling thread, wraps the bytes and the directory as two
 * multipart parts, and enqueues one POST. The reply becomes exactly one listener call. A
 * non-success or empty reply takes the same failure path as a transport error, so the listener
 * cannot tell them apart. The listener is read when the callback runs, not when start is called,
 * and a null listener drops the result.
 */
package com.landevik.video.network.s3;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;
import com.landevik.video.network.ApiClient;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.utils.webcontext.ThreadUtils;

import java.io.ByteArrayOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Uploads one bitmap as a JPEG under a directory prefix such as "/avatar/". The server keeps the
 * original and a smaller copy and returns both URLs; the listener is called on the main thread.
 */
public class BitmapUploader {

    public interface UploadListener {
        void onSuccess(String originUrl, String compressUrl);

        void onFailure();
    }

    /**
     * Multipart POST with a file part and a text part named dir, on a path relative to ApiClient's
     * base URL.
     */
    public interface UploadApi {
        @retrofit2.http.Multipart
        @retrofit2.http.POST("upload/image")
        Call<GenericResponse<UploadResult>> upload(@retrofit2.http.Part MultipartBody.Part file,
                                                   @retrofit2.http.Part("dir") RequestBody dir);
    }

    public static class UploadResult {
        @SerializedName("url")
        public String url;
        @SerializedName("compressUrl")
        public String compressUrl;
    }

    private final Bitmap bitmap;
    private final String dir;
    private UploadListener listener;

    public BitmapUploader(Bitmap bitmap, String dir) {
        this.bitmap = bitmap;
        this.dir = dir;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public void start() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG keeps no alpha, so transparent areas come out opaque, and a large bitmap blocks the
        // caller during this step.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        RequestBody image = RequestBody.create(MediaType.parse("image/jpeg"), out.toByteArray());
        // The file name is the current time in epoch milliseconds followed by .jpg.
        MultipartBody.Part file = MultipartBody.Part.createFormData("file", System.currentTimeMillis() + ".jpg", image);
        RequestBody dirPart = RequestBody.create(MediaType.parse("text/plain"), dir);
        ApiClient.createService(UploadApi.class).upload(file, dirPart).enqueue(new Callback<GenericResponse<UploadResult>>() {
            @Override
            public void onResponse(Call<GenericResponse<UploadResult>> call, Response<GenericResponse<UploadResult>> response) {
                GenericResponse<UploadResult> body = response.body();
                if (body != null && body.isSuccess() && body.result != null) {
                    ThreadUtils.postMain(() -> {
                        if (listener != null) listener.onSuccess(body.result.url, body.result.compressUrl);
                    });
                } else {
                    // Reuses the failure path with a blank Throwable, so a rejected upload and a
                    // dropped connection both end in onFailure.
                    onFailure(call, new Throwable());
                }
            }

            @Override
            public void onFailure(Call<GenericResponse<UploadResult>> call, Throwable t) {
                ThreadUtils.postMain(() -> {
                    if (listener != null) listener.onFailure();
                });
            }
        });
    }
}
