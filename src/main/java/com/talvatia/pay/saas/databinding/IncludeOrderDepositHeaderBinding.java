/*
 * Binds the include_order_deposit_header layout: a LinearLayout root holding a Space and three
 * header TextViews. Both inflate overloads build the tree from that resource and call bind. bind
 * finds the four children by id in a fixed order and builds the binding only when none is missing;
 * otherwise it throws a NullPointerException naming the first absent id. All fields are final, so
 * one binding stays tied to the tree passed to bind.
 */
package com.talvatia.pay.saas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talvatia.pay.saas.R;

public final class IncludeOrderDepositHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The view with this id must be a Space, since the lookup result is assigned to a Space variable
   * and a different type fails that cast.
   */
  @NonNull
  public final Space depositBindHeaderSpace;

  @NonNull
  public final TextView depositContactHeaderTv;

  @NonNull
  public final TextView depositDeskHeaderTv;

  @NonNull
  public final TextView depositOrderHeaderTv;

  private IncludeOrderDepositHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull Space depositBindHeaderSpace, @NonNull TextView depositContactHeaderTv,
      @NonNull TextView depositDeskHeaderTv, @NonNull TextView depositOrderHeaderTv) {
    this.rootView = rootView;
    this.depositBindHeaderSpace = depositBindHeaderSpace;
    this.depositContactHeaderTv = depositContactHeaderTv;
    this.depositDeskHeaderTv = depositDeskHeaderTv;
    this.depositOrderHeaderTv = depositOrderHeaderTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeOrderDepositHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, leaving the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeOrderDepositHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps attachment under this method's control, while the parent still supplies
    // layout params.
    View root = inflater.inflate(R.layout.include_order_deposit_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeOrderDepositHeaderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // If depositBindHeaderSpace is found but depositContactHeaderTv is absent, the block exits
      // with id set to R.id.depositContactHeaderTv, and the message names that view.
      id = R.id.depositBindHeaderSpace;
      Space depositBindHeaderSpace = ViewBindings.findChildViewById(rootView, id);
      if (depositBindHeaderSpace == null) {
        break missingId;
      }

      id = R.id.depositContactHeaderTv;
      TextView depositContactHeaderTv = ViewBindings.findChildViewById(rootView, id);
      if (depositContactHeaderTv == null) {
        break missingId;
      }

      id = R.id.depositDeskHeaderTv;
      TextView depositDeskHeaderTv = ViewBindings.findChildViewById(rootView, id);
      if (depositDeskHeaderTv == null) {
        break missingId;
      }

      id = R.id.depositOrderHeaderTv;
      TextView depositOrderHeaderTv = ViewBindings.findChildViewById(rootView, id);
      if (depositOrderHeaderTv == null) {
        break missingId;
      }

      // All four children are non-null here; the root must be a LinearLayout for this cast.
      return new IncludeOrderDepositHeaderBinding((LinearLayout) rootView, depositBindHeaderSpace,
          depositContactHeaderTv, depositDeskHeaderTv, depositOrderHeaderTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
