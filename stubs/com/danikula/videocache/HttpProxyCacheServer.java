/*
 * Stand-in for com.danikula.videocache.HttpProxyCacheServer of AndroidVideoCache
 * (com.danikula:videocache), which is not served here. Instead of a local proxy it answers a
 * cached copy's file URL when there is one; otherwise it fetches the URL into the cache directory
 * in the background (with the injected headers, keeping the directory under the maximum size) and
 * answers the original URL. Only the members the app calls.
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import com.danikula.videocache.headers.HeaderInjector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Disk cache of remote files (videos) by URL.
 */
public class HttpProxyCacheServer {

    private final File cacheDirectory;

    private final long maxCacheSize;

    private final HeaderInjector headerInjector;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** URLs being fetched, so each is fetched once at a time. */
    private final Set<String> fetching = Collections.synchronizedSet(new HashSet<String>());

    private HttpProxyCacheServer(Builder builder) {
        this.cacheDirectory = builder.cacheDirectory;
        this.maxCacheSize = builder.maxCacheSize;
        this.headerInjector = builder.headerInjector;
    }

    /**
     * The cached copy's file URL when the whole file is cached; otherwise starts caching it and
     * answers the original URL.
     */
    public String getProxyUrl(final String url) {
        final File file = cacheFile(url);
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(file).toString();
        }
        if ((url.startsWith("http://") || url.startsWith("https://")) && fetching.add(url)) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        fetch(url, file);
                        trim();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        fetching.remove(url);
                    }
                }
            });
        }
        return url;
    }

    private void fetch(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        Map<String, String> headers = headerInjector.addHeaders(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        File temp = new File(file.getPath() + ".download");
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            cacheDirectory.mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            if (!temp.renameTo(file)) {
                throw new IOException("cannot store " + file);
            }
        } finally {
            temp.delete();
            connection.disconnect();
        }
    }

    /**
     * Deletes the least recently used files until the cache fits its maximum size.
     */
    private void trim() {
        File[] files = cacheDirectory.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && total > maxCacheSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    /**
     * The cache file of a URL: the MD5 of the URL plus the URL's extension.
     */
    private File cacheFile(String url) {
        String path = Uri.parse(url).getLastPathSegment();
        String extension = "";
        if (path != null && path.lastIndexOf('.') > 0 && path.length() - path.lastIndexOf('.') <= 5) {
            extension = path.substring(path.lastIndexOf('.'));
        }
        return new File(cacheDirectory, md5(url) + extension);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {

        private File cacheDirectory;

        private long maxCacheSize;

        private HeaderInjector headerInjector;

        /**
         * The app sets the cache directory, maximum size and header injector itself.
         */
        public Builder(Context context) {
        }

        public Builder headerInjector(HeaderInjector headerInjector) {
            this.headerInjector = headerInjector;
            return this;
        }

        public Builder maxCacheSize(long maxCacheSize) {
            this.maxCacheSize = maxCacheSize;
            return this;
        }

        public Builder cacheDirectory(File cacheDirectory) {
            this.cacheDirectory = cacheDirectory;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
