/*
 * Sends form or multipart POST requests and file downloads through one shared OkHttpClient, and
 * delivers every result on the main thread. post merges the shared finalParams with the call's own
 * params, with call params winning. It builds the body with buildBody, lets the optional
 * OnRequestListener adjust the builder, then enqueues. The reply's success, message and data go
 * through answer, which drops the callback once the call is cancelled. downFile streams the body
 * to disk on OkHttp's worker thread and posts progress through downLoad. There a per-download
 * AtomicBoolean stops further reports once the callback returns false.
 */
package com.bravivio.android.base.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bravivio.android.base.entity.SimpleHttpCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求工具
 * <p>
 * post 以表单提交「固定参数 + 本次参数」（值取 String.valueOf，null 值不发送），参数里有 java.io.File 时改为 multipart 上传。
 * 服务端应答 {"success": true|false, "message": "...", "data": ...}，在主线程回调 SimpleHttpCallBack.onCallBack。
 */
public class OKHttpUtils {

    /**
     * 每个请求都带上的参数（userId、userCode、city……），可被本次参数覆盖
     */
    private static final Map<String, Object> finalParams = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
    /**
     * Created lazily. getInstance is synchronized, so concurrent first calls share one instance
     * and one client.
     */
    private static OKHttpUtils okHttpUtils;
    /**
     * Static and used by every request, downloads included; setting it replaces any earlier
     * listener.
     */
    private static OnRequestListener onRequestListener;

    /**
     * One client per instance, so all requests share its connection pool and dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so every Runnable posted through it runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized OKHttpUtils getInstance() {
        if (okHttpUtils == null) {
            okHttpUtils = new OKHttpUtils();
        }
        return okHttpUtils;
    }

    public static void addFinalParams(String key, Object value) {
        // A null value stays in the map, but buildBody skips it, so that key is never sent.
        finalParams.put(key, value);
    }

    public static void removeFinalParams(String key) {
        finalParams.remove(key);
    }

    /**
     * 每个请求发出前都交给监听者（如加请求头）
     */
    public static void setOnRequestListener(OnRequestListener listener) {
        onRequestListener = listener;
    }

