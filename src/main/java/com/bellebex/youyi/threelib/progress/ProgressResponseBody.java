/*
 * Response body wrapper that reports download progress. Reading from source goes through a
 * forwarding source that counts bytes and calls the listener after every read, while content type
 * and length come from the wrapped body.
 */
package com.bellebex.youyi.threelib.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {

    private ResponseBody responseBody;

    private BufferedSource cachedSource;

    private ProgressListener listener;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {

        // Wraps once and caches the result, so repeated source() calls share one byte count and
        // one buffer.
        if (cachedSource == null) {
            cachedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return cachedSource;
    }

    private Source wrapSource(Source source) {

        return new ForwardingSource(source) {
            long totalRead = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {

                long read = super.read(sink, byteCount);

                // End of stream (-1) adds nothing to the total; that final read reports done as
                // true.
                totalRead += read != -1 ? read : 0;

                if (listener != null)
                    listener.update(totalRead, responseBody.contentLength(), read == -1);
                return read;
            }
        };
    }
}
