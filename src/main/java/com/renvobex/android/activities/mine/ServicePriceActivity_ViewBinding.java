package com.renvobex.android.activities.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renvobex.android.R;

public class ServicePriceActivity_ViewBinding implements Unbinder {
  private ServicePriceActivity target;

  @UiThread
  public ServicePriceActivity_ViewBinding(ServicePriceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ServicePriceActivity_ViewBinding(ServicePriceActivity target, View source) {
    this.target = target;

    target.etHourPrice = Utils.findRequiredViewAsType(source, R.id.et_hour_price, "field 'etHourPrice'", EditText.class);
    target.etDayPrice = Utils.findRequiredViewAsType(source, R.id.et_day_price, "field 'etDayPrice'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ServicePriceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etHourPrice = null;
    target.etDayPrice = null;
  }
}
