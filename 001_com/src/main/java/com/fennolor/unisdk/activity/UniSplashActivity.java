/*
 * Gates entry to the game's main screen behind a one-time agreement dialog and, on Android 6.0 or
 * later, a runtime permission flow. onCreate reads a stored agreement flag: if it is missing, it
 * shows the agreement dialog, whose buttons either end the process or save the flag and continue.
 * The permission path checks the permissions array and then shows one of three dialogs, depending
 * on a stored first-run flag and the system rationale flag: a rationale dialog, a go-to-settings
 * prompt, or a refusal notice. Every path that continues ends in enterGame, which starts the main
 * activity by intent action and finishes this one. Returning from system settings is caught in
 * onResume through isEnteredSystemSetting.
 */
package com.fennolor.unisdk.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;

import com.zalmemex.view.ZLAgreePolicyManager;
import com.zalmemex.view.listeners.ZLAgreePolicyBtnListener;
import com.zalmemex.view.listeners.ZLAgreePolicyContentListener;

import java.util.ArrayList;
import java.util.List;

public class UniSplashActivity extends Activity {
    //插屏
    private final String INTENT_MAIN = "com.fennolor.nine.aligames.intent.action.MAIN";
    /**
     * Runtime permissions the flow checks and requests. With an empty array,
     * isPermissionAllGranted returns true and shouldOnePermissionShowRational returns false,
     * because neither loop runs.
     */
    private final String[] permissions = {
    };
    private final String permissionNotice = "为了更好的游戏体验，保证游戏正常运行，请您确认以下授权申请\n" +
            "存储空间: 保障游戏更新及第三方账号登录（如微信、QQ等账号登录）功能正常使用\n" +
            "设备识别: 保障软件使用安全顺畅，协助识别用户，更好地解决用户问题";
    private final String permissionRefuseNotice =
            "亲爱的玩家，因您拒绝授权本机权限，游戏部分功能无法正常运行，请您重新启动游戏，完成全部权限授权。";
    private final String gotoSystemSettingNotice =
            "请您前往设置管理应用程序权限，开启应用所需全部权限，设置完毕后重新进入游戏，祝您游戏愉快！";
    private final String permissionTitle = "提醒";
    private final String permissionBtnNext = "确认";
    private final String gotoSystemSettingBtnNext = "设置";
    private final String gotoSystemSettingBtnCancel = "取消";
    private final String TAG = "google permission";

    /**
     * Set just before the app details settings screen opens, so the next onResume knows the user
     * came back from settings and re-checks permissions once.
     */
    private boolean isEnteredSystemSetting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The agreement flag lives in its own private preferences file under the key
        // ZLAgreePolicy. Any non-empty value counts as agreed, and the agree button writes the
        // same file and key.
        SharedPreferences preferences = getSharedPreferences("UniSplashActivity",
                Context.MODE_PRIVATE);
        String agreement = preferences.getString("ZLAgreePolicy", "");

