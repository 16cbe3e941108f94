package com.altavio.modules.pojo;

import java.io.Serializable;

public class Geo implements Serializable{

    /**
     * id : 2232401
     * name : 角门西
     * type : 街道
     * updated_at : 2016-12-06T12:41:26.509Z
     * created_at : 2016-12-06T12:41:26.509Z
     * created_by : 2718
     * province : 北京市
     * city : 北京市
     * district : 海淀区
     * country : 中国
     * backend_id : QRCT+H72
     * backend : baidu
     */

    public int id;
    public String name;
    public String type;
    public String updated_at;
    public String created_at;
    public int created_by;
    /**
     * Coordinates are plain doubles, so a location that was never set reads as 0.0, 0.0 rather
     * than null.
     */
    public double latitude;
    public double longitude;
    public String address;
    public String province;
    public String city;
    public String district;
    public String country;
    public String backend_id;
    public String backend;
}
