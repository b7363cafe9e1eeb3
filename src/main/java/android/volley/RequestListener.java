/*
 * Joins Volley's success and error listener interfaces, so one object can receive both outcomes of
 * a request.
 */
package android.volley;

import com.android.volley.Response;

public interface RequestListener<T> extends Response.Listener<T>, Response.ErrorListener {
}
