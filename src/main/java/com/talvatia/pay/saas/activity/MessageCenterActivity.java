/*
 * Function screen with no code of its own, so it shows only its manifest label.
 */
package com.talvatia.pay.saas.activity;

public class MessageCenterActivity extends PlainScreenActivity {
}
