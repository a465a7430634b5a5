/*
 * Rotates or flips a bitmap by an integer mode that is parsed from the config value and registered
 * under the name "rotate". Modes 0 and 1 go to BitmapUtils.rotate, modes 2 and 3 go to
 * BitmapUtils.flip, and any other mode returns the input unchanged.
 */
package tieba.baidu.com.tiebasharesdk.image.effect;

import android.graphics.Bitmap;

import tieba.baidu.com.tiebasharesdk.TiebaShareSDK;
import tieba.baidu.com.tiebasharesdk.image.BitmapUtils;
import tieba.baidu.com.tiebasharesdk.utils.display.ScreenUtils;

/**
 * Description: 图片翻转、反转操作
 */
public class RotateEffect extends ImageEffect {
    public static final String NAME = "rotate";

    private int rotation = 0; // 保存当前旋转的模式

    /**
     * 创建一个rotate参数的配置
     * @param rotation 需要设置的旋转模式
     * @return 配置对象
     */
    public static EffectConfig createConfig(int rotation) {
        EffectConfig config = new EffectConfig();
        config.name = NAME;
        // Stored as decimal text so that setParameters can parse it back into the mode.
        config.value = String.valueOf(rotation);
        return config;
    }

    @Override
    public Bitmap apply(Bitmap input, boolean releaseInputImage) {
        Bitmap output = input;

        if (input == null) {
            return null;
        } else {
            // 模式0、1为旋转，模式2、3为翻转，其余模式不做处理
            switch (rotation) {
                case 0:
                case 1:
                    output = BitmapUtils.rotate(input, rotation);
                    break;
                case 2:
                case 3:
                    output = BitmapUtils.flip(input, rotation);
                    break;
                default:
                    break;
            }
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
            // Text that is not a number makes parseInt throw NumberFormatException; null keeps the
            // current mode, which is 0 on a new instance.
            rotation = Integer.parseInt(parameters);
        }
    }

    @Override
    public Bitmap decode(String filePath) {
        Bitmap bitmap = null;

        // The larger screen side bounds both sides of the decode, for example 1920x1920 on a
        // 1080x1920 screen; the mode is applied afterwards.
        int maxSize = Math.max(ScreenUtils.getScreenWidth(TiebaShareSDK.mApplication), ScreenUtils.getScreenHeight(TiebaShareSDK.mApplication));
        bitmap = BitmapUtils.decodeSampled(filePath, maxSize, maxSize);

        bitmap = apply(bitmap, true);

        return bitmap;
    }
}