        if (agreement == null || agreement.equals("")) {
            List<String> contentList = new ArrayList<>();
            contentList.add("《隐私政策》");
            contentList.add("《用户协议》");
            List<String> btnTitles = new ArrayList<>();
            btnTitles.add("不同意");
            btnTitles.add("同意");
            List<String> contentTitles = new ArrayList<>();
            contentTitles.add("同意");

            String privacy = "感谢您使用本游戏，您使用本游戏前应当阅读并同意《隐私政策》和《用户协议》，" +
                    "并充分理解协议条款内容。我们将严格按照您同意的各项条款是用您的个人信息，以便为您提供更好的服务。" +
                    "您也可以之后通过：进入游戏-【主界面右下角+】-【设置】内再次查看《隐私政策》和《用户协议》。\n" +
                    "【隐私政策摘要】：\n" +
                    "本政策将帮助您了解以下内容：\n" +
                    "一、我们如何收集和使用您的个人信息\n" +
                    "二、我们如何存储您的个人信息\n" +
                    "三、我们如何使用Cookies和同类技术\n" +
                    "四、我们如何提供、转让和公开您的个人信息\n" +
                    "五、我们如何保护您的个人信息\n" +
                    "六、您如何管理您的个人信息\n" +
                    "七、未成年人保护\n" +
                    "八、本政策的修订和更新\n" +
                    "九、联系我们";

            // The callbacks receive list positions: content index 0 is the first entry of
            // contentList, and button index 0 or 1 follows the order of btnTitles.
            ZLAgreePolicyManager.showAgreePolicyDialog(
                    this,
                    "用户协议与隐私政策",
                    privacy,
                    contentList,
                    btnTitles,
                    contentTitles,
                    new ZLAgreePolicyContentListener() {
                        @Override
                        public void onContentListen(int clickContentIndex, String contentText) {
                            Log.e(TAG, "onContentListen——clickContentIndex: " + clickContentIndex + " contentText: " + contentText);
                            Uri url;
                            // Index 0 opens the first document page; any other content index falls
                            // through to the second page.
                            if (clickContentIndex == 0) {
                                url = Uri.parse("https://cms.game-studio.example/jeecms/news/3313.jhtml");
                            } else {
                                url = Uri.parse("https://cms.game-studio.example/jeecms/news/3317.jhtml");
                            }
                            // ACTION_VIEW with an http URI hands the page to whatever app handles
                            // it, usually a browser; the agreement dialog stays up behind it.
                            Intent intent = new Intent(Intent.ACTION_VIEW, url);
                            startActivity(intent);
                        }
                    },
                    new ZLAgreePolicyBtnListener() {
                        @Override
                        public void onBtnListen(int buttonIndex, String buttonText) {
                            Log.e(TAG, "onBtnListen——buttonIndex: " + buttonIndex + " buttonText: " + buttonText);
                            // Button 0 is the refuse button and kills the process outright, so the
                            // game cannot be entered without agreeing. Any index other than 0 or 1
                            // does nothing.
                            if (buttonIndex == 0) {
                                System.exit(0);
                            } else if (buttonIndex == 1) {
                                Log.e(TAG, " SharedPreferences  save " + "ZLAgreePolicy !");
                                SharedPreferences.Editor editor =
                                        getSharedPreferences("UniSplashActivity",
                                                Context.MODE_PRIVATE).edit();
                                editor.putString("ZLAgreePolicy", "ZLAgreePolicy");
                                // commit writes synchronously, so the flag is on disk before the
                                // dialog closes and the flow moves on; a restart after this point
                                // skips the dialog.
                                editor.commit();
                                ZLAgreePolicyManager.dismissAgreePolicyDialog();
                                // Runtime permissions exist only when the device runs API 23 or
                                // later and the app targets above 22. If getTargetSdkVersion fails
                                // it returns 0, so the check fails and the game starts directly.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && getTargetSdkVersion() > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                    Log.d(TAG, "enter googlePlayPermissionRoutine");
                                    googlePlayPermissionRoutine();
                                } else {
                                    enterGame();
                                }
                            }
                        }
                    }
            );
        } else {
            // Same branch as after agreeing, taken at once when the agreement was already stored
            // on an earlier launch.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && getTargetSdkVersion() > Build.VERSION_CODES.LOLLIPOP_MR1) {
                Log.d(TAG, "enter googlePlayPermissionRoutine");
                googlePlayPermissionRoutine();
            } else {
                enterGame();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // The flag is cleared before the check so that later resumes, such as after backgrounding
        // the game, do not repeat it.
        if (isEnteredSystemSetting) {
            isEnteredSystemSetting = false;
            // Reuses the permission result handler with request code 102. The handler ignores the
            // two array arguments and re-checks the real permission state, so passing null is
            // harmless here.
            onRequestPermissionsResult(102, null, null);
        }
    }

    private void googlePlayPermissionRoutine() {
        if (!isPermissionAllGranted()) {
            Log.d(TAG, "permission check failed.");
            checkShowPermissionNotice(permissionNotice, permissionTitle, 1000, permissionBtnNext);
        } else {
            //enter game
            enterGame();
        }
    }

    private int getTargetSdkVersion() {
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            // Read from the installed package's ApplicationInfo. A lookup failure is only logged
            // and leaves the value at 0.
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return targetSdkVersion;
    }


    //判断所有权限是否满足
    @TargetApi(23)
    private boolean isPermissionAllGranted() {
        // Returns false at the first permission not granted; true only if every entry is granted.
        for (int i = 0; i < permissions.length; ++i) {
            if (ActivityCompat
                    .checkSelfPermission(UniSplashActivity.this, permissions[i]) !=
                    PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    //判断是否有一个权限不是第一次拒绝了
    @TargetApi(23)
    private boolean shouldOnePermissionShowRational() {
        // True as soon as any permission has the system rationale flag, meaning it was denied
        // before without "don't ask again".
        for (int i = 0; i < permissions.length; ++i) {
            if (ActivityCompat
                    .shouldShowRequestPermissionRationale(UniSplashActivity.this, permissions[i])) {
                return true;
            }
        }
        return false;
    }

    //动态执行权限申请
    @TargetApi(23)
    private void requestAllPermission() {
        // The request is posted to the UI thread; its outcome arrives later in
        // onRequestPermissionsResult with request code 102.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(UniSplashActivity.this, permissions,
                        102);
            }
        });
    }

    private void checkShowPermissionNotice(final String message, final String title, final int showWhat, final String btnText) {
        // A separate preferences file, "is", tracks whether the rationale dialog has ever been
        // shown. It defaults to true, so the very first check always shows the rationale.
        SharedPreferences preferences = getSharedPreferences("is", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        boolean isFirst = preferences.getBoolean("isfirst", true);
        // After the first showing, the rationale appears again only if the system still allows
        // asking. Otherwise the permissions are treated as permanently denied, and the user is
        // sent toward the system settings instead.
        if (isFirst || shouldOnePermissionShowRational()) {
            Log.d(TAG, "show permission rational");
            editor.putBoolean("isfirst", false);
            editor.commit();
            showPermissionNotice(message, title, showWhat, btnText);
        } else {
            Log.d(TAG, "user has choose dont ask again.");
            showGotoSettingsNotice(gotoSystemSettingNotice, permissionTitle, 1002,
                    gotoSystemSettingBtnNext, gotoSystemSettingBtnCancel);
        }
    }

    //告知申请权限的理由
    private void showPermissionNotice(final String message, final String title, final int showWhat, final String btnText) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(UniSplashActivity.this,
                                android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                builder.setMessage(message).setTitle(title);
                builder.setCancelable(false);
                // setCancelable(false) stops back from simply closing the dialog; this listener
                // takes over the back key. Back behaves like the confirm button, and search is
                // swallowed so it cannot leave the dialog.
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            requestAllPermission();
                            dialog.dismiss();
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                            return true;
                        }
                        return false;
                    }
                });
                // Clicking an AlertDialog button also dismisses the dialog, so only the back-key
                // path needs an explicit dismiss.
                builder.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestAllPermission();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    //权限被拒之后的提示
    private void showPermissionRefuseNotice(final String message, final String title, final int showWhat, final String btnText) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(UniSplashActivity.this,
                                android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                builder.setMessage(message).setTitle(title);
                builder.setCancelable(false);
                // In the refusal notice, both back and the confirm button go on into the game
                // despite missing permissions, so this dialog never loops back into another
                // request.
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            enterGame();
                            dialog.dismiss();
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                            return true;
                        }
                        return false;
                    }
                });
                builder.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        enterGame();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    public void showGotoSettingsNotice(final String message, final String title, final int showWhat, final String btnText1, final String btnText2) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(UniSplashActivity.this,
                                android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                builder.setMessage(message).setTitle(title);
                builder.setCancelable(false);
                // Back and the cancel button both enter the game. Only the settings button leaves
                // the flow open, and the flow resumes in onResume.
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            enterGame();
                            dialog.dismiss();
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                            return true;
                        }
                        return false;
                    }
                });
                // enterSystemSetting sets the resume flag before the settings screen appears; that
                // order is what makes onResume re-check.
                builder.setPositiveButton(btnText1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        enterSystemSetting();
                    }
                });
                builder.setNegativeButton(btnText2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        enterGame();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }


    //进入游戏主界面
    private void enterGame() {
        // The intent carries no component, so startActivity throws if no installed activity
        // handles INTENT_MAIN.
        Intent intent = new Intent(INTENT_MAIN);
        startActivity(intent);
        // finish removes the splash from the back stack, so back from the main screen does not
        // return to these dialogs.
        finish();
    }

    //进入系统设置
    private void enterSystemSetting() {
        isEnteredSystemSetting = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The app details screen for this package is opened with NEW_TASK, so it runs in
                // its own task. This activity stays alive and gets onResume when the user comes
                // back.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });

    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult");
        // Handles both a real permission result and the synthetic call from onResume. The grant
        // state is read again rather than taken from grantResults: all granted enters the game,
        // otherwise the refusal notice is shown.
        if (requestCode == 102) {
            if (!isPermissionAllGranted()) {
                showPermissionRefuseNotice(permissionRefuseNotice, permissionTitle,
                        1001, permissionBtnNext);
            } else {
                enterGame();
            }
        }
    }

}
