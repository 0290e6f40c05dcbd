/*
 * Lets the user reorder two lists of cart actions, one for opening a table and one for ordering,
 * by dragging items in a four-column grid. Both lists are copied on construction. A radio group
 * switches which list the single adapter shows, and drag moves swap entries in the adapter's data
 * list. Reset asks the caller through OnResetListener, which can supply new data via resetData.
 * Save hands both lists to OnConfirmListener and closes the dialog.
 */
package com.talvatia.pay.saas.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.adapter.CartActionSortAdapter;
import com.talvatia.pay.saas.model.CartActionModel;
import com.talvatia.pay.translate.I18nUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <pre>
 *     desc   : 开台/点单 操作排序对话框。
 * </pre>
 */
public class CartActionSortDialog extends BaseDialog {

    public interface OnResetListener {
        void onReset();
    }

    public interface OnConfirmListener {
        void onConfirm(List<CartActionModel> openDeskList, List<CartActionModel> orderList);
    }

    private final List<CartActionModel> openDeskList;
    private final List<CartActionModel> orderList;
    private CartActionSortAdapter adapter;
    private final OnConfirmListener listener;
    private OnResetListener resetListener;
    // 当前展示的类型 0=开台 1=点单
    private int selectTab = 0;

    public CartActionSortDialog(Context context, List<CartActionModel> openDeskList, List<CartActionModel> orderList, int selectTab, OnConfirmListener listener) {
        super(context);
        // Copying keeps reordering and resetData from changing the caller's lists directly.
        this.openDeskList = new ArrayList<>(openDeskList);
        this.orderList = new ArrayList<>(orderList);
        // Any value other than 1 falls back to 0, the open-table tab.
        this.selectTab = selectTab == 1 ? 1 : 0;
        this.listener = listener;
    }

    public void setOnResetListener(OnResetListener listener) {
        this.resetListener = listener;
    }

    /**
     * Refills the existing lists in place, so onConfirm still receives these same objects. It
     * requires onCreate to have run, because the adapter is created there.
     */
    public void resetData(List<CartActionModel> openDeskList, List<CartActionModel> orderList) {
        this.openDeskList.clear();
        this.openDeskList.addAll(openDeskList);
        this.orderList.clear();
        this.orderList.addAll(orderList);
        adapter.setDataList(selectTab == 0 ? this.openDeskList : this.orderList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cart_action_sort);
        setCanceledOnTouchOutside(false);

        RecyclerView recyclerView = findViewById(R.id.sortRecyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // Without an item animator, the frequent move and change notifications during a drag
        // redraw immediately.
        recyclerView.setItemAnimator(null);

        adapter = new CartActionSortAdapter();
        adapter.setDataList(selectTab == 0 ? openDeskList : orderList);
        recyclerView.setAdapter(adapter);

        // Drag is allowed in all four directions because grid items move across both rows and
        // columns. The swipe flags are 0, so swiping does nothing.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int fromPosition = viewHolder.getBindingAdapterPosition();
                int toPosition = target.getBindingAdapterPosition();
                if (fromPosition == RecyclerView.NO_POSITION || toPosition == RecyclerView.NO_POSITION) {
                    return false;
                }
                List<CartActionModel> dataList = adapter.getDataList();
                // 横向/纵向拖拽均通过连续 swap 模拟插入到目标位置
                if (fromPosition < toPosition) {
                    // Moving from 1 to 4 swaps (1,2), (2,3) and (3,4). That puts the dragged item
                    // at 4 and shifts the items it passed back by one.
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(dataList, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(dataList, i, i - 1);
                    }
                }
                // 移动后刷新移动范围内的条目
                adapter.notifyItemMoved(fromPosition, toPosition);
                // Rebinding the whole span, here positions 1 to 4 with a count of 4, refreshes
                // every item whose position changed.
                adapter.notifyItemRangeChanged(Math.min(fromPosition, toPosition), Math.abs(toPosition - fromPosition) + 1);
                return true;
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // A drag starts only when the adapter calls startDrag through the listener set
                // below.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        });
        itemTouchHelper.attachToRecyclerView(recyclerView);
        adapter.setOnStartDragListener(itemTouchHelper::startDrag);

        RadioGroup sortTypeRg = findViewById(R.id.sortTypeRg);
        sortTypeRg.setOnCheckedChangeListener((group, checkedId) -> {
            selectTab = checkedId == R.id.orderRb ? 1 : 0;
            adapter.setDataList(selectTab == 0 ? openDeskList : orderList);
        });
        // Checking the tab after the listener is set fires the listener, which sets the adapter
        // list again for the same tab.
        sortTypeRg.check(selectTab == 0 ? R.id.openDeskRb : R.id.orderRb);

        findViewById(R.id.resetTv).setOnClickListener(v -> {
            if (resetListener != null) resetListener.onReset();
        });

        findViewById(R.id.cancelBtn).setOnClickListener(v -> dismiss());
        Button confirmBtn = findViewById(R.id.confirmBtn);
        confirmBtn.setText(I18nUtils.getString(R.string.bao_cun));
        confirmBtn.setOnClickListener(v -> {
            // Both lists are passed, so order changes made on the hidden tab are saved too.
            if (listener != null) listener.onConfirm(openDeskList, orderList);
            dismiss();
        });
    }
}
