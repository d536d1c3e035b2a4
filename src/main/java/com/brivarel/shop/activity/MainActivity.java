/*
 * The account page is a single list: a header with the user's name and profile entries, followed
 * by the user's orders. Every resume fetches both the user, whose arrival rebinds the header, and
 * the orders again. Order rows report actions through onDataUpdate. A receipt upload runs through
 * a chooser, an optional camera permission prompt, the camera or the gallery, and then
 * onActivityResult, which passes the remembered trade id to UpdatePhotoAct. uploadTradeId and
 * mFilePath carry the state across those steps.
 */
package com.brivarel.shop.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivarel.shop.InterfaceCallback.AdapterCallback;
import com.brivarel.shop.MainApplication;
import com.brivarel.shop.R;
import com.brivarel.shop.activity.my.rebackbalance.ReBackProcessingAct;
import com.brivarel.shop.activity.paytransfer.UpdatePhotoAct;
import com.brivarel.shop.adapter.OrderAdapter;
import com.brivarel.shop.api.StoreApi;
import com.brivarel.shop.bean.base.Base;
import com.brivarel.shop.bean.order.Order;
import com.brivarel.shop.dialog.PopupWindowListDialog;
import com.brivarel.shop.event.ShowFragmentEvent;
import com.brivarel.shop.utils.LogUtils;
import com.brivarel.shop.utils.PreferencesUtils;
import com.brivarel.shop.utils.ToastsUtils;
import com.brivarel.shop.utils.Utils;
import com.lcw.library.imagepicker.provider.ImagePickerProvider;

import aie.mobi.view.recyclerview.adapter.RecyclerArrayAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/** The signed-in user's account page: the profile entries and the user's orders. */
public class MainActivity extends BaseActivity implements AdapterCallback, View.OnClickListener {
    /**
     * Each id is looked up in the inflated header and given this activity as its click listener;
     * an id missing from the header layout would make findViewById return null and throw.
     */
    private static final int[] ENTRY_IDS = {R.id.tv_cashback_mine, R.id.tv_cashback_team, R.id.tv_edit_avatar,
            R.id.tv_edit_nickname, R.id.tv_edit_qq, R.id.tv_bind_phone, R.id.tv_change_password, R.id.tv_reset_password};

    private RecyclerView rv_orders;
    private OrderAdapter mAdapter;
    /**
     * This is the trade id of the order whose receipt is being uploaded; it is set by action 1001
     * and read when the picture comes back.
     */
    private String uploadTradeId;
    /**
     * This is the file the camera was told to write to; it is kept here because the camera's
     * result intent need not carry the path.
     */
    private String mFilePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rv_orders = findViewById(R.id.rv_orders);
        rv_orders.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new OrderAdapter(this);
        mAdapter.setActivity(this);
        mAdapter.setFragmentManager(getSupportFragmentManager());
        mAdapter.setAdapterCallback(this);
        mAdapter.addHeader(new RecyclerArrayAdapter.ItemView() {
            @Override
            public View onCreateView(ViewGroup parent) {
                View header = LayoutInflater.from(mContext).inflate(R.layout.activity_main_header, parent, false);
                for (int id : ENTRY_IDS) {
                    header.findViewById(id).setOnClickListener(MainActivity.this);
                }
                return header;
            }

            // userInfo is read on every bind, so the name is empty until loadUserInfo finishes and
            // notifyDataSetChanged rebinds the header.
            @Override
            public void onBindView(View v) {
                ((TextView) v.findViewById(R.id.tv_user_name)).setText(MainApplication.userInfo == null
                        || MainApplication.userInfo.data == null ? "" : MainApplication.userInfo.data.username);
            }
        });
        rv_orders.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the screen, so the name and orders are never older than the
        // last resume.
        MainApplication.loadUserInfo(mContext, new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
        loadOrders();
    }

