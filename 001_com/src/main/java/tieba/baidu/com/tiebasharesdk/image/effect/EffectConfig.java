/*
 * Two public fields, both null until set, with no checks on either.
 */
package tieba.baidu.com.tiebasharesdk.image.effect;

/**
 * Description: 一个图片特效的配置，name为特效名称，value为其参数
 */
public class EffectConfig {
    public String name;
    public String value;
}
