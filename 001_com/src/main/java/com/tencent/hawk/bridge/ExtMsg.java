package com.tencent.hawk.bridge;

import java.util.HashMap;
import java.util.Map;

/**
 * Key-values of the current level: each new key gets the next index (0, 1, ...) and the value is
 * handed on to the native monitor with it. cleanIdxMap forgets the level's keys.
 */
public class ExtMsg {

    private static final Map<String, Integer> sIdxMap = new HashMap<String, Integer>();

    public static synchronized void initExtMsg() {
        sIdxMap.clear();
    }

    public static synchronized void cleanIdxMap() {
        sIdxMap.clear();
    }

    private static int idx(String k) {
        Integer idx = sIdxMap.get(k);
        if (idx == null) {
            idx = sIdxMap.size();
            sIdxMap.put(k, idx);
        }
        return idx;
    }

    public static synchronized void putKVS(String k, String v) {
        HawkNative.postKVS(idx(k), k, v);
    }

    public static synchronized void putKVI(String k, int v) {
        HawkNative.postKVI(idx(k), k, v);
    }

    public static synchronized void putKVD(String k, double v) {
        HawkNative.postKVD(idx(k), k, v);
    }

    public static synchronized void putKVArrI(String k, int[] v) {
        HawkNative.postKVArrI(idx(k), k, v);
    }

    public static synchronized void putKVArrD(String k, double[] v) {
        HawkNative.postKVArrD(idx(k), k, v);
    }

    public static synchronized void putKVArrS(String k, JArrS v) {
        HawkNative.postKVArrS(idx(k), k, v.values);
    }
}
