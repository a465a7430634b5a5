package com.fennolor.sdk.core.open;

/**
 * Callbacks a channel SDK hands its results back through.
 */
public interface SDKInterface {
    interface CompleteCallBack {
        void onComplete();
    }

    interface CustomActionCallBack {
        /**
         * The result of a custom action that finishes after customAction has returned.
         */
        void onActionResult(String _result);
    }
}
