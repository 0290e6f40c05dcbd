/*
 * Shows the shop's orders, fetched once and asynchronously when the panel is built. Each row is a
 * formatted line with the order number, the paid amount and the joined payment names. The orders
 * list and the adapter are filled in the same order, so a tapped position indexes the matching
 * order. A tap opens a choice dialog. Its first entry opens the invoice split, and its optional
 * second entry shows the Octopus receipt.
 */
package com.talvatia.pay.saas.views;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.dialog.InvoiceSplitDialog;
import com.talvatia.pay.saas.dialog.SelectListDialog;
import com.talvatia.pay.saas.http.HttpUri;
import com.talvatia.pay.saas.http.HttpUtils;
import com.talvatia.pay.saas.jarmodel.OrderModel;
import com.talvatia.pay.saas.jarmodel.OrderPayModel;
import com.talvatia.pay.saas.presentation.OctopusReceipt;
import com.talvatia.pay.saas.utils.AppInfoUtils;
import com.talvatia.pay.saas.utils.StringHelp;
import com.talvatia.pay.translate.I18nUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The ORDER_LIST panel: the shop's orders from the cloud; a tap offers the invoice split and, for
 * an order paid by Octopus, its receipt.
 */
public class OrderListPanelView extends FrameLayout {
    /**
     * Parallel to the adapter's rows: index i in both refers to the same order.
     */
    private final List<OrderModel> orders = new ArrayList<>();
    private final ArrayAdapter<String> adapter;
    /**
     * One receipt helper, reused for every tap on this panel.
     */
    private final OctopusReceipt octopusReceipt = new OctopusReceipt();

    public OrderListPanelView(Context context) {
        super(context);
        ListView listView = new ListView(context);
        listView.setId(R.id.orderListView);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        // position indexes orders directly, which holds because rows are added in the same order
        // as orders.
        listView.setOnItemClickListener((parent, view, position, id) -> showActions(orders.get(position)));
        addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The request starts from the constructor; until it answers, the list is empty and there
        // is nothing to tap.
        HttpUtils.<List<OrderModel>>asyncWithUri(HttpUri.ORDER_LIST, HttpUtils.getHttpParams(),
                new TypeToken<List<OrderModel>>() {
                }.getType(), httpStatus -> {
                    // A failure or an empty body shows the server message and leaves the list
                    // empty.
                    if (!httpStatus.success || httpStatus.obj == null) {
                        AppInfoUtils.toast(httpStatus.msg);
                        return;
                    }
                    orders.addAll(httpStatus.obj);
                    // Rows are built from orders after it is filled, so adapter positions line up
                    // with list indexes.
                    for (OrderModel order : orders) {
                        adapter.add(I18nUtils.getString(R.string.order_list_row, String.valueOf(order.getOrderNo()),
                                StringHelp.formatSymbolMoneyFen(order.getPayAmount()), payNames(order)));
                    }
                });
    }

    /**
     * Joins payment names with "/", so Cash and Octopus give "Cash/Octopus"; a null or empty
     * record list gives an empty string.
     */
    private static String payNames(OrderModel order) {
        List<String> names = new ArrayList<>();
        if (order.getPayRecordList() != null) {
            for (OrderPayModel pay : order.getPayRecordList()) {
                names.add(pay.getPayName());
            }
        }
        return String.join("/", names);
    }

    private void showActions(OrderModel order) {
        List<String> actions = new ArrayList<>();
        actions.add(I18nUtils.getString(R.string.invoice_split_title));
        // The receipt entry is added only when hasReceipt is true, so when present it is always at
        // position 1.
        if (OctopusReceipt.hasReceipt(order)) {
            actions.add(I18nUtils.getString(R.string.ba_da_tong_xiao_piao));
        }
        new SelectListDialog<>(I18nUtils.getString(R.string.order_actions_title, String.valueOf(order.getOrderNo())), -1, actions,
                new SelectListDialog.OnSelectListListener<String>() {
                    @Override
                    public void onSelectConfirm(int selectPos, String item) {
                        // Position 0 is always the invoice split, so any other position can only
                        // be the receipt entry.
                        if (selectPos == 0) {
                            new InvoiceSplitDialog(getContext(), order).show();
                        } else {
                            // The completion callback does nothing here.
                            octopusReceipt.show(OrderListPanelView.this, order, () -> {
                            });
                        }
                    }

                    @Override
                    public String getItemText(String item) {
                        return item;
                    }
                }).show();
    }
}
