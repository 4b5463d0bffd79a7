package com.lidroid.xutils.http.client.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for xUtils 2's InputStreamUploadEntity: a request body read from a stream of a known
 * length (a negative length means unknown).
 */
public class InputStreamUploadEntity {

    private final InputStream content;
    private final long length;

    public InputStreamUploadEntity(InputStream content, long length) {
        this.content = content;
        this.length = length;
    }

    public long getContentLength() {
        return length;
    }

    /** Copies the body to out and closes the source stream. */
    public void writeTo(OutputStream out) throws IOException {
        try (InputStream in = content) {
            byte[] buffer = new byte[8192];
            long left = length < 0 ? Long.MAX_VALUE : length;
            int n;
            while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
                out.write(buffer, 0, n);
                left -= n;
            }
        }
    }
}
