// Stand-in for xUtils 2.x (com.lidroid.xutils, not served by any registry): a response handed to
// RequestCallBack.onSuccess.
package com.lidroid.xutils.http;

/**
 * Only the result; xUtils' ResponseInfo also has the status code.
 */
public final class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
