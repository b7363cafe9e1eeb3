/*
 * Abstract Volley request base that only passes its URL and error listener up to Request's
 * two-argument constructor.
 */
package android.volley;

import com.android.volley.Request;
import com.android.volley.Response;

public abstract class LocalRequest<T> extends Request<T> {

    public LocalRequest(String url, Response.ErrorListener listener) {
        super(url, listener);
    }
}
