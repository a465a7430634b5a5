/*
 * Checks the device class judgeDeviceClass returns for several GPU names at 2048, 3072 and 4096 of
 * memory, with the other two arguments 0. Some names rise 1, 2, 3 as memory grows, one stops at 2,
 * and the rest, including null, stay at 1.
 */
package com.tencent.hawk.bridge;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CheckDCLSTest {

    // class of the device with 2, 3 and 4 GB of RAM
    private static void rate(String gpu, int at2, int at3, int at4) {
        assertEquals(at2, CheckDCLS.judgeDeviceClass(2048, 0, 0, gpu));
        assertEquals(at3, CheckDCLS.judgeDeviceClass(3072, 0, 0, gpu));
        assertEquals(at4, CheckDCLS.judgeDeviceClass(4096, 0, 0, gpu));
    }

    @Test
    public void adreno() {
        rate("Adreno (TM) 530", 1, 2, 3);
        rate("Adreno (TM) 320", 1, 1, 1);
    }

    @Test
    public void mali() {
        rate("Mali-T760 MP8", 1, 2, 3);
        rate("Mali-G72", 1, 2, 3);
    }

    @Test
    public void powerVR() {
        rate("PowerVR Rogue GE8320", 1, 2, 3);
        rate("PowerVR Rogue G6430", 1, 2, 2);
    }

    @Test
    public void tegraVivanteAndNone() {
        rate("NVIDIA Tegra 3", 1, 1, 1);
        rate("Vivante GC1000", 1, 1, 1);
        rate(null, 1, 1, 1);
    }
}
