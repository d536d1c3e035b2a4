/*
 * Connects the activity's recycler view field to the view with id recyclerview in the given view
 * tree, starting from the window's decor view by default; unbind clears that field and forgets the
 * target.
 */
package com.brivarel.shop.mvp.activity;

import aie.mobi.view.recyclerview.EasyRecyclerView;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivarel.shop.R;

public class BaseMvpRvActivity_ViewBinding implements Unbinder {
  private BaseMvpRvActivity target;

  @UiThread
  public BaseMvpRvActivity_ViewBinding(BaseMvpRvActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaseMvpRvActivity_ViewBinding(BaseMvpRvActivity target, View source) {
    this.target = target;

    // Fails if the view is missing or is not an EasyRecyclerView.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", EasyRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseMvpRvActivity target = this.target;
    // A second unbind throws, because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
