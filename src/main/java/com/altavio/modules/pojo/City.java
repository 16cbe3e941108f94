/*
 * City value object plus the rule that picks the default city from CityCache. getDefault reads the
 * current id and the cached list, and stores its fallback choice back as the current city. The
 * static isChina flag is shared by all callers and decides which fallback applies.
 */
package com.altavio.modules.pojo;

import com.altavio.modules.cache.CityCache;

import java.io.Serializable;
import java.util.List;

public class City implements Serializable {

    public static final String USA = "USA";
    public static final String CHINA = "China";
    public static boolean isChina = true;


    /**
     * id : 1
     * name : 北京
     * country : China
     * short_name : #1001
     */

    public int id;
    public String name = "";
    public String country = "";
    public String short_name = "";



    public City() {
    }

    public City(int id, String name) {
        this.id = id;
        this.name = name ;
    }

    /**
     * 依次判断当前选择的缓存城市、第一个城市（国内）、第一个国外城市
     */
    public static City getDefault() {
        int currentCityId = CityCache.THIS.getCurrentCity();
        List<City> cityList = CityCache.THIS.getCachedCities();

        // An id of 0 skips the lookup, and a matched cached city is returned without updating the
        // cache.
        if (currentCityId != 0) {
            //如果当前选择城市已经缓存的话，使用缓存值
            for (City city : cityList) {
                if (city.id == currentCityId) {
                    return city;
                }
            }
        }

        //当前城市未命中时，根据国内或者国外选择默认城市
        if (!cityList.isEmpty()) {
            if (isChina) {
                City city = cityList.get(0);
                CityCache.THIS.updateCurrentCity(city);
                return city;
            } else {
                for (City city : cityList) {
                    // A city with a null country also passes, since CHINA.equals(null) is false.
                    if (!CHINA.equals(city.country)) {
                        CityCache.THIS.updateCurrentCity(city);
                        return city;
                    }
                }
            }
        }

        return new City();
    }

}
