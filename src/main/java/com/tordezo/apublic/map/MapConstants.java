package com.tordezo.apublic.map;

import android.graphics.Color;

/**
 * 地图版块常量配置类
 */
public class MapConstants {

    // -------------------------- 围栏配置 --------------------------
    // 围栏描边颜色
    public static final int NO_FLY_STROKE_COLOR = Color.argb(180, 63, 145, 252);

    // 围栏填充颜色
    public static final int NO_FLY_FILL_COLOR = Color.argb(10, 63, 145, 252);

    // -------------------------- 地图核心配置 --------------------------

    // 添加航点模式开关（true开启，false关闭）
    public static boolean addPointMode = false;
}
