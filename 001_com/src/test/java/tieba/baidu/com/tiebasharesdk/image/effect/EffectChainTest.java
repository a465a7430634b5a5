/*
 * Applies EffectChain to a 200x100 four-colour bitmap, either in memory or decoded from a PNG,
 * with native graphics, and checks the output size and sampled pixels. The expected results show
 * rotate mode 0 turning clockwise, 1 counter-clockwise, 2 mirroring left to right and 3 flipping
 * top to bottom. Mode 7 or a zero corner radius hands back the input bitmap itself.
 */
package tieba.baidu.com.tiebasharesdk.image.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectChainTest {
    static final int R = Color.RED, G = Color.GREEN, B = Color.BLUE, Y = Color.YELLOW, T = Color.TRANSPARENT;
    final EffectChain chain = EffectChain.getInstance();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // 200x100: red top-left, green top-right, blue bottom-left, yellow bottom-right
    static Bitmap quad() {
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 100; y++)
                b.setPixel(x, y, y < 50 ? (x < 100 ? R : G) : (x < 100 ? B : Y));
        return b;
    }

    static EffectConfig cfg(String name, String value) {
        EffectConfig c = new EffectConfig();
        c.name = name;
        c.value = value;
        return c;
    }

    static List<EffectConfig> list(EffectConfig... c) {
        return new ArrayList<>(Arrays.asList(c));
    }

    // size w x h, then (x, y, colour) triples
    static void check(Bitmap b, int w, int h, int... p) {
        assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
        // Colours are compared as hex strings, so a failure names the pixel and shows both values
        // readably.
        for (int i = 0; i < p.length; i += 3)
            assertEquals("pixel " + p[i] + "," + p[i + 1], Integer.toHexString(p[i + 2]), Integer.toHexString(b.getPixel(p[i], p[i + 1])));
    }

    @Test
    public void processResizesRoundsAndTurnsClockwise() {
        Bitmap src = quad();
        List<EffectConfig> configs = list(cfg("resize", "100,50"), RoundCornerEffect.createConfig(10),
                cfg("resize", "150,75"), RotateEffect.createConfig(0));
        Bitmap out = chain.process(src, false, configs);
        check(out, 50, 100, 12, 25, B, 37, 25, R, 12, 75, Y, 37, 75, G,
                0, 0, T, 49, 0, T, 0, 99, T, 49, 99, T);
        assertEquals(2, configs.size());
        assertEquals("round_corner", configs.get(0).name);
        assertEquals("rotate", configs.get(1).name);
        // process is expected to leave the source bitmap unrecycled.
        assertFalse(src.isRecycled());
    }

    @Test
    public void processPathDecodesAndMirrors() throws Exception {
        File f = tmp.newFile("a.png");
        try (FileOutputStream o = new FileOutputStream(f)) {
            quad().compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        check(chain.processPath(f.getPath(), list(RotateEffect.createConfig(2))), 200, 100,
                50, 25, G, 150, 25, R, 50, 75, Y, 150, 75, B);
        // A 40,40 resize of the 200x100 image is expected to give 40x20, which fits the box while
        // keeping the 2:1 ratio. Blur 3 still leaves the quadrant centres in their pure colours.
        check(chain.processPath(f.getPath(), list(cfg("resize", "40,40"), cfg("blur", "3"), RotateEffect.createConfig(2))),
                40, 20, 10, 5, G, 30, 5, R, 10, 15, Y, 30, 15, B);
    }

    @Test
    public void otherRotateModesAndZeroRadius() {
        Bitmap src = quad();
        check(chain.process(src, false, list(RotateEffect.createConfig(1))), 100, 200,
                25, 50, G, 75, 50, Y, 25, 150, R, 75, 150, B);
        check(chain.process(src, false, list(RotateEffect.createConfig(3))), 200, 100,
                50, 25, B, 150, 25, Y, 50, 75, R, 150, 75, G);
        assertSame(src, chain.process(src, false, list(RotateEffect.createConfig(7))));
        assertSame(src, chain.process(src, false, list(RoundCornerEffect.createConfig(0))));
    }
}
