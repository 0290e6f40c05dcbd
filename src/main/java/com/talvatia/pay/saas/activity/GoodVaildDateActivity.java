/*
 * Declares a screen that adds nothing to PlainScreenActivity.
 */
package com.talvatia.pay.saas.activity;

public class GoodVaildDateActivity extends PlainScreenActivity {
}
