package com.talvatia.pay.baselibrary.util;

import java.util.List;

public class ArrayUtils {

    /** ["a","b"] gives "a,b"; an empty list gives "". */
    public static String listToString(List<String> list) {
        return String.join(",", list);
    }
}
