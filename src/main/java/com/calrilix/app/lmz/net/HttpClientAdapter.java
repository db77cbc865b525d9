/*
 * Sends GET, form POST and multipart POST requests through one shared Apache HttpClient and
 * returns the raw HttpResponse. execute turns a parameter map into name/value pairs or a multipart
 * entity. sendreqSyn then builds the request, gets the client from getHttpClient, adds headers
 * through initHttpRequest when a token exists and wraps gzip bodies through gzipInflate. The
 * client and access_token are static and shared by every caller, and the token is read again from
 * LmzApplication before each request. Failures are logged and mostly become a null return; a
 * protocol error on a form POST is returned as the exception object instead.
 */
package com.calrilix.app.lmz.net;

import android.content.Context;
import android.util.Log;

import com.calrilix.app.lmz.activity.LmzApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * http请求实现
 */
public class HttpClientAdapter {

    /**
     * One client, built on first use and shared by all threads; its thread-safe connection manager
     * lets concurrent tasks use it at once.
     */
    private static HttpClient client;
    private static String TAG = HttpClientAdapter.class.getSimpleName();
    /**
     * The connect timeout of 30000 ms and the socket read timeout of 60000 ms apply to every
     * request sent by the shared client.
     */
    private static final int CON_TIMEOUT = 30 * 1000; // 连接超时时间
    private static final int SOC_TIMEOUT = 60 * 1000; // 传输超时时间
    /**
     * Caps the total number of connections the pool will keep open at once.
     */
    private static final int MAX_CONNECTIONS = 6;// 最大连接数
    /**
     * Read once when the class is initialized, so the LmzApplication instance must exist before
     * this class is first used.
     */
    private static Context context = LmzApplication.getInstance();

    static String access_token;

    /**
     * Building the client here happens only when NetUtil reports a connection. The static methods
     * do not need an instance, because sendreqSyn builds the client on demand.
     */
    public HttpClientAdapter() {
        if (NetUtil.checkNet(context)) {
            client = getHttpClient();
        }
        access_token = LmzApplication.getInstance().getToken();

    }

