/*
 * Wraps the stream given to MultipartEntity.writeTo in a counting filter, so each write the parent
 * makes reports the running byte total to the listener. Every writeTo call creates a new counting
 * stream, so the total restarts at zero.
 */
package com.talrivex.magnifier.network;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 带上传进度的 multipart 表单：写出过程中把已写出的字节数报给 ProgressListener。
 */
public class CustomMultipartEntity extends MultipartEntity {

    private final ProgressListener listener;

    public CustomMultipartEntity(ProgressListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new CountingOutputStream(outstream, listener));
    }

    public interface ProgressListener {
        void onProgressChanged(long transferred);
    }

    private static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long transferred;

        CountingOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.listener = listener;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // The whole block is passed through at once; FilterOutputStream's inherited array
            // write would go byte by byte and report progress once per byte.
            out.write(b, off, len);
            transferred += len;
            // The listener may be null, and counting goes on either way. The total is cumulative:
            // writes of 4096 and then 100 bytes report 4096 and then 4196.
            if (listener != null) {
                listener.onProgressChanged(transferred);
            }
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            transferred++;
            if (listener != null) {
                listener.onProgressChanged(transferred);
            }
        }
    }
}
