/*
 * Keeps one shared registry that maps each effect's getName() to its class, filled in the private
 * constructor with three built-in effects, and runs an ordered list of EffectConfig entries over a
 * bitmap or a file path. Both process methods first pull every "resize" entry out of the given
 * list, keep one of them, and apply or decode with it before the rest, so later effects work on a
 * smaller image. Each remaining config becomes a fresh effect instance through createEffect, and
 * each output feeds the next effect. Configs whose name is not registered are skipped.
 */
package tieba.baidu.com.tiebasharesdk.image.effect;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.List;

/**
 * Description: 管理所有图片特效的执行
 */
public class EffectChain {
    /**
     * Created eagerly when the class loads, so getInstance always returns a registry that already
     * holds the default effects.
     */
    private static EffectChain instance = new EffectChain();

    /**
     * Filled only by register; put replaces any earlier class that reported the same name.
     */
    private final HashMap<String, Class<? extends ImageEffect>> effectClasses; // 注册的所有图片特效，使用名称作为key

    private EffectChain() {
        effectClasses = new HashMap<>();

        // 注册默认的几种特效
        register(ResizeEffect.class);
        register(RoundCornerEffect.class);
        register(RotateEffect.class);
    }

    public static EffectChain getInstance() {
        return instance;
    }

    /**
     * 注册一个特效
     * @param effectClass 继承自ImageEffect、能无参实例化、包含非空的name参数
     */
    private void register(Class<? extends ImageEffect> effectClass) {
        // A temporary instance is built only to read its name; a class that cannot be created
        // without arguments is left out of the registry.
        ImageEffect effect = instantiate(effectClass);
        if (effect != null) {
            effectClasses.put(effect.getName(), effectClass);
        }
    }

    /**
     * 尝试实例化一个图片特效对象
     * @param effectClass 图片特效类型
     * @return 如果成功将会返回一个有效的对象，否则返回一个null
     */
    private ImageEffect instantiate(Class<? extends ImageEffect> effectClass) {
        try {
            // Needs an accessible no-argument constructor; the two caught reflection failures both
            // end in null.
            return effectClass.newInstance();

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 对传递进来的原图执行一系列图片处理
     * @param origin 原图
     * @param releaseOrigin 是否需要在处理的过程中释放原图
     * @param configs 处理配置，原图处理将按照配置的顺序执行
     * @return 返回处理之后的图片
     */
    public Bitmap process(Bitmap origin, boolean releaseOrigin, List<EffectConfig> configs) {
        Bitmap formatted = origin;

        // A null origin, or null or empty configs, returns origin as it is.
        if (formatted != null && configs != null && !configs.isEmpty()) {
            // 尺寸计算比较特殊，其必须在一开始就明确处理，并从结果队列中移除
            // 因为要先处理一次resize，保证后续执行的图片效果操作的图片尺寸尽量的小；
            // 存在多个尺寸调整配置时，只保留尺寸较小的那一个
            ResizeEffect sizeEffect = null;

            // 关键：尺寸调整操作做完之后直接删除掉，不再走后面单独的流程！
            if (configs != null) {
                for (int i = 0; i < configs.size(); i++) {
                    EffectConfig config = configs.get(i);

                    if ("resize".equals(config.name)) {
                        ResizeEffect effect = (ResizeEffect) createEffect(config);
                        // A later resize replaces the kept one when neither its width nor its height
                        // is larger, so ties go to the later config.
                        if (sizeEffect == null
                                || effect.getWidth() <= sizeEffect.getWidth() && effect.getHeight() <= sizeEffect.getHeight()) {
                            sizeEffect = effect;
                        }

                        // The removal changes the caller's list, which holds no resize entries
                        // after the call; i-- keeps the index on the element that shifted into the
                        // removed slot.
                        configs.remove(i--);
                    }
                }
            }

            if (sizeEffect != null) {
                // Only the kept resize receives the original image; without any resize, formatted
                // stays origin.
                formatted = sizeEffect.apply(origin, releaseOrigin);
            }

            // 注意： formatted可能为空
            if (configs != null) {
                for (int i = 0; i < configs.size(); i++) {
                    EffectConfig config = configs.get(i);
                    ImageEffect effect = createEffect(config);

                    if (effect != null) {
                        if (formatted == null) {
                            // Once any effect returns null, the remaining effects are skipped and
                            // null is returned.
                            break; // 此处不再进行处理
                        }

                        // The same releaseOrigin flag goes to every later effect, although its
                        // input is by now the previous effect's output.
                        formatted = effect.apply(formatted, releaseOrigin);
                    }
                }
            }
        }
        return formatted;
    }

    /**
     * 对特定路径的原图执行一系列操作，其与上一个函数相比新增了图片解码的步骤
     * @param originPath 原图路径
     * @param configs 处理配置，原图处理将按照配置的顺序执行
     * @return 返回处理之后的图片
     */
    public Bitmap processPath(String originPath, List<EffectConfig> configs) {
        // Starts as null because the image comes from decoding the path, not from the caller.
        Bitmap formatted = null;

        if (configs != null && !configs.isEmpty()) {
            ResizeEffect sizeEffect = null;

            if (configs != null) {
                for (int i = 0; i < configs.size(); i++) {
                    EffectConfig config = configs.get(i);

                    if ("resize".equals(config.name)) {
                        ResizeEffect effect = (ResizeEffect) createEffect(config);
                        if (sizeEffect == null
                                || effect.getWidth() <= sizeEffect.getWidth() && effect.getHeight() <= sizeEffect.getHeight()) {
                            sizeEffect = effect;
                        }

                        configs.remove(i--);
                    }
                }
            }

            if (sizeEffect != null) {
                // The kept resize decodes the file and sets its size in one step.
                formatted = sizeEffect.decode(originPath);
            }

            if (configs != null) {
                for (int i = 0; i < configs.size(); i++) {
                    EffectConfig config = configs.get(i);
                    ImageEffect effect = createEffect(config);

                    if (effect != null) {
                        if (formatted == null) {
                            // Without a resize, the first registered effect decodes the file; if a
                            // decode returns null, the next effect tries again.
                            formatted = effect.decode(originPath);
                        } else {
                            // Passes true because each input here was produced inside this method,
                            // not supplied by the caller.
                            formatted = effect.apply(formatted, true);
                        }
                    }
                }
            }
        }

        // Null when configs is null or empty, or when no configured name is registered.
        return formatted;
    }

    /**
     * 创建一个ImageEffect对象，如果配置错误将返回一个空，不进行任何操作
     * @param config 特效配置
     * @return 创建的ImageEffect对象
     */
    protected ImageEffect createEffect(EffectConfig config) {
        ImageEffect effect = null;

        Class<? extends ImageEffect> effectClass = effectClasses.get(config.name);
        if (effectClass != null) {
            effect = instantiate(effectClass);

            if (effect != null) {
                // Every call builds a new instance, so parameters set for one config never carry
                // over to another.
                effect.setParameters(config.value);
            }
        }

        return effect;
    }
}
