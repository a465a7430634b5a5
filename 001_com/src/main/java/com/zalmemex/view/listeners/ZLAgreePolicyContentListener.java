package com.zalmemex.view.listeners;

/**
 *  弹窗内部点击返回
 */
public interface ZLAgreePolicyContentListener {
    /**
     *  弹窗监听
     * @param  algListener 回调code
     */
    void onContentListen(int algListener,String msg);
}
