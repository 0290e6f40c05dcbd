/*
 * Binds the item_left_menu_setting layout: a LinearLayout root with three ImageViews, a CheckBox
 * and a TextView. inflate builds the tree from the resource, optionally adds it to the parent, and
 * passes it to bind. bind finds the five children by id in a fixed order and creates the binding
 * only if all exist. By default the view is inflated without attaching, so a caller can add it to
 * a container later; the binding keeps no state beyond these final view references.
 */
package com.talvatia.pay.saas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talvatia.pay.saas.R;

public final class ItemLeftMenuSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * dragHandleIv, moveTopIv and moveBottomIv are all ImageViews, but bind checks them as separate
   * ids, so each one must be present.
   */
  @NonNull
  public final ImageView dragHandleIv;

  @NonNull
  public final CheckBox menuCheckBox;

  @NonNull
  public final TextView menuRequiredTv;

  @NonNull
  public final ImageView moveBottomIv;

  @NonNull
  public final ImageView moveTopIv;

  private ItemLeftMenuSettingBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView dragHandleIv, @NonNull CheckBox menuCheckBox,
      @NonNull TextView menuRequiredTv, @NonNull ImageView moveBottomIv,
      @NonNull ImageView moveTopIv) {
    this.rootView = rootView;
    this.dragHandleIv = dragHandleIv;
    this.menuCheckBox = menuCheckBox;
    this.menuRequiredTv = menuRequiredTv;
    this.moveBottomIv = moveBottomIv;
    this.moveTopIv = moveTopIv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLeftMenuSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false; the view is returned unattached and without parent
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLeftMenuSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_left_menu_setting, parent, false);
    // addView uses the layout params the inflater built from this parent; a null parent here
    // throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLeftMenuSettingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // If every child but moveTopIv is found, four lookups succeed and the exception names
      // moveTopIv, the last id assigned.
      id = R.id.dragHandleIv;
      ImageView dragHandleIv = ViewBindings.findChildViewById(rootView, id);
      if (dragHandleIv == null) {
        break missingId;
      }

      id = R.id.menuCheckBox;
      CheckBox menuCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (menuCheckBox == null) {
        break missingId;
      }

      id = R.id.menuRequiredTv;
      TextView menuRequiredTv = ViewBindings.findChildViewById(rootView, id);
      if (menuRequiredTv == null) {
        break missingId;
      }

      id = R.id.moveBottomIv;
      ImageView moveBottomIv = ViewBindings.findChildViewById(rootView, id);
      if (moveBottomIv == null) {
        break missingId;
      }

      id = R.id.moveTopIv;
      ImageView moveTopIv = ViewBindings.findChildViewById(rootView, id);
      if (moveTopIv == null) {
        break missingId;
      }

      // Reached with all five views found; the root must be a LinearLayout for the cast.
      return new ItemLeftMenuSettingBinding((LinearLayout) rootView, dragHandleIv, menuCheckBox,
          menuRequiredTv, moveBottomIv, moveTopIv);
    }
    // The id left by the break is resolved to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
