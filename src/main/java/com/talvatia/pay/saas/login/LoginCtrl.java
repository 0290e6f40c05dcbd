package com.talvatia.pay.saas.login;

import com.talvatia.pay.saas.model.UserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user of this process, and what runs once someone signs in.
 */
public class LoginCtrl {
    private static LoginCtrl instance = new LoginCtrl();

    private UserModel userModel;
    private final List<Runnable> onLoginListeners = new ArrayList<>();

    public static LoginCtrl getInstance() {
        return instance;
    }

    /** A process starts with no one signed in. */
    public static void newSession() {
        instance = new LoginCtrl();
    }

    public UserModel getUserModel() {
        return userModel;
    }

    public String getReportUrl() {
        return userModel == null ? null : userModel.getReportUrl();
    }

    /** Runs listener after each sign-in of this process. */
    public void addOnLoginListener(Runnable listener) {
        onLoginListeners.add(listener);
    }

    public void login(UserModel userModel) {
        this.userModel = userModel;
        for (Runnable listener : new ArrayList<>(onLoginListeners)) {
            listener.run();
        }
    }

    public void logout() {
        userModel = null;
    }
}
