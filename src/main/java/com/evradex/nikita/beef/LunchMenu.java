package com.evradex.nikita.beef;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The dishes picked for one lunch, one per course.
 */
public class LunchMenu {
    private final ArrayList<HashMap<String, Object>> list = new ArrayList<>();

    public ArrayList<HashMap<String, Object>> getList() {
        return list;
    }
}
