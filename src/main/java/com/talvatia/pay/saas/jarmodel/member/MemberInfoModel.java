package com.talvatia.pay.saas.jarmodel.member;

import lombok.Getter;
import lombok.Setter;

/**
 * The member identified at the checkout.
 */
@Getter
@Setter
public class MemberInfoModel {
    /** Member level number; keys the level's default promotions. */
    private int levelValue;
}
