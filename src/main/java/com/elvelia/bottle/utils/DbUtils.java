/*
 * Local chat storage on LitePal plus a first sync from the server. LiteChatList holds one summary
 * row per chat with the last message, unread count, status, block flag and both parties' profile
 * fields. LiteChatMessage holds individual messages, deduplicated on insert by last_time_mill.
 * syncRemoteChatList pulls the first 65 chats, writes each through appendChatList and calls
 * syncRemoteChatMessage for it, which stores that chat's first 20 messages through
 * appendChatMessage. initChatList and getDbChatMessage then page through both tables with
 * last_time_mill as the cursor. The list-index helpers at the top match those in BizUtils.
 */
package com.elvelia.bottle.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.biz.bean.BasicEntity;
import com.elvelia.bottle.biz.bean.ChatMessage;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.ResultList;
import com.elvelia.bottle.biz.bean.TagEntity;
import com.elvelia.bottle.db.LiteChatList;
import com.elvelia.bottle.db.LiteChatMessage;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class DbUtils {

    /**
     * syncRemoteChatList calls this after a non-empty chat list has been processed. It is not
     * called on a failure or an empty list.
     */
    public interface OnEventCallBack {
        void onSuccess();
    }

    /*获取当前标签列表 ID合集*/
    public static String getIdsByList(List<BasicEntity> basicEntities){
        // Same as BizUtils.getIdsByList: ids "3" and " 5 " give "3,5", and an empty list gives "".
        if(basicEntities.size() == 0){
            return "";
        }
        StringBuilder ids = new StringBuilder();
        for (int i=0;i<basicEntities.size();i++){
            ids.append(basicEntities.get(i).getId().trim()).append(",");
        }
        String res = ids.substring(0 , ids.length() - 1);

        return res;
    }

    /*根据标签ID 获取到 当前列表的索引*/
    public static Integer findIndexByTagId(List<TagEntity> tagEntities, String id){
        // A linear scan that returns the first match's index or -1. The element's field is the
        // receiver of equals, so a null field throws.
        Integer index = -1;

        for (int i=0;i<tagEntities.size();i++){
            TagEntity tmpTag = tagEntities.get(i);
            if(tmpTag.getId().equals(id)){
                index = i;
                break;
            }
        }

        return index;
    }

    /*根据chatID 获取到 当前列表的索引*/
    public static Integer findIndexByChatId(ArrayList<ChatMessage> chatList, String chatId){
        Integer index = -1;
        for (int i=0;i< chatList.size();i++){
            ChatMessage message = chatList.get(i);
            if(message.getChat_id().equals(chatId)){
                index = i;
                break;
            }
        }

        return index;
    }

    /*根据消息ID 获取到 当前列表的索引*/
    public static Integer findIndexByMessageId(List<ChatMessage> chatList, String messageId){
        Integer index = -1;
        for (int i=0;i< chatList.size();i++){
            ChatMessage message = chatList.get(i);
            if(message.getMessage_id().equals(messageId)){
                index = i;
                break;
            }
        }

        return index;
    }

    /*根据话题ID 获取到 当前列表的索引*/
    public static Integer findIndexByTopicId(List<BasicEntity> chatList, String topicId){
        Integer index = -1;
        for (int i=0;i< chatList.size();i++){
            BasicEntity message = chatList.get(i);
            // The key is compared against getTitle of each element.
            if(message.getTitle().equals(topicId)){
                index = i;
                break;
            }
        }

        return index;
    }

    /*获取话题内的索引*/
    public static Integer findIndexInTopic(List<BasicEntity> chatList, String postId){
        Integer index = -1;
        for (int i=0;i< chatList.size();i++){
            BasicEntity message = chatList.get(i);
            // The key is compared against getTopic_id of each element.
            if(message.getTopic_id().equals(postId)){
                index = i;
                break;
            }
        }

        return index;
    }

    public static Boolean getUnreadCount(){
        // Reports whether any chat row has a positive unread count; the result is a Boolean, not a
        // number.
        String str = "unread > 0";

        return LitePal.isExist(LiteChatList.class, str);
    }

    /*
    清空 未读消息
     */
    public static void setChatListUnread(String chatId){

        // Only the first row for the chat is reset, and nothing happens when there is no row.
        LiteChatList chatList = LitePal
                .where("chat_id = ?", chatId)
                .findFirst(LiteChatList.class);

        if(chatList == null ){
            return;
        }
        chatList.setUnread(0);
        chatList.save();
    }

    /*
    删除聊天
     */
    public static void deleteChatList(String chatId){
        LiteChatList chatList = LitePal
                .where("chat_id = ?", chatId)
                .findFirst(LiteChatList.class);

        if(null == chatList){
            return;
        }

        // Deletion is soft. The row stays with status 0, which initChatList filters out, and
        // appendChatList sets status back to 1 when a new message arrives for the chat.
        chatList.setUnread(0);
        chatList.setStatus(0);
        chatList.save();
    }

    /*
        接收到新的消息 更新摘要列表
     */
    public static void appendChatList(ChatMessage message){
        try {
            // Looks up the summary row by chat id. Any exception from the lookup or the save is
            // swallowed, so a failed update leaves the row as it was.
            LiteChatList chatList = LitePal
                    .where("chat_id = ?", message.getChat_id())
                    .findFirst(LiteChatList.class);

            if(null == chatList ){
                // 表内不存在 需要 写入 一条新数据
                chatList = new LiteChatList();
                chatList.setChat_id(message.getChat_id());
                chatList.setLast_id(message.getMessage_id());
                chatList.setLast_time(message.getLast_time());
                chatList.setLast_time_mill(message.getLast_time_mill());
                chatList.setContent(message.getContent());
                chatList.setType(message.getType());
                // A chat first seen through a message starts with one unread, a visible status and
                // no block.
                chatList.setUnread(1);
                chatList.setStatus(1);
                chatList.setBlock_flag(0);

                // Profile fields of both parties are copied only when the row is created; an
                // existing row keeps what it already had.
                chatList.setUser_id(message.getUser_id());
                chatList.setUser_type( message.getUser_type());
                chatList.setUser_avatar( message.getUser_avatar());
                chatList.setUser_name( message.getUser_name());
                chatList.setUser_sex( message.getUser_sex());

                chatList.setAnother_id( message.getAnother_id());
                chatList.setAnother_type( message.getAnother_type());
                chatList.setAnother_avatar( message.getAnother_avatar());
                chatList.setAnother_name( message.getAnother_name());
                chatList.setAnother_sex( message.getAnother_sex());

            }else{
                // 记录更新前的时间戳 供系统消息比较
                long previousTimeMill = chatList.getLast_time_mill();
                // Any new message makes a soft-deleted chat visible again. The last-message fields
                // are overwritten even when the incoming message is older than the stored one.
                chatList.setStatus(1);
                chatList.setLast_id(message.getMessage_id());
                chatList.setLast_time(message.getLast_time());
                chatList.setLast_time_mill(message.getLast_time_mill());
                chatList.setContent(message.getContent());
                chatList.setType(message.getType());
                // For chat "-2", unread grows only when the message is newer than the stored
                // timestamp: with 1000 stored, an incoming 1200 adds one and an incoming 900 adds
                // none. Every other chat adds one per call.
                if(message.getChat_id().equals("-2")){
                    // 系统消息特殊验证
                    if(message.getLast_time_mill() > previousTimeMill){
                        // 需要验证时间戳 通知类消息这里也需要验证 时间
                        chatList.setUnread(chatList.getUnread()+ 1);
                    }

                }else{
                    chatList.setUnread(chatList.getUnread()+ 1);
                }
            }
            // LitePal's save inserts the new row or updates the one that was found.
            chatList.save();
        } catch (Exception e) {
            // 写入失败时忽略
        }
    }

    /*
    消息接收到的时候 插入 接收的单挑消息
     */
    public static void appendChatMessage(ChatMessage message){
        try {
            // The duplicate check uses last_time_mill alone, across all chats, so any message
            // whose timestamp is already stored is skipped.
            if(LitePal
                    .isExist(LiteChatMessage.class,
                            "last_time_mill = ?"
                            ,String.valueOf(message.getLast_time_mill()))){
                // 存在该消息 则不再 写入 表
                return;
            }

            LiteChatMessage chatMessage = new LiteChatMessage();

            chatMessage.setMessage_id(message.getMessage_id());
            chatMessage.setLast_time_mill(message.getLast_time_mill());
            chatMessage.setChat_id(message.getChat_id());
            chatMessage.setIsMeSend(message.getIsMeSend());
            chatMessage.setFrom_uid(message.getFrom_uid());
            chatMessage.setTo_uid(message.getTo_uid());
            chatMessage.setType(message.getType());
            chatMessage.setContent(message.getContent());
            chatMessage.setSize(message.getSize());
            // The status is always stored as "1".
            chatMessage.setStatus("1");
            chatMessage.setLast_time(message.getLast_time());
            chatMessage.setLocal_id(message.getLocal_id());

            chatMessage.save();
        } catch (Exception e) {
            // 写入失败时忽略
        }
    }

    /*初始化拉取聊天列表*/
    public static ArrayList<ChatMessage> initChatList(long lastTimeMill, Integer pageNum ,String uids){
        // uids is pasted into the SQL text as an IN list that also contains 0, so "12,34" becomes
        // "(0, 12,34)". Only the time cursor is bound as a parameter.
        uids = "(0, "+uids + ")";
        List<LiteChatList> liteChatLists;
        // lastTimeMill 0 means the first page. Otherwise only rows strictly older than the cursor
        // are returned, newest first, at most pageNum of them. Both paths keep visible, unblocked
        // rows only.
        if(lastTimeMill == 0){
            liteChatLists = LitePal
                    .where("user_id in " + uids + " and status = 1 and block_flag = 0")
                    .order("last_time_mill desc")
                    .limit(pageNum)
                    .find(LiteChatList.class);
        }else{
            liteChatLists = LitePal
                    .where("user_id in " + uids + " and status = 1 and block_flag = 0 and last_time_mill < ?", String.valueOf(lastTimeMill))
                    .order("last_time_mill desc")
                    .limit(pageNum)
                    .find(LiteChatList.class);
        }

        ArrayList<ChatMessage> chatMessages = new ArrayList<>();

        for (LiteChatList liteChatList : liteChatLists){
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setChat_id(liteChatList.getChat_id());
            chatMessage.setLast_id( liteChatList.getLast_id());
            // The summary's last_id fills both last_id and message_id of the returned bean.
            chatMessage.setMessage_id(liteChatList.getLast_id());
            chatMessage.setLast_time( liteChatList.getLast_time());
            chatMessage.setLast_time_mill( liteChatList.getLast_time_mill());
            chatMessage.setContent( liteChatList.getContent());
            chatMessage.setType( liteChatList.getType());
            chatMessage.setUnread( liteChatList.getUnread());

            chatMessage.setUser_id(liteChatList.getUser_id());
            chatMessage.setUser_type( liteChatList.getUser_type());
            chatMessage.setUser_avatar( liteChatList.getUser_avatar());
            chatMessage.setUser_name( liteChatList.getUser_name());
            chatMessage.setUser_sex( liteChatList.getUser_sex());

            chatMessage.setAnother_id( liteChatList.getAnother_id());
            chatMessage.setAnother_type( liteChatList.getAnother_type());
            chatMessage.setAnother_avatar( liteChatList.getAnother_avatar());
            chatMessage.setAnother_name( liteChatList.getAnother_name());
            chatMessage.setAnother_sex( liteChatList.getAnother_sex());

            chatMessages.add(chatMessage);
        }

        return chatMessages;
    }

    /*
    读取 数据库消息
     */
    public static ArrayList<ChatMessage> getDbChatMessage(String chatId, long lastTimeMill, Integer pageNum){
        List<LiteChatMessage> liteChatLists;
        // Same cursor scheme as initChatList: 0 starts from the newest message, and any other
        // value returns rows strictly older than lastTimeMill.
        if(lastTimeMill == 0){
            liteChatLists = LitePal
                    .where("chat_id = ?", chatId)
                    .order("last_time_mill desc")
                    .limit(pageNum)
                    .find(LiteChatMessage.class);
        }else{
            liteChatLists = LitePal
                    .where("chat_id = ? and last_time_mill < ?", chatId, String.valueOf(lastTimeMill))
                    .order("last_time_mill desc")
                    .limit(pageNum)
                    .find(LiteChatMessage.class);
        }

        ArrayList<ChatMessage> chatMessages = new ArrayList<>();

        // The query returns rows newest first, and they are walked backwards so the result runs
        // oldest to newest. Timestamps 5, 4, 3 come back as 3, 4, 5, so the first element holds
        // the oldest timestamp of the page.
        for (int i = liteChatLists.size() - 1; i >= 0; i--){
            LiteChatMessage liteChatMessage = liteChatLists.get(i);
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setMessage_id(liteChatMessage.getMessage_id());
            chatMessage.setLast_time_mill(liteChatMessage.getLast_time_mill());
            chatMessage.setChat_id(liteChatMessage.getChat_id());
            chatMessage.setIsMeSend(liteChatMessage.getIsMeSend());
            chatMessage.setFrom_uid(liteChatMessage.getFrom_uid());
            chatMessage.setTo_uid(liteChatMessage.getTo_uid());
            chatMessage.setType(liteChatMessage.getType());
            chatMessage.setContent(liteChatMessage.getContent());
            chatMessage.setSize(liteChatMessage.getSize());
            chatMessage.setStatus( liteChatMessage.getStatus());
            chatMessage.setLast_time(liteChatMessage.getLast_time());
            chatMessage.setLocal_id(liteChatMessage.getLocal_id());

            chatMessages.add(chatMessage);
        }

        return chatMessages;
    }

    public static void syncRemoteChatList(final OnEventCallBack onEventCallBack){
        RequestParams params = new RequestParams();
        // Only the first page of up to 65 chats is requested; chats beyond that are not synced
        // here.
        params.put("page", 1);
        params.put("page_size", 65);

        AppApi.getCpChatList(params , new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("requestData","onFailure: "+ responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try{
                    ResultBean<ResultList<ChatMessage>> bottle = JSON.parseObject(responseString ,new TypeReference<ResultBean<ResultList<ChatMessage>>>(){});
                    ArrayList<ChatMessage> chatMessageList = bottle.getData().getList();

                    Log.i("requestData","onSuccess: "+ responseString);

                    // An empty list skips both the writes and the callback.
                    if(chatMessageList.size() > 0 ){
                        for(ChatMessage chatMessage : chatMessageList){
                            // Each chat's summary is written before its message fetch is started.
                            appendChatList(chatMessage);
                            syncRemoteChatMessage(chatMessage.getChat_id());
                        }
                        // Runs once the loop has handled every chat in the list. It is not passed
                        // to syncRemoteChatMessage, so nothing ties it to those message requests.
                        onEventCallBack.onSuccess();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors, a missing data or list field, and exceptions thrown by the
                    // loop or the callback are logged through onFailure. Chats already written
                    // stay written.
                    onFailure(statusCode, headers, responseString, e);
                }


            }
        });
    }

    /*
    初次登录 同步消息内容
     */
    public static void syncRemoteChatMessage(String chat_id){
        RequestParams params = new RequestParams();
        params.put("chat_id", chat_id);
        params.put("page", 1);
        // Fetches only page 1, with 20 messages for the chat.
        params.put("page_size", 20);

        AppApi.getCpChatMessage(params , new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("requestData","onFailure: "+ responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try{
                    ResultBean<ResultList<ChatMessage>> bottle = JSON.parseObject(responseString ,new TypeReference<ResultBean<ResultList<ChatMessage>>>(){});
                    ArrayList<ChatMessage> chatMessageList = bottle.getData().getList();

                    Log.i("requestData","onSuccess: "+ responseString);

                    if(chatMessageList.size() > 0 ){
                        for(ChatMessage message : chatMessageList){
                            // appendChatMessage skips any message whose timestamp is already
                            // stored, so repeating this sync does not add duplicate rows.
                            appendChatMessage(message);
                        }
                    }
                } catch (Exception e) {
                    // Failures are only logged; no retry is made.
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });

    }

}
