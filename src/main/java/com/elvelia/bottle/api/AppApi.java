/*
 * Maps each server operation the app uses to a fixed path string and hands that path, together
 * with the caller's RequestParams and AsyncHttpResponseHandler, straight to ApiHttpClient. Every
 * method is static, returns void and keeps no state, and no method calls another, so this class
 * imposes no order of calls; any sequence the server expects must be arranged by the callers,
 * usually by starting the next request from the previous handler. Results reach the caller only
 * through the handler, never as a return value. Four methods send through ApiHttpClient.post and
 * all others through ApiHttpClient.get, so per endpoint only the verb and the path string vary.
 */
package com.elvelia.bottle.api;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * A holder of static methods with no fields and no declared constructor, so Java supplies a public
 * no-argument one; an instance would carry nothing, and callers reach every method through the
 * class name.
 */
public class AppApi {
	
	/**
	 * Forwards params and handler untouched to the account/account-read/report-basic-info path;
	 * this method adds no values, checks none and returns before any response, so everything the
	 * server needs must already be in params.
	 */
	public static void reportBasicInfo(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("account/account-read/report-basic-info", params, handler);
	}
	
	/**
	 * Uses the mobile-sms-code path; smsCode2 below has an identical signature and differs only by
	 * the trailing 2 in its path, so the compiler cannot catch a call to the wrong one of the
	 * pair.
	 */
	public static void smsCode(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("account/account-read/mobile-sms-code", params, handler);
	}
	
	/**
	 * The path mobile-sms-code2 is the only thing separating this from smsCode; swapping the two
	 * calls changes which server path answers while the code still compiles.
	 */
	public static void smsCode2(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("account/account-read/mobile-sms-code2", params, handler);
	}
	
	/**
	 * Targets mobile-sms-login, a different path from the mobile-app-login used by login below;
	 * both go through ApiHttpClient.get and carry only what the caller put into params.
	 */
	public static void smsLogin(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("account/account-read/mobile-sms-login", params, handler);
	}
	
	/**
	 * The top five methods share the account/account-read prefix; the whole literal is what
	 * ApiHttpClient receives, so a typo in the prefix silently points the call at another path.
	 */
	public static void login(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("account/account-read/mobile-app-login", params, handler);
	}
	
	/** 获取用户信息 */
	public static void getUserInfo(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Keeps the account/account-read prefix of the sign-in calls above rather than one of the
		// cp- prefixes used further down.
		ApiHttpClient.get("account/account-read/get-user-info", params, handler);
	}
	
	/** 修改用户信息 */
	public static void updateUserInfo(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Goes through ApiHttpClient.get like the reads around it and keeps the account-read
		// prefix; verb and path are fixed per method and not derived from the method name, so both
		// must stay as they are for the server to receive the same request.
		ApiHttpClient.get("account/account-read/update-user-info", params, handler);
	}
	
	/** 获取聊天话术列表 */
	public static void getTalkList(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Opens the huashu group of paths, which runs down to getRoomChatMessage except for the
		// bottle throw and pick calls, which use cp-chat.
		ApiHttpClient.get("huashu/get-talk-list", params, handler);
	}
	
	/** 获取花束分类 */
	public static void getCategoryList(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("huashu/get-category-list", params, handler);
	}
	
	/** 获取花束内容 */
	public static void getProductInfo(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("huashu/get-product-info", params, handler);
	}
	
	/** 创建花束 */
	public static void writeOrder(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// One of the four methods that call ApiHttpClient.post instead of get; switching the verb
		// changes how ApiHttpClient sends the same params, so it has to match what the server path
		// accepts.
		ApiHttpClient.post("huashu/write-order", params, handler);
	}
	
	/** 漂流瓶投放 */
	public static void writeThrowBottle(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Uses the cp-chat prefix although the methods around it use huashu; the prefix comes only
		// from this literal, so it must not be aligned with its neighbours by pattern.
		ApiHttpClient.get("cp-chat/write-throw-bottle", params, handler);
	}
	
