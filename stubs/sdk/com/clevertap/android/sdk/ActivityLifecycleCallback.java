// Stand-in for the CleverTap SDK's lifecycle hook: the real one reports sessions to the remote
// analytics service, which can't be reached here, so there is nothing for it to do.
package com.clevertap.android.sdk;

import android.app.Application;

public class ActivityLifecycleCallback {
    public static void register(Application application) {
    }
}
