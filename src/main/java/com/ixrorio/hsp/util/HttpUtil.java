/*
 * Sends blocking HTTP GET, POST and DELETE requests with Apache HttpClient and returns the status
 * code and decoded body as an HttpResult. The three public entry points build the request and hand
 * it to queryRESTurl. That method creates a new client for each call, applies a timeout taken from
 * HSPCore's configuration, and shuts the connection manager down in finally. A 200 response is
 * decoded as the requested ResponseType. Any other body is read as a string, gunzipped when
 * needed, and a response with no body yields its status line text. Any exception yields null
 * instead of a result.
 */
package com.ixrorio.hsp.util;

import com.ixrorio.hsp.HSPCore;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class HttpUtil {

    private static final String TAG = "HttpUtil";

    /**
     * With NONE, a 200 response leaves the content null.
     */
    public static enum ResponseType {
        NONE, STRING, BITMAP
    }

    /**
     * The content is a String, the value returned by BitmapUtil.resizeBitmap, or null, depending
     * on the status and ResponseType, so callers must check the status before casting.
     */
    public static final class HttpResult {
        private final int mStatusCode;

        private final Object mContent;

        private HttpResult(int statusCode, Object content) {
            mStatusCode = statusCode;
            mContent = content;
        }

        public int getStatusCode() {
            return mStatusCode;
        }

        public Object getContent() {
            return mContent;
        }
    }

    /**
     * REST (GET) 通信
     */
    public static HttpResult queryRESTUrlWithGET(String url, List<NameValuePair> headerList, ResponseType type) {
        HttpGet httpRequest = new HttpGet(url);
        // Asks the server not to keep the connection open, since the client is shut down after
        // every call anyway.
        httpRequest.setHeader("Connection", "close");

        if (headerList != null) {
            for (NameValuePair nameValuePair : headerList) {
                httpRequest.addHeader(nameValuePair.getName(), nameValuePair.getValue());
            }
        }

        return queryRESTurl(httpRequest, type);
    }

    /**
     * REST (POST) 通信
     */
    public static HttpResult queryRESTUrlWithPOST(String url, HttpEntity httpEntity) {
        HttpPost httpRequest = new HttpPost(url);
        httpRequest.setEntity(httpEntity);

        // POST and DELETE always decode their body as a string.
        return queryRESTurl(httpRequest, ResponseType.STRING);
    }

    /**
     * REST (DELETE) 通信
     */
    public static HttpResult queryRESTUrlWithDELETE(String url) {
        HttpDelete httpRequest = new HttpDelete(url);

        return queryRESTurl(httpRequest, ResponseType.STRING);
    }

    /**
     * REST URLへ接続し、データを取得する
     *
     * return: HTTP ステータスコード に応じて、content type は以下の通り
     * <br /> 200: 指定のResponseTypeとする
     * <br /> それ以外 : ResponseType#STRING
     */
    public static HttpResult queryRESTurl(HttpRequestBase httpRequest, ResponseType type) {

        Log.d(TAG, "queryRESTurl: " + httpRequest.getURI());

        HttpClient httpclient = new DefaultHttpClient();

        try {
            HttpParams httpParams = httpclient.getParams();

            int timeout;
            if (HSPCore.getInstance() != null) {
                // The configured value is in seconds and is multiplied by 1000 for milliseconds.
                // The cast binds to the getter's value before the multiply, so a fractional value
                // such as 2.5 becomes 2000 ms.
                timeout = (int)HSPCore.getInstance().getConfiguration().getTimeoutHTTP()*1000;
            }
            else {
                timeout = 10000;//default timeout 10sec
            }

            // The same value limits both connecting and waiting for data on the socket.
            HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
            HttpConnectionParams.setSoTimeout(httpParams, timeout);

            HttpResponse response = httpclient.execute(httpRequest);

            Log.i(TAG, "Request=" + httpRequest + "[Status: " + response.getStatusLine().toString() + " ]");
            int statusCode = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();

            Object content = null;

            if (statusCode == HttpStatus.SC_OK && entity != null) {

                if (type == ResponseType.STRING) {
                    InputStream is = null;
                    // The body is decompressed only when the Content-Encoding header says gzip.
                    // Otherwise the raw stream is read.
                    if (entity.getContentEncoding() != null
                            && "gzip".equalsIgnoreCase(entity.getContentEncoding().getValue())) {
                        is = new GZIPInputStream(entity.getContent());
                    } else {
                        is = entity.getContent();
                    }

                    content = StringUtil.convertStreamToString(is);

                } else if (type == ResponseType.BITMAP) {
                    // Buffering reads the whole entity into memory so the resize works on a stream
                    // that is fully available.
                    BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
                    content = BitmapUtil.resizeBitmap(bufferedHttpEntity.getContent());

                }
            } else if (entity != null) {
                // Non-200 bodies are always read as text, whatever type was asked for, so error
                // payloads stay readable.
                InputStream is = null;
                if (entity.getContentEncoding() != null
                        && "gzip".equalsIgnoreCase(entity.getContentEncoding().getValue())) {
                    is = new GZIPInputStream(entity.getContent());
                } else {
                    is = entity.getContent();
                }
                content = StringUtil.convertStreamToString(is);

            } else if (response.getStatusLine() != null) {
                // Reached only when the response has no entity at all.
                content = response.getStatusLine().toString();
            }

            return new HttpResult(statusCode, content);
        } catch (ClientProtocolException e) {
            Log.e(TAG, "There was a protocol based error", e);
        } catch (IOException e) {
            Log.e(TAG, "There was an IO Stream related error", e);
        } catch (Exception e) {
            Log.e(TAG, "what", e);
        } finally {
            // Runs after the body has been fully read into content, so shutting the connection
            // down here does not cut off the returned data.
            httpclient.getConnectionManager().shutdown();
        }

        // Reached only after an exception has been logged. Callers must handle a null result.
        return null;
    }

    private HttpUtil() {

    }

}