	/** 漂流瓶拾起 */
	public static void writePickBottle(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Paired with writeThrowBottle on the same cp-chat prefix; nothing here makes a throw come
		// before a pick, and each is an independent request.
		ApiHttpClient.get("cp-chat/write-pick-bottle", params, handler);
	}
	
	/** 漂流瓶列表拾取历史 */
	public static void getBottleChatList(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("huashu/get-bottle-chat-list", params, handler);
	}
	
	/** 漂流瓶聊天记录 */
	public static void getBottleChatMessage(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// The same path tail get-bottle-chat-message appears again under cp-chat in
		// getCpChatMessage; the prefixes differ, so the two methods reach distinct paths and
		// cannot stand in for each other.
		ApiHttpClient.get("huashu/get-bottle-chat-message", params, handler);
	}
	
	/** 删除漂流瓶聊天 */
	public static void deleteBottle(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Deletes through ApiHttpClient.get; the method adds no identifier, so which record is
		// affected depends entirely on what the caller placed in params.
		ApiHttpClient.get("huashu/delete-bottle", params, handler);
	}
	
	/** 举报用户 */
	public static void jubaoUser(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Forwards to huashu/jubao-user; any target user the server needs must already be in
		// params, since nothing is added here.
		ApiHttpClient.get("huashu/jubao-user", params, handler);
	}
	
	/** 上线匹配 */
	public static void joinOnlineChat(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Sends to huashu/join-online-chat; writeCpChat further down sends to
		// cp-chat/join-online-chat, the same tail under a different prefix, so the two are
		// separate requests.
		ApiHttpClient.get("huashu/join-online-chat", params, handler);
	}
	
	/** 匹配排队人数 */
	public static void calcJoinOnlineScore(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Not linked to joinOnlineChat in this class; a caller that wants the queue count after
		// joining must issue this call itself, for example from the join request's handler.
		ApiHttpClient.get("huashu/calc-join-online-score", params, handler);
	}
	
	/** 视频秀场列表 */
	public static void getVideoList(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("huashu/get-video-list", params, handler);
	}
	
	/** 视频房间列表 */
	public static void getRoomList(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("huashu/get-room-list", params, handler);
	}
	
	/** 抢座 */
	public static void writeRoomSeat(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Writes a seat as a standalone request; getRoomSeat below is not triggered by it.
		ApiHttpClient.get("huashu/write-room-seat", params, handler);
	}
	
	/** 获取座位信息 */
	public static void getRoomSeat(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Nothing in this class orders writeRoomSeat before this read, so a caller that needs the
		// seat it just wrote should start this request from the write's handler.
		ApiHttpClient.get("huashu/get-room-seat", params, handler);
	}
	
	/** 检测敏感词 */
	public static void checkSenWords(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Sent through get, so the words to check travel as ordinary request parameters in
		// whatever form ApiHttpClient.get uses for params.
		ApiHttpClient.get("huashu/check-sen-words", params, handler);
	}
	
	/** 获取房间聊天记录 */
	public static void getRoomChatMessage(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Last method on the huashu prefix; the methods below use cp-biz, cp-dynamic, cp-chat,
		// cp-pay, cp-theme and cp-live.
		ApiHttpClient.get("huashu/get-room-chat-message", params, handler);
	}
	
	/** 脸谱列表 */
	public static void getFaceList(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Opens the face group on cp-biz; getFaceUse with writeFaceUse and getFaceCollect with
		// writeFaceCollect each pair a read and a write on matching path tails.
		ApiHttpClient.get("cp-biz/get-face-list", params, handler);
	}
	
	/** 获取脸谱模板 */
	public static void getFaceTemplates(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-biz/get-face-templates", params, handler);
	}
	
	/** 脸谱使用获取 */
	public static void getFaceUse(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-biz/get-face-use", params, handler);
	}
	
