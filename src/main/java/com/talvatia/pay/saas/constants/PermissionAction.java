package com.talvatia.pay.saas.constants;

import java.util.Arrays;
import java.util.List;

public class PermissionAction {

    /** Permission codes that open parts of the H5 report pages. */
    public static final List<String> H5_PERMISSION_List = Arrays.asList("600001", "600002", "600003");
}
