/*
 * Maps integer status codes to named results and back; each constant holds a fixed code from 0 to
 * 15, and createValue scans every constant in declaration order for a matching code.
 */
package com.calvotor;

public enum RESULT {
    S_OK(0),
    S_ERROR(1),
    S_FAILED(2),
    S_NOT_INITED(3),
    S_INITED(4),
    S_NETWORK_ERROR(5),
    S_NOT_EXIST(6),
    S_EXIST(7),
    S_NULL_POINTER(8),
    S_NOT_SIGNED_IN(9),
    S_EMPTY(10),
    S_FULL(11),
    S_PAUSE(12),
    S_RUN(13),
    S_SAME_VALUE(14),
    S_DIFF_VALUE(15);
    
    private final int value;

    RESULT(int _value) {
        this.value = _value;
    }

    public int getValue() {
        return this.value;
    }

    public boolean Compare(int _value) {
        return this.value == _value;
    }

    /**
     * Any code with no match, such as 99 or -1, yields S_OK, the same result as code 0.
     */
    public static RESULT createValue(int _value) {
        RESULT[] values = values();
        for (int i = 0; i < values.length; i++) {
            if (values[i].Compare(_value)) {
                return values[i];
            }
        }
        return S_OK;
    }
}
