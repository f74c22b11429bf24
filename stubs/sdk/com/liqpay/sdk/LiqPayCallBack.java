// Stand-in for the LiqPay payment SDK (a billing service): receives the outcome of a checkout.
package com.liqpay.sdk;

public interface LiqPayCallBack {
    void onResponse(String status);
}
