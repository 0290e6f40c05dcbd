/*
 * Binds the fragment_payment_config layout, whose root is itself a PaymentConfigView, so no child
 * lookups are done. bind checks for null, casts the root, and stores the same object in both
 * rootView and paymentConfigView. As a result, getRoot() and the public field always refer to one
 * view.
 */
package com.talvatia.pay.saas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.views.PaymentConfigView;

public final class FragmentPaymentConfigBinding implements ViewBinding {
  @NonNull
  private final PaymentConfigView rootView;

  @NonNull
  public final PaymentConfigView paymentConfigView;

  private FragmentPaymentConfigBinding(@NonNull PaymentConfigView rootView,
      @NonNull PaymentConfigView paymentConfigView) {
    this.rootView = rootView;
    this.paymentConfigView = paymentConfigView;
  }

  @Override
  @NonNull
  public PaymentConfigView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPaymentConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPaymentConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_payment_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPaymentConfigBinding bind(@NonNull View rootView) {
    // This explicit check turns a null argument into a NullPointerException with the message
    // rootView before the cast is reached.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any root that is not a PaymentConfigView fails here with ClassCastException; there is no id
    // lookup to report a missing view.
    PaymentConfigView paymentConfigView = (PaymentConfigView) rootView;

    return new FragmentPaymentConfigBinding((PaymentConfigView) rootView, paymentConfigView);
  }
}
