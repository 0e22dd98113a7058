package com.elvelia.bottle.biz.chat;

import com.elvelia.bottle.biz.chat.bean.Emojicon;
import com.elvelia.bottle.biz.chat.bean.Faceicon;

/**
 * Actions of the chat keyboards and their pages, handled by the screen that hosts them.
 */
public interface OnOperationListener {

    void send(String content, String type, String size);

    void sendTalkMessage(String content);

    void selectedEmoji(Emojicon emojicon);

    void selectedFace(Faceicon faceicon);

    void selectedBackSpace();

    void onSelectPhoto();

    void onTakePhoto();
}
