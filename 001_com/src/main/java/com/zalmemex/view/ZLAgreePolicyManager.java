/*
 * Keeps one agreement dialog reachable through static calls. show copies its arguments into an
 * entity, creates and shows a dialog that cannot be cancelled, and remembers it weakly so dismiss
 * can close it later. Only the latest dialog is remembered. dismiss does nothing if none was shown
 * or if it has been collected.
 */
package com.zalmemex.view;

import android.content.Context;

import com.zalmemex.view.dialog.ZLAgreePolicyDialog;
import com.zalmemex.view.entities.ZLAgreePolicyEntity;
import com.zalmemex.view.listeners.ZLAgreePolicyBtnListener;
import com.zalmemex.view.listeners.ZLAgreePolicyContentListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class ZLAgreePolicyManager {
    /**
     * Held weakly, so the manager does not keep a closed dialog and its context alive.
     */
    private static WeakReference<ZLAgreePolicyDialog> sDialogReference;

    /**
     * 弹出协议对话框
     */
    public static void showAgreePolicyDialog(Context context, String title, String content, List<String> enableClickContent,
                                             List<String> buttonText, List<String> specialButtonText, ZLAgreePolicyContentListener cListener, ZLAgreePolicyBtnListener bListener) {
        final ZLAgreePolicyEntity entity = new ZLAgreePolicyEntity();
        entity.setTitle(title);
        entity.setContent(content);
        entity.setEnableClickContent(enableClickContent);
        entity.setButtonText(buttonText);
        entity.setSpecialButtonText(specialButtonText);
        ZLAgreePolicyDialog dialog = new ZLAgreePolicyDialog(context, entity);
        dialog.setZLAgreePolicyContentListener(cListener);
        dialog.setZLAgreePolicyBtnListener(bListener);
        // The back key and taps outside the dialog do not close it.
        dialog.setCancelable(false);
        dialog.show();
        // Showing a second dialog replaces this reference, so the earlier one can no longer be
        // dismissed here.
        sDialogReference = new WeakReference<>(dialog);
    }

    /**
     * 关闭协议弹框
     */
    public static void dismissAgreePolicyDialog() {
        if (sDialogReference == null) {
            return;
        }
        ZLAgreePolicyDialog dialog = sDialogReference.get();
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
