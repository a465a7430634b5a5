/*
 * Declares one callback that takes an integer code and a message string.
 */
package com.zalmemex.view.listeners;

/**
 * Button点击回调
 */
public interface ZLAgreePolicyBtnListener {
    void onBtnListen(int algListener, String msg);
}
