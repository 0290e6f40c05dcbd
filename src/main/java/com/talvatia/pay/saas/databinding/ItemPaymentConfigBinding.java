/*
 * Binds the item_payment_config layout, a ConstraintLayout root whose ten bound children are two
 * LinearLayouts, four TextViews, an AppCompatImageView, two AppCompatTextViews and a plain View.
 * The two-argument inflate inflates the resource against an optional parent, attaches it only when
 * asked, and then calls bind; the one-argument form does the same with no parent. bind looks up
 * each child by id in field order and builds the binding only when all ten are found, so every
 * public field is non-null on a returned instance. If any child is missing, the exception names
 * the first absent id.
 */
package com.talvatia.pay.saas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talvatia.pay.saas.R;

public final class ItemPaymentConfigBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * paymentActions and paymentInfoLayout are only exposed here; bind sets nothing on either
   * container.
   */
  @NonNull
  public final LinearLayout paymentActions;

  @NonNull
  public final TextView paymentConnection;

  @NonNull
  public final TextView paymentDetails;

  @NonNull
  public final TextView paymentDeviceName;

  @NonNull
  public final LinearLayout paymentInfoLayout;

  @NonNull
  public final TextView paymentPayType;

  /**
   * paymentRefresh, paymentSettings and paymentTest use AppCompat types, so the views with these
   * ids must be of those types or subclasses, or the assignment in bind fails with
   * ClassCastException.
   */
  @NonNull
  public final AppCompatImageView paymentRefresh;

  @NonNull
  public final AppCompatTextView paymentSettings;

  /**
   * A plain View, so only View methods are reachable on it through the binding.
   */
  @NonNull
  public final View paymentStatusDot;

  @NonNull
  public final AppCompatTextView paymentTest;

  private ItemPaymentConfigBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout paymentActions, @NonNull TextView paymentConnection,
      @NonNull TextView paymentDetails, @NonNull TextView paymentDeviceName,
      @NonNull LinearLayout paymentInfoLayout, @NonNull TextView paymentPayType,
      @NonNull AppCompatImageView paymentRefresh, @NonNull AppCompatTextView paymentSettings,
      @NonNull View paymentStatusDot, @NonNull AppCompatTextView paymentTest) {
    this.rootView = rootView;
    this.paymentActions = paymentActions;
    this.paymentConnection = paymentConnection;
    this.paymentDetails = paymentDetails;
    this.paymentDeviceName = paymentDeviceName;
    this.paymentInfoLayout = paymentInfoLayout;
    this.paymentPayType = paymentPayType;
    this.paymentRefresh = paymentRefresh;
    this.paymentSettings = paymentSettings;
    this.paymentStatusDot = paymentStatusDot;
    this.paymentTest = paymentTest;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPaymentConfigBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): with no parent, the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPaymentConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout params. Attaching is done separately below, so that
    // attachToParent alone decides it.
    View root = inflater.inflate(R.layout.item_payment_config, parent, false);
    // attachToParent true with a null parent throws NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPaymentConfigBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // If paymentActions through paymentPayType are found but paymentRefresh is not, id holds
      // R.id.paymentRefresh at the break. paymentSettings, paymentStatusDot and paymentTest are
      // then never looked up.
      id = R.id.paymentActions;
      LinearLayout paymentActions = ViewBindings.findChildViewById(rootView, id);
      if (paymentActions == null) {
        break missingId;
      }

      id = R.id.paymentConnection;
      TextView paymentConnection = ViewBindings.findChildViewById(rootView, id);
      if (paymentConnection == null) {
        break missingId;
      }

      id = R.id.paymentDetails;
      TextView paymentDetails = ViewBindings.findChildViewById(rootView, id);
      if (paymentDetails == null) {
        break missingId;
      }

      id = R.id.paymentDeviceName;
      TextView paymentDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (paymentDeviceName == null) {
        break missingId;
      }

      id = R.id.paymentInfoLayout;
      LinearLayout paymentInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (paymentInfoLayout == null) {
        break missingId;
      }

      id = R.id.paymentPayType;
      TextView paymentPayType = ViewBindings.findChildViewById(rootView, id);
      if (paymentPayType == null) {
        break missingId;
      }

      id = R.id.paymentRefresh;
      AppCompatImageView paymentRefresh = ViewBindings.findChildViewById(rootView, id);
      if (paymentRefresh == null) {
        break missingId;
      }

      id = R.id.paymentSettings;
      AppCompatTextView paymentSettings = ViewBindings.findChildViewById(rootView, id);
      if (paymentSettings == null) {
        break missingId;
      }

      id = R.id.paymentStatusDot;
      View paymentStatusDot = ViewBindings.findChildViewById(rootView, id);
      if (paymentStatusDot == null) {
        break missingId;
      }

      id = R.id.paymentTest;
      AppCompatTextView paymentTest = ViewBindings.findChildViewById(rootView, id);
      if (paymentTest == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; the arguments follow the constructor's order, which
      // matches the field order.
      return new ItemPaymentConfigBinding((ConstraintLayout) rootView, paymentActions,
          paymentConnection, paymentDetails, paymentDeviceName, paymentInfoLayout, paymentPayType,
          paymentRefresh, paymentSettings, paymentStatusDot, paymentTest);
    }
    // Converts the last assigned id to its resource name. Since the break leaves id at the failing
    // lookup, the message always names the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
