// Stand-in for xUtils 2.x (com.lidroid.xutils, not served by any registry): query-string
// parameters of one request.
package com.lidroid.xutils.http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Query parameters only; xUtils' RequestParams also holds body parameters and headers.
 */
public class RequestParams {
    private final List<NameValuePair> queryStringParams = new ArrayList<NameValuePair>();

    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new BasicNameValuePair(name, value));
    }

    public List<NameValuePair> getQueryStringParams() {
        return queryStringParams;
    }
}
