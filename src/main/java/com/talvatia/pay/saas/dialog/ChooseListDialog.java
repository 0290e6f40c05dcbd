/*
 * Single-choice list dialog built from setters. The title, button text, entries and listener are
 * stored and only read in onCreate, so they must be set before the dialog is first shown. The
 * confirm button collects the checked entry and passes it to the listener with confirm true. The
 * cancel button dismisses without calling the listener.
 */
package com.talvatia.pay.saas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvatia.pay.saas.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice list (each entry shown by its toString). Confirm reports the chosen entries (none
 * or one) and leaves dismissing to the listener; cancel just closes.
 */
public class ChooseListDialog extends BaseDialog {

    public interface OnChooseListener {
        void onClick(Dialog dialog, boolean confirm, List<?> infos);
    }

    private CharSequence title;
    private String positiveText;
    private List<?> chooseList = new ArrayList<>();
    private OnChooseListener listener;

    public ChooseListDialog(Context context) {
        super(context);
    }

    /**
     * Stores the title for the layout's titleTv instead of the window title, which BaseDialog
     * removes.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setPositiveButton(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setChooseList(List<?> chooseList) {
        this.chooseList = chooseList;
    }

    public void setListener(OnChooseListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_list);
        ((TextView) findViewById(R.id.titleTv)).setText(title);
        ListView listView = findViewById(R.id.chooseListView);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, chooseList));
        TextView confirmBtn = findViewById(R.id.confirmBtn);
        // With no text given, the button keeps the layout's own label.
        if (positiveText != null) {
            confirmBtn.setText(positiveText);
        }
        findViewById(R.id.cancelBtn).setOnClickListener(v -> dismiss());
        confirmBtn.setOnClickListener(v -> {
            List<Object> chosen = new ArrayList<>();
            // INVALID_POSITION when the user checked nothing; the listener then gets an empty
            // list, which the subclasses here treat as no choice and stay open.
            int position = listView.getCheckedItemPosition();
            if (position != ListView.INVALID_POSITION) {
                chosen.add(chooseList.get(position));
            }
            listener.onClick(this, true, chosen);
        });
    }
}
