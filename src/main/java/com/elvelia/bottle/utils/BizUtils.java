/*
 * Static helpers for chat and tag lists. They do linear searches that return the position of the
 * first element whose field equals a key, copy between the ChatMessage/BottleChatItemMessage beans
 * and the LitePal-backed MChatMessage table, keep a key/value row in MAppData, and pull a chat's
 * messages from AppApi page by page. syncMessage reads the largest stored message_id of a chat and
 * hands it to requestData. The success handler of requestData asks for the next page and writes
 * each received message through writeMessageFromItemMessage, so local rows build up until the
 * server returns an empty list. getMessage reads those rows back in message_id order.
 */
package com.elvelia.bottle.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.biz.bean.BasicEntity;
import com.elvelia.bottle.biz.bean.BottleChatItem;
import com.elvelia.bottle.biz.bean.BottleChatItemMessage;
import com.elvelia.bottle.biz.bean.ChatMessage;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.ResultList;
import com.elvelia.bottle.biz.bean.TagEntity;
import com.elvelia.bottle.biz.model.MAppData;
import com.elvelia.bottle.biz.model.MChatMessage;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * Holds no state; every member is static and works only on its arguments, the LitePal tables or
 * AppApi.
 */
public class BizUtils {

    /*获取当前标签列表 ID合集*/
    public static String getIdsByList(List<BasicEntity> basicEntities){
        // Joins the trimmed ids with commas and drops the trailing comma, so ids "3" and " 5 "
        // give "3,5". An empty list returns "" before the builder is used, so substring never sees
        // a zero length.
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
        // Every findIndex helper here has this shape: a linear scan that stops at the first match
        // and returns -1 when nothing matches or the list is empty. The element's field is the
        // receiver of equals, so a null field throws while a null key simply never matches.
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

    /*根据消息时间戳 获取到 当前列表的索引*/
    public static Integer findIndexByMessageMillId(List<ChatMessage> chatList, long millId){
        Integer index = -1;
        for (int i=0;i< chatList.size();i++){
            ChatMessage message = chatList.get(i);
            // The long timestamp is compared with ==, so only the exact millisecond value matches.
            if(message.getLast_time_mill() == millId){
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

    public static void writeMessage(ChatMessage message){
        try {
            MChatMessage chatMessage = new MChatMessage();
            // The string id is parsed into the int column. A non-numeric id throws, the catch
            // below swallows it, and nothing is saved.
            chatMessage.setMessage_id(Integer.parseInt(message.getMessage_id()));
            chatMessage.setChat_id(message.getChat_id());
            chatMessage.setFrom_uid(message.getFrom_uid());
            chatMessage.setTo_uid(message.getTo_uid());
            chatMessage.setContent(message.getContent());
            chatMessage.setType(message.getType());
            chatMessage.setIsMeSend(message.getIsMeSend());
            // The status is always stored as "1" here, whatever the bean carries;
            // writeMessageFromItemMessage copies the status instead.
            chatMessage.setStatus("1");
            // The bean's time becomes create_time, which getMessage maps back to time.
            chatMessage.setCreate_time(message.getTime());
            chatMessage.save();
        } catch (Exception e) {
            // 写入失败时忽略
        }
    }

    public static void writeMessageFromItemMessage(BottleChatItemMessage message){
        try {
            MChatMessage _message = new MChatMessage();
            // Same mapping as writeMessage but from server items. Any failure, including a
            // non-numeric id, leaves the row unwritten without notice.
            _message.setMessage_id(Integer.parseInt(message.getId()));
            _message.setChat_id(message.getChat_id());
            _message.setFrom_uid(message.getFrom_uid());
            _message.setTo_uid(message.getTo_uid());
            _message.setContent(message.getContent());
            _message.setType(message.getType());
            _message.setIsMeSend(message.getIsMeSend());
            _message.setStatus(message.getStatus());
            _message.setCreate_time(message.getCreate_time());
            _message.save();
        } catch (Exception e) {
            // 写入失败时忽略
        }
    }

    public static ArrayList<ChatMessage> getMessage(String chatId) {
        // Reads every stored row of the chat, lowest message_id first; an unknown chat yields an
        // empty list.
        List<MChatMessage> messages = LitePal
                .where("chat_id = ?", chatId)
                .order("message_id asc")
                .find(MChatMessage.class);
        ArrayList<ChatMessage> _messages = new ArrayList<>();
        for (MChatMessage message : messages){
            ChatMessage chatMessage = new ChatMessage();
            // The int column is turned back into the string id that ChatMessage uses; status is
            // not copied back.
            chatMessage.setMessage_id(Integer.toString(message.getMessage_id()));
            chatMessage.setChat_id(message.getChat_id());
            chatMessage.setFrom_uid(message.getFrom_uid());
            chatMessage.setTo_uid(message.getTo_uid());
            chatMessage.setContent(message.getContent());
            chatMessage.setType(message.getType());
            chatMessage.setIsMeSend(message.getIsMeSend());
            chatMessage.setTime(message.getCreate_time());
            _messages.add(chatMessage);
        }

        return _messages;
    }

    public static ArrayList<BottleChatItem> getChatList() {
        // The whole chat list is held as one JSON array in the MAppData row keyed "chat_list_all".
        MAppData mAppData = LitePal
                .where("key = ?", "chat_list_all")
                .findFirst(MAppData.class);
        // With no stored row, the method returns an empty list rather than null.
        if(mAppData == null){
            return new ArrayList<BottleChatItem>();
        }

        ArrayList<BottleChatItem> bottleChatItems = JSON.parseObject(mAppData.getValue() ,new TypeReference<ArrayList<BottleChatItem>>(){});

        return bottleChatItems;
    }

    public static void writeAppData(String  key, String value){
        // Deleting first means the save below leaves one row for this key instead of adding
        // another beside the old ones.
        LitePal.deleteAll(MAppData.class, "key = ?", key);
        MAppData mAppData = new MAppData();
        mAppData.setKey(key);
        mAppData.setValue(value);
        mAppData.save();
    }

    public static void syncMessage(String chatId){
        // 查询当前最大的 message_id 发起请求 同步不完整的数据
        List<MChatMessage> localChatMessage = LitePal
                .where("chat_id = ?", chatId)
                .order("message_id desc")
                .limit(1)
                .find(MChatMessage.class);
        RequestParams params = new RequestParams();
        params.put("chat_id", chatId);
        // If the chat has no local rows, max_id is left out of the request.
        if(  localChatMessage.size() > 0){
            params.put("max_id", localChatMessage.get(0).getMessage_id());
        }
        requestData(params, 1);
    }

    public static  void requestData(final RequestParams params, final Integer page){

        // The same params object is reused for every page, so this put replaces the previous page
        // number while chat_id and max_id stay as they were.
        params.put("page", page);
        AppApi.getBottleChatMessage(params , new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failures are only logged, so paging stops at the page that failed.
                Log.i("requestData","onFailure: "+ responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try{
                    ResultBean<ResultList<BottleChatItemMessage>> bottle = JSON.parseObject(responseString ,new TypeReference<ResultBean<ResultList<BottleChatItemMessage>>>(){});
                    ArrayList<BottleChatItemMessage> _messages = bottle.getData().getList();

                    Log.i("requestData","onSuccess: "+ responseString);
                    // An empty list ends the recursion. A non-empty page first requests page + 1
                    // and then writes this page's messages, so paging goes on until the server
                    // answers with no items.
                    if(_messages.size() > 0 ){
                        // 继续数据 递归请求下一页
                        requestData(params , page + 1);
                        for(BottleChatItemMessage message : _messages){
                            writeMessageFromItemMessage(message);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse error, or a response without data or list, is sent to onFailure so
                    // it is logged like a network failure.
                    onFailure(statusCode, headers, responseString, e);
                }


            }
        });

    }

}
