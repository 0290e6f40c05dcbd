package com.talvatia.pay.saas.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.fragment.config.PaymentConfigFragment;

/**
 * The device settings screen: the payment channels.
 */
public class PrintSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.paymentConfigContainer);
        setContentView(content);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.paymentConfigContainer, new PaymentConfigFragment()).commit();
        }
    }
}
