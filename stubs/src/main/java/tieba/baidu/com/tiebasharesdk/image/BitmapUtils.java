/*
 * Stand-in for the share SDK's bitmap helpers (the SDK is not here): turns, mirrors, rounds the
 * corners of and sample-decodes bitmaps with android.graphics.
 */
package tieba.baidu.com.tiebasharesdk.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import java.io.FileInputStream;
import java.io.IOException;

public class BitmapUtils {

    /** mode 0: a quarter turn clockwise, 1: anticlockwise. */
    public static Bitmap rotate(Bitmap bitmap, int mode) {
        Matrix matrix = new Matrix();
        matrix.postRotate(mode == 1 ? -90 : 90);
        return transform(bitmap, matrix);
    }

    /** mode 2: left-right, 3: top-bottom. */
    public static Bitmap flip(Bitmap bitmap, int mode) {
        Matrix matrix = new Matrix();
        if (mode == 3) {
            matrix.postScale(1, -1);
        } else {
            matrix.postScale(-1, 1);
        }
        return transform(bitmap, matrix);
    }

    private static Bitmap transform(Bitmap bitmap, Matrix matrix) {
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Draws the bitmap into a new one with corners of the given radius left transparent. */
    public static Bitmap roundCorners(Bitmap bitmap, float radius, boolean release) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        if (release) {
            bitmap.recycle();
        }
        return output;
    }

    /** Decodes the file with the largest power-of-two inSampleSize that keeps it at least maxWidth x maxHeight. */
    public static Bitmap decodeSampled(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        int sample = 1;
        while (maxWidth > 0 && maxHeight > 0
                && options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return decode(path, options);
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
