package com.talvatia.pay.saas.dialog;

import android.widget.TextView;

import com.talvatia.pay.saas.R;
import com.talvatia.pay.translate.I18nUtils;

/** A dialog whose content is not part of this program: it shows its title. */
public abstract class TitleDialog extends BaseDialogFragment {

    private final int titleRes;

    protected TitleDialog(int titleRes) {
        this.titleRes = titleRes;
    }

    @Override
    protected int contentViewId() {
        return R.layout.dialog_title_only;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.titleTv)).setText(I18nUtils.getString(titleRes));
    }
}
