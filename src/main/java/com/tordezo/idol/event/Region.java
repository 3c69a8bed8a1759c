/*
 * Serializable place record with public province, city and name; the constructor takes them as
 * province, name, city, not in field order.
 */
package com.tordezo.idol.event;

import java.io.Serializable;

public class Region implements Serializable {
    public String province;
    public String city;
    public String name;

    public Region(String province, String name, String city) {
        this.province = province;
        this.name = name;
        this.city = city;
    }
}
