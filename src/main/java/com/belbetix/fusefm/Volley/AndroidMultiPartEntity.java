/*
 * Wraps the HttpClient multipart entity with constructors that only forward to the superclass, and
 * adds a stream filter that tallies the bytes passed on to the wrapped stream.
 */
package com.belbetix.fusefm.Volley;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class AndroidMultiPartEntity extends MultipartEntity
{

    public AndroidMultiPartEntity() {
        super();
    }

    public AndroidMultiPartEntity(final HttpMultipartMode mode) {
        super(mode);
    }

    public AndroidMultiPartEntity(HttpMultipartMode mode, final String boundary,
            final Charset charset) {
        super(mode, boundary, charset);
    }

    public static class CountingOutputStream extends FilterOutputStream
    {

        private long transferred;

        public CountingOutputStream(final OutputStream out)
        {
            super(out);
            this.transferred = 0;
        }

        /**
         * Replaces FilterOutputStream's byte-by-byte default and adds len, not b.length, so
         * writing 100 bytes at offset 20 of a 4096-byte buffer adds 100.
         */
        public void write(byte[] b, int off, int len) throws IOException
        {
            out.write(b, off, len);
            this.transferred += len;
        }

        public void write(int b) throws IOException {
            out.write(b);
            this.transferred++;
        }
    }
}
