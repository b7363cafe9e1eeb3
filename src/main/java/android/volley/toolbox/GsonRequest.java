package android.volley.toolbox;

import android.studio.os.LogCat;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;

/**
 * A GET whose JSON reply is read into clazz by Gson and handed to onResponse on the main thread.
 * Failures are logged.
 */
public abstract class GsonRequest<T> extends Request<T> {

	private static final Gson GSON = new Gson();
	private final Class<T> clazz;

	public GsonRequest(final String url, Class<T> clazz) {
		super(Method.GET, url, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogCat.e("%s -> %s", url, error);
			}
		});
		this.clazz = clazz;
	}

	public abstract void onResponse(T response);

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			T result = GSON.fromJson(json, clazz);
			if (result == null) {
				return Response.error(new ParseError(new JsonParseException("empty reply")));
			}
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonParseException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		onResponse(response);
	}
}
