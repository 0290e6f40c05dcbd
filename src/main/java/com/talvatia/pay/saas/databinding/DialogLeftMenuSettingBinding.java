/*
 * Binds the single RecyclerView in the dialog_left_menu_setting layout, whose root is a
 * FrameLayout. inflate builds the tree and passes it to bind. bind finds the list by id and only
 * then constructs the binding; if the list is absent it throws with the id's resource name.
 */
package com.talvatia.pay.saas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talvatia.pay.saas.R;

public final class DialogLeftMenuSettingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView leftMenuSettingList;

  private DialogLeftMenuSettingBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView leftMenuSettingList) {
    this.rootView = rootView;
    this.leftMenuSettingList = leftMenuSettingList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLeftMenuSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLeftMenuSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so only attachToParent below decides attachment; the parent is
    // used just for layout params.
    View root = inflater.inflate(R.layout.dialog_left_menu_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLeftMenuSettingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // The only required child; if it is absent the block is left with this id and bind throws
      // instead of returning.
      id = R.id.leftMenuSettingList;
      RecyclerView leftMenuSettingList = ViewBindings.findChildViewById(rootView, id);
      if (leftMenuSettingList == null) {
        break missingId;
      }

      // The view passed in must itself be a FrameLayout or this cast fails with
      // ClassCastException.
      return new DialogLeftMenuSettingBinding((FrameLayout) rootView, leftMenuSettingList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
