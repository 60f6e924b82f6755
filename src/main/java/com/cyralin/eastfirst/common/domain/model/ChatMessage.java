package com.cyralin.eastfirst.common.domain.model;

/**
 * One message of the feedback chat. type "0" is the user's question, "1" the desk's answer;
 * col is the server cursor of the message; img is a Base64 picture or an image url.
 */
public class ChatMessage {

    private String col;
    private String type;
    private String content;
    private String img;
    private String time;

    public ChatMessage() {
    }

    public ChatMessage(String type, String content, String img) {
        this.type = type;
        this.content = content;
        this.img = img;
    }

    public String getCol() {
        return col;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getImg() {
        return img;
    }

    public String getTime() {
        return time;
    }

    public boolean isAnswer() {
        return "1".equals(type);
    }
}
