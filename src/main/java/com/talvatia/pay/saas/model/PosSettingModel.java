/*
 * Payment platform settings stored as one ObjectBox entity, with public fields that the cursor
 * reads and writes directly. hasSameConfig compares every configuration field except id, updatedAt
 * and needSaveConfig, and compares otherParams by JSON content rather than by text. toString masks
 * the key and password. getTestAmt derives a test amount from the currency in otherParams and from
 * thirdPayId.
 */
package com.talvatia.pay.saas.model;

import com.google.gson.JsonParser;

import java.util.Objects;

import org.json.JSONObject;

public class PosSettingModel extends DBBaseModel {
    /**
     * It is 0 until the first put; the cursor then writes the assigned id back into this field.
     */
    public long id;
    //公共信息
    public int payMethod = 1;//支付方式，默认1
    public int envType = 0;//环境类型
    //门店信息
    public String payId = "";//支付平台
    public String thirdPayId = "";//第三方支付平台
    //平台信息
    public String apiKey;//密钥
    public String ip;//ip
    public int port;//端口
    /**
     * getTestAmt reads "currency" from this, and hasSameOtherParams compares it by parsed JSON.
     */
    public String otherParams;//json对象，其他参数
    public String account;//账号
    public String password;//密码
    public String serialPath;//串口
    public String baudRate;//波特率

    /**
     * Stored, but ignored by hasSameConfig, so a change of timestamp alone never counts as a
     * config change.
     */
    public long updatedAt;
    /**
     * Missing from the PosSettingModel_ property list, so it is never persisted and is not
     * compared either.
     */
    public boolean needSaveConfig;//非数据库字段

    public PosSettingModel() {

    }

    @Override
    public long getId() {
        return id;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getOtherParams() {
        return otherParams;
    }

    public void setOtherParams(String otherParams) {
        this.otherParams = otherParams;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSerialPath() {
        return serialPath;
    }

    public void setSerialPath(String serialPath) {
        this.serialPath = serialPath;
    }

    public String getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(String baudRate) {
        this.baudRate = baudRate;
    }

    public String getThirdPayId() {
        return thirdPayId;
    }

    public void setThirdPayId(String thirdPayId) {
        this.thirdPayId = thirdPayId;
    }

    public int getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(int payMethod) {
        this.payMethod = payMethod;
    }

    public int getEnvType() {
        return envType;
    }

    public void setEnvType(int envType) {
        this.envType = envType;
    }

    /**
     * payMethod, envType and updatedAt are left out, and apiKey and password are always printed as
     * asterisks.
     */
    @Override
    public String toString() {
        return "PosSettingModel{" +
                "id=" + id +
                ", payId='" + payId + '\'' +
                ", thirdPayId='" + thirdPayId + '\'' +
                ", ip='" + ip + '\'' +
                ", port=" + port +
                ", otherParams='" + otherParams + '\'' +
                ", account='" + account + '\'' +
                ", serialPath='" + serialPath + '\'' +
                ", baudRate='" + baudRate + '\'' +
                ", apiKey='******'" +
                ", password='******'" +
                '}';
    }

    /**
     * A null argument gives false. Primitive fields are checked first, then strings through
     * Objects.equals, where two nulls count as equal.
     */
    public boolean hasSameConfig(PosSettingModel other) {
        if (other == null) {
            return false;
        }
        if (payMethod != other.payMethod) {
            return false;
        }
        if (envType != other.envType) {
            return false;
        }
        if (port != other.port) {
            return false;
        }
        if (!Objects.equals(payId, other.payId)) {
            return false;
        }
        if (!Objects.equals(thirdPayId, other.thirdPayId)) {
            return false;
        }
        if (!Objects.equals(apiKey, other.apiKey)) {
            return false;
        }
        if (!Objects.equals(ip, other.ip)) {
            return false;
        }
        if (!hasSameOtherParams(other.otherParams)) {
            return false;
        }
        if (!Objects.equals(account, other.account)) {
            return false;
        }
        if (!Objects.equals(password, other.password)) {
            return false;
        }
        if (!Objects.equals(serialPath, other.serialPath)) {
            return false;
        }
        return Objects.equals(baudRate, other.baudRate);
    }

    /**
     * Equal text or two nulls give true, and one null gives false. Otherwise both sides are parsed
     * as JSON, so {"a":1} and { "a" : 1 } match. A parse failure on either side is caught and
     * reported as different.
     */
    private boolean hasSameOtherParams(String otherParams) {
        if (Objects.equals(this.otherParams, otherParams)) {
            return true;
        }
        if (this.otherParams == null || otherParams == null) {
            return false;
        }

        //按JSON内容比较，忽略格式差异
        try {
            return JsonParser.parseString(this.otherParams).equals(JsonParser.parseString(otherParams));
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Starts at 100; a JPY currency (any case) gives 10000, otherwise a thirdPayId of "soobey"
     * gives 5. If otherParams is null or not a JSON object, the exception skips both checks, so
     * even "soobey" then keeps 100.
     */
    public long getTestAmt() {
        long amount = 100;
        try {
            if (new JSONObject(otherParams).optString("currency").equalsIgnoreCase("JPY")) {
                amount = 10000;
            } else {
                if (thirdPayId != null && thirdPayId.equals("soobey")) {
                    amount = 5;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return amount;
    }
}
