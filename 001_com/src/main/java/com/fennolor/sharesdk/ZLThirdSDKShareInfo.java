package com.fennolor.sharesdk;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * What one share carries to a platform app: its package, the app's own share screen (null for
 * the app's default share target), the title, the text and the local image.
 */
public class ZLThirdSDKShareInfo
{
    final String mPackage;
    final String mActivity;
    final String mTitle;
    final String mText;
    final String mImage;

    ZLThirdSDKShareInfo(String pkg, String activity, String title, String text, String image)
    {
        mPackage  = pkg;
        mActivity = activity;
        mTitle    = title;
        mText     = text;
        mImage    = image;
    }

    /**
     * Joins the given parts one a line, skipping null ones.
     */
    static String lines(String... parts)
    {
        StringBuilder sb = new StringBuilder();
        for (String part : parts)
        {
            if (part == null) continue;
            if (sb.length() > 0) sb.append('\n');
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * An ACTION_SEND intent to the platform app; the image goes as EXTRA_STREAM when it is a local
     * path or a file/content uri.
     */
    Intent toIntent()
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (mActivity != null) intent.setComponent(new ComponentName(mPackage, mActivity));
        else intent.setPackage(mPackage);
        intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        intent.putExtra(Intent.EXTRA_TEXT, mText);
        intent.setType("text/plain");

        Uri image = mImage == null || mImage.isEmpty() ? null : Uri.parse(mImage);
        if (image != null && image.getScheme() == null) image = Uri.fromFile(new File(mImage));
        if (image != null && ("file".equals(image.getScheme()) || "content".equals(image.getScheme())))
        {
            intent.putExtra(Intent.EXTRA_STREAM, image);
            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }
}
