/*
 * Holds one shared asynchronous HTTP client and routes every API call through it, resolving
 * relative paths against API_URL. get and post add an MD5 sign plus device and app fields to
 * non-null parameters before sending. init or initOnce must run first: each records the Context
 * used for cookie and version lookups, and setHttpClient then attaches a Cookie header read from
 * preferences at that moment.
 */
package com.elvelia.live.api;

import android.content.Context;
import android.util.Log;

import com.elvelia.live.utils.AppUtils;
import com.elvelia.live.utils.EquipmentUtils;
import com.elvelia.live.utils.Md5Util;
import com.elvelia.live.utils.SPUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Shared, static HTTP state. Every request goes through CLIENT, so init or initOnce must run before
 * get or post is first called.
 */
public class ApiHttpClient {
    /**
     * Read from the system property live.api.url, else the default; it is public and mutable, and
     * every later call resolves against its current value.
     */
    public static String API_URL;
    private static AsyncHttpClient CLIENT;
    private static Context mContext;

    static {
        API_URL = System.getProperty("live.api.url", "https://api-host.example/api/");
    }

    /**
     * Returns at once if a client exists, so only the first call's Context and 100000 ms timeouts
     * apply.
     */
    public static void initOnce(Context context) {
        if (CLIENT != null)
            return;
        mContext = context;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(100000);
        client.setResponseTimeout(100000);
        ApiHttpClient.setHttpClient(client);
    }

    /**
     * Always replaces the client, with 5000 ms connect and 7000 ms response timeouts, and rereads
     * the cookie.
     */
    public static void init(Context context) {
        mContext = context;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(5000);
        client.setResponseTimeout(7000);
        ApiHttpClient.setHttpClient(client);
    }


    public static AsyncHttpClient getHttpClient() {
        return CLIENT;
    }

    public static void log(String message) {
        Log.i("ApiHttpClient", message);
    }

    public static String getAbsoluteApiUrl(String relativeUrl) {
        if (!relativeUrl.startsWith("http:") && !relativeUrl.startsWith("https:"))
            return API_URL + relativeUrl;
        return relativeUrl;
    }

    public static void get(String relativeUrl, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        if (params != null) {
            // The digest covers the caller's parameters as they stand here, before sign and the
            // device fields are added to the same object.
            String sign = Md5Util.getMD5String(params.toString() + "<sign-salt>");  //传入md5的串
            params.put("sign", sign);
            params.put("os_type", "android");
            params.put("os_model", EquipmentUtils.getSystemModel());
            params.put("os_version", EquipmentUtils.getSystemVersion());
            params.put("os_brand", EquipmentUtils.getDeviceManufacturer());
            params.put("app_version_code", AppUtils.getVersionCode(mContext));
            params.put("app_version_name", AppUtils.getVersionName(mContext));
            params.put("app_store_publish_tag", "android-live-4.1.8-baidu-market");

        }
        // With null params nothing is added and the bare URL is sent; the log shows the relative
        // path and prints null for the parameters.
        CLIENT.get(getAbsoluteApiUrl(relativeUrl), params, responseHandler);
        log("GET " + relativeUrl + "?" + params);
    }

    public static void post(String relativeUrl, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        if (params != null) {
            String sign = Md5Util.getMD5String(params.toString() + "<sign-salt>");  //传入md5的串
            params.put("sign", sign);
            params.put("os_type", "android");
            params.put("os_model", EquipmentUtils.getSystemModel());
            params.put("os_version", EquipmentUtils.getSystemVersion());
            params.put("os_brand", EquipmentUtils.getDeviceManufacturer());
            params.put("app_version_code", AppUtils.getVersionCode(mContext));
            params.put("app_version_name", AppUtils.getVersionName(mContext));
            params.put("app_store_publish_tag", "android-live-4.1.8-baidu-market");
        }
        CLIENT.post(getAbsoluteApiUrl(relativeUrl), params, responseHandler);
        log("POST " + relativeUrl + "?" + params);
    }

    public static void setHttpClient(AsyncHttpClient client) {
        // Lets a redirect chain that revisits a URL be followed instead of rejected.
        client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
        // Read once per client, so a changed stored key reaches requests only after init or
        // destroyAndRestore installs a new one; mContext must already be set.
        client.addHeader("Cookie", getCookie());
        CLIENT = client;
    }

    public static void destroyAndRestore(Context context) {
        CLIENT = null;
        init(context);
    }

    public static String getCookie() {
        // Joins the preference values under skeyName and skey as name=value, for example sid and
        // abc give sid=abc.
        return (String) SPUtil.get(mContext, "skeyName", "") + "=" + (String) SPUtil.get(mContext, "skey", "");
    }

    /**
     * HttpClient SSL setup using the system trust store
     */
    private static void initSSL(AsyncHttpClient client) {

        try {
            KeyStore localTrustStore = null;
            localTrustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null gives an empty key store for the parent class; trust decisions
            // come from the system trust managers inside MySSLSocketFactory.
            localTrustStore.load(null, null);
            MySSLSocketFactory socketFactory = new MySSLSocketFactory(localTrustStore);
            socketFactory.setHostnameVerifier(MySSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            client.setSSLSocketFactory(socketFactory);

        } catch (Exception e) {
            // A setup failure is only printed, and the client keeps its previous socket factory.
            e.printStackTrace();
        }

    }

    /**
     * Both overridden createSocket methods use an SSLContext initialised with the platform's
     * default trust managers, so certificate trust follows the device's system store.
     */
    private static class MySSLSocketFactory extends SSLSocketFactory {

        SSLContext sslContext = SSLContext.getInstance("TLS");

        public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // system default trust managers
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);

            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port,
                                   boolean autoClose) throws IOException {
            // Wraps an already connected socket in TLS for the given host and port; autoClose
            // decides whether closing it also closes the underlying socket.
            return sslContext.getSocketFactory().createSocket(socket, host,
                    port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }

}
