/*
 * Base for image effects: a subclass turns one bitmap into another in apply, reports its name, and
 * reads its settings from one string. decode loads a file and runs the result through apply.
 */
package tieba.baidu.com.tiebasharesdk.image.effect;

import android.graphics.Bitmap;

import tieba.baidu.com.tiebasharesdk.TiebaShareSDK;
import tieba.baidu.com.tiebasharesdk.image.BitmapUtils;
import tieba.baidu.com.tiebasharesdk.utils.display.ScreenUtils;

/**
 * Description: 所有图片特效的基类，子类需要能无参实例化
 */
public abstract class ImageEffect {

    public abstract Bitmap apply(Bitmap input, boolean releaseInputImage);

    public abstract String getName();

    public abstract void setParameters(String parameters);

    /**
     * 按屏幕尺寸采样解码图片，然后执行特效
     * @param filePath 图片路径
     * @return 处理之后的图片，解码失败时为null
     */
    public Bitmap decode(String filePath) {
        Bitmap bitmap = BitmapUtils.decodeSampled(filePath,
                ScreenUtils.getScreenWidth(TiebaShareSDK.mApplication), ScreenUtils.getScreenHeight(TiebaShareSDK.mApplication));
        // The decoded bitmap belongs only to this call, so apply is allowed to recycle it.
        return apply(bitmap, true);
    }
}
