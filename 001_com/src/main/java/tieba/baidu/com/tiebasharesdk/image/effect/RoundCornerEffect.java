/*
 * Cuts the four corners of a bitmap to a radius read from the config under the name
 * "round_corner". A radius of zero or less returns the input unchanged, and a positive radius is
 * passed to BitmapUtils.roundCorners together with the release flag.
 */
package tieba.baidu.com.tiebasharesdk.image.effect;

import android.graphics.Bitmap;

import tieba.baidu.com.tiebasharesdk.image.BitmapUtils;
import tieba.baidu.com.tiebasharesdk.utils.convert.NumberParser;

/**
 * Description: 将图片四个圆角切掉的操作
 */
public class RoundCornerEffect extends ImageEffect {
    /**
     * Private, so createConfig is the way callers build a config that the registry can match.
     */
    private static final String NAME = "round_corner";

    private float radius;

    /**
     * 创建一个round_corner参数的配置
     * @param radius 需要的圆角半径
     * @return 配置对象
     */
    public static EffectConfig createConfig(float radius) {
        EffectConfig config = new EffectConfig();
        config.name = NAME;
        config.value = String.valueOf(radius);
        return config;
    }

    @Override
    public Bitmap apply(Bitmap input, boolean releaseInputImage) {
        Bitmap output = null;

        if (input == null) {
            return null;
        } else {
            if (radius <= 0) {
                output = input;
            } else {
                // The release flag is passed on, so BitmapUtils decides what happens to the input.
                output = BitmapUtils.roundCorners(input, radius, releaseInputImage);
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
            // Text that cannot be parsed falls back to 0, which turns rounding off; null keeps the
            // previous radius.
            radius = NumberParser.parseFloat(parameters, 0);
        }
    }
}
