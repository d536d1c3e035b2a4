/*
 * Base activity for screens built around one EasyRecyclerView list, combining list setup with
 * lifecycle, action and permission forwarding. onCreate runs a fixed template: initBaseSelf builds
 * the permission, action-observer and lifecycle-observer helpers, then the layout is inflated, and
 * when isAutoCall is true the subclass hooks parseBundle, findViews, initObjects, initData and
 * setListener run in that order before lifecycle observers get onCreate. Subclasses call
 * initAdapter to attach an adapter with error, load-more and no-more views. Refresh resets the
 * start page to 1, and both refresh and load-more pause loading when there is no network.
 * Lifecycle callbacks, back presses and activity results are passed on to registered observers.
 */
package com.brivarel.shop.mvp.activity;

import aie.mobi.view.recyclerview.EasyRecyclerView;
import aie.mobi.view.recyclerview.adapter.OnLoadMoreListener;
import aie.mobi.view.recyclerview.adapter.RecyclerArrayAdapter;
import aie.mobi.view.recyclerview.swipe.OnRefreshListener;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.brivarel.shop.R;
import com.brivarel.shop.activity.BaseActivity;
import com.brivarel.shop.mvp.observer.action.ActionObserverCompat;
import com.brivarel.shop.mvp.observer.action.IActionObservable;
import com.brivarel.shop.mvp.observer.action.IActionObserver;
import com.brivarel.shop.mvp.observer.lifecycle.ILifecycleObservable;
import com.brivarel.shop.mvp.observer.lifecycle.ILifecycleObserver;
import com.brivarel.shop.mvp.observer.lifecycle.LifecycleObserverCompat;
import com.brivarel.shop.mvp.permission.IPermissionCompat;
import com.brivarel.shop.mvp.permission.PermissionCompat;
import com.brivarel.shop.mvp.permission.callback.PermissionCallback;
import com.brivarel.shop.utils.NetworkUtils;

import io.branch.referral.BranchError;

import java.lang.reflect.Constructor;

import org.json.JSONObject;

