package com.google.android.exoplayer2.upstream;

import java.io.IOException;

/**
 * STAND-IN for ExoPlayer 2, which is not used here: only what RadioPlayback calls.
 */
public interface HttpDataSource {

    /**
     * Unlike ExoPlayer's, these carry no DataSpec, type or response headers.
     */
    class HttpDataSourceException extends IOException {
        public HttpDataSourceException(IOException cause) {
            super(cause);
        }

        HttpDataSourceException(String message) {
            super(message);
        }
    }

    final class InvalidResponseCodeException extends HttpDataSourceException {
        public final int responseCode;

        public InvalidResponseCodeException(int responseCode) {
            super("Response code: " + responseCode);
            this.responseCode = responseCode;
        }
    }
}
