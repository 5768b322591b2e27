/*
 * Holds one process-wide pooled Apache HttpClient and a helper that runs a GET on it, reads the
 * body as UTF-8, and rejects statuses outside 2xx.
 */
package com.gartalix.commons.util;

import java.io.IOException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * 共享的带连接池的 http 客户端
 */
public class HttpUtils {
  /**
   * The pool allows 200 connections in total and 50 per route, and every caller shares it.
   */
  private static final CloseableHttpClient httpClient = HttpClients.custom()
      .setMaxConnTotal(200).setMaxConnPerRoute(50).build();

  public static CloseableHttpClient getHttpClient() {
    return httpClient;
  }

  /**
   * 发送 GET 请求并返回响应体；状态码不是 2xx 时抛出异常
   */
  public static String sendHttpGet(HttpGet get) throws IOException {
    try (CloseableHttpResponse response = httpClient.execute(get)) {
      int status = response.getStatusLine().getStatusCode();
      // The body is read before the status check, so the entity is consumed even on error statuses
      // and the pooled connection can be reused once the response closes; a response with no
      // entity gives null.
      String body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
      // Example: 204 returns the possibly null body, while 404 or 500 throw an IOException naming
      // the URI and the status.
      if (status < 200 || status >= 300) {
        throw new IOException(get.getURI() + " 返回状态码 " + status);
      }
      return body;
    }
  }
}