	/** 写入使用脸谱 */
	public static void writeFaceUse(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-biz/write-face-use", params, handler);
	}
	
	/** 脸谱收藏获取 */
	public static void getFaceCollect(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-biz/get-face-collect", params, handler);
	}
	
	/** 操作脸谱 */
	public static void writeFaceCollect(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-biz/write-face-collect", params, handler);
	}
	
	/** 脸谱上传 */
	public static void writeFaceCollectUpload(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Sent through get like its neighbours; whatever the caller put in params, files included,
		// is passed to ApiHttpClient.get unchanged, and this method adds nothing.
		ApiHttpClient.get("cp-biz/write-face-collect-upload", params, handler);
	}
	
	/** 写入动态的互动请求 */
	public static void writeUserDynamicAction(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Starts the dynamic group; list, hello-list and detail reads use cp-chat while actions,
		// comments, assets and topics use cp-dynamic, so the prefix must be copied from each
		// method, not guessed from the feature.
		ApiHttpClient.get("cp-dynamic/write-user-dynamic-action", params, handler);
	}
	
	/** 创建动态 */
	public static void writeDynamic(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-dynamic/write-dynamic", params, handler);
	}
	
	/** 写入动态资源 */
	public static void writeDynamicAssets(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-dynamic/write-dynamic-assets", params, handler);
	}
	
	/** 动态列表 */
	public static void getDynamicList(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Lives under cp-chat, unlike the cp-dynamic writes just above it.
		ApiHttpClient.get("cp-chat/get-dynamic-list", params, handler);
	}
	
	/** 即刻搭讪动态列表 */
	public static void getHelloDynamicList(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Shares the cp-chat prefix with getDynamicList; the two differ only by the hello segment
		// in the path.
		ApiHttpClient.get("cp-chat/get-hello-dynamic-list", params, handler);
	}
	
	/** 获取动态评论 */
	public static void getDynamicComment(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-dynamic/get-dynamic-comment", params, handler);
	}
	
	/** 删除动态评论 */
	public static void deleteDynamicComment(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-dynamic/delete-dynamic-comment", params, handler);
	}
	
	/** 留下评论 */
	public static void writeDynamicComment(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-dynamic/write-dynamic-comment", params, handler);
	}
	
	/** 动态详情 */
	public static void getDynamicDetail(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Read on cp-chat while the comment calls around it use cp-dynamic.
		ApiHttpClient.get("cp-chat/get-dynamic-detail", params, handler);
	}
	
	/** 点赞评论 */
	public static void writeDynamicCommentAction(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Differs from writeDynamicAction below only by the comment segment in its path; choosing
		// the wrong one sends the same params to the other target.
		ApiHttpClient.get("cp-dynamic/write-dynamic-comment-action", params, handler);
	}
	
	/** 动态话题列表 */
	public static void getDynamicTopicList(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-dynamic/get-dynamic-topic-list", params, handler);
	}
	
	/** 点赞动态 */
	public static void writeDynamicAction(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-dynamic/write-dynamic-action", params, handler);
	}
	
	/** 获取话题信息 */
	public static void getDynamicTopic(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-dynamic/get-dynamic-topic", params, handler);
	}
	
	/** 兑换VIP */
	public static void writeExchangeVip(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Starts the cp-pay group used by the VIP exchange and payment order calls.
		ApiHttpClient.get("cp-pay/write-exchange-vip", params, handler);
	}
	
	/** 获取支付订单信息 */
	public static void getPayOrderInfo(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-pay/get-pay-order-info", params, handler);
	}
	
	/** 站内信息 */
	public static void getChatInfo(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Begins the cp-chat message group; the delete and unread calls after it share the same
		// prefix.
		ApiHttpClient.get("cp-chat/get-chat-info", params, handler);
	}
	
	/** 删除站内信 */
	public static void deleteUserChat(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-chat/delete-user-chat", params, handler);
	}
	
