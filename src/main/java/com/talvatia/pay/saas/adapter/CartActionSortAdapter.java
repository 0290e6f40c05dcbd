/*
 * Adapter for reordering cart actions by dragging. Each row shows an action name, and a long press
 * passes that row's holder to the OnStartDragListener, which can then start the drag. The adapter
 * keeps the caller's list object rather than a copy, so moves the drag code makes in that list are
 * seen by both sides. Rows are bound straight from that list on every bind.
 */
package com.talvatia.pay.saas.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.model.CartActionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作排序格子：长按开始拖动
 */
public class CartActionSortAdapter extends RecyclerView.Adapter<CartActionSortAdapter.ActionHolder> {

    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder holder);
    }

    /**
     * Starts empty so getItemCount works before setDataList. setDataList replaces this reference.
     */
    private List<CartActionModel> dataList = new ArrayList<>();
    private OnStartDragListener onStartDragListener;

    public CartActionSortAdapter() {
    }

    /** 直接持有调用方的列表（拖动改的就是它） */
    public void setDataList(List<CartActionModel> list) {
        // notifyDataSetChanged rebinds every row, because the new list can differ anywhere.
        this.dataList = list;
        notifyDataSetChanged();
    }

    public List<CartActionModel> getDataList() {
        return dataList;
    }

    public void setOnStartDragListener(OnStartDragListener listener) {
        this.onStartDragListener = listener;
    }

    @Override
    public ActionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cart_action_sort, parent, false);
        return new ActionHolder(view);
    }

    @Override
    public void onBindViewHolder(ActionHolder holder, int position) {
        holder.nameTv.setText(dataList.get(position).getName());
        // The listener is set again on each bind because holders are recycled. It captures the
        // holder rather than a position, so the drag gets whichever row was pressed.
        holder.itemView.setOnLongClickListener(v -> {
            if (onStartDragListener != null) {
                onStartDragListener.onStartDrag(holder);
            }
            // Returns true even with no listener, so the long press is always consumed.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        // Guards against a null list, which setDataList accepts.
        return dataList == null ? 0 : dataList.size();
    }

    static class ActionHolder extends RecyclerView.ViewHolder {
        final TextView nameTv;

        ActionHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.actionNameTv);
        }
    }
}
