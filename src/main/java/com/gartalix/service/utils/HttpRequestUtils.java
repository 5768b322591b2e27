/*
 * Builds an Apache HttpClient POST whose body is a UTF-8, URL-encoded form made from parallel name
 * and value arrays.
 */
package com.gartalix.service.utils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class HttpRequestUtils {
    public static HttpPost buildUrlEncodedRequest(String url, String[] paraName, String[] paraValue) {
        HttpPost request = new HttpPost(url);
        List<NameValuePair> content = new ArrayList<NameValuePair>();
        // Names and values pair by index, so paraValue must be at least as long as paraName; names
        // {"a","b"} with values {"1","2"} give the body a=1&b=2.
        for (int i = 0; i < paraName.length; i++) {
            content.add(new BasicNameValuePair(paraName[i], paraValue[i]));
        }
        request.setEntity(new UrlEncodedFormEntity(content, Charset.forName("utf-8")));
        return request;
    }
}
