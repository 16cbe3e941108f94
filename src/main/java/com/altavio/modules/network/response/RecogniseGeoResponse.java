/*
 * A location split into address, city, country, district and province strings.
 */
package com.altavio.modules.network.response;

public class RecogniseGeoResponse {
    public String address;
    public String city;
    public String country;
    public String district;
    public String province;
}
