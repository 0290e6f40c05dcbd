/*
 * Shows a reorderable checklist of menu entries in a dialog and reports the keys left checked.
 * Checkbox clicks, drags and the move-to-top and move-to-bottom buttons all edit the same Item
 * list the adapter renders, so row order and check state always match the list. Row 0 is pinned:
 * it cannot be dragged or moved, nothing can be placed above it, and its move controls are hidden.
 * Confirm walks the list in its current order and passes the checked keys to the listener after
 * dismissing.
 */
package com.talvatia.pay.saas.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvatia.pay.saas.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LeftMenuSettingDialog extends BaseDialog {

    /**
     * The caller's list is kept by reference, so reordering and check changes made here are
     * visible to the caller.
     */
    private final List<Item> items;
    private RecyclerView list;

    private final OnConfirmListener listener;

    public interface OnConfirmListener {
        void onConfirm(List<String> selectedKeys);
    }

    public LeftMenuSettingDialog(Context context, List<Item> items, OnConfirmListener listener) {
        super(context);
        this.items = items;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_left_menu_setting);
        // Outside touches don't close the dialog, so it ends only through the cancel or confirm
        // button.
        setCanceledOnTouchOutside(false);

        list = findViewById(R.id.leftMenuSettingList);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, notifyItemMoved relocates rows at once without a move animation.
        list.setItemAnimator(null);
        ItemAdapter adapter = new ItemAdapter();
        list.setAdapter(adapter);

        // Only vertical drag is enabled and the swipe flags are 0, so onSwiped never has work to
        // do.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // Position 0, and NO_POSITION (-1) for a detached row, get no movement flags, so
                // the pinned first row can't be picked up.
                return viewHolder.getBindingAdapterPosition() > 0 ? super.getMovementFlags(recyclerView, viewHolder) : 0;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
                int fromPosition = source.getBindingAdapterPosition();
                int toPosition = target.getBindingAdapterPosition();
                // Refusing position 0 as a target keeps other rows from being dragged above the
                // pinned row.
                if (fromPosition <= 0 || toPosition <= 0) {
                    return false;
                }
                // Adjacent swaps shift every item between the two positions by one: from 2 to 5
                // swaps (2,3), (3,4), (4,5), leaving the dragged item at 5 and the old items 3–5
                // at 2–4, which is what notifyItemMoved(2, 5) reports.
                for (int i = fromPosition; i != toPosition; i += fromPosition < toPosition ? 1 : -1) {
                    Collections.swap(items, i, i + (fromPosition < toPosition ? 1 : -1));
                }
                adapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // Drags start only from the handle's touch listener in the adapter, not from a
                // long press on the row.
                return false;
            }

            @Override
            public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    // The gray background marks the row being dragged; clearView resets it to
                    // color 0 when the drag ends.
                    viewHolder.itemView.setBackgroundResource(R.color.gray_10);
                }
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setBackgroundColor(0);
            }
        });
        touchHelper.attachToRecyclerView(list);
        // The handle listeners read this field when touched, so it must be set before any drag can
        // begin.
        adapter.touchHelper = touchHelper;

        findViewById(R.id.cancelBtn).setOnClickListener(v -> dismiss());
        findViewById(R.id.confirmBtn).setOnClickListener(v -> {
            List<String> selectedKeys = new ArrayList<>();
            for (Item item : items) {
                if (item.checked) {
                    selectedKeys.add(item.key);
                }
            }
            // Keys are collected in the list's current order, which carries the user's reordering
            // to the listener.
            dismiss();
            listener.onConfirm(selectedKeys);
        });
    }

    private class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {

        ItemTouchHelper touchHelper;

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ItemHolder holder = new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_left_menu_setting, parent, false));
            holder.dragHandle.setOnTouchListener((v, event) -> {
                // Returning false leaves the touch unconsumed; the position check repeats the pin
                // on row 0.
                if (event.getAction() == MotionEvent.ACTION_DOWN && holder.getBindingAdapterPosition() > 0) {
                    touchHelper.startDrag(holder);
                }
                return false;
            });
            holder.checkBox.setOnClickListener(v -> {
                int position = holder.getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    // The state is written straight to the Item because rebound rows are rebuilt
                    // from items; NO_POSITION is skipped while the row is not bound.
                    items.get(position).checked = holder.checkBox.isChecked();
                }
            });
            // "Top" means index 1, the first slot after the pinned row; "bottom" is the last
            // index.
            holder.moveTop.setOnClickListener(v -> moveTo(holder, 1));
            holder.moveBottom.setOnClickListener(v -> moveTo(holder, items.size() - 1));
            return holder;
        }

        private void moveTo(ItemHolder holder, int target) {
            int from = holder.getBindingAdapterPosition();
            // Pinned rows and rows already at the target are ignored.
            if (from <= 0 || from == target) {
                return;
            }
            LinearLayoutManager manager = (LinearLayoutManager) list.getLayoutManager();
            // The first visible row and its pixel offset are captured before the move and restored
            // after it, so the view stays put instead of following the moved item. For example, if
            // row 3 sits 20px above the padding, the list returns to row 3 at offset -20.
            int first = manager.findFirstVisibleItemPosition();
            View firstView = manager.findViewByPosition(first);
            int offset = firstView == null ? 0 : firstView.getTop() - list.getPaddingTop();
            // Removing and then inserting at the target gives the same order that the drag's swap
            // loop produces.
            items.add(target, items.remove(from));
            notifyItemMoved(from, target);
            manager.scrollToPositionWithOffset(Math.max(first, 0), offset);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            Item item = items.get(position);
            holder.checkBox.setText(item.label);
            holder.checkBox.setChecked(item.checked);
            // Required rows can't be toggled, and the Item constructor has already forced them to
            // be checked.
            holder.checkBox.setEnabled(!item.required);
            holder.required.setVisibility(item.required ? View.VISIBLE : View.GONE);
            holder.checkBox.setAlpha(item.required ? 0.55f : 1f);
            holder.required.setAlpha(item.required ? 0.55f : 1f);
            // INVISIBLE rather than GONE keeps the space of the hidden controls on row 0.
            int visibility = position == 0 ? View.INVISIBLE : View.VISIBLE;
            holder.moveTop.setVisibility(visibility);
            holder.moveBottom.setVisibility(visibility);
            holder.dragHandle.setVisibility(visibility);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private static class ItemHolder extends RecyclerView.ViewHolder {

        final CheckBox checkBox;
        final TextView required;
        final View moveTop;
        final View moveBottom;
        final View dragHandle;

        ItemHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.menuCheckBox);
            required = itemView.findViewById(R.id.menuRequiredTv);
            moveTop = itemView.findViewById(R.id.moveTopIv);
            moveBottom = itemView.findViewById(R.id.moveBottomIv);
            dragHandle = itemView.findViewById(R.id.dragHandleIv);
        }
    }

    public static class Item {
        final String key;
        final CharSequence label;
        final boolean required;
        boolean checked;

        public Item(String key, CharSequence label, boolean checked, boolean required) {
            this.key = key;
            this.label = label;
            this.required = required;
            // A required item starts checked whatever value is passed, and its disabled checkbox
            // keeps it that way.
            this.checked = checked || required;
        }
    }

}
