/*
 * Shared string keys for backend columns; the fields are static but not final, so any code can
 * reassign them.
 */
package com.tordezo.idol.constant;

public class ColumnNames {
    public static String devices = "devices";
    public static String location = "location";
    public static String sex = "sex";
    public static String image = "image";
    public static String description = "description";
}
