package com.talvatia.pay.saas.permission;

import com.talvatia.pay.saas.login.LoginCtrl;
import com.talvatia.pay.saas.model.UserModel;

import java.util.ArrayList;
import java.util.List;

/** The permission codes the signed-in user holds (from the sign-in). */
public class AppPermissionHelps {

    /** The given codes that the user holds, in the given order; empty when none. */
    public static List<String> getPermissionList(List<String> codes) {
        List<String> held = new ArrayList<>();
        UserModel user = LoginCtrl.getInstance().getUserModel();
        if (user == null || user.getPermissions() == null) {
            return held;
        }
        for (String code : codes) {
            if (user.getPermissions().contains(code)) {
                held.add(code);
            }
        }
        return held;
    }

    /** Whether the signed-in user holds the permission code. */
    public static boolean actionCheckPermission(String code) {
        UserModel user = LoginCtrl.getInstance().getUserModel();
        return user != null && user.getPermissions() != null && user.getPermissions().contains(code);
    }
}