    /**
     * 发送 POST 请求
     */
    public void post(String url, Map<String, Object> params, final SimpleHttpCallBack callBack) {
        Map<String, Object> allParams;
        // The copy is made under the map's own lock because iterating a synchronized map needs
        // manual locking. Later changes to finalParams then do not affect this request.
        synchronized (finalParams) {
            allParams = new LinkedHashMap<>(finalParams);
        }
        // Call params override shared ones with the same key, which keeps the shared key's
        // position. Example: finalParams {userId:1} plus params {userId:2, page:3} sends userId=2
        // and page=3. params must not be null.
        allParams.putAll(params);

        Request.Builder builder = new Request.Builder().url(url).post(buildBody(allParams));
        if (onRequestListener != null) {
            // Runs on the calling thread before the request is built, so headers added here apply
            // to this request.
            onRequestListener.onBeforeRequest(builder);
        }
        final Call call = client.newCall(builder.build());
        // The callback receives the Call before it is enqueued; once that Call is cancelled,
        // answer withholds the result.
        callBack.setCall(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection failures, timeouts and cancellations all arrive here and get the same
                // message with no data.
                answer(call, callBack, false, "网络连接失败！", null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, which releases the connection.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        // A non-2xx status fails with the code in the message, for example 500.
                        answer(call, callBack, false, "服务器响应错误（" + response.code() + "）！", null);
                        return;
                    }
                    // body.string() reads the whole reply into memory; text that cannot be parsed
                    // is caught below as JSONException.
                    JSONObject json = JSON.parseObject(body.string());
                    if (json == null) {
                        answer(call, callBack, false, "服务器响应错误！", null);
                        return;
                    }
                    // A missing success field reads as false; message and data may be null.
                    answer(call, callBack, json.getBooleanValue("success"), json.getString("message"), json.get("data"));
                } catch (IOException e) {
                    answer(call, callBack, false, "网络连接失败！", null);
                } catch (JSONException e) {
                    answer(call, callBack, false, "服务器响应错误！", null);
                }
            }
        });
    }

    /**
     * 下载文件到应用缓存目录，文件名取自地址
     */
    public void downFile(Context context, String url, HttpDownFileCallBack callBack) {
        // The name starts with the URL's hash in hex, so different links ending in the same
        // segment get different files. The same URL always maps to the same file, and a repeat
        // download overwrites it.
        String name = Integer.toHexString(url.hashCode());
        String lastPathSegment = Uri.parse(url).getLastPathSegment();
        if (lastPathSegment != null) {
            name += "_" + lastPathSegment;
        }
        downFile(context, url, new File(context.getCacheDir(), name).getPath(), callBack);
    }

    /**
     * 下载文件到指定路径；下载中在主线程报告进度，完成时报告 total == current，
     * 回调返回 false 后不再报告
     */
    public void downFile(Context context, String url, final String savePath, final HttpDownFileCallBack callBack) {
        // Uses the same listener hook as post, so added headers also apply to downloads.
        Request.Builder builder = new Request.Builder().url(url);
        if (onRequestListener != null) {
            onRequestListener.onBeforeRequest(builder);
        }
        // One flag per download. The callback's return value writes it on the main thread, and
        // both threads read it.
        final AtomicBoolean keep = new AtomicBoolean(true);
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downFail(callBack, "下载失败，网络连接失败！");
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        downFail(callBack, "下载失败（" + response.code() + "）！");
                        return;
                    }
                    File file = new File(savePath);
                    if (file.getParentFile() != null) {
                        // Missing parent folders are created. If the folder cannot be made,
                        // opening the FileOutputStream throws IOException, which is reported as a
                        // failure.
                        file.getParentFile().mkdirs();
                    }
                    // contentLength is -1 when the server sends no length. Then current never
                    // equals total, so every chunk is reported with total -1.
                    long total = body.contentLength();
                    long current = 0;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int length;
                        while ((length = in.read(buffer)) != -1) {
                            out.write(buffer, 0, length);
                            current += length;
                            // 写完并关闭文件后才报告完成
                            if (current != total) {
                                // Example: with total 20000 and full 8192-byte reads, 8192 and
                                // 16384 are reported here, and 20000 is reported after the loop.
                                downLoad(keep, callBack, total, current, savePath);
                            }
                        }
                    }
                    // Completion passes current for both values, so total equals current even when
                    // the server gave no length or a different one.
                    downLoad(keep, callBack, current, current, savePath);
                } catch (IOException e) {
                    // Covers errors from opening, reading or writing the file, and from reading
                    // the stream.
                    downFail(callBack, "下载失败：" + e.getMessage());
                }
            }
        });
    }

    /**
     * Chooses multipart when any value is a File, otherwise a URL-encoded form. In both cases null
     * values are skipped and other values are sent as their String.valueOf text, so an Integer 3
     * becomes "3".
     */
    private RequestBody buildBody(Map<String, Object> params) {
        boolean multipart = false;
        for (Object value : params.values()) {
            if (value instanceof File) {
                multipart = true;
                break;
            }
        }
        if (multipart) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() instanceof File) {
                    File file = (File) entry.getValue();
                    // Each file part uses the file's own name and a generic binary type; the
                    // contents are read when the request body is written.
                    builder.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
                } else if (entry.getValue() != null) {
                    builder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            return builder.build();
        }
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                builder.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return builder.build();
    }

    /**
     * 主线程回调；已取消的请求不再回调
     */
    private void answer(final Call call, final SimpleHttpCallBack callBack, final boolean success, final String message, final Object data) {
        // The cancel check runs on the main thread, so a cancel made there just before delivery
        // still withholds the result.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    callBack.onCallBack(success, message, data);
                }
            }
        });
    }

    private void downLoad(final AtomicBoolean keep, final HttpDownFileCallBack callBack, final long total, final long current, final String localPath) {
        // Stops posting once a callback has returned false. Progress posts already queued are
        // caught by the second check in run.
        if (!keep.get()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (keep.get()) {
                    // The return value becomes the flag, so returning false once stops all later
                    // progress, including the completion report.
                    keep.set(callBack.onDownLoad(total, current, localPath));
                }
            }
        });
    }

    private void downFail(final HttpDownFileCallBack callBack, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Failures are delivered whatever the keep flag says.
                callBack.onDownFail(message);
            }
        });
    }

    /**
     * 请求发出前的监听
     */
    public interface OnRequestListener {
        /**
         * Called on the thread that calls post or downFile, before the request is built.
         */
        void onBeforeRequest(Request.Builder builder);
    }

    /**
     * 下载回调（主线程）
     */
    public interface HttpDownFileCallBack {
        /**
         * @return 是否继续报告进度
         */
        boolean onDownLoad(long total, long current, String localPath);

        void onDownFail(String message);
    }
}
