/*
 * Wraps the views of the dialog_app_wait_layout resource so callers reach its title, message,
 * countdown and cancel views through typed final fields instead of repeated lookups. Either
 * inflate overload builds the view tree and hands its root to bind. bind looks up all seven
 * children by id and only then calls the private constructor, so an instance never holds a partly
 * bound layout. The fields are set once and never change, and the binding keeps no other state.
 */
package com.talvatia.pay.saas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.views.WaitCountdownView;

public final class DialogAppWaitLayoutBinding implements ViewBinding {
  /**
   * Top of the inflated tree, returned by getRoot; it must be a LinearLayout, since bind casts the
   * given view to that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout cancelBox;

  @NonNull
  public final Button cancelBtn;

  @NonNull
  public final TextView cancelDescTv;

  @NonNull
  public final View cancelLine;

  @NonNull
  public final WaitCountdownView countdownView;

  @NonNull
  public final TextView messageTv;

  @NonNull
  public final TextView titleTv;

  private DialogAppWaitLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout cancelBox, @NonNull Button cancelBtn,
      @NonNull TextView cancelDescTv, @NonNull View cancelLine,
      @NonNull WaitCountdownView countdownView, @NonNull TextView messageTv,
      @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.cancelBox = cancelBox;
    this.cancelBtn = cancelBtn;
    this.cancelDescTv = cancelDescTv;
    this.cancelLine = cancelLine;
    this.countdownView = countdownView;
    this.messageTv = messageTv;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAppWaitLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is left detached and gets no layout params from
    // a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAppWaitLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, is passed only so the inflater can build matching layout params for
    // the root. Attaching is left to the next step, which is why false is passed here.
    View root = inflater.inflate(R.layout.dialog_app_wait_layout, parent, false);
    // When attachToParent is true the parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAppWaitLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // Children are checked in a fixed order. If cancelBox and cancelBtn exist but cancelDescTv is
    // absent, id holds R.id.cancelDescTv when the block is left, and the later lookups never run.
    missingId: {
      id = R.id.cancelBox;
      LinearLayout cancelBox = ViewBindings.findChildViewById(rootView, id);
      if (cancelBox == null) {
        break missingId;
      }

      id = R.id.cancelBtn;
      Button cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.cancelDescTv;
      TextView cancelDescTv = ViewBindings.findChildViewById(rootView, id);
      if (cancelDescTv == null) {
        break missingId;
      }

      id = R.id.cancelLine;
      View cancelLine = ViewBindings.findChildViewById(rootView, id);
      if (cancelLine == null) {
        break missingId;
      }

      id = R.id.countdownView;
      WaitCountdownView countdownView = ViewBindings.findChildViewById(rootView, id);
      if (countdownView == null) {
        break missingId;
      }

      id = R.id.messageTv;
      TextView messageTv = ViewBindings.findChildViewById(rootView, id);
      if (messageTv == null) {
        break missingId;
      }

      id = R.id.titleTv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // Reached only when all seven lookups found a view; a root that is not a LinearLayout fails
      // the cast with ClassCastException.
      return new DialogAppWaitLayoutBinding((LinearLayout) rootView, cancelBox, cancelBtn,
          cancelDescTv, cancelLine, countdownView, messageTv, titleTv);
    }
    // Turns the numeric id into its full resource name so the exception message names the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