	/** 消息未读数量 */
	public static void getUnreadStatus(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-chat/get-unread-status", params, handler);
	}
	
	/** 获取用户限制次数 */
	public static void getUserLimitCount(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-chat/get-user-limit-count", params, handler);
	}
	
	/** 进行超级展示 */
	public static void writeSuperShow(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Independent of getUserLimitCount; this class does not check any limit before sending, so
		// a caller that wants to check first must chain the two itself.
		ApiHttpClient.get("cp-chat/write-super-show", params, handler);
	}
	
	/** 配对获取 */
	public static void getMatchUser(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-chat/get-match-user", params, handler);
	}
	
	/** 拉黑用户 */
	public static void writeUserBlock(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-chat/write-user-block", params, handler);
	}
	
	/** 获取配对的标记 */
	public static void getMatchAction(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-chat/get-match-action", params, handler);
	}
	
	/** 匹配事件写入 */
	public static void writeMatchAction(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Pairs with getMatchAction above on the same cp-chat prefix and matching tail.
		ApiHttpClient.get("cp-chat/write-match-action", params, handler);
	}
	
	/** 开始会话 */
	public static void writeCpChat(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Its name starts with write but its path is cp-chat/join-online-chat; the path, not the
		// name, decides the request, and it shares that tail with joinOnlineChat's huashu path.
		ApiHttpClient.get("cp-chat/join-online-chat", params, handler);
	}
	
	/** 关陪用户获取 */
	public static void getGuanPeiUser(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-chat/get-guan-pei-user", params, handler);
	}
	
	/** 检测关陪特殊身份 */
	public static void getGuanPeiUserLimit(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Separate request from getGuanPeiUser; neither method calls the other.
		ApiHttpClient.get("cp-chat/get-guan-pei-user-limit", params, handler);
	}
	
	/** 获取私信列表 */
	public static void getCpChatList(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-chat/get-cp-chat-list", params, handler);
	}
	
	/** 获取系统信息 */
	public static void getCpSystemChatList(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// getCpSystemChatList and getCpSystemChatListV2 carry the same Javadoc and signature; only
		// the -v2 suffix separates their paths, so a caller picks the endpoint by which method it
		// calls.
		ApiHttpClient.get("cp-chat/get-system-chat-list", params, handler);
	}
	
	/** 获取系统信息 */
	public static void getCpSystemChatListV2(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Adds -v2 to the path of getCpSystemChatList and nothing else.
		ApiHttpClient.get("cp-chat/get-system-chat-list-v2", params, handler);
	}
	
	/** 获取系统公告 */
	public static void getSystemNoticeList(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-chat/get-system-notice-list", params, handler);
	}
	
	/** 获取私信消息 */
	public static void getPrivateMessageList(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// The method name ends in List but the path is cp-live/get-private-message; the Java name
		// never reaches the request.
		ApiHttpClient.get("cp-live/get-private-message", params, handler);
	}
	
	/** 获取私信通知 */
	public static void getPrivateNoticeList(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Same cp-live prefix and naming pattern as getPrivateMessageList, with the path ending in
		// get-private-notice.
		ApiHttpClient.get("cp-live/get-private-notice", params, handler);
	}
	
	/** 系统公告标记已读 */
	public static void writeSystemNoticeRead(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Marking notices read is its own request; getSystemNoticeList does not call it.
		ApiHttpClient.get("cp-chat/write-system-notice-read", params, handler);
	}
	
	/** 获取聊天记录 */
	public static void getCpChatMessage(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Reaches cp-chat/get-bottle-chat-message, the same tail as getBottleChatMessage but under
		// the cp-chat prefix.
		ApiHttpClient.get("cp-chat/get-bottle-chat-message", params, handler);
	}
	
	/** 获取配对信息 */
	public static void getMatchInfo(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-chat/get-match-info", params, handler);
	}
	
