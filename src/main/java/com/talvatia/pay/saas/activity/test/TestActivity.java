/*
 * Test screen with no code of its own, so it shows only its manifest label.
 */
package com.talvatia.pay.saas.activity.test;

import com.talvatia.pay.saas.activity.PlainScreenActivity;

public class TestActivity extends PlainScreenActivity {
}