public abstract class BaseMvpRvActivity<T> extends BaseActivity
        implements OnLoadMoreListener, RecyclerArrayAdapter.OnItemClickListener, OnRefreshListener, IActionObservable, ILifecycleObservable, IPermissionCompat {
    /**
     * First page number of the paged list; onRefresh resets it to 1, so paging starts at 1.
     */
    protected int start = 1;
    /**
     * Page size for subclass requests; nothing in this class reads it.
     */
    protected int limit = 20;
    protected RecyclerArrayAdapter<T> mAdapter;
    @BindView(R.id.recyclerview)
    protected EasyRecyclerView mRecyclerView;
    protected View mInnerLayout = null;
    protected LayoutInflater mInflater = null;
    /**
     * Set at the start of onDestroy; isDestroyed returns it only below API 17.
     */
    private boolean mIsDestory;
    private LifecycleObserverCompat mLifeObserverCompat = null;
    private ActionObserverCompat mActionObserverCompat = null;
    private PermissionCompat mPermissionCompat;
    /**
     * Static, so it is shared by every instance; holds the time of the last click that fastClick
     * accepted.
     */
    private static long lastClickTime;

    public void onClickReloading(View v) {
        onRefresh();
    }

    @Override
    public void onLoadMore() {
        // When connected, the base does nothing here; when offline it pauses loading so the
        // adapter shows its error footer instead of retrying.
        if (!NetworkUtils.isConnected(getApplicationContext())) {
            mAdapter.pauseMore();
        }
    }

    @Override
    public void onRefresh() {
        // Reset before the network check, so an offline refresh still goes back to the first page.
        start = 1;
        if (!NetworkUtils.isConnected(getApplicationContext())) {
            mAdapter.pauseMore();
        }
    }

    /**
     * 回调顺序如下:
     * 1. initBaseSelf();
     * 2. super.onCreate(savedInstanceState);
     * 3. beforeContentViewLoaded();
     * 4. inflateContentView();
     * 5. onContentViewLoaded();
     * 6. onInstanceStateRestore(savedInstanceState);
     * 7. isAutoCall() 为 true 时: parseBundle(); findViews(); initObjects(); initData(); setListener();
     **/
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // 不恢复之前保存的 fragment 状态
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        // Must run before super.onCreate and every hook, because the helper fields stay null until
        // it creates them.
        initBaseSelf();
        super.onCreate(savedInstanceState);
        beforeContentViewLoaded();
        inflateContentView();
        onContentViewLoaded();
        onInstanceStateRestore(savedInstanceState);
        if (isAutoCall()) {
            final Intent intent = getIntent();
            final Bundle bundle = intent.getExtras();
            parseBundle(bundle);
            findViews();
            initObjects();
            initData();
            setListener();
        }
        // Observers are told about onCreate only after all subclass setup has finished.
        mLifeObserverCompat.onCreate();
    }

    protected void initAdapter(Class<? extends RecyclerArrayAdapter<T>> cls, boolean refresh, boolean more) {
        // If createInstance fails, mAdapter becomes null and the call below sets nothing up.
        mAdapter = (RecyclerArrayAdapter<T>) createInstance(cls);
        initAdapter(refresh, more);
    }

    /**
     * The class needs a constructor taking exactly one Context; it may be private. Any failure
     * is logged and yields null.
     */
    public Object createInstance(Class<?> clazz) {
        Object result = null;
        try {
            // Looks up a constructor declared on the class itself, so a constructor inherited from
            // a superclass is not found; the activity is passed as the Context.
            Constructor c = clazz.getDeclaredConstructor(Context.class);
            c.setAccessible(true);
            result = c.newInstance(this);
        } catch (Exception e) {
            // 构造失败时返回 null
            Log.e("BaseMvpRvActivity", "cannot create " + clazz.getName(), e);
        }
        return result;
    }

    protected void initAdapter(boolean refresh, boolean more) {
        if (mAdapter != null) {
            mAdapter.setOnItemClickListener(this);
            mAdapter.setError(R.layout.common_error_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the error footer retries the paused page load; without paging, the list.
                    mAdapter.resumeMore();
                    // more is captured from the parameter; with paging off there is no paused load
                    // to resume, so the whole list is reloaded.
                    if (!more) {
                        onRefresh();
                    }
                }
            });
            if (more) {
                mAdapter.setMore(R.layout.common_more_view, this);
                mAdapter.setNoMore(R.layout.common_nomore_view);
            }
            // The pull-to-refresh listener is set only when a recycler view was bound; otherwise
            // the refresh flag is ignored.
            if (refresh && mRecyclerView != null)
                mRecyclerView.setRefreshListener(this);
        }
        // Layout setup needs both objects; if either is missing, the adapter keeps its listeners
        // but is never shown.
        if (mAdapter != null && mRecyclerView != null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

            mRecyclerView.addDividerDecoration(androidx.core.content.ContextCompat.getColor(this, R.color.common_divider_narrow), 1, 0, 0);

            // Set before the adapter is attached, because RecyclerView refuses to change stable
            // ids once the adapter has observers.
            mAdapter.setHasStableIds(true);
            mRecyclerView.setAdapterWithProgress(mAdapter);
        }
    }

    /**
     * Empties the list, stops paging and hides the refresh spinner; it expects initAdapter to have
     * set both mAdapter and mRecyclerView.
     */
    protected void loaddingError() {
        mAdapter.clear();
        mAdapter.pauseMore();
        mRecyclerView.setRefreshing(false);
    }

    @CallSuper
    protected void initBaseSelf() {
        // Overrides must call super, or every permission, observer and lifecycle call later hits a
        // null field.
        mPermissionCompat = new PermissionCompat(this);
        mActionObserverCompat = new ActionObserverCompat();
        mLifeObserverCompat = new LifecycleObserverCompat();
    }

    protected void beforeContentViewLoaded() {
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only parseBundle runs again for a new intent; views, objects and listeners are not set
        // up again.
        if (intent != null) {
            final Bundle bundle = intent.getExtras();
            parseBundle(bundle);
        }
    }

    protected void inflateContentView() {
        mInflater = LayoutInflater.from(this);
        setContentView(getContentLayoutResId());
    }

    /**
     * Returning false skips all five subclass hooks in onCreate, so the subclass must call them
     * itself.
     */
    protected boolean isAutoCall() {
        return true;
    }

    /**
     * @return 传给 setContentView 的布局资源id
     */
    @LayoutRes
    @SuppressWarnings("all")
    protected abstract int getContentLayoutResId();

    @Override
    public final void addLifecycleObserver(@NonNull ILifecycleObserver o) {
        mLifeObserverCompat.addLifecycleObserver(o);
    }

    @Override
    public final boolean removeLifecycleObserver(@NonNull ILifecycleObserver o) {
        return mLifeObserverCompat.removeLifecycleObserver(o);
    }

    protected void onContentViewLoaded() {
    }

    protected void onInstanceStateRestore(@Nullable Bundle savedInstanceState) {
    }

    protected abstract void findViews();

    protected abstract void initObjects();

    protected abstract void initData();

    protected abstract void setListener();

    protected abstract void parseBundle(@Nullable Bundle bundle);


    @Override
    public void addActionObserver(IActionObserver o) {
        mActionObserverCompat.addActionObserver(o);
    }

    @Override
    public boolean removeActionObserver(IActionObserver o) {
        return mActionObserverCompat.removeActionObserver(o);
    }

    @Override
    public final void requestPermission(@Nullable PermissionCallback callback, String... permissions) {
        mPermissionCompat.requestPermission(callback, permissions);
    }

    @Override
    public final boolean checkPermissionsIsGranted(String... permissions) {
        return mPermissionCompat.checkPermissionsIsGranted(permissions);
    }

    @CallSuper
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermissionCompat.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @CallSuper
    @Override
    public void onStart() {
        super.onStart();
        mLifeObserverCompat.onStart();
        // The Branch session is started on every start, using the data URI of the intent the
        // activity holds; the result is only logged.
        io.branch.referral.Branch branch = io.branch.referral.Branch.getInstance();
        branch.initSession(new io.branch.referral.Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    Log.i("BRANCH SDK", referringParams.toString());
                } else {
                    Log.i("BRANCH SDK", error.getMessage());
                }
            }
        }, this.getIntent().getData(), BaseMvpRvActivity.this);
        // The reload view is optional, and its click listener is attached again on every start.
        if (findViewById(R.id.tv_reloading) != null)
            findViewById(R.id.tv_reloading).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRefresh();
                }
            });
    }

    @CallSuper
    @Override
    protected void onPostResume() {
        super.onPostResume();
        mLifeObserverCompat.onResume();
    }

    @CallSuper
    @Override
    protected void onPause() {
        super.onPause();
        mLifeObserverCompat.onPause();
    }

    @CallSuper
    @Override
    protected void onStop() {
        super.onStop();
        mLifeObserverCompat.onStop();
    }

    @CallSuper
    @Override
    protected void onDestroy() {
        // Set before super.onDestroy, so code running during teardown already sees the activity as
        // destroyed.
        mIsDestory = true;
        super.onDestroy();

        mLifeObserverCompat.onDestroy();
    }

    @Override
    public boolean isDestroyed() {
        // API 17 and above use the platform flag; older versions fall back to mIsDestory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return super.isDestroyed();
        }
        return mIsDestory;
    }

    public Context getContext() {
        return this;
    }


    protected boolean onBackPressedCall() {
        return true;
    }

    @Override
    public final void onBackPressed() {
        // Observers hear about the back press even when a subclass returns false and the activity
        // stays open.
        if (onBackPressedCall()) {
            super.onBackPressed();
        }

        mActionObserverCompat.onBackPressed();
    }


    @Override
    @SuppressWarnings("all")
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Requests from fragments carry a fragment index in the upper 16 bits: code 5 gives 5 >>
        // 16 == 0 and is the activity's own, while 0x10005 gives 1 and is treated as a fragment
        // request.
        if (requestCode >> 16 == 0) {
            // Only the activity's own results reach action observers, and only when the subclass
            // hook returns false.
            if (!onActivityResult(requestCode, resultCode, data, false))
                mActionObserverCompat.onActivityResult(requestCode, resultCode, data);
        } else {
            onActivityResult(requestCode, resultCode, data, true);
        }
    }

    /**
     * @param isFragmentRequest true 请求码是由fragment传递过来的
     * @return 返回true将不向下传递
     */
    @CallSuper
    protected boolean onActivityResult(int requestCode, int resultCode, Intent data, boolean isFragmentRequest) {
        // The default does not consume the result, so it reaches observers.
        return false;
    }

    public static boolean fastClick() {
        // Returns false within 1000 ms of the last accepted click, for example clicks at 0, 500
        // and 1200 ms return true, false, true, because the rejected click does not move
        // lastClickTime.
        if (System.currentTimeMillis() - lastClickTime <= 1000) {
            return false;
        }
        lastClickTime = System.currentTimeMillis();
        return true;
    }
}
