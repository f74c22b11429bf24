package com.evradex.nikita.beef;

import java.util.ArrayList;

/**
 * One check of a visit: its time, its total and one line per meal.
 */
public class History {
    String time;
    String total;
    ArrayList<String> meals = new ArrayList<>();
}
