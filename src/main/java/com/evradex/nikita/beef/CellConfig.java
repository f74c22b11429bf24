/*
 * Process-wide mutable settings held in static fields. Cells start at 100 by 100, and both switch
 * positions start at middlePosition, which is 500.
 */
package com.evradex.nikita.beef;

import com.evradex.nikita.beef.vo.DateData;

public class CellConfig {
    public static int middlePosition = 500;
    public static float cellWidth=100;
    public static float cellHeight=100;
    public static boolean ifMonth=true;
    public static int Month2WeekPos=middlePosition;
    public static int Week2MonthPos=middlePosition;
    public static DateData m2wPointDate;
    public static DateData w2mPointDate;
}
