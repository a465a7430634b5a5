/*
 * Deletes the monitor's leftover data files, whose names start with hawk_data, from the app's
 * files directory; subdirectories are skipped.
 */
package com.tencent.hawk.bridge;

import android.content.Context;

import java.io.File;

public class FileUtil {

    // 清理监控上次留在 files 目录里的数据文件（hawk_data 开头）
    public static void cleanSpace(Context ctx) {
        File[] files = ctx.getFilesDir().listFiles();
        // listFiles gives null when the directory can't be read.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().startsWith("hawk_data")) {
                file.delete();
            }
        }
    }
}
