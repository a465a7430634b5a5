/*
 * Scales a bitmap up or down to fit inside a width-by-height box while keeping its proportions,
 * with the box read from setParameters. Its decode samples the file at the box size rather than
 * the screen size.
 */
package tieba.baidu.com.tiebasharesdk.image.effect;

import android.graphics.Bitmap;

import tieba.baidu.com.tiebasharesdk.image.BitmapUtils;

/**
 * Description: 将图片等比缩放到指定尺寸之内，参数格式为 "width,height"
 */
public class ResizeEffect extends ImageEffect {
    private static final String NAME = "resize";

    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public Bitmap apply(Bitmap input, boolean releaseInputImage) {
        // The box is 0 by 0 until setParameters runs, and then, like a null input, the input comes
        // back untouched.
        if (input == null || width <= 0 || height <= 0) {
            return input;
        }
        // 保持宽高比，取能放进width x height的最大尺寸
        float scale = Math.min((float) width / input.getWidth(), (float) height / input.getHeight());
        // Example: 400x300 into a 200x200 box gives scale min(0.5, 0.667) = 0.5, so 200x150; the
        // max with 1 keeps a very thin image from rounding to 0 pixels.
        int w = Math.max(1, Math.round(input.getWidth() * scale));
        int h = Math.max(1, Math.round(input.getHeight() * scale));
        // Already the target size: returned as it is and not recycled, even when release was asked
        // for.
        if (w == input.getWidth() && h == input.getHeight()) {
            return input;
        }
        Bitmap output = Bitmap.createScaledBitmap(input, w, h, true);
        // createScaledBitmap can hand back the input itself, so the input is recycled only when a
        // new bitmap came out.
        if (releaseInputImage && output != input) {
            input.recycle();
        }
        return output;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void setParameters(String parameters) {
        if (parameters != null) {
            // Expects "width,height", e.g. "200, 150" gives 200 by 150; a missing part or a
            // non-number throws, and null keeps the box as it was.
            String[] size = parameters.split(",");
            width = Integer.parseInt(size[0].trim());
            height = Integer.parseInt(size[1].trim());
        }
    }

    @Override
    public Bitmap decode(String filePath) {
        // 按目标尺寸采样解码，减少内存占用
        return apply(BitmapUtils.decodeSampled(filePath, width, height), true);
    }
}
