/*
 * Settings dialog for one third-party payment channel. initView reads the channel from the
 * arguments, loads its stored PosSettingModel from SqliteProductManager or starts a new one, and
 * fills the fields. save() validates the port and the extra JSON, copies the fields into the
 * model, stores it, has ThirdOrderPayManager reload the payment config, notifies onSaved and
 * dismisses. onDismiss then posts the fragment result, after a cancel and a save alike.
 */
package com.talvatia.pay.saas.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.activity.BaseActivity;
import com.talvatia.pay.saas.listener.Callback;
import com.talvatia.pay.saas.manager.SqliteProductManager;
import com.talvatia.pay.saas.model.PosSettingModel;
import com.talvatia.pay.saas.thirdPay.ThirdOrderPayManager;
import com.talvatia.pay.saas.thirdPay.ThirdPayEnum;
import com.talvatia.pay.saas.thirdPay.ThirdPayMethod;
import com.talvatia.pay.saas.utils.StringHelp;
import com.talvatia.pay.saas.views.IPEditView;
import com.talvatia.pay.translate.I18nUtils;

import org.json.JSONObject;

import java.util.Currency;
import java.util.Locale;

/**
 * Edits and stores one channel's local POS settings. However it closes, it sends the
 * "paymentConfigChanged" result to its fragment manager.
 */
public class PayPosSettingDialog extends BaseDialogFragment {
    /**
     * The channel is kept as its enum name in the arguments, so a recreated fragment can read it
     * back with valueOf.
     */
    private static final String ARG_PAY_ENUM = "payEnum";

    /**
     * Set only by the two-argument constructor; a fragment rebuilt through the no-argument one has
     * none, hence the null check in save().
     */
    private Callback<PosSettingModel> onSaved;
    private ThirdPayEnum payEnum;
    private PosSettingModel model;
    private RadioGroup payMethodRg;
    private IPEditView ipEditView;
    private EditText portEt;
    private EditText serialPathEt;
    private EditText baudRateEt;
    private EditText apiKeyEt;
    private EditText otherParamsEt;

    public PayPosSettingDialog() {
    }

    public PayPosSettingDialog(ThirdPayEnum payEnum, Callback<PosSettingModel> onSaved) {
        Bundle args = new Bundle();
        args.putString(ARG_PAY_ENUM, payEnum.name());
        setArguments(args);
        this.onSaved = onSaved;
    }

    public void show(BaseActivity activity) {
        show(activity.getSupportFragmentManager(), "PayPosSettingDialog");
    }

    /** The test amount as money: minor units, with the channel's currency symbol in front. */
    public static String getTestPayAmountText(PosSettingModel setting) {
        String symbol;
        try {
            // Reads the currency code from the otherParams JSON and upper-cases it; a null or
            // invalid JSON, a missing key or an unknown code all land in the catch.
            symbol = Currency.getInstance(new JSONObject(setting.otherParams).getString("currency")
                    .toUpperCase(Locale.US)).getSymbol(Locale.US);
        } catch (Exception e) {
            // The fallback is the US locale's currency, shown with its US symbol.
            symbol = Currency.getInstance(Locale.US).getSymbol(Locale.US);
        }
        return symbol + StringHelp.formatInputAmt(setting.getTestAmt());
    }

    @Override
    protected int contentViewId() {
        return R.layout.dialog_pay_pos_setting;
    }

    @Override
    protected void initView() {
        payEnum = ThirdPayEnum.valueOf(requireArguments().getString(ARG_PAY_ENUM));
        // There is one stored row per channel, looked up by its payId; without one, a fresh model
        // tagged with that payId is edited.
        model = SqliteProductManager.getInstance().getPosSettingWithThird(payEnum.payId);
        if (model == null) {
            model = new PosSettingModel();
            model.thirdPayId = payEnum.payId;
        }
        TextView titleTv = findViewById(R.id.titleTv);
        titleTv.setText(payEnum.name);
        payMethodRg = findViewById(R.id.payMethodRg);
        ipEditView = findViewById(R.id.ipEditView);
        portEt = findViewById(R.id.portEt);
        serialPathEt = findViewById(R.id.serialPathEt);
        baudRateEt = findViewById(R.id.baudRateEt);
        apiKeyEt = findViewById(R.id.apiKeyEt);
        otherParamsEt = findViewById(R.id.otherParamsEt);

        // Any stored method other than INTERNET or USB selects the net button, and save() maps
        // that button back to NET.
        payMethodRg.check(model.payMethod == ThirdPayMethod.INTERNET.method ? R.id.payMethodInternet
                : model.payMethod == ThirdPayMethod.USB.method ? R.id.payMethodUsb : R.id.payMethodNet);
        ipEditView.setText(model.ip);
        // A port of 0 or less shows as an empty field.
        portEt.setText(model.port > 0 ? String.valueOf(model.port) : "");
        serialPathEt.setText(model.serialPath);
        baudRateEt.setText(model.baudRate);
        apiKeyEt.setText(model.apiKey);
        otherParamsEt.setText(model.otherParams);
        findViewById(R.id.cancelBtn).setOnClickListener(v -> dismiss());
        findViewById(R.id.saveBtn).setOnClickListener(v -> save());
    }

    private void save() {
        String port = portEt.getText().toString().trim();
        // An empty port is allowed and stored as 0; otherwise it needs 1 to 5 digits and at most
        // 65535, so 70000 is refused. The regex runs first, so parseInt never sees a number too
        // long for an int.
        if (!port.isEmpty() && (!port.matches("\\d{1,5}") || Integer.parseInt(port) > 65535)) {
            toast(I18nUtils.getString(R.string.duan_kou_bu_zheng_que));
            return;
        }
        String otherParams = otherParamsEt.getText().toString().trim();
        try {
            if (!otherParams.isEmpty()) {
                // Parsed only to check that the text is a JSON object; the stored value is the
                // trimmed text.
                new JSONObject(otherParams);
            }
        } catch (Exception e) {
            toast(I18nUtils.getString(R.string.qi_ta_can_shu_bu_shi_json));
            return;
        }
        // Validation is done, so the model is overwritten only from here on; a refused save above
        // leaves it unchanged.
        int checked = payMethodRg.getCheckedRadioButtonId();
        model.payMethod = checked == R.id.payMethodInternet ? ThirdPayMethod.INTERNET.method
                : checked == R.id.payMethodUsb ? ThirdPayMethod.USB.method : ThirdPayMethod.NET.method;
        model.ip = ipEditView.getText(false);
        model.port = port.isEmpty() ? 0 : Integer.parseInt(port);
        model.serialPath = text(serialPathEt);
        model.baudRate = text(baudRateEt);
        model.apiKey = text(apiKeyEt);
        model.otherParams = otherParams.isEmpty() ? null : otherParams;
        model.updatedAt = System.currentTimeMillis();
        // Stored before the pay config is reloaded and before onSaved sees the model.
        SqliteProductManager.getInstance().savePosSetting(model);
        ThirdOrderPayManager.getInstance().updatePayConfig();
        if (onSaved != null) {
            onSaved.onCallback(true, null, model);
        }
        dismiss();
    }

    /**
     * Returns the trimmed text, with blank mapped to null to match an unset field.
     */
    private static String text(EditText editText) {
        String value = editText.getText().toString().trim();
        return TextUtils.isEmpty(value) ? null : value;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // getParentFragmentManager needs the fragment attached, so the result is only posted while
        // it is added.
        if (isAdded()) {
            getParentFragmentManager().setFragmentResult("paymentConfigChanged", new Bundle());
        }
    }
}
