// Stand-in for xUtils 2.x (com.lidroid.xutils, not served by any registry): a failed request
// (transport error, or an HTTP status of 300 and above).
package com.lidroid.xutils.exception;

/**
 * No status code is kept, unlike xUtils' HttpException, which has getExceptionCode.
 */
public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause.toString(), cause);
    }
}
