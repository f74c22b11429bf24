package com.evradex.nikita.beef;

import android.os.Bundle;

/**
 * The discount and its QR code, for devices without NFC and for the bottom navigation.
 */
public class NoNfcActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RFIDActivity.showDiscount(this);
    }

    @Override
    int getContentViewId() {
        return R.layout.activity_no_nfc;
    }

    @Override
    int getNavigationMenuItemId() {
        return R.id.action_nfc;
    }
}