    // 获得HttpClient实例
    private static synchronized HttpClient getHttpClient() {
        // The method is synchronized, so concurrent first calls build only one client. http on
        // port 80 and https on port 443 are both registered.
        if (client == null) {

            HttpParams httpParams = new BasicHttpParams();
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("https", SSLSocketFactory
                    .getSocketFactory(), 443));
            schemeRegistry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            ClientConnectionManager manager = new ThreadSafeClientConnManager(
                    httpParams, schemeRegistry);
            HttpConnectionParams.setConnectionTimeout(httpParams, CON_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, SOC_TIMEOUT);
            ConnManagerParams.setMaxTotalConnections(httpParams,
                    MAX_CONNECTIONS);
            // Expect: 100-continue lets the server turn down a POST before its body is sent.
            HttpProtocolParams.setUseExpectContinue(httpParams, true);
            client = new DefaultHttpClient(manager, httpParams);
        }
        return client;
    }

    // 提交请求方法
    public static Object execute(String reqMethodString, String url,
                                 Map<String, Object> parmMap) {
        // get and post flatten the map the same way: null values are skipped and the rest become
        // text through toString. For example, Integer 2 becomes "2" and Boolean true becomes
        // "true". parmMap must not be null.
        if (reqMethodString.equals("get") || reqMethodString.equals("post")) {
            List<NameValuePair> paramArr = new ArrayList<NameValuePair>();
            for (Map.Entry<String, Object> entry : parmMap.entrySet()) {
                String name = entry.getKey();
                Object value = entry.getValue();
                if (value != null) {
                    paramArr.add(new BasicNameValuePair(name, value.toString()));
                }
            }
            return sendreqSyn(reqMethodString, url, paramArr, null);
        } else if (reqMethodString.equals("post_multipart")) {
            MultipartEntity postData;
            postData = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            for (Map.Entry<String, Object> entry : parmMap.entrySet()) {
                String name = entry.getKey();
                Object value = entry.getValue();
                if (value != null) {
                    // Multipart values keep their kind. Strings become UTF-8 text parts, byte
                    // arrays become binary parts whose file name is the field name, Files become
                    // file parts, and anything else becomes text from toString.
                    if (value instanceof String)
                        try {
                            postData.addPart(name, new StringBody(
                                    (String) value, Charset.forName("utf-8")));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    else if (value instanceof byte[]) {
                        postData.addPart(name, new ByteArrayBody(
                                (byte[]) value, name));
                    } else if (value instanceof File) {
                        postData.addPart(name, new FileBody((File) value));
                    } else{
                        // 其他类型提交时换成string
                        try {
                            postData.addPart(name,
                                    new StringBody(value.toString()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
            return sendreqSyn(reqMethodString, url, null, postData);
        }
        // Any other method string returns null, which HttpAsyncTask reports as error -500.
        return null;
    }

    // 初始化HttpRequest
    private static HttpRequest initHttpRequest(HttpRequest request) {
        if (request != null) {
            // The token is read again so the header carries the current value. For example, token
            // abc123 gives "LmzAuth access_token=abc123".
            access_token = LmzApplication.getInstance().getToken();
            String myaccess_token = "LmzAuth access_token="+access_token;
            request.setHeader("Authorization", myaccess_token);

            String user_agent = LmzApplication.getInstance().getDeviceInfio();
            // Authorization uses setHeader, which replaces any existing value, while User-Agent
            // uses addHeader, which appends beside any header already present.
            request.addHeader("User-Agent", user_agent);
            // gzip is requested only when the caller has not set its own Accept-Encoding.
            if(!request.containsHeader(HEADER_ACCEPT_ENCODING)){
                request.addHeader(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
            }
        }

        return request;
    }

    /**
     * Returns the same response object in every case; only its entity may be replaced. A response
     * without a Content-Encoding header passes through untouched.
     */
    private static HttpResponse gzipInflate(HttpResponse rsp) {
        HttpResponse result = rsp;
        if (rsp != null) {
            HttpEntity entity = rsp.getEntity();
            Header ceheader = entity.getContentEncoding();
            if (ceheader == null) {
                return rsp;
            }
            // Content-Encoding may list several codings, and any element named gzip, in any letter
            // case, triggers the wrapper.
            HeaderElement[] codecs = ceheader.getElements();
            for (HeaderElement codec : codecs) {
                if (codec.getName().equalsIgnoreCase(ENCODING_GZIP)) {
                    rsp.setEntity(new GZIPInflatingEntity(rsp.getEntity()));
                    return result;
                }
            }
        }
        return result;
    }

    // 提交请求
    public static Object sendreqSyn(String reqMethodString, String url,
                                    List<NameValuePair> lparams, MultipartEntity mparams) {
        // The token is read at call time, so the null checks below use the current value. With no
        // token, the request goes out without the Authorization, User-Agent and Accept-Encoding
        // headers.
        access_token = LmzApplication.getInstance().getToken();
        Object responsedata = null;
        if (reqMethodString.equals("get")) {
            client = getHttpClient();
            // GET parameters are form-encoded into the URL in map order. For example, page 1 and
            // count 20 give url?page=1&count=20. An empty list still leaves a trailing "?".
            String parm = URLEncodedUtils.format(lparams, "utf-8");
            try {
                HttpGet httpGet = new HttpGet(url + "?" + parm);
                if (access_token != null)
                    httpGet = (HttpGet) initHttpRequest(httpGet);
                System.out.println("getURLtoiString() = "
                        + httpGet.getRequestLine().toString());
                responsedata = client.execute(httpGet);
                responsedata = gzipInflate((HttpResponse)responsedata);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                Log.d(TAG, "网络请求协议异常！");
            } catch (IOException e) {
                Log.d(TAG, "网络请求IO异常！");
                e.printStackTrace();
            }
        } else if (reqMethodString.equals("post")) {

            client = getHttpClient();

            HttpPost httpPost = new HttpPost(url);

            httpPost.setHeader("Content-Type",
                    "application/x-www-form-urlencoded;charset=utf-8");
            try {
                // The form body is encoded as UTF-8, matching the charset named in the
                // Content-Type above.
                httpPost.setEntity(new UrlEncodedFormEntity(lparams, "utf-8"));
                if (access_token != null)
                    httpPost = (HttpPost) initHttpRequest(httpPost);
                try {
                    System.out.println("getURLtoiString() = "
                            + httpPost.getRequestLine().toString());
                    responsedata = client.execute(httpPost);
                    responsedata = gzipInflate((HttpResponse)responsedata);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    Log.d(TAG, "网络请求协议异常！");
                    // Only this branch returns the exception. ParseResponse yields null for it
                    // because it is not an HttpResponse.
                    return e;
                } catch (IOException e) {
                    // An IO error, timeouts included, leaves responsedata null.
                    Log.d(TAG, "网络请求IO异常！");
                    e.printStackTrace();
                }
            } catch (UnsupportedEncodingException e) {
                Log.d(TAG, "不支持此编码！");
                e.printStackTrace();
            }

        } else if (reqMethodString.equals("post_multipart")) {
            client = getHttpClient();

            HttpPost httpPost = new HttpPost(url);
            if (access_token != null)
                httpPost = (HttpPost) initHttpRequest(httpPost);
            // No Content-Type is set for multipart, so the request uses the entity's own multipart
            // type and boundary.
            httpPost.setEntity(mparams);
            try {
                System.out.println("getURLtoiString() = "
                        + httpPost.getRequestLine().toString());
                responsedata = client.execute(httpPost);
                responsedata = gzipInflate((HttpResponse)responsedata);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                Log.d(TAG, "网络请求协议异常！");
            } catch (IOException e) {
                Log.d(TAG, "网络请求IO异常！");
                e.printStackTrace();
            }
        }
        return responsedata;
    }

    /**
     * Sent as the Accept-Encoding value and compared, ignoring case, against the codings a
     * response declares.
     */
    public static final String ENCODING_GZIP = "gzip";
    public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";

    /**
     * Each getContent call wraps the underlying stream in a new GZIPInputStream, so readers such
     * as EntityUtils in ParseResponse get plain bytes.
     */
    static class GZIPInflatingEntity extends HttpEntityWrapper {
        public GZIPInflatingEntity(final HttpEntity wrapped) {
            super(wrapped);
        }

        @Override
        public InputStream getContent() throws IOException {
            return new GZIPInputStream(wrappedEntity.getContent());
        }

        @Override
        public long getContentLength() {
            // length of ungzipped content is not known
            return -1;
        }
    }
}
