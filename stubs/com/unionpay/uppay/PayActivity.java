// Stands in for the UnionPay pay screen: no payment can be made here, so it answers "cancel"
// unless a test's own call sets another answer.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
    private static String answer = "cancel";

    /** For tests only: the pay_result the next payments give ("success", "fail" or "cancel"). */
    public static void setAnswer(String payResult) {
        answer = payResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", answer));
        finish();
    }
}
