package com.talvatia.pay.saas.activity;

/**
 * Function screen with no code of its own, so it shows only its manifest label.
 */
public class ProductManagerActivity extends PlainScreenActivity {
}
