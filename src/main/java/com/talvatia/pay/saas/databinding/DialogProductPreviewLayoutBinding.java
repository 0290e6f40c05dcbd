/*
 * Binds the dialog_product_preview_layout views: closeIv, two divider views, a ListView, the
 * mergeSameCb CheckBox and the text views titleTv, totalCountTv and payAmtTv. inflate builds the
 * tree and defers to bind, which looks up eight children by id in a fixed order. The binding is
 * constructed only when every child is found; otherwise the first absent one is reported by
 * resource name in a NullPointerException. The fields are final and set once, so a binding always
 * refers to the one tree it was built from.
 */
package com.talvatia.pay.saas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talvatia.pay.saas.R;

public final class DialogProductPreviewLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView closeIv;

  /**
   * lineView1 and lineView2 are typed as plain View, so only View methods are reachable on them
   * through the binding.
   */
  @NonNull
  public final View lineView1;

  @NonNull
  public final View lineView2;

  /**
   * bind only locates this list; nothing here attaches an adapter or sets items.
   */
  @NonNull
  public final ListView listView;

  @NonNull
  public final CheckBox mergeSameCb;

  @NonNull
  public final TextView payAmtTv;

  @NonNull
  public final TextView titleTv;

  @NonNull
  public final TextView totalCountTv;

  private DialogProductPreviewLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView closeIv, @NonNull View lineView1, @NonNull View lineView2,
      @NonNull ListView listView, @NonNull CheckBox mergeSameCb, @NonNull TextView payAmtTv,
      @NonNull TextView titleTv, @NonNull TextView totalCountTv) {
    this.rootView = rootView;
    this.closeIv = closeIv;
    this.lineView1 = lineView1;
    this.lineView2 = lineView2;
    this.listView = listView;
    this.mergeSameCb = mergeSameCb;
    this.payAmtTv = payAmtTv;
    this.titleTv = titleTv;
    this.totalCountTv = totalCountTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogProductPreviewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root stays detached and gets no parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogProductPreviewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_product_preview_layout, parent, false);
    // A true attachToParent with a null parent throws from addView, so callers that attach must
    // pass a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogProductPreviewLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // Lookups follow the field order. With closeIv present and lineView1 missing, id ends as
      // R.id.lineView1 and the remaining six lookups are skipped.
      id = R.id.closeIv;
      ImageView closeIv = ViewBindings.findChildViewById(rootView, id);
      if (closeIv == null) {
        break missingId;
      }

      id = R.id.lineView1;
      View lineView1 = ViewBindings.findChildViewById(rootView, id);
      if (lineView1 == null) {
        break missingId;
      }

      id = R.id.lineView2;
      View lineView2 = ViewBindings.findChildViewById(rootView, id);
      if (lineView2 == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.mergeSameCb;
      CheckBox mergeSameCb = ViewBindings.findChildViewById(rootView, id);
      if (mergeSameCb == null) {
        break missingId;
      }

      id = R.id.payAmtTv;
      TextView payAmtTv = ViewBindings.findChildViewById(rootView, id);
      if (payAmtTv == null) {
        break missingId;
      }

      id = R.id.titleTv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // Last lookup; getting past it means all eight views exist.
      id = R.id.totalCountTv;
      TextView totalCountTv = ViewBindings.findChildViewById(rootView, id);
      if (totalCountTv == null) {
        break missingId;
      }

      // The cast requires the root view itself to be a LinearLayout.
      return new DialogProductPreviewLayoutBinding((LinearLayout) rootView, closeIv, lineView1,
          lineView2, listView, mergeSameCb, payAmtTv, titleTv, totalCountTv);
    }
    // getResourceName returns the package-qualified name, of the form package:id/entry, which
    // becomes the tail of the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
