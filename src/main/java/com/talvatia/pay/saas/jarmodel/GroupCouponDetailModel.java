/*
 * Extends GroupPayDetail with a disMemo. The static getDisMemo reads it only when the argument is
 * this subclass, so a plain GroupPayDetail or a null argument returns null, because instanceof is
 * false for null.
 */
package com.talvatia.pay.saas.jarmodel;

import com.talvatia.saas.order.client.data.GroupPayDetail;

public class GroupCouponDetailModel extends GroupPayDetail {

    private String disMemo;

    public String getDisMemo() {
        return disMemo;
    }

    public void setDisMemo(String disMemo) {
        this.disMemo = disMemo;
    }

    public static String getDisMemo(GroupPayDetail bean)
    {
        if(bean instanceof GroupCouponDetailModel)
        {
            return ((GroupCouponDetailModel)bean).getDisMemo();
        }
        return null;
    }
}