	/** 历史会话列表 */
	public static void getMatchHistoryUser(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-chat/get-match-history-user", params, handler);
	}
	
	/** 写入娱乐聊天 */
	public static void writeMatchChat(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-chat/write-match-chat", params, handler);
	}
	
	/** 好友列表 */
	public static void getMyFriendList(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-chat/get-my-friend-list", params, handler);
	}
	
	/** 动态互动通知列表 */
	public static void getDynamicNoticeList(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-chat/get-dynamic-notice-list", params, handler);
	}
	
	/** 动态通知未读数量统计 */
	public static void getDynamicNoticeUnreadCount(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Reads the count; writeDynamicNoticeUnreadCount below resets it, and nothing here orders
		// one before the other.
		ApiHttpClient.get("cp-chat/get-dynamic-notice-unread-count", params, handler);
	}
	
	/** 重置动态通知未读数量 */
	public static void writeDynamicNoticeUnreadCount(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// The three resets here each send their own request; calling one does not call the others
		// from this class.
		ApiHttpClient.get("cp-chat/write-dynamic-notice-unread-count", params, handler);
	}
	
	/** 重置谁看过我未读数量 */
	public static void writeVisitUnreadCount(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-chat/write-visit-unread-count", params, handler);
	}
	
	/** 重置收到喜欢未读数量 */
	public static void writeLoveUnreadCount(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-chat/write-love-unread-count", params, handler);
	}
	
	/** 写入匹配语音 */
	public static void writeMatchAudio(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-chat/write-match-audio", params, handler);
	}
	
	/** 写入CP漂流瓶聊天 */
	public static void writeCpBottle(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-chat/write-cp-bottle", params, handler);
	}
	
	/** 配对漂流瓶列表 */
	public static void getMatchBottleList(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-chat/get-match-bottle-list", params, handler);
	}
	
	/** 写入瓶子操作 */
	public static void writeUserBottleAction(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// The path is write-bottle-action, without the user segment that the method name carries.
		ApiHttpClient.get("cp-chat/write-bottle-action", params, handler);
	}
	
	/** 列出用户投放的瓶子 */
	public static void getUserBottleList(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-chat/get-user-bottle-list", params, handler);
	}
	
	/** 可用回复漂流瓶列表 */
	public static void getUserActionBottleList(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-chat/get-user-action-bottle-list", params, handler);
	}
	
	/** 删除投放的漂流瓶 */
	public static void deleteUserBottle(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-chat/delete-user-bottle", params, handler);
	}
	
	/** 测试接口 */
	public static void test(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Built exactly like the other methods, with no condition around the call, so calling it
		// sends a real request to cp-chat/test.
		ApiHttpClient.get("cp-chat/test", params, handler);
	}

	/** 注销用户账户 */
	public static void cancelUserAccount(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Sent through get with only the caller's params; this method asks for no confirmation, so
		// any confirmation step belongs to the caller before it calls here.
		ApiHttpClient.get("cp-biz/cancel-user-account", params, handler);
	}
	
	
	/** 获取用户标记 */
	public static void getUserMark(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-biz/get-user-mark", params, handler);
	}
	
	/** 写入用户标记 */
	public static void writeUserMark(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-biz/write-user-mark", params, handler);
	}
	
	/** 获取用户的各项计数 */
	public static void getUserAllCount(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-biz/get-user-all-count", params, handler);
	}
	
	/** 获取用户浏览记录 */
	public static void getUserVisit(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Reads visits under cp-chat, while writeUserVisit below writes them under cp-biz.
		ApiHttpClient.get("cp-chat/get-user-visit", params, handler);
	}
	
	/** 写入用户浏览记录 */
	public static void writeUserVisit(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Uses cp-biz although its read counterpart getUserVisit uses cp-chat.
		ApiHttpClient.get("cp-biz/write-user-visit", params, handler);
	}
	
	/** 写入筛选 */
	public static void writeUserMatchSetting(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-biz/write-user-match-setting", params, handler);
	}
	
