package com.talvatia.pay.saas.message;

import com.talvatia.pay.saas.views.LeftMenuView;

/**
 * Asks the main screen to show the panel of a menu type.
 */
public class LeftMenuMessage {
    private final LeftMenuView.LeftMenuType menuType;

    public LeftMenuMessage(LeftMenuView.LeftMenuType menuType) {
        this.menuType = menuType;
    }

    public LeftMenuView.LeftMenuType getMenuType() {
        return menuType;
    }
}
