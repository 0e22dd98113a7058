/*
 * Maps each app operation to a fixed endpoint path and hands it to ApiHttpClient.get, so every
 * call here is an asynchronous GET whose parameters travel in the query string, gain the sign and
 * device fields, and resolve against API_URL. Results reach only the supplied handler; nothing is
 * returned or cached here.
 */
package com.elvelia.live.api;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Api 接口API
 */
public class AppApi {

    /**
     * 获取用户信息
     *
     * @param params
     * @param responseHandler
     */
    public static void getUserInfo(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // Passing null params sends the request without sign or device fields, since
        // ApiHttpClient.get adds them only to a non-null object.
        ApiHttpClient.get("account/account-read/get-user-info", params, responseHandler);
    }

    /**
     * 配对时候发送 ACTION 标识
     *
     * @param params
     * @param responseHandler
     */
    public static void writeMatchAction(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // One of the few paths outside cp-live; like every call here it relies on ApiHttpClient
        // having been initialised, otherwise CLIENT is null when get runs.
        ApiHttpClient.get("cp-chat/write-match-action", params, responseHandler);
    }

    /**
     * 获得直播信息
     *
     * @param params
     * @param responseHandler
     */
    public static void getLiveConfig(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        ApiHttpClient.get("cp-live/get-live-config", params, responseHandler);
    }

    /**
     * 主播建立房间
     *
     * @param params
     * @param responseHandler
     */
    public static void createRoom(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // The params object is changed in place by get, so reusing it for a second call sends a
        // sign computed over the previous sign and device fields as well.
        ApiHttpClient.get("cp-live/create-room", params, responseHandler);
    }

    /**
     * 入房
     *
     * @param params
     * @param responseHandler
     */
    public static void joinRoom(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        ApiHttpClient.get("cp-live/join-room", params, responseHandler);
    }

    /**
     * 结束房间
     *
     * @param params
     * @param responseHandler
     */
    public static void overRoom(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // over-room, over-room-by-stream and over-room-by-anchor are separate endpoints; the
        // method a caller picks alone decides the path, as nothing here branches.
        ApiHttpClient.get("cp-live/over-room", params, responseHandler);
    }

    /**
     * 第三方推流结束
     *
     * @param params
     * @param responseHandler
     */
    public static void overRoomByStream(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        ApiHttpClient.get("cp-live/over-room-by-stream", params, responseHandler);
    }

    /**
     * 主播结束直播
     *
     * @param params
     * @param responseHandler
     */
    public static void overRoomByAnchor(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        ApiHttpClient.get("cp-live/over-room-by-anchor", params, responseHandler);
    }

    /**
     * 更新房间状态
     *
     * @param params
     * @param responseHandler
     */
    public static void updateChatRoomStatus(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        ApiHttpClient.get("cp-live/update-chat-room-status", params, responseHandler);
    }

    /**
     * 获取直播视频云账户信息
     *
     * @param params
     * @param responseHandler
     */
    public static void checkVideoChatAccount(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        ApiHttpClient.get("cp-live/check-video-chat-account", params, responseHandler);
    }

    /**
     * Shares the flow of checkVideoChatAccount and differs only in the path,
     * check-live-video-account.
     */
    public static void checkLiveVideoAccount(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        ApiHttpClient.get("cp-live/check-live-video-account", params, responseHandler);
    }

    /**
     * 送礼
     *
     * @param params
     * @param responseHandler
     */
    public static void sendGift(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // Sent as GET like every call here, so the gift parameters travel in the URL query string
        // and appear in the GET log line.
        ApiHttpClient.get("cp-live/send-gift", params, responseHandler);
    }

    /**
     * 获取礼物单
     *
     * @param params
     * @param responseHandler
     */
    public static void getLiveGift(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        ApiHttpClient.get("cp-live/get-live-gift", params, responseHandler);
    }

    /**
     * 获取用户钻石
     *
     * @param params
     * @param responseHandler
     */
    public static void getUserDiamond(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // The only path under cp-pay.
        ApiHttpClient.get("cp-pay/get-user-diamond", params, responseHandler);
    }

    /**
     * 获取直播媒体
     *
     * @param params
     * @param responseHandler
     */
    public static void getLiveMedia(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        ApiHttpClient.get("cp-live/get-live-media", params, responseHandler);
    }

    public static void getAudioAvatar(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        ApiHttpClient.get("cp-live/get-audio-avatar", params, responseHandler);
    }

    /**
     * The method name and the path differ: the path is get-chat-anchor-assets.
     */
    public static void getAnchorAssets(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        ApiHttpClient.get("cp-live/get-chat-anchor-assets", params, responseHandler);
    }

    /**
     * Takes whatever params the caller fills; nothing here checks which keys are present.
     */
    public static void consumeAssets(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        ApiHttpClient.get("cp-live/consume-assets", params, responseHandler);
    }

    public static void getCpSetting(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // Path is under cp-biz, the only call with that prefix.
        ApiHttpClient.get("cp-biz/get-cp-setting", params, responseHandler);
    }

}
