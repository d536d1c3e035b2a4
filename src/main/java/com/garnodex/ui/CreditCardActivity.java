/*
 * Collects card details in a form and submits them through GarnoDex. onCreate binds the views,
 * fills the issuer spinner from the extra and may request the payment methods again. pay validates
 * the fields, stores them as GarnoDex request values and sends the pay request. doHttpListener
 * handles both responses: a methods response only refreshes the spinner, while every pay response
 * ends in report and finish, and back reports a user cancel.
 */
package com.garnodex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivarel.shop.R;
import com.garnodex.GarnoDex;
import com.garnodex.GarnoDex.GarnoDexListener;
import com.garnodex.GarnoDex.OceanErrorCode;
import com.garnodex.GarnoDex.OceanReqType;
import com.garnodex.http.GarnoDexDoHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Card form of the direct payment. Extras: supportCardTypes (comma-separated card issuers) and
 * needLoadSupportCardTypes (the types came from the cache, so they are loaded again).
 */
public class CreditCardActivity extends Activity {
    private Spinner issuerView;
    private EditText numberView, monthView, yearView, cvvView, holderView;
    private TextView errorView;
    private Button payButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card);
        // The title bar takes its colour from the shared GarnoDex instance.
        findViewById(R.id.titleBarLayoutView).setBackgroundColor(GarnoDex.getInstance().getTitleBarColor());
        issuerView = findViewById(R.id.cardIssuer);
        numberView = findViewById(R.id.cardNumber);
        monthView = findViewById(R.id.cardMonth);
        yearView = findViewById(R.id.cardYear);
        cvvView = findViewById(R.id.cardSecureCode);
        holderView = findViewById(R.id.cardHolder);
        errorView = findViewById(R.id.cardError);
        payButton = findViewById(R.id.cardPay);
        setCardTypes(getIntent().getStringExtra("supportCardTypes"));
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        // The reload goes through the same listener as payment, which tells the two apart by
        // request type.
        if (getIntent().getBooleanExtra("needLoadSupportCardTypes", false)) {
            GarnoDexDoHttp http = new GarnoDexDoHttp(doHttpListener);
            http.reqType = OceanReqType.OceanReqTypePayMethods;
            http.doHttp(this);
        }
    }

    /**
     * Splits on commas, trims each part and drops blanks: " VISA, ,MasterCard" gives VISA and
     * MasterCard. Null or empty input leaves the spinner empty, and pay then stops at the issuer
     * check.
     */
    private void setCardTypes(String types) {
        List<String> list = new ArrayList<String>();
        if (!TextUtils.isEmpty(types)) {
            for (String t : types.split(",")) {
                if (!t.trim().isEmpty()) list.add(t.trim());
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        issuerView.setAdapter(adapter);
    }

    /**
     * The checks run in order and only the first failure is shown; values are written to GarnoDex
     * only after every check passes.
     */
    private void pay() {
        // Spaces are removed, so a number typed in groups such as "1234 5678 9012 3456" counts as
        // 16 digits.
        String number = numberView.getText().toString().replace(" ", "");
        String month = monthView.getText().toString().trim();
        String year = yearView.getText().toString().trim();
        String cvv = cvvView.getText().toString().trim();
        String holder = holderView.getText().toString().trim();
        int error = 0;
        if (issuerView.getSelectedItem() == null) {
            error = R.string.garnodex_card_issuer_invalid;
        } else if (!number.matches("\\d{12,19}")) {
            error = R.string.garnodex_card_number_invalid;
        } else if (!month.matches("0?[1-9]|1[0-2]") || !year.matches("\\d{4}")) {
            error = R.string.garnodex_card_expiry_invalid;
        } else if (!cvv.matches("\\d{3,4}")) {
            error = R.string.garnodex_card_cvv_invalid;
        } else if (holder.isEmpty()) {
            error = R.string.garnodex_card_holder_invalid;
        }
        if (error != 0) {
            errorView.setText(error);
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        errorView.setVisibility(View.GONE);
        GarnoDex garnoDex = GarnoDex.getInstance();
        garnoDex.setReqInfoValue("card_number", number);
        // A single-digit month is padded, so "7" is sent as "07".
        garnoDex.setReqInfoValue("card_month", month.length() == 1 ? "0" + month : month);
        garnoDex.setReqInfoValue("card_year", year);
        garnoDex.setReqInfoValue("card_secureCode", cvv);
        garnoDex.setReqInfoValue("card_holder", holder);
        garnoDex.setReqInfoValue("card_issuer", (String) issuerView.getSelectedItem());
        // Disabled before sending so the request cannot be sent twice; every pay response closes
        // the screen, so the button is not re-enabled.
        payButton.setEnabled(false);
        GarnoDexDoHttp http = new GarnoDexDoHttp(doHttpListener);
        http.reqType = OceanReqType.OceanReqTypePay;
        http.doHttp(this);
    }

    private final GarnoDexDoHttp.DoHttpListener doHttpListener = new GarnoDexDoHttp.DoHttpListener() {
        @Override
        public void onFinish(OceanReqType requestType, Object data, String code) {
            // A response that arrives after the screen began closing is ignored, so it neither
            // reports nor touches views.
            if (isFinishing()) return;
            // The cast is unchecked; the pay branch below handles a null or empty list.
            List<Map<String, Object>> list = (List<Map<String, Object>>) data;
            if (requestType == OceanReqType.OceanReqTypePayMethods) {
                // Only the "Credit Card" entry's supportCardTypes are used; if that entry is
                // missing, the spinner keeps its earlier list.
                Map<String, Object> credit = MethodsActivity.containMethod(list, "Credit Card");
                if (credit != null) setCardTypes((String) credit.get("supportCardTypes"));
                return;
            }
            // Only code "0000" with at least one entry counts as a gateway answer. Its first
            // entry's payment_status "1" means approved, and payment_details becomes the
            // description.
            if ("0000".equals(code) && list != null && !list.isEmpty()) {
                Map<String, Object> response = list.get(0);
                boolean approved = "1".equals(response.get("payment_status"));
                report(response, approved ? OceanErrorCode.OPErrorCodePaySuccess : OceanErrorCode.OPErrorCodePayFailure,
                        (String) response.get("payment_details"));
            } else if ("1002".equals(code)) {
                report(null, OceanErrorCode.OPErrorCodeNetworkFailure, "GarnoDex NetworkFailure");
            } else {
                report(null, OceanErrorCode.OPErrorCodeResponseInvalid, "GarnoDex ResponseInvalid");
            }
            // Every pay response closes the screen, whatever the outcome.
            finish();
        }
    };

    @Override
    public void onBackPressed() {
        // Leaving by back is reported as a user cancel before the screen closes.
        report(null, OceanErrorCode.OPErrorCodeUserCancel, "GarnoDex UserCancel");
        finish();
    }

    /**
     * Tells the GarnoDex listener how the payment ended: result is the gateway's response (or
     * null), errorMsg holds "result" (true only when approved), "errorCode" and "desc".
     */
    static void report(Object result, OceanErrorCode code, String desc) {
        // With no listener registered, the outcome is dropped.
        GarnoDexListener listener = GarnoDex.getInstance().getListener();
        if (listener == null) return;
        boolean ok = code == OceanErrorCode.OPErrorCodePaySuccess;
        Map<String, Object> msg = new HashMap<String, Object>();
        msg.put("result", ok);
        msg.put("errorCode", code);
        msg.put("desc", desc);
        // The second argument is true for every code except PaySuccess, including cancel and
        // network failure.
        listener.onResult(result, !ok, msg);
    }
}
