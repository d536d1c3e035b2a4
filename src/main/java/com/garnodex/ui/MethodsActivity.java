/*
 * Shows a list of payment methods fetched from the gateway and sends the user on to the chosen
 * payment screen. onCreate writes app and device info into GarnoDex's request info, shows a
 * progress dialog and requests the method list. doHttpListener then either opens the method
 * already named in request info or fills mData and refreshes the adapter. A row click and that
 * preset path both store the method under "methods" and call doAction, which opens the card or web
 * payment screen and finishes this activity. The back key and the cancel button report a user
 * cancel to the GarnoDex listener.
 */
package com.garnodex.ui;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivarel.shop.R;
import com.brivarel.shop.utils.Utils;
import com.garnodex.GarnoDex;
import com.garnodex.GarnoDex.OceanErrorCode;
import com.garnodex.GarnoDex.GarnoDexListener;
import com.garnodex.GarnoDex.OceanReqType;
import com.garnodex.GarnoDex.OceanSignType;
import com.garnodex.http.GarnoDexDoHttp;
import com.garnodex.http.GarnoDexDoHttp.DoHttpListener;
import com.garnodex.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MethodsActivity extends Activity {
	private ProgressDialog progressDialog;
	private ProgressDialog progressDialogForWechatAndAlipay;
	/**
	 * Rows for PayMethodsAdapter, each with itemTitle, itemImgUrl and supportCardTypes keys. The
	 * list starts empty and is replaced when the gateway list arrives.
	 */
	private List<Map<String, Object>> mData;
	/**
	 * Maps the raw method name to its display name. Only getData fills it, and getView reads row
	 * titles from it.
	 */
	private Map<String, String> methodShowNameMap = new HashMap<String, String>();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 监控/拦截/屏蔽返回键
			cancelPayment();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void cancelButtonClicked(View view) {
		cancelPayment();
	}

	/**
	 * Notifies the listener before finishing, so the caller learns of the cancel even if it never
	 * reads the activity result. With no listener set, only result code 26 is returned.
	 */
	private void cancelPayment() {
		GarnoDexListener listener = GarnoDex.getInstance().getListener();
		if (listener != null) {
			Map<String, Object> error = new HashMap<String, Object>();
			error.put("result", false);
			error.put("errorCode", OceanErrorCode.OPErrorCodeUserCancel);
			error.put("desc", "GarnoDex UserCancel");
			listener.onResult(null, true, error);
		}
		Intent intent = new Intent();
		this.setResult(26, intent);
		MethodsActivity.this.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 获取数据
		mData = getData(null);
		this.setContentView(R.layout.activity_methods);

		// The layout's own title bar colour stays when GarnoDex reports white; any other colour
		// overrides it.
		View titleBarLayout = this.findViewById(R.id.titleBarLayoutView);
		if (GarnoDex.getInstance().getTitleBarColor() != Color.WHITE)
			titleBarLayout.setBackgroundColor(GarnoDex.getInstance().getTitleBarColor());
		View payTipLayout = this.findViewById(R.id.payTipLayout);
		// The tip stays hidden unless request info already names a method.
		payTipLayout.setVisibility(View.INVISIBLE);

		TextView title = (TextView) findViewById(R.id.actionBar_title);
		String methods = GarnoDex.getInstance().getReqInfoValue("methods");
		String methodsDisplayTitle = GarnoDex.getInstance().getReqInfoValue("methods_display_title");
		if (methods != null && !methods.isEmpty()) {
			title.setText(methods);
			payTipLayout.setVisibility(View.VISIBLE);
		}
		// methods_display_title, when set, takes precedence over the method name as the title.
		if (methodsDisplayTitle != null && !methodsDisplayTitle.isEmpty())
			title.setText(methodsDisplayTitle);
		ListView listView = (ListView) findViewById(R.id.methodsListView);
		listView.setAdapter(new PayMethodsAdapter(this));
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// itemTitle holds the raw method name, not the display name.
				String method = (String) mData.get(position).get("itemTitle");
				GarnoDex.getInstance().setReqInfoValue("methods", method);
				// Only credit card needs the allowed card types; other methods get an empty
				// string.
				doAction(method, method.equalsIgnoreCase("Credit Card") ? (String) mData.get(position).get("supportCardTypes") : "");
			}
		});

		// Fills cart_info and cart_api in request info, which doAction later signs and posts along
		// with the rest.
		getAppInfo();

		// The dialog is indeterminate and cannot be cancelled. The listener dismisses it, and so
		// do onPause, onStop and onDestroy.
		progressDialog = ProgressDialog.show(this, getResources().getString(R.string.Loading), getResources().getString(R.string.Wait), true, false);
		GarnoDexDoHttp garnoDexDoHttp = new GarnoDexDoHttp(doHttpListener);
		garnoDexDoHttp.reqType = OceanReqType.OceanReqTypePayMethods;
		garnoDexDoHttp.doHttp(this);
	}

	private DoHttpListener doHttpListener = new DoHttpListener() {

		@Override
		public void onFinish(OceanReqType oceanReqType, Object listData, String respCode) {
			// Only the payment-methods request type is handled here.
			if (oceanReqType.compareTo(OceanReqType.OceanReqTypePayMethods) == 0) {
				// Any other code leaves the list empty and only dismisses the dialog.
				if (respCode.equals("0000")) {
					List<Map<String, Object>> methods = (List<Map<String, Object>>) listData;
					String methodName = GarnoDex.getInstance().getReqInfoValue("methods");
					// If the caller preset a method and the gateway offers it, the list is skipped
					// and that method is opened at once.
					Map<String, Object> selectedMethod = containMethod(methods, methodName);
					if (selectedMethod != null) {
						GarnoDex.getInstance().setReqInfoValue("methods", methodName);
						doAction(methodName, methodName.equalsIgnoreCase("Credit Card") ? (String) selectedMethod.get("supportCardTypes") : "");
					} else {
						mData = getData(methods);
						// The adapter reads mData directly, so replacing mData and calling
						// notifyDataSetChanged is enough to redraw the list.
						ListView listView = (ListView) findViewById(MResource.getIdByName(getApplication(), "id", "methodsListView"));
						BaseAdapter baseAdapter = (BaseAdapter) listView.getAdapter();
						baseAdapter.notifyDataSetChanged();
						findViewById(MResource.getResID(MethodsActivity.this, "payTipLayout")).setVisibility(View.INVISIBLE);
					}
				}
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			}
		}
	};

	private void sendResponse(boolean result, Object data, OceanErrorCode errorCode, String desc) {
		GarnoDexListener listener = GarnoDex.getInstance().getListener();
		if (listener != null) {
			Map<String, Object> error = null;
			if (result) {
				error = new HashMap<String, Object>();
				error.put("result", !result);
				error.put("errorCode", errorCode);
				error.put("desc", desc);
			}
			listener.onResult(data, result, error);
		}
		Intent intent = new Intent();
		this.setResult(28, intent);
		MethodsActivity.this.finish();
	}

	/**
	 * Card payments go to CreditCardActivity with the allowed card types, and any method other
	 * than Alipay or WX is posted as a web payment. In both cases this activity finishes, so back
	 * does not return to the list. Alipay and WX match neither branch, so the activity stays open.
	 */
	private void doAction(String method, String supportCardTypes) {
		if (method.equalsIgnoreCase("Credit Card")) {
			Intent intent = new Intent(getApplication(), CreditCardActivity.class);
			intent.putExtra("supportCardTypes", supportCardTypes);
			startActivity(intent);
			MethodsActivity.this.finish();
		}

		// Alipay and WX are not handled here
		else if (!method.equalsIgnoreCase("Alipay") && !method.equalsIgnoreCase("WX")) {
			String url = null;
			// Test mode only switches the endpoint path; both paths hang off
			// GarnoDex.getGatewayUrl().
			if (GarnoDex.getInstance().getTestMode())
				url = GarnoDex.getGatewayUrl() + "gateway/service/test";
			else
				url = GarnoDex.getGatewayUrl() + "gateway/service/pay";

			// The signature is computed first and then written into request info, so the post
			// string built next carries it.
			String signValue = CommonUtil.getSignValue(GarnoDex.getInstance().getReqInfo(), OceanSignType.OceanSignTypeWeb);

			GarnoDex.getInstance().setReqInfoValue("signValue", signValue);
			String sdata = CommonUtil.getPostString(GarnoDex.getInstance().getReqInfo());

			Log.v("WEBPAY", "url:[" + url + "]");
			Log.v("WEBPAY", "sdata:[" + sdata.length() + " chars]");

			byte[] postByteData = null;
			try {
				// Java platforms must support UTF-8, so the catch is not expected to run. If it
				// did, nothing would be started and this activity would stay open.
				postByteData = sdata.getBytes("UTF-8");
				Intent intent = new Intent(getApplication(), WebPayActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("data", postByteData);
				startActivity(intent);
				MethodsActivity.this.finish();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	public static Map<String, Object> containMethod(List<Map<String, Object>> list, String methodName) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Map<String, Object> map_in_list = list.get(i);
				String name = (String) map_in_list.get("name");
				if (name.equals(methodName)) {
					String logoUrl = (String) map_in_list.get("logoUrl");
					if (!logoUrl.endsWith("/"))
						logoUrl = logoUrl + "/";

					String reqUrl = logoUrl;
					reqUrl = reqUrl + name + "@3x.png";
					String supportCardTypes = (String) map_in_list.get("cardType");
					// A missing cardType becomes "", so the later cast and the intent extra get a
					// string.
					if (supportCardTypes == null)
						supportCardTypes = "";

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("itemTitle", name);
					map.put("itemImgUrl", reqUrl);
					map.put("supportCardTypes", supportCardTypes);
					return map;
				}
			}
		}
		return null;
	}

	/**
	 * Turns gateway entries into adapter rows in their given order. Each display name is recorded,
	 * falling back to the raw name when showName is null or empty. A null list gives an empty
	 * list, which is how onCreate starts before the response arrives.
	 */
	private List<Map<String, Object>> getData(List<Map<String, Object>> list) {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Map<String, Object> map_in_list = list.get(i);
				Map<String, Object> map = new HashMap<String, Object>();
				String name = (String) map_in_list.get("name");
				String logoUrl = (String) map_in_list.get("logoUrl");
				if (!logoUrl.endsWith("/"))
					logoUrl = logoUrl + "/";

				String reqUrl = logoUrl;
				reqUrl = reqUrl + name + "@3x.png";
				String showName = (String) map_in_list.get("showName");
				if (showName != null && showName.length() > 0)
					methodShowNameMap.put(name, showName);
				else
					methodShowNameMap.put(name, name);
				map.put("itemTitle", name);
				map.put("itemImgUrl", reqUrl);
				String supportCardTypes = (String) map_in_list.get("cardType");
				if (supportCardTypes == null)
					supportCardTypes = "";

				map.put("supportCardTypes", supportCardTypes);
				data.add(map);
			}
		}
		return data;
	}

	/**
	 * A failure at any step, such as a SecurityException from getDeviceId, leaves the later fields
	 * as empty strings, and the values are still written. cart_api joins version name, package
	 * name and device id with semicolons, e.g. "1.2;app.pkg;" when getDeviceId throws.
	 */
	private void getAppInfo() {
		String appName = "";
		String versionName = "";
		String packageName = "";
		String deviceId = "";
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			appName = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
			versionName = packageInfo.versionName;
			packageName = packageInfo.packageName;
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			deviceId = telephonyManager.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		GarnoDex.getInstance().setReqInfoValue("cart_info", appName);
		String cart_api = versionName + ";" + packageName + ";" + deviceId;
		GarnoDex.getInstance().setReqInfoValue("cart_api", cart_api);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The dialog is dismissed on pause as well as on stop and destroy. Setting it to null
		// makes the later callbacks, and the check in doHttpListener, skip it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Holds a row's views in the convertView tag, so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public ImageView img;
		public TextView title;
	}

	public class PayMethodsAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public PayMethodsAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		/**
		 * The count is read from mData each time, so it follows whichever list was assigned last.
		 */
		@Override
		public int getCount() {
			return mData.size();
		}

		/**
		 * getItem and getItemId return placeholders; the click listener reads mData by position
		 * instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				Application app = getApplication();
				holder = new ViewHolder();

				// The layout and ids are resolved by name through MResource, not through the
				// direct R references used in onCreate.
				convertView = mInflater.inflate(MResource.getLayoutID(getApplication(), "activity_methods_item"), null);
				holder.img = (ImageView) convertView.findViewById(MResource.getIdByName(app, "id", "itemImg"));
				holder.title = (TextView) convertView.findViewById(MResource.getIdByName(app, "id", "itemTitle"));
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String imgUrl = (String) mData.get(position).get("itemImgUrl");
			String reqUrl = imgUrl.replace(" ", "%20");
			Utils.loadNet(MethodsActivity.this, reqUrl, holder.img);

			String title = (String) mData.get(position).get("itemTitle");
			// The title shows the display name, looked up by the raw name stored in itemTitle.
			String showName = methodShowNameMap.get(title);
			holder.title.setText(showName);
			return convertView;
		}
	}
}
