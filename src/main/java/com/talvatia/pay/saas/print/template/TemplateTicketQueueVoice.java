/*
 * Supplies the print template of type "29". It fills in remark text for three fields from string
 * resources in the main locale, and passes every other field to the base template. The table QR
 * code caption is always replaced, while the queue QR and remark captions are filled only when
 * blank.
 */
package com.talvatia.pay.saas.print.template;

import android.text.TextUtils;

import com.talvatia.pay.saas.R;
import com.talvatia.pay.translate.I18nUtils;

/**
 * 排队语音小票模板
 *
 */
public class TemplateTicketQueueVoice extends BaseTemplate {

    @Override
    public String getType() {
        return "29";
    }

    @Override
    protected void applyFieldRemark(PrintField field) {
        switch (field.fieldId) {
            case tableQrCodeUrl:
                field.remark = I18nUtils.getString(R.string.sao_ma_myu_dian_cai_ndzhu_nin_yong_can_yu_kuai, getMainLocale());
                break;
            case queueQR:
                applyDefaultCaption(field, R.string.sao_ma_cha_kan_pai_dui_jin_du);
                break;
            case remark:
                applyDefaultCaption(field, R.string.ting_dao_jiao_hao_qing_dao_ying_bin_tai);
                break;
            default:
                super.applyFieldRemark(field);
                break;
        }
    }

    /**
     * Leaves a remark that is already set untouched, so configured text wins over the localized
     * default; null and empty both count as unset.
     */
    private void applyDefaultCaption(PrintField field, int resId) {
        if (TextUtils.isEmpty(field.remark)) {
            field.remark = I18nUtils.getString(resId, getMainLocale());
        }
    }
}
