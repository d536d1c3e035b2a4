package com.brivarel.shop.mvp.activity;

import aie.mobi.view.recyclerview.EasyRecyclerView;

import android.view.View;

import androidx.annotation.aw;
import androidx.annotation.i;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivarel.shop.R;

public class BaseMvpRvActivity_ViewBinding implements Unbinder {
  private BaseMvpRvActivity target;

  @aw
  public BaseMvpRvActivity_ViewBinding(BaseMvpRvActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @aw
  public BaseMvpRvActivity_ViewBinding(BaseMvpRvActivity target, View source) {
    this.target = target;

    // Throws if the layout has no recyclerview view or it is not an EasyRecyclerView.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", EasyRecyclerView.class);
  }

  @Override
  @i
  public void unbind() {
    BaseMvpRvActivity target = this.target;
    // A second unbind() throws rather than silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
