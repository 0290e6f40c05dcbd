/*
 * Declares a screen with no behavior beyond PlainScreenActivity.
 */
package com.talvatia.pay.saas.activity;

public class LabelPrintActivity extends PlainScreenActivity {
}
