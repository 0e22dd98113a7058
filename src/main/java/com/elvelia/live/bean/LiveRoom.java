/*
 * Holds ten strings for one live-room session: an id and a token, the user's id, name, avatar and
 * diamond value, a roomId, the anchorId, and two stream ids, streamId and anchorStreamId. Every
 * field has a plain getter and setter and starts as null.
 */
package com.elvelia.live.bean;

public class LiveRoom {

    private String id;
    /**
     * Stored and returned as given; this class neither checks nor refreshes it.
     */
    private String token;
    private String userId;
    private String userName;
    private String userAvatar;
    /**
     * A string like the other diamond fields in this package, so arithmetic needs parsing first.
     */
    private String userDiamond;
    /**
     * roomId is a field of its own beside id, and nothing here keeps the two in step.
     */
    private String roomId;
    private String streamId;
    private String anchorStreamId;
    private String anchorId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUserDiamond() {
        return userDiamond;
    }

    public void setUserDiamond(String userDiamond) {
        this.userDiamond = userDiamond;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public String getAnchorStreamId() {
        return anchorStreamId;
    }

    public void setAnchorStreamId(String anchorStreamId) {
        this.anchorStreamId = anchorStreamId;
    }

    public String getAnchorId() {
        return anchorId;
    }

    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }
}
