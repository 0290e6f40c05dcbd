/*
 * Splits an order's invoice by amount and sends the result to the printer. InvoiceSplit works out
 * each allocated part and what remains. The dialog keeps the list of parts taken off and
 * recomputes the remaining part after every add or remove. It shows the remainder as item 1 and
 * lists the parts below it as items 2 and up. Amounts are kept in fen, while the user types whole
 * yuan on a numeric keyboard that are then converted. Printing queues one label task for the order
 * with the parts and the remainder, then closes the dialog.
 */
package com.talvatia.pay.saas.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.jarmodel.OrderModel;
import com.talvatia.pay.saas.keyboard.KeyboardConfig;
import com.talvatia.pay.saas.keyboard.OnKeyboardListener;
import com.talvatia.pay.saas.print.InvoiceSplit;
import com.talvatia.pay.saas.print.PrintManager;
import com.talvatia.pay.saas.print.task.JPInvoiceLabelTask;
import com.talvatia.pay.saas.utils.AppInfoUtils;
import com.talvatia.pay.saas.utils.StringHelp;
import com.talvatia.pay.translate.I18nUtils;

import java.util.ArrayList;
import java.util.List;

public class InvoiceSplitDialog extends BaseDialog {
    private final OrderModel order;
    private final InvoiceSplit split;
    private final List<InvoiceSplit.Part> parts = new ArrayList<>();
    /**
     * Always recomputed from parts through split.remaining and never edited directly.
     */
    private InvoiceSplit.Part remaining;
    private TextView summaryView;
    private TextView summaryIndex;
    private RecyclerView previewList;
    private InvoicePreviewAdapter previewAdapter;
    private View splitButton;
    private TextView printButton;
    /**
     * Set only after the task is queued, so repeat taps cannot queue a second print; a failed
     * queue leaves it false so the user can try again.
     */
    private boolean printing;