	/** 获取筛选设置 */
	public static void getUserMatchSetting(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Reads back the settings that writeUserMatchSetting sends; the two are independent
		// requests with matching path tails.
		ApiHttpClient.get("cp-biz/get-user-match-setting", params, handler);
	}
	
	/** 写入用户反馈 */
	public static void writeUserFeedBack(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-biz/write-user-feed-back", params, handler);
	}
	
	/** 获取用户的签到信息 */
	public static void getDaySignin(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-biz/get-day-signin", params, handler);
	}
	
	/** 写入签到 */
	public static void writeDaySignin(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Pairs with getDaySignin; nothing here prevents repeated calls, so any per-day rule is
		// left to the server.
		ApiHttpClient.get("cp-biz/write-day-signin", params, handler);
	}
	
	/** 获取特惠数据 */
	public static void getCpDiscount(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-biz/get-cp-discount", params, handler);
	}
	
	/** 获取系统配置信息 */
	public static void getCpSetting(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-biz/get-cp-setting", params, handler);
	}
	
	/** 获取话术列表 */
	public static void getTalkMessageList(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-biz/get-talk-message-list", params, handler);
	}
	
	/** 获取随机资料 */
	public static void getRandomProfile(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-biz/get-random-profile", params, handler);
	}
	
	/** 获取标签列表 */
	public static void getCpTagList(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-biz/get-cp-tag-list", params, handler);
	}
	
	/** 获取漂流瓶标签列表 */
	public static void getBottleTagList(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-biz/get-bottle-tag-list", params, handler);
	}
	
	/** 创建自定义标签 */
	public static void writeCpTag(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-biz/write-cp-tag", params, handler);
	}
	
	/** 更新关陪信息 */
	public static void updateGuanPeiInfo(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-biz/update-guan-pei-info", params, handler);
	}
	
	/** 更新CP问答信息 */
	public static void updateCpAskInfo(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-biz/update-cp-ask-info", params, handler);
	}
	
	/** 获取CP问答信息 */
	public static void getCpAskInfo(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-biz/get-cp-ask-info", params, handler);
	}
	
	/** 获取认证设置 */
	public static void getBadgeAuth(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-biz/get-badge-auth", params, handler);
	}
	
	/** 变更认证信息 */
	public static void writeBadgeAuth(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-biz/write-badge-auth", params, handler);
	}
	
	/** 获取更新信息 */
	public static void getUpdateVersionInfo(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-biz/get-update-version-info", params, handler);
	}
	
	/** 获取更新信息V2 */
	public static void getUpdateVersionInfoV2(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// getUpdateVersionInfo and this method differ only by the -v2 path suffix.
		ApiHttpClient.get("cp-biz/get-update-version-info-v2", params, handler);
	}
	
	/** 测试次数 */
	public static void getAnswerTypeCount(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-biz/get-answer-type-count", params, handler);
	}
	
	/** 恋爱测试题目题库 */
	public static void getCpLoveTestList(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Opens the cp-theme prefix, used again by the star and dress calls below.
		ApiHttpClient.get("cp-theme/get-cp-love-test-list", params, handler);
	}
	
	/** 任务状态获取 */
	public static void getThemeTask(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// The theme task calls from here to getThemeTaskReward use cp-chat despite their theme
		// names.
		ApiHttpClient.get("cp-chat/get-theme-task", params, handler);
	}
	
	/** 匹配任务用户 */
	public static void matchThemeTaskUser(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-chat/match-theme-task-user", params, handler);
	}
	
	/** 删除任务用户 */
	public static void deleteThemeTaskUser(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-chat/delete-theme-task-user", params, handler);
	}
	
	/** 写入任务进度 */
	public static void writeThemeTaskIndex(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-chat/write-theme-task-index", params, handler);
	}
	
