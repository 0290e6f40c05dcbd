/*
 * Builds the settings layout in code rather than from a layout file. A printer test button opens
 * PrintDeviceSettingDialog, and below it a full-size container holds PaymentConfigFragment.
 */
package com.talvatia.pay.saas.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.dialog.PrintDeviceSettingDialog;
import com.talvatia.pay.saas.fragment.config.PaymentConfigFragment;

/**
 * The device settings screen: the printer test and the payment channels.
 */
public class PrintSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button printerTest = new Button(this);
        printerTest.setId(R.id.printDeviceSettingBtn);
        printerTest.setText(R.string.da_yin_ji_ce_shi);
        printerTest.setOnClickListener(v -> new PrintDeviceSettingDialog().show());
        root.addView(printerTest, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        FrameLayout content = new FrameLayout(this);
        // The fragment transaction below looks the container up by this id, so the id must be set.
        content.setId(R.id.paymentConfigContainer);
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        // Adds the fragment only on first creation, because after a recreation the fragment
        // manager restores the earlier fragment into the same container, and adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.paymentConfigContainer, new PaymentConfigFragment()).commit();
        }
    }
}
