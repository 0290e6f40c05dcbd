/*
 * Declares a screen that inherits everything from PlainScreenActivity.
 */
package com.talvatia.pay.saas.activity;

public class LogisticsManageActivity extends PlainScreenActivity {
}
