/*
 * Shows each product group as a list row with the group's type name, a numbered list of its cart
 * product names and a checkbox. The checkbox is ticked, and the row gets the selected background,
 * only when every cart product in the group is checked. Callers hand over a new list through
 * setDataList, which redraws the list. Rows are recycled through a holder kept in the view tag,
 * and getView gives that holder the current position and model before it redraws.
 */
package com.talvatia.pay.saas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.model.CartProductModel;
import com.talvatia.pay.saas.model.TypeGroupProductListModel;

import java.util.List;

/**
 * 查询订单商品分组
 */

public class SelectOrderGroupAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    /**
     * Null until setDataList is called, and getCount reports zero rows until then.
     */
    List<TypeGroupProductListModel> dataList;

    public SelectOrderGroupAdapter(Context context) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setDataList(List<TypeGroupProductListModel> dataList) {
        this.dataList = dataList;
        // Makes the list view call getCount and getView again. Without it, a replaced list is not
        // redrawn.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // getCount has already bounded i, so dataList is non-null whenever a row is requested.
        TypeGroupProductListModel model = dataList.get(i);

        GroupHolder itemHolder;
        // A recycled row already carries its holder in the tag, which the GroupHolder constructor
        // sets, so only brand-new rows are inflated.
        if (view == null) {
            view = inflater.inflate(R.layout.item_select_order_group_layout, null);
            itemHolder = new GroupHolder(view);
        } else {
            itemHolder = (GroupHolder) view.getTag();
        }

        // Both fields are overwritten on every bind because a recycled holder still points at the
        // row it showed before.
        itemHolder.index = i;
        itemHolder.model = model;
        itemHolder.update();
        return view;
    }

    /**
     * load the group item content
     */
    private class GroupHolder {
        int index;
        TypeGroupProductListModel model;
        View itemView;

        TextView groupNameTv;
        TextView productListTv;
        CheckBox checkBox;

        public GroupHolder(View view) {
            itemView = view;
            view.setTag(this);

            checkBox = view.findViewById(R.id.checkBox);
            groupNameTv = view.findViewById(R.id.groupNameTv);
            productListTv = view.findViewById(R.id.productListTv);
        }

        public void update() {
            // A group without a type model shows an empty name.
            String name = model.getTypeModel() != null ? model.getTypeModel().getTypeNameMainLanguage() : "";
            groupNameTv.setText(name);

            // 商品列表
            String productList = buildProductNames(model);
            productListTv.setText(productList);

            boolean isChecked = isGroupChecked(model);
            checkBox.setChecked(isChecked);

            itemView.setBackgroundResource(isChecked ? R.drawable.style_view_selected : R.drawable.round_all_whilte_gray_line_bg);
        }

        /**
         * Numbers from 1 and puts each name on its own line, so products A and B give "1.A\n2.B".
         * A null or empty cart list gives empty text.
         */
        private String buildProductNames(TypeGroupProductListModel model) {
            if (model.cartList == null || model.cartList.isEmpty()) {
                return "";
            }

            StringBuilder builder = new StringBuilder();
            int count = 1;
            for (CartProductModel cartProductModel : model.cartList) {
                if (builder.length() > 0) {
                    builder.append("\n");
                }
                builder.append(count++).append(".").append(getProductShowName(cartProductModel));
            }
            return builder.toString();
        }

        /**
         * 获取商品名称(首选主语言)
         */
        private String getProductShowName(CartProductModel cartProductModel) {
            if (cartProductModel.getProductModel() != null) {
                return cartProductModel.getProductModel().getGoodsNameMainLanguage();
            }
            if (cartProductModel.getOrderProductModel() != null) {
                return cartProductModel.getOrderProductModel().getGoodsNameMainLanguage();
            }
            return "";
        }
    }


    /**
     * A null group or a group with no cart products counts as unchecked, so an empty group is
     * never shown selected. One unchecked cart product is enough to clear the group.
     */
    public boolean isGroupChecked(TypeGroupProductListModel model) {
        if (model == null || model.cartList == null || model.cartList.isEmpty()) {
            return false;
        }
        for (CartProductModel cartProductModel : model.cartList) {
            if (!cartProductModel.checked) {
                return false;
            }
        }
        return true;
    }

}
