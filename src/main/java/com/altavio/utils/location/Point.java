package com.altavio.utils.location;

import com.altavio.modules.pojo.City;

import java.io.Serializable;

/**
 * A located place: coordinates and, when known, its address, city and country.
 */
public class Point implements Serializable {
    public double latitude;
    public double longitude;
    public String address;
    public String city;
    public String country;

    public Point() {
    }

    public Point(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Outside China, by the country name in Chinese or English.
     */
    public boolean isOverseas() {
        return !("中国".equals(country) || City.CHINA.equalsIgnoreCase(country));
    }
}