	/** 获取任务奖励 */
	public static void getThemeTaskReward(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-chat/get-theme-task-reward", params, handler);
	}
	
	/** 写入星球 */
	public static void writeCpStar(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Begins the star calls on cp-theme, which run down to getStarBasicData.
		ApiHttpClient.get("cp-theme/write-cp-star", params, handler);
	}
	
	/** 寻找一个匹配 */
	public static void getStarMatch(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-theme/get-star-match", params, handler);
	}
	
	/** 星球匹配漂流瓶 */
	public static void getStarMatchBottle(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-theme/get-star-match-bottle", params, handler);
	}
	
	/** 星球聊天数据接口 */
	public static void writeStarChat(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-theme/write-star-chat", params, handler);
	}
	
	/** 获取星球上的聊天 */
	public static void getStarMatchList(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-theme/get-star-match-list", params, handler);
	}
	
	/** 星球消息已读接口 */
	public static void writeStarRead(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Marking star messages read is separate from fetching them with getStarMatchList.
		ApiHttpClient.get("cp-theme/write-star-read", params, handler);
	}
	
	/** 删除星球历史配对记录 */
	public static void deleteStarHistory(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-theme/delete-star-history", params, handler);
	}
	
	/** 星球基础配置 */
	public static void getStarBasicData(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-theme/get-star-basic-data", params, handler);
	}

	
	/** 主题模糊列表 */
	public static void getThemeBlurList(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Theme blur calls go to cp-biz, not to cp-theme like the star calls above.
		ApiHttpClient.get("cp-biz/get-theme-blur-list", params, handler);
	}
	
	/** 写入主题模糊操作 */
	public static void writeThemeBlur(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-biz/write-theme-blur", params, handler);
	}
	
	/** 获取装扮列表 */
	public static void getCpDressList(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-theme/get-cp-dress-list", params, handler);
	}
	
	/** 写入用户装扮 */
	public static void writeUserDress(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-theme/write-user-dress", params, handler);
	}
	
	/** 获取白名单按钮 */
	public static void getWhiteBtn(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Opens the cp-live group used by most of the remaining methods.
		ApiHttpClient.get("cp-live/get-white-btn", params, handler);
	}
	
	/** 获取创建直播间权限 */
	public static void getLiveRoomCreateAuth(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-live/get-live-room-create-auth", params, handler);
	}
	
	/** 获取主播直播权限 */
	public static void getAnchorLiveAuth(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-live/get-anchor-live-auth", params, handler);
	}
	
	/** 获取动态按钮 */
	public static void getDynamicBtn(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-live/get-dynamic-btn", params, handler);
	}
	
	/** 加入房间 */
	public static void joinRoom(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// joinRoom, liveJoinRoom and playRoomJoin send to three different cp-live paths; they are
		// separate requests, and none of them calls another.
		ApiHttpClient.get("cp-live/join-room", params, handler);
	}
	
	/** 加入直播房间 */
	public static void liveJoinRoom(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-live/live-join-room", params, handler);
	}

	/**
	 * 继续房间
	 */
	public static void playRoomJoin(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-live/play-room-join", params, handler);
	}
	
	/**
	 * 创建直播房间
	 */
	public static void createRoom(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-live/create-room", params, handler);
	}
	
	/**
	 * 直播中权限验证
	 */
	public static void chatJoinRoomAuth(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Nothing in this class requires this check before chatJoinRoom; a caller that wants the
		// check first must start chatJoinRoom from this request's handler.
		ApiHttpClient.get("cp-live/chat-join-room-auth", params, handler);
	}
	
	/**
	 * 直播间进出处理
	 */
	public static void chatJoinRoom(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-live/chat-join-room", params, handler);
	}
	

	/**
	 * 直播间动作
	 */
	public static void getUserNoticeAction(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-live/get-user-notice-action", params, handler);
	}
	
	/**
	 * 直播间动作写入
	 */
	public static void writeUserNoticeAction(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-live/write-user-notice-action", params, handler);
	}
	
