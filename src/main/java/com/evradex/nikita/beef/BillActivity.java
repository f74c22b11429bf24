/*
 * Bill screen built on BaseActivity's bottom bar. Its item id of 0 leaves no bar item checked.
 */
package com.evradex.nikita.beef;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

public class BillActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    int getContentViewId() {
        return R.layout.activity_bill;
    }

    @Override
    int getNavigationMenuItemId() {
        return 0;
    }

    /**
     * When the application total is positive, nothing happens here. When it is zero or less, the
     * nothing-to-pay toast is shown.
     */
    public void sendToPay(View v) {
        if (((MyApplication)getApplication()).getTotal()>0.0)
        {
        }
        else Toast.makeText(getApplicationContext(), getResources().getString(R.string.nothing_to_pay_for), Toast.LENGTH_SHORT).show();
    }

}
