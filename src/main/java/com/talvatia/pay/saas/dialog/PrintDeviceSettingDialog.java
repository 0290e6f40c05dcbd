/*
 * Lets the user configure a printer connection and send it test commands. A company key selects
 * the command set, and the connection is either a typed IP address or a chosen USB device. Buttons
 * send a mode switch, a code-page switch or a self-test page. Each picker is a SelectListDialog
 * whose confirm callback updates the shared fields (companyIndex, connectType, usbDevice,
 * printMode, codePageItem) and refreshes the matching labels. Every send goes through sendCommand,
 * which checks the connection, logs the bytes in hex and writes them on a worker thread, either
 * over the network or after a USB permission check. Results reach the user through toastOnUi.
 */
package com.talvatia.pay.saas.dialog;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvishew.xlog.XLog;
import com.talvatia.pay.device.SSDeviceManager;
import com.talvatia.pay.device.constants.DeviceConnectType;
import com.talvatia.pay.device.listener.OnUsbPermissionCallback;
import com.talvatia.pay.device.usb.USBController;
import com.talvatia.pay.device.usb.UsbPrinter;
import com.talvatia.pay.device.utils.DeviceUtils;
import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.constants.DataConstants;
import com.talvatia.pay.saas.print.PrintDeviceCmdHelps;
import com.talvatia.pay.saas.print.PrinterCmdMinaClient;
import com.talvatia.pay.saas.utils.AppInfoUtils;
import com.talvatia.pay.saas.views.IPEditView;
import com.talvatia.pay.translate.I18nUtils;
import com.luck.picture.lib.tools.DoubleUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PrintDeviceSettingDialog extends BaseDialogFragment implements View.OnClickListener {

    private static final String TAG = "PrintDeviceSettingDialog";

    private TextView companyTv;
    private TextView deviceTypeTv;
    private View usbLayout;
    private TextView usbInfoTv;
    private IPEditView ipEditView;
    private TextView modeTv;
    private Button switchCharsetBtn;
    private Button selfTestBtn;

    /**
     * Both lists are built from the same map, so its keySet and values iterate in matching order
     * and companyIndex selects a key and its display name together.
     */
    private final List<String> companyKeyList = new ArrayList<>(DataConstants.TmModelType.DEVICE_TYPE_MAP.keySet());
    private final List<String> companyNameList = new ArrayList<>(DataConstants.TmModelType.DEVICE_TYPE_MAP.values());
    /**
     * Index 0 is network and index 1 is USB; the connection picker and updateConnectView rely on
     * this order.
     */
    private final List<String> connectNameList = Arrays.asList(DeviceConnectType.NETWORK.getTitle(), DeviceConnectType.USB.getTitle());
    private final List<I18nUtils.LanguageConfigItem> languageList = new ArrayList<>(Arrays.asList(I18nUtils.LanguageConfigItem.values()));

    /**
     * indexOf returns -1 when the key is absent, and Math.max then falls back to the first
     * company.
     */
    private int companyIndex = Math.max(companyKeyList.indexOf("LAN-JB-CD-ZDJ"), 0);
    private DeviceConnectType connectType = DeviceConnectType.NETWORK;
    private UsbDevice usbDevice;
    /**
     * Modes 0 and 1 can be chosen by the user; mode 2 is set by updateModeView when
     * PrintDeviceCmdHelps.isStarRaster reports true for the company.
     */
    private int printMode = 0;
    /**
     * Null means no code page has been chosen; getCodePageName then reports the default string
     * instead.
     */
    private I18nUtils.LanguageConfigItem codePageItem;

    public PrintDeviceSettingDialog() {
        isCanKeyBoard = false;
    }

    @Override
    protected void initView() {
        companyTv = findViewById(R.id.companyTv);
        companyTv.setOnClickListener(this);
        companyTv.setText(companyNameList.get(companyIndex));

        deviceTypeTv = findViewById(R.id.deviceTypeTv);
        deviceTypeTv.setOnClickListener(this);
        usbLayout = findViewById(R.id.usbLayout);
        usbInfoTv = findViewById(R.id.usbInfoTv);
        usbInfoTv.setOnClickListener(this);
        ipEditView = findViewById(R.id.ipEditView);
        modeTv = findViewById(R.id.modeTv);
        modeTv.setOnClickListener(this);

        // This call needs modeTv already looked up, and uses the default company chosen above to
        // set the first mode label.
        updateModeView();

        switchCharsetBtn = findViewById(R.id.switchCharsetBtn);
        switchCharsetBtn.setOnClickListener(this);
        selfTestBtn = findViewById(R.id.selfTestBtn);
        selfTestBtn.setOnClickListener(this);
        findViewById(R.id.confirmBtn).setOnClickListener(this);

        // This runs last because it uses ipEditView, usbLayout and deviceTypeTv, which are all
        // looked up above.
        updateConnectView();
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped, so one press won't open two pickers or send a command
        // twice.
        if (DoubleUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.companyTv -> {
                showCompanySelect();
            }
            case R.id.deviceTypeTv -> {
                showConnectTypeSelect();
            }
            case R.id.modeTv -> {
                showModeSelect();
            }
            case R.id.usbInfoTv -> {
                showUsbDeviceSelect();
            }
            case R.id.switchCharsetBtn -> {
                showCodePageSelect();
            }
            case R.id.selfTestBtn -> {
                printSelfTest();
            }
            case R.id.confirmBtn -> {
                dismiss();
            }
            default -> {
            }
        }
    }

    private void showCompanySelect() {
        new SelectListDialog<>(I18nUtils.getString(R.string.xuan_ze_chang_jia), companyIndex, companyNameList, new SelectListDialog.OnSelectListListener<String>() {
            @Override
            public void onSelectConfirm(int selectPos, String item) {
                companyIndex = selectPos;
                companyTv.setText(item);
                // A code page chosen for the previous company is forgotten when the company
                // changes.
                codePageItem = null;
                updateModeView();
            }

            @Override
            public String getItemText(String item) {
                return item;
            }
        }).show();
    }

    private void showConnectTypeSelect() {
        new SelectListDialog<>(I18nUtils.getString(R.string.xuan_ze_lian_jie_fang_shi), connectType == DeviceConnectType.USB ? 1 : 0, connectNameList, new SelectListDialog.OnSelectListListener<String>() {
            @Override
            public void onSelectConfirm(int selectPos, String item) {
                connectType = selectPos == 1 ? DeviceConnectType.USB : DeviceConnectType.NETWORK;
                updateConnectView();
            }

            @Override
            public String getItemText(String item) {
                return item;
            }
        }).show();
    }

    private void updateModeView() {
        // Mode 2 is entered and left automatically. Switching away from such a company drops it to
        // 0, while a 0 or 1 chosen earlier survives a change between other companies.
        if (PrintDeviceCmdHelps.isStarRaster(getCompany())) {
            printMode = 2;
        } else if (printMode == 2) {
            printMode = 0;
        }
        modeTv.setText(PrintDeviceCmdHelps.getModeName(printMode));
    }

    private void updateConnectView() {
        boolean isUsb = connectType == DeviceConnectType.USB;
        ipEditView.setVisibility(isUsb ? View.GONE : View.VISIBLE);
        usbLayout.setVisibility(isUsb ? View.VISIBLE : View.GONE);
        deviceTypeTv.setText(isUsb ? connectNameList.get(1) : connectNameList.get(0));
    }

    private void showUsbDeviceSelect() {
        // The device list is queried again on every click; the -1 below leaves no row preselected.
        List<UsbDevice> devices = USBController.getInstance().findAllUsbPrinter(null);
        if (devices.isEmpty()) {
            toast(I18nUtils.getString(R.string.mei_you_ke_xuan_ze_de_usbshe_bei));
            return;
        }
        new SelectListDialog<>(I18nUtils.getString(R.string.xuan_ze_usbshe_bei), -1, devices, new SelectListDialog.OnSelectListListener<UsbDevice>() {
            @Override
            public void onSelectConfirm(int selectPos, UsbDevice item) {
                usbDevice = item;
                usbInfoTv.setText(DeviceUtils.getUSBName(item));
            }

            @Override
            public String getItemText(UsbDevice item) {
                return DeviceUtils.getUSBName(item);
            }
        }).show();
    }

    private void showModeSelect() {
        if (!PrintDeviceCmdHelps.isSupportModeSwitch(getCompany())) {
            toast(companyNameList.get(companyIndex) + I18nUtils.getString(R.string.bu_zhi_chi_qie_huan_zhi_ling_mo_shi));
            return;
        }
        // Each list index equals its mode number, so printMode serves as the preselected index.
        List<String> modeList = Arrays.asList(PrintDeviceCmdHelps.getModeName(0), PrintDeviceCmdHelps.getModeName(1));
        new SelectListDialog<>(I18nUtils.getString(R.string.qie_huan_zhi_ling_mo_shi), printMode, modeList, new SelectListDialog.OnSelectListListener<String>() {
            @Override
            public void onSelectConfirm(int selectPos, String item) {
                switchPrintMode(selectPos);
            }

            @Override
            public String getItemText(String item) {
                return item;
            }
        }).show();
    }

    private void switchPrintMode(int mode) {
        // A null command means the company has no such switch. Otherwise printMode and its label
        // change before sendCommand runs, so they show the request even if the connection check or
        // the send then fails.
        byte[] modeCmd = PrintDeviceCmdHelps.getModeSwitchCmd(getCompany(), mode);
        if (modeCmd == null) {
            toast(companyNameList.get(companyIndex) + I18nUtils.getString(R.string.bu_zhi_chi_qie_huan_zhi_ling_mo_shi));
            return;
        }
        printMode = mode;
        modeTv.setText(PrintDeviceCmdHelps.getModeName(printMode));
        sendCommand(modeCmd, I18nUtils.getString(R.string.qie_huan_zhi_ling_mo_shi_o) + PrintDeviceCmdHelps.getModeName(printMode) + ")");
    }

    private void showCodePageSelect() {
        // Finds the row to preselect among the enum values, or -1 when none was chosen.
        int selectedIndex = codePageItem == null ? -1 : languageList.indexOf(codePageItem);
        new SelectListDialog<>(I18nUtils.getString(R.string.xuan_ze_zi_fu_ye_yu_yan), selectedIndex, languageList, new SelectListDialog.OnSelectListListener<I18nUtils.LanguageConfigItem>() {
            @Override
            public void onSelectConfirm(int selectPos, I18nUtils.LanguageConfigItem item) {
                switchCodePage(item);
            }

            @Override
            public String getItemText(I18nUtils.LanguageConfigItem item) {
                return item.languageName;
            }
        }).show();
    }

    private void switchCodePage(I18nUtils.LanguageConfigItem item) {
        byte[] charsetCmd = PrintDeviceCmdHelps.getCodePageCmd(getCompany(), item.language);
        if (charsetCmd == null) {
            toast(companyNameList.get(companyIndex) + I18nUtils.getString(R.string.bu_zhi_chi_qie_huan_wei) + item.languageName + I18nUtils.getString(R.string.zi_fu_ye));
            return;
        }
        // The choice is recorded before sending, as with the print mode, and getCodePageName later
        // uses it for the self-test page.
        codePageItem = item;
        sendCommand(charsetCmd, I18nUtils.getString(R.string.qie_huan_zi_fu_ye_o) + item.languageName + ")");
    }

    private void printSelfTest() {
        if (!checkConnectConfig()) {
            return;
        }
        // The device text in the test page is either the shown USB name or the network label
        // followed by the typed IP.
        String deviceInfo = isUsbConnect() ? "USB-" + usbInfoTv.getText() : I18nUtils.getString(R.string.wang_luo_f) + getIpContent();
        byte[] selfTestCmd = PrintDeviceCmdHelps.buildSelfTestCmd(getCompany(), companyNameList.get(companyIndex), deviceInfo, printMode, getCodePageName());
        if (selfTestCmd == null) {
            toast(I18nUtils.getString(R.string.fa_song_shi_bai_b_2));
            return;
        }
        sendCommand(selfTestCmd, I18nUtils.getString(R.string.da_yin_zi_jian_ye));
    }

    private void sendCommand(byte[] cmd, String name) {
        if (!checkConnectConfig()) {
            return;
        }
        // The hex dump records the exact bytes of each command in the log.
        XLog.i(TAG + " " + name + " 指令：" + bytesToHex(cmd));
        if (isUsbConnect()) {
            toast(name + I18nUtils.getString(R.string.zhi_ling_fa_song_zhong));
            writeUsbCommand(usbDevice, cmd, name);
        } else {
            // The IP is read from the view here on the UI thread; the worker thread uses only the
            // captured string.
            String ip = getIpContent();
            toast(name + I18nUtils.getString(R.string.zhi_ling_fa_song_zhong));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Each send opens a new client to port 9100 on the typed address. Any
                        // exception becomes a failure toast that includes its message.
                        new PrinterCmdMinaClient().sendCommand(ip, SSDeviceManager.PRINTER_PORT, cmd);
                        toastOnUi(name + I18nUtils.getString(R.string.fa_song_cheng_gong));
                    } catch (Exception e) {
                        XLog.e(TAG + " " + name + " 发送失败：" + e.getMessage());
                        toastOnUi(name + I18nUtils.getString(R.string.fa_song_shi_bai_b_2) + e.getMessage());
                    }
                }
            }).start();
        }
    }

    private void writeUsbCommand(UsbDevice usbDevice, byte[] cmd, String name) {
        // A true return starts the write directly. Otherwise the callback either writes or reports
        // the missing permission, depending on hasPermission.
        boolean accredit = USBController.getInstance().requestPermission(usbDevice, new OnUsbPermissionCallback() {
            @Override
            public void onUsbPermissionEvent(UsbDevice device, boolean hasPermission) {
                if (hasPermission) {
                    doUsbWrite(device, cmd, name);
                } else {
                    toastOnUi(I18nUtils.getString(R.string.mei_you_usbquan_xian_dwu_fa_fa_song_zhi_ling));
                }
            }
        });
        if (accredit) {
            doUsbWrite(usbDevice, cmd, name);
        }
    }

    private void doUsbWrite(UsbDevice usbDevice, byte[] cmd, String name) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                UsbPrinter printer = null;
                try {
                    // Falls back to the activity field when the fragment has no context.
                    Context context = getContext() != null ? getContext() : activity;
                    printer = new UsbPrinter(context, usbDevice);
                    printer.writeBytes(cmd);
                    toastOnUi(name + I18nUtils.getString(R.string.fa_song_cheng_gong));
                } catch (Exception e) {
                    XLog.e(TAG + " " + name + " 发送失败：" + e.getMessage());
                    toastOnUi(name + I18nUtils.getString(R.string.fa_song_shi_bai_b_2) + e.getMessage());
                } finally {
                    // The printer is opened for each command and closed in finally, including
                    // after a failure.
                    if (printer != null) {
                        printer.close();
                    }
                }
            }
        }).start();
    }

    private boolean checkConnectConfig() {
        // Only the active connection type is checked: a USB send needs a chosen device, and a
        // network send needs a non-empty IP.
        if (isUsbConnect()) {
            if (usbDevice == null) {
                toast(I18nUtils.getString(R.string.qing_xian_xuan_ze_usbshe_bei));
                return false;
            }
        } else if (TextUtils.isEmpty(getIpContent())) {
            toast(I18nUtils.getString(R.string.qing_xian_shu_ru_da_yin_ji_ip));
            return false;
        }
        return true;
    }

    private boolean isUsbConnect() {
        return connectType == DeviceConnectType.USB;
    }

    private String getCompany() {
        return companyKeyList.get(companyIndex);
    }

    private String getIpContent() {
        return ipEditView.getText(false);
    }

    private String getCodePageName() {
        return codePageItem == null ? I18nUtils.getString(R.string.mo_ren) : codePageItem.languageName;
    }

    private void toastOnUi(String msg) {
        // Worker threads call this after a send; if there is no activity, the message is dropped.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppInfoUtils.toast(msg);
            }
        });
    }

    private String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        // Each byte becomes two uppercase hex digits and a space. Formatter treats a Byte as
        // unsigned, so {0x0A, (byte) 0xFF} gives "0A FF ".
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte value : bytes) {
            builder.append(String.format("%02X ", value));
        }
        return builder.toString();
    }

    @Override
    protected int contentViewId() {
        return R.layout.dialog_print_device_setting_layout;
    }
}
