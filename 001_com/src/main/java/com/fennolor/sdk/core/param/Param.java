/*
 * Holds a name, a text value and a flag for one config entry, all fixed at construction; only the
 * value can be read through this class.
 */
package com.fennolor.sdk.core.param;

/**
 * One channel config value, kept as text.
 */
public class Param {
    private final String name;
    private final String value;
    private final boolean flag;

    public Param(String _name, String _value, boolean _flag) {
        name = _name;
        value = _value;
        flag = _flag;
    }

    public String getStringValue() {
        return value;
    }
}