	/**
	 * 钻石充值配置
	 */
	public static void getDiamondProduct(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Diamond product and balance reads use cp-pay, while getUserBillList below uses cp-live.
		ApiHttpClient.get("cp-pay/get-diamond-product", params, handler);
	}
	
	/**
	 * 获取用户的钻石数量
	 */
	public static void getUserDiamond(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-pay/get-user-diamond", params, handler);
	}
	
	/**
	 * 获取用户的金额记录
	 */
	public static void getUserBillList(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-live/get-user-bill-list", params, handler);
	}
	
	/**
	 * 付费打招呼记账
	 */
	public static void writePayHelloChat(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// The path is write-pay-hello, shorter than the method name suggests.
		ApiHttpClient.get("cp-live/write-pay-hello", params, handler);
	}
	
	/**
	 * 获取用户发布权限
	 */
	public static void getReleaseAuth(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-live/get-release-auth", params, handler);
	}
	
	/**
	 * 获取用户视频权限
	 */
	public static void getViewVideoAuth(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-live/get-view-video-auth", params, handler);
	}
	
	/**
	 * 写入用户视频权限
	 */
	public static void writeViewVideoAuth(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Writes what getViewVideoAuth reads, on the matching cp-live tail.
		ApiHttpClient.get("cp-live/write-view-video-auth", params, handler);
	}
	
	/**
	 * 写入用户标签权限
	 */
	public static void writeUserTagAuth(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-live/write-user-tag-auth", params, handler);
	}
	
	/**
	 * 写入用户身份
	 */
	public static void writeUserRole(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-live/write-user-role", params, handler);
	}
	
	
	/**
	 * 获取主播列表
	 */
	public static void getChatAnchorList(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.get("cp-live/get-chat-anchor-list", params, handler);
	}
	
	/**
	 * 主播资源
	 */
	public static void getAnchorAssets(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// The path adds a chat segment, get-chat-anchor-assets, which the method name omits.
		ApiHttpClient.get("cp-live/get-chat-anchor-assets", params, handler);
	}
	
	
	/**
	 * 主播配置
	 */
	public static void getAnchorConfig(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Same extra chat segment in the path as getAnchorAssets.
		ApiHttpClient.get("cp-live/get-chat-anchor-config", params, handler);
	}
	
	/**
	 * 获取服务器的当前时间
	 */
	public static void getCurrentTime(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Like the other methods it returns nothing; the time arrives only through the handler, so
		// any latency between request and response is part of the value the caller receives.
		ApiHttpClient.get("cp-live/get-current-time", params, handler);
	}
	
	
	/**
	 * Uses ApiHttpClient.post, one of the four methods that do.
	 */
	public static void updateAnchorSetting(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.post("cp-live/update-anchor-setting", params, handler);
	}
	/**
	 * Goes through ApiHttpClient.post even though its name and path start with get, so switching
	 * it to get would change how its params are sent.
	 */
	public static void getAnchorSetting(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.post("cp-live/get-anchor-setting", params, handler);
	}


	/**
	 * Sends through post, while writeAnchorWithdrawal below sends through get; the verb is set per
	 * method and does not follow the name.
	 */
	public static void getAnchorWithdrawal(final RequestParams params, final AsyncHttpResponseHandler handler) {
		ApiHttpClient.post("cp-live/get-anchor-withdrawal", params, handler);
	}
	/**
	 * 提现
	 */
	public static void writeAnchorWithdrawal(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Goes through get although getAnchorWithdrawal above uses post.
		ApiHttpClient.get("cp-live/write-anchor-withdrawal", params, handler);
	}
	
	
	/**
	 * 开启主播任务
	 */
	public static void startAnchorJob(final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Last method; like every other one here it only forwards the path, params and handler to
		// ApiHttpClient.
		ApiHttpClient.get("cp-live/start-anchor-job", params, handler);
	}



}
