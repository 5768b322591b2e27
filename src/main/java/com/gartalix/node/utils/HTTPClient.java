/*
 * Sends GET requests through the shared client from HttpUtils.getHttpClient: one call returns a
 * response body as bytes, the other reduces a request to a yes/no liveness answer. Each call
 * closes its own response in a finally block and never closes the client itself.
 */
package com.gartalix.node.utils;

import com.gartalix.commons.util.HttpUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

public class HTTPClient {
    private CloseableHttpClient httpClient;
    private RequestConfig requestConfig ;

    public HTTPClient() {
    }

    /**
     * Maps the status to a result: 200 gives the body bytes, or null when the response carries no
     * entity; 204 gives an empty array; any other status, e.g. 404 or 500, throws. The body is
     * fully read before finally closes the response.
     */
    public byte[] httpGet(String url) throws Exception {
        HttpGet get = new HttpGet(url);
        CloseableHttpResponse httpResponse = null;
        HttpEntity entity = null;
        InputStream instream = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream buffer = null;
        try {
            httpResponse = HttpUtils.getHttpClient().execute(get);
            int status = httpResponse.getStatusLine().getStatusCode();
            if (status == 200) {
                entity = httpResponse.getEntity();
                if (entity != null) {
                    return EntityUtils.toByteArray(entity);
                }
                return null;
            } else if (status == 204) {
                return new byte[0];
            } else {
                throw new Exception("响应失败");
            }

        } finally {
            if (buffer != null) {
                buffer.close();
            }
            if (instream != null) {
                instream.close();
            }
            if (bis != null) {
                bis.close();
            }
            if (httpResponse != null) {
                httpResponse.close();
            }

        }
    }

    /**
     * Returns true only for status 200; any other status, or any exception while connecting or
     * reading such as a refused connection, returns false.
     */
    public boolean isActive(String url){
        HttpGet get = new HttpGet(url);
        get.setConfig(requestConfig);
        CloseableHttpResponse httpResponse = null;
        try {

            httpResponse = HttpUtils.getHttpClient().execute(get);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if(statusCode == 200){
                return true;
            }else{
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            // A failure while closing is printed but does not change the result already chosen.
            try{
                if(httpResponse != null){
                    httpResponse.close();
                }
            }catch (IOException e){
                e.printStackTrace();
            }
        }
    }
}
