// Stand-in for the LiqPay payment SDK (a billing service). No payment can be made here: every
// checkout answers "unpaid".
package com.liqpay.sdk;

import android.content.Context;

import java.util.HashMap;

public class LiqPay {
    public static void checkout(Context context, HashMap<String, String> params, LiqPayCallBack callBack) {
        callBack.onResponse("unpaid");
    }
}
