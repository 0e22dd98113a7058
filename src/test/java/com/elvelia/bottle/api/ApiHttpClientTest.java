/*
 * Checks ApiHttpClient against the test server. It verifies the base URL that relative paths
 * resolve against and that absolute http and https URLs pass through unchanged. It also checks
 * that a real request made through AppApi reaches the server, makes it store an SMS code and
 * carries a signature.
 */
package com.elvelia.bottle.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.elvelia.bottle.AppTestRunner;
import com.elvelia.bottle.Flow;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;

import cz.msebera.android.httpclient.Header;
import stubserver.Sms;

@RunWith(AppTestRunner.class)
public class ApiHttpClientTest {

    @Test
    public void relativePathsGoToTheSettingAndAbsoluteOnesStay() {
        assertEquals(Flow.server().apiUrl(), ApiHttpClient.API_URL);
        assertEquals(Flow.server().apiUrl() + "cp-biz/get-cp-tag-list", ApiHttpClient.getAbsoluteApiUrl("cp-biz/get-cp-tag-list"));
        assertEquals("https://static.example/a.png", ApiHttpClient.getAbsoluteApiUrl("https://static.example/a.png"));
        assertEquals("http://static.example/a.png", ApiHttpClient.getAbsoluteApiUrl("http://static.example/a.png"));
    }

    @Test
    public void aSignedGetReachesTheServer() {
        ApiHttpClient.init(RuntimeEnvironment.getApplication());
        String phone = Flow.newPhone();
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        // The handler writes into a one-slot array because the anonymous class can only capture
        // effectively final locals.
        String[] answer = new String[1];
        AppApi.smsCode(params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String s) {
                answer[0] = s;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                // A failure also fills the slot, so the wait below ends and the assertion message
                // shows the cause instead of timing out.
                answer[0] = "failed " + throwable;
            }
        });
        Flow.until("the answer", () -> answer[0] != null);
        assertTrue(answer[0], answer[0].contains("\"code\":0"));
        assertNotNull(Sms.lastCode(phone));
        // The same RequestParams object contains sign= after the call, so the signature is added
        // to the caller's own params.
        assertTrue(params.toString().contains("sign="));
    }
}