    @Subscribe
    public void onShowFragment(ShowFragmentEvent event) {
        // Only event index 4 reloads the list and scrolls back to the header; other indexes are
        // ignored.
        if (event.index == 4) {
            loadOrders();
            rv_orders.scrollToPosition(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The two cashback entries open the same screen and are told apart by the title_type
            // extra.
            case R.id.tv_cashback_mine:
                startAct(ReBackProcessingAct.class, new String[]{"title_type", "mine"});
                break;
            case R.id.tv_cashback_team:
                startAct(ReBackProcessingAct.class, new String[]{"title_type", "team"});
                break;
            case R.id.tv_edit_avatar:
                // Profile editors are chosen by a type code from "1" to "6", which is passed on to
                // UserUpdateActivity.
                openEditor("1");
                break;
            case R.id.tv_edit_nickname:
                openEditor("2");
                break;
            case R.id.tv_edit_qq:
                openEditor("3");
                break;
            case R.id.tv_bind_phone:
                openEditor("4");
                break;
            case R.id.tv_change_password:
                openEditor("5");
                break;
            case R.id.tv_reset_password:
                openEditor("6");
                break;
        }
    }

    /** Reset uses phone mode ("false") when the user has a phone number, email mode otherwise. */
    private void openEditor(String type) {
        // Nothing happens until the user has been loaded, because hasPassword and mobile come from
        // the profile.
        if (MainApplication.userInfo == null || MainApplication.userInfo.data == null) {
            return;
        }
        // For example, type "6" with an empty mobile sends isPhoneLogin "true"; every other type
        // always sends "false".
        boolean emailMode = "6".equals(type) && TextUtils.isEmpty(MainApplication.userInfo.data.mobile);
        startAct(UserUpdateActivity.class, new String[]{"type", type},
                new String[]{"isHasPassword", "" + MainApplication.userInfo.data.hasPassword},
                new String[]{"isPhoneLogin", emailMode ? "true" : "false"});
    }

    private void loadOrders() {
        StoreApi.getInstance(mContext).tradeList(new HashMap<String, String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Order>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e(TAG, "" + e);
                    }

                    @Override
                    public void onNext(Order order) {
                        if (order != null && order.error == 0 && order.data != null) {
                            // The list is cleared only after a good answer, so a failed reload
                            // keeps the orders already shown.
                            mAdapter.clear();
                            mAdapter.addAll(order.data);
                        }
                    }
                });
    }

    @Override
    public void onDataUpdate(Object data, int code) {
        switch (code) {
            // data is cast to Order.OrderBean for codes 1001 and 1002; code 0 ignores it.
            case 0:
                loadOrders();
                break;
            case 1001:
                // The id is remembered for onActivityResult, which only acts while it is set.
                uploadTradeId = ((Order.OrderBean) data).tradeId;
                chooseReceipt();
                break;
            case 1002:
                urgeReview(((Order.OrderBean) data).tradeId);
                break;
        }
    }

    private void chooseReceipt() {
        PopupWindowListDialog.Builder builder = new PopupWindowListDialog.Builder(mContext);
        builder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the camera entry and position 1 the gallery entry, matching the
                // order of the items below.
                if (position == 0) {
                    showCamera();
                } else if (position == 1) {
                    Utils.selectPhoto(mActivity, 1);
                }
            }
        });
        List<String> items = Arrays.asList(getString(R.string.str_take_photo), getString(R.string.str_choose_from_photos));
        builder.create(items);
    }

    private void showCamera() {
        // Without the camera permission, the method asks for it and returns;
        // onRequestPermissionsResult calls showCamera again once the permission is granted.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, 10001);
            return;
        }
        // A timestamp in the name gives each photo its own file in the app-specific pictures
        // folder.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".png");
        mFilePath = file.getAbsolutePath();
        // The camera app gets a content URI from the image picker's FileProvider instead of a file
        // path, and the flag below grants it write access.
        Uri uri = FileProvider.getUriForFile(mContext, ImagePickerProvider.getFileProviderName(mContext), file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // This uses the same code, 10001, as the permission request; the two results arrive in
        // different callbacks, so they do not clash.
        startActivityForResult(intent, 10001);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the prompt is interrupted, is treated as a denial.
        if (requestCode == 10001 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showCamera();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result that arrives before any order was chosen, uploads nothing.
        if (resultCode != RESULT_OK || uploadTradeId == null) {
            return;
        }
        String url = null;
        if (requestCode == Utils.REQUEST_SELECT_PHOTO && data != null) {
            // Only the first path under selectItems is used.
            ArrayList<String> paths = data.getStringArrayListExtra("selectItems");
            url = paths == null || paths.isEmpty() ? null : paths.get(0);
        } else if (requestCode == 10001) {
            // The photo is passed through UserOrderDetailsActivity.getimage and written back as
            // PNG over the same file before its path is used.
            Bitmap shrunk = UserOrderDetailsActivity.getimage(mFilePath);
            try (FileOutputStream out = new FileOutputStream(mFilePath)) {
                shrunk.compress(Bitmap.CompressFormat.PNG, 50, out);
            } catch (IOException e) {
                LogUtils.e(TAG, "" + e);
            }
            url = mFilePath;
        }
        // url stays null for an empty gallery result or any other request code, and in that case
        // no upload screen opens.
        if (url != null) {
            // The transfer id comes from the preferences key transId, not from this screen.
            startAct(UpdatePhotoAct.class, new String[]{"url", url}, new String[]{"id", uploadTradeId},
                    new String[]{"into", "1"}, new String[]{"trans_id", PreferencesUtils.getString(mContext, "transId")});
        }
    }

    private void urgeReview(String tradeId) {
        Map<String, String> params = new HashMap<>();
        params.put("trade_id", tradeId);
        StoreApi.getInstance(mContext).getBankUrgent(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastsUtils.ShowErrorString(mContext, getString(R.string.net_error_tip));
                    }

                    @Override
                    public void onNext(Base base) {
                        // A success shows the server's text and reloads the list so the order's
                        // new state appears; a null answer shows nothing.
                        if (base != null && base.error == 0) {
                            ToastsUtils.ShowToastString(mContext, base.message);
                            loadOrders();
                        } else if (base != null) {
                            ToastsUtils.ShowErrorString(mContext, base.message);
                        }
                    }
                });
    }
}
