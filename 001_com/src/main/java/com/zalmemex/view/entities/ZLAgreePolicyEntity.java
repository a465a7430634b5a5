/*
 * Plain data holder with getters and setters only. No field has a default, so each getter returns
 * null until its setter runs, and the lists are kept as the same objects that were passed in, not
 * copies.
 */
package com.zalmemex.view.entities;

import java.util.List;

/**
 * 协议弹框的内容: 标题, 正文, 正文中可点击的文本, 按钮文字, 特殊样式的按钮文字
 */
public class ZLAgreePolicyEntity {
    private String title;
    private String content;
    private List<String> enableClickContent;
    private List<String> buttonText;
    private List<String> specialButtonText;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getEnableClickContent() {
        return enableClickContent;
    }

    /**
     * Changes a caller makes to this list afterwards show up here too, since the entity holds the
     * same list.
     */
    public void setEnableClickContent(List<String> enableClickContent) {
        this.enableClickContent = enableClickContent;
    }

    public List<String> getButtonText() {
        return buttonText;
    }

    public void setButtonText(List<String> buttonText) {
        this.buttonText = buttonText;
    }

    public List<String> getSpecialButtonText() {
        return specialButtonText;
    }

    public void setSpecialButtonText(List<String> specialButtonText) {
        this.specialButtonText = specialButtonText;
    }
}
