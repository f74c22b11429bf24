// Stand-in for the CleverTap analytics SDK, whose service can't be reached here: one instance per
// application, keeping every event and profile update the app pushes so that they can be read back.
package com.clevertap.android.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class CleverTapAPI {
    private static final Map<Context, CleverTapAPI> instances = new WeakHashMap<>();

    public final List<String> eventNames = new ArrayList<>();
    public final List<Map<String, Object>> eventDetails = new ArrayList<>();
    public final Map<String, Object> profile = new HashMap<>();

    public static synchronized CleverTapAPI getDefaultInstance(Context context) {
        Context app = context.getApplicationContext();
        CleverTapAPI api = instances.get(app);
        if (api == null) {
            api = new CleverTapAPI();
            instances.put(app, api);
        }
        return api;
    }

    public void pushEvent(String eventName, Map<String, Object> eventActions) {
        eventNames.add(eventName);
        eventDetails.add(new HashMap<>(eventActions));
    }

    public void pushProfile(Map<String, Object> profileUpdate) {
        profile.putAll(profileUpdate);
    }
}
