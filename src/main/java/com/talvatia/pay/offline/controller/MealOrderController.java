/*
 * Serves a handheld's change of option counts on one package line. editPackageSelection fetches
 * the order from the cloud, finds the line by thirdDetailNo and builds an OrderPackageSelection
 * draft. Each change goes through applyChange; the first refusal ends the request with its
 * message, and nothing is sent. Only when every change is accepted does the whole draft go to the
 * cloud. Only when the cloud accepts is the order's KDS version raised and the screens messaged.
 */
package com.talvatia.pay.offline.controller;

import com.talvatia.pay.http.HttpParams;
import com.talvatia.pay.http.HttpStatus;
import com.talvatia.pay.kds.KdsMsgChannel;
import com.talvatia.pay.kds.KdsOrderVersionStore;
import com.talvatia.pay.offline.request.HeavyDishChangeCountReqData;
import com.talvatia.pay.offline.response.BaseResponse;
import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.cart.OrderPackageSelection;
import com.talvatia.pay.saas.http.HttpUri;
import com.talvatia.pay.saas.http.HttpUtils;
import com.talvatia.pay.saas.jarmodel.OrderModel;
import com.talvatia.pay.saas.jarmodel.OrderProductModel;
import com.talvatia.pay.saas.model.ProductSpecModel;
import com.talvatia.pay.saas.model.SpecItemModel;
import com.talvatia.pay.saas.model.kds.KdsOrderMsg;
import com.talvatia.pay.saas.utils.ObjectJsonMapper;
import com.talvatia.pay.translate.I18nUtils;

import java.util.List;

/**
 * The offline server's order routes (POST /mealOrder/editPackageSelection): a handheld changes the
 * option counts of an ordered, unpaid package line. The change is applied to the cloud's order,
 * then the order's KDS version is raised and the KDS screens are told.
 */
public class MealOrderController {

    public BaseResponse editPackageSelection(HeavyDishChangeCountReqData req) {
        // changeList needs at least one entry. orderNo is not checked here, so a request without
        // one sends 0.
        if (req.thirdDetailNo == null || req.changeList == null || req.changeList.isEmpty()) {
            return BaseResponse.fail(I18nUtils.getString(R.string.offline_param_error));
        }
        HttpParams params = HttpUtils.getHttpParams();
        params.put("orderNo", req.orderNo);
        // The draft starts from the cloud's current order, not from anything the handheld sent.
        HttpStatus<OrderModel> order = HttpUtils.syncWithUri(HttpUri.ORDER_DETAIL, params, OrderModel.class);
        if (!order.success) {
            return BaseResponse.fail(order.msg);
        }
        OrderProductModel line = findLine(order.obj.getProductList(), req.thirdDetailNo);
        if (line == null) {
            return BaseResponse.fail(I18nUtils.getString(R.string.offline_line_not_found, req.thirdDetailNo));
        }
        // create gives null for a line it cannot edit as a package.
        OrderPackageSelection selection = OrderPackageSelection.create(line);
        if (selection == null) {
            return BaseResponse.fail(I18nUtils.getString(R.string.offline_line_not_editable));
        }
        // Changes apply in list order to the same draft, so each one sees the counts left by the
        // ones before. For example, +1 then -1 on one option leaves it as it was.
        for (HeavyDishChangeCountReqData.CountChange change : req.changeList) {
            String refused = applyChange(selection, change);
            if (refused != null) {
                return BaseResponse.fail(refused);
            }
        }

        HttpParams update = HttpUtils.getHttpParams();
        update.put("orderNo", req.orderNo);
        // The whole edited selection goes as one JSON parameter, not the separate deltas.
        update.put("productParam", ObjectJsonMapper.toJson(selection.toUpdateParam()));
        HttpStatus<Object> updated = HttpUtils.syncWithUri(HttpUri.ORDER_PACKAGE_UPDATE, update, Object.class);
        if (!updated.success) {
            return BaseResponse.fail(updated.msg);
        }
        // The version is raised only after the cloud has taken the update, so a KDS polling above
        // its own version finds this order.
        KdsOrderVersionStore.raise(order.obj.getOrderNo(), null);
        // A screen that misses this push still finds the order through its next version poll.
        KdsMsgChannel.send(KdsOrderMsg.getOrderUpdateMsg(order.obj, null));
        return BaseResponse.success(null);
    }

    /**
     * Returns the first line whose thirdDetailNo matches. A null list or no match gives null.
     */
    private static OrderProductModel findLine(List<OrderProductModel> lines, String thirdDetailNo) {
        if (lines != null) {
            for (OrderProductModel line : lines) {
                if (thirdDetailNo.equals(line.getThirdDetailNo())) {
                    return line;
                }
            }
        }
        return null;
    }

    /**
     * Changes one option's count in the draft: an option not chosen yet is added with count 0 and
     * raised through changeCount like the others. Returns why it was refused, or null.
     */
    private static String applyChange(OrderPackageSelection selection, HeavyDishChangeCountReqData.CountChange change) {
        // The group is looked up by specId in the product's specs; an unknown one is refused as
        // not found.
        ProductSpecModel spec = selection.getProduct().findSpecModel(change.specId);
        if (spec == null) {
            return I18nUtils.getString(R.string.offline_group_not_found);
        }
        String groupName = spec.getSpecNameMainLanguage();
        if (!selection.canEdit(spec)) {
            return I18nUtils.getString(R.string.offline_group_not_editable, groupName);
        }
        List<SpecItemModel> selected = selection.getProduct().getSelectSpecItems().get(spec.getSpecId());
        SpecItemModel item = null;
        // There is no break, so if an option appears twice the last match is used.
        for (SpecItemModel it : selected) {
            if (it.getSpecDetailId() == change.goodsId) {
                item = it;
            }
        }
        boolean added = false;
        if (item == null) {
            SpecItemModel option = spec.findItemWithItemId(change.goodsId);
            // Only a positive delta can add an option not yet chosen. A zero or negative change to
            // it is refused as not found.
            if (option == null || change.delta <= 0) {
                return I18nUtils.getString(R.string.offline_group_not_found);
            }
            item = option.copyNewItemModel();
            // The option is added at count 0 so that changeCount decides its new count, just as
            // for options already chosen.
            item.count = 0;
            selected.add(item);
            added = true;
        }
        // An increase is checked against hasRoom first, so a full group is reported as full rather
        // than as a refused option. Decreases go straight to changeCount.
        String refused = change.delta > 0 && !selection.hasRoom(spec)
                ? I18nUtils.getString(R.string.offline_group_full, groupName)
                : !selection.changeCount(spec, item, change.delta)
                ? I18nUtils.getString(R.string.offline_option_refused, groupName) : null;
        // A refused option that was just added is taken out again, so no zero-count entry is left
        // behind.
        if (refused != null && added) {
            selected.remove(item);
        }
        return refused;
    }
}