    public InvoiceSplitDialog(Context context, OrderModel order) {
        super(context);
        this.order = order;
        this.split = new InvoiceSplit(order);
        remaining = split.remaining(parts);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_invoice_split);
        initView();
    }

    private void initView() {
        summaryView = findViewById(R.id.invoiceSplitSummary);
        previewList = findViewById(R.id.invoiceSplitPreview);
        previewList.setLayoutManager(new LinearLayoutManager(previewList.getContext()));
        previewAdapter = new InvoicePreviewAdapter();
        previewList.setAdapter(previewAdapter);
        splitButton = findViewById(R.id.invoiceSplitAdd);
        TextView splitLabel = findViewById(R.id.invoiceSplitAddLabel);

        summaryIndex = findViewById(R.id.invoiceSplitSummaryIndex);
        // The remainder is always numbered 1, and split parts are numbered from 2.
        summaryIndex.setText("1");
        printButton = findViewById(R.id.confirmBtn);

        TextView title = findViewById(R.id.invoiceSplitTitle);
        title.setText(I18nUtils.getString(R.string.invoice_split_title));
        splitLabel.setText(I18nUtils.getString(R.string.invoice_split_by_amount));

        splitButton.setOnClickListener(v -> showSplitAmountDialog());
        printButton.setOnClickListener(v -> printInvoices());
        findViewById(R.id.cancelBtn).setOnClickListener(v -> dismiss());
        updateView();
    }

    private void showSplitAmountDialog() {
        long maxYuan = maxSplitYuan();
        // Nothing opens when no whole amount can be taken off while still leaving a positive
        // remainder.
        if (maxYuan <= 0) {
            return;
        }
        // LONG input allows whole numbers only, capped at maxYuan.
        KeyboardConfig keyboardConfig = new KeyboardConfig().setInputType(KeyboardConfig.TextInputType.LONG).setMaxValue(String.valueOf(maxYuan));
        InputNumDialog dialog = new InputNumDialog(I18nUtils.getString(R.string.invoice_split_amount), keyboardConfig, "", new OnKeyboardListener() {
            @Override
            public void onKeyboardConfirm(String input) {
                confirmSplit(StringHelp.yuanFormatFen(input));
            }
        });
        dialog.show();
    }

    private long maxSplitYuan() {
        // Subtracting 1 keeps the largest choice strictly below the remainder. For example, if one
        // yuan converts to 100 fen and 1000 fen remain, 999 / 100 gives 9.
        return (remaining.amount - 1) / StringHelp.yuanFormatFen("1");
    }

    private void confirmSplit(long amount) {
        // Both bounds are checked again because the amount comes back converted from free input;
        // an amount equal to the remainder would leave nothing.
        if (amount <= 0 || amount >= remaining.amount) {
            AppInfoUtils.toast(I18nUtils.getString(R.string.invoice_split_invalid));
            return;
        }
        // The new part is taken from the current remainder, and the remainder is then rebuilt from
        // the whole parts list.
        parts.add(split.allocate(remaining, amount));
        remaining = split.remaining(parts);
        updateView();
        previewAdapter.notifyItemInserted(parts.size() - 1);
        previewList.scrollToPosition(parts.size() - 1);
    }

    private void removeSplit(int position) {
        parts.remove(position);
        remaining = split.remaining(parts);
        updateView();
        previewAdapter.notifyItemRemoved(position);
        // Items after the removed one shift up, and their shown numbers come from their position,
        // so they are rebound. Removing position 0 of 3 rebinds the two that are left, now
        // numbered 2 and 3.
        previewAdapter.notifyItemRangeChanged(position, parts.size() - position);
    }

    private void updateView() {
        boolean empty = parts.isEmpty();
        summaryView.setText(I18nUtils.getString(R.string.invoice_split_summary, money(remaining.amount), money(remaining.tax)));
        // The split button hides once the remainder is too small for another whole-unit split.
        splitButton.setVisibility(maxSplitYuan() > 0 ? View.VISIBLE : View.GONE);
        summaryIndex.setVisibility(empty ? View.GONE : View.VISIBLE);
        // The count includes the remainder, so two parts print as three invoices.
        printButton.setText(empty ? I18nUtils.getString(R.string.invoice_split_print_order) : I18nUtils.getString(R.string.invoice_split_print, parts.size() + 1));
    }

    private void printInvoices() {
        if (printing) {
            return;
        }
        // With no splits the list sent is empty; otherwise the remainder is added last, after the
        // parts.
        List<InvoiceSplit.Part> selectedParts = new ArrayList<>(parts);
        if (!selectedParts.isEmpty()) {
            selectedParts.add(remaining);
        }
        boolean success = PrintManager.getInstance().addTask(new JPInvoiceLabelTask(order, selectedParts));
        if (!success) {
            AppInfoUtils.toast(I18nUtils.getString(R.string.invoice_split_print_failed));
            return;
        }
        printing = true;
        AppInfoUtils.toast(I18nUtils.getString(R.string.yi_fa_qi_fa_piao_da_yin));
        dismiss();
    }

    private String money(long amount) {
        return StringHelp.formatSymbolMoneyFen(amount);
    }

    private class InvoicePreviewAdapter extends RecyclerView.Adapter<InvoicePreviewHolder> {
        @Override
        public InvoicePreviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invoice_split, parent, false);
            InvoicePreviewHolder holder = new InvoicePreviewHolder(itemView);
            itemView.findViewById(R.id.invoiceSplitRemove).setOnClickListener(v -> {
                // The position is read at click time because earlier removals shift items after
                // this holder was created.
                int position = holder.getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    removeSplit(position);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(InvoicePreviewHolder holder, int position) {
            InvoiceSplit.Part part = parts.get(position);
            // The index is position + 2 because number 1 belongs to the remainder shown in the
            // summary.
            holder.index.setText(String.valueOf(position + 2));
            holder.text.setText(I18nUtils.getString(R.string.invoice_split_summary, money(part.amount), money(part.tax)));
        }

        @Override
        public int getItemCount() {
            return parts.size();
        }
    }

    private static class InvoicePreviewHolder extends RecyclerView.ViewHolder {
        private final TextView index;
        private final TextView text;

        private InvoicePreviewHolder(View itemView) {
            super(itemView);
            index = itemView.findViewById(R.id.invoiceSplitItemIndex);
            text = itemView.findViewById(R.id.invoiceSplitItemText);
        }
    }
}
