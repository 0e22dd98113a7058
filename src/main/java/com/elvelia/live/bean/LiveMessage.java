/*
 * One message with type, content, url and fromName, all strings with plain getters and setters;
 * type is a free string, so nothing here limits its values.
 */
package com.elvelia.live.bean;

public class LiveMessage {

    private String type;
    private String content;
    private String url;
    private String fromName;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }
}
