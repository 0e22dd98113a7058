/*
 * Wraps one shared AsyncHttpClient for the app's API calls. init stores the context, builds a
 * client with long timeouts and passes it to setHttpClient, which allows circular redirects,
 * attaches a cookie read from stored preferences and publishes the client as CLIENT. get and post
 * add an MD5 signature plus device and app fields to any non-null parameter set, resolve the URL
 * against API_URL and send the request asynchronously. init must run before any request, because
 * the client and the context are static state set there.
 */
package com.elvelia.bottle.api;

import android.content.Context;
import android.util.Log;

import com.elvelia.bottle.utils.AppUtils;
import com.elvelia.bottle.utils.EquipmentUtils;
import com.elvelia.bottle.utils.Md5Util;
import com.elvelia.bottle.utils.SPUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.client.params.ClientPNames;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

/**
 * 网络请求类
 */

public class ApiHttpClient {

    private static AsyncHttpClient CLIENT;

    /**
     * Read from a system property, with a fixed default; its trailing slash means relative paths
     * should not begin with "/".
     */
    public static String API_URL = System.getProperty("bottle.api.url", "https://api.sample-host.example/api/");

    private static Context mContext;

    public static void init(Context context) {
        // Stored first because setHttpClient calls getCookie, which reads preferences through this
        // context.
        mContext = context;

        AsyncHttpClient httpClient = new AsyncHttpClient();
        // Both timeouts are in milliseconds, so 100000 means 100 seconds.
        httpClient.setConnectTimeout(100000);
        httpClient.setResponseTimeout(100000);
        setHttpClient(httpClient);
    }

    public static AsyncHttpClient getHttpClient() {
        return CLIENT;
    }

    public static void log(String message) {
        Log.i("ApiHttpClient", message);
    }

    public static String getAbsoluteApiUrl(String relativeUrl) {

        return relativeUrl.startsWith("http:") || relativeUrl.startsWith("https:") ? relativeUrl : API_URL + relativeUrl;
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler res) {
        if (params != null) {
            // The hash is taken before the device and app fields are added, so it covers only the
            // caller's own parameters; moving this line would change what is signed.
            params.put("sign", Md5Util.getMD5String(params.toString() + "SIGN_SALT_PLACEHOLDER"));
            params.put("os_type", "android");
            params.put("os_model", EquipmentUtils.getSystemModel());
            params.put("os_version", EquipmentUtils.getSystemVersion());
            params.put("os_brand", EquipmentUtils.getDeviceManufacturer());
            params.put("app_version_code", AppUtils.getVersionCode(mContext));
            params.put("app_version_name", AppUtils.getVersionName(mContext));
            params.put("app_store_publish_tag", "android-live-4.1.8-baidu-market");
        }
        // With null params nothing is added or signed, and the log line prints "null" after the
        // "?".
        CLIENT.get(getAbsoluteApiUrl(url), params, res);
        log("GET " + url + "?" + params);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler res) {
        if (params != null) {
            // Same order as in get: the signature covers only the parameters the caller passed in.
            params.put("sign", Md5Util.getMD5String(params.toString() + "SIGN_SALT_PLACEHOLDER"));
            params.put("os_type", "android");
            params.put("os_model", EquipmentUtils.getSystemModel());
            params.put("os_version", EquipmentUtils.getSystemVersion());
            params.put("os_brand", EquipmentUtils.getDeviceManufacturer());
            params.put("app_version_code", AppUtils.getVersionCode(mContext));
            params.put("app_version_name", AppUtils.getVersionName(mContext));
            params.put("app_store_publish_tag", "android-live-4.1.8-baidu-market");
        }
        CLIENT.post(getAbsoluteApiUrl(url), params, res);
        log("POST " + url + "?" + params);
    }

    public static void setHttpClient(AsyncHttpClient httpClient) {
        httpClient.getHttpClient().getParams()
                .setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
        // The cookie is read only once, here, so a changed stored key reaches requests only after
        // destroyAndRestore builds a new client.
        httpClient.addHeader("Cookie", getCookie());
        CLIENT = httpClient;
    }

    /**
     * Discards the current client and runs init again, so the header picks up the cookie that is
     * stored now.
     */
    public static void destroyAndRestore(Context context) {
        CLIENT = null;
        init(context);
    }

    public static String getCookie() {
        String skeyName = (String) SPUtil.get(mContext, "skeyName", "");    //SKEY
        String skey = (String) SPUtil.get(mContext, "skey", "");    //SKEY
        // With nothing stored this returns "="; with name "sid" and value "abc" it returns
        // "sid=abc".
        return skeyName + "=" + skey;
    }

    private static void initSSL(AsyncHttpClient httpClient) {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            MySSLSocketFactory sf = new MySSLSocketFactory(trustStore);
            sf.setHostnameVerifier(MySSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            httpClient.setSSLSocketFactory(sf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class MySSLSocketFactory extends SSLSocketFactory {
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // Use the platform's default trust managers
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                throws IOException {
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }
}
