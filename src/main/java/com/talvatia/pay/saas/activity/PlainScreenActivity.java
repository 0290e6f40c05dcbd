package com.talvatia.pay.saas.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.talvatia.pay.saas.R;

/**
 * A function screen whose content is not part of this program: it shows its title (the label
 * in the manifest) and holds the extras it was started with.
 */
public class PlainScreenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_screen);
        ((TextView) findViewById(R.id.titleTv)).setText(getTitle());
    }
}
