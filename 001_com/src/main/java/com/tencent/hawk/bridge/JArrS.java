/*
 * Wraps a string array so putKVArrS can take it as one value.
 */
package com.tencent.hawk.bridge;

// 字符串数组类型的值（putKVArrS 用）
public class JArrS {

    public final String[] values;

    public JArrS(String[] values) {
        this.values = values;
    }
}
