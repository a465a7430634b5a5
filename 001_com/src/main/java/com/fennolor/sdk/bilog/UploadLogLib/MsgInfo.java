/*
 * Holds one cached log record: its position key and text, both fixed at construction, plus a game
 * ID that stays an empty string until setGameId is called.
 */
package com.fennolor.sdk.bilog.UploadLogLib;

/**
 * 缓存中的一条日志记录
 */
public class MsgInfo {
    private int msgKey;// 记录在缓存列表中的位置
    private String msgVal;// 记录内容
    private String gameId = "";// 游戏ID

    public MsgInfo(int msgKey, String msgVal) {
        this.msgKey = msgKey;
        this.msgVal = msgVal;
    }

    public int getMsgKey() {
        return msgKey;
    }

    public String getMsgVal() {
        return msgVal;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }
}
