/*
 * Stores the list of cities and the id of the current city in the ACache as two separate entries.
 * The list is kept as Gson JSON and the id as a decimal string. getCurrentCity reads both and
 * cross-checks them, so the current city counts only while it is still in the cached list.
 */
package com.altavio.modules.cache;

import com.google.gson.reflect.TypeToken;
import com.altavio.MainApplication;
import com.altavio.modules.pojo.City;
import com.altavio.utils.ACache;
import com.altavio.utils.GsonHelper;
import com.altavio.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public enum CityCache {
    THIS;

    /**
     * Obtained once, when the enum constant is first initialised, and reused by every call after
     * that.
     */
    ACache mACache = MainApplication.getCache();

    public List<City> getCachedCities() {
        String cachedCities = mACache.getAsString("cache_interesting_opened_cities");
        if (StringUtils.isEmpty(cachedCities)) {
            return new ArrayList<>();
        }
        return GsonHelper.THIS.getGson().fromJson(cachedCities, new TypeToken<List<City>>() {
        }.getType());
    }

    public void updateCachedCities(List<City> cities) {
        String cachedCities = GsonHelper.THIS.getGson().toJson(cities);
        mACache.put("cache_interesting_opened_cities", cachedCities);
    }

    public int getCurrentCity() {
        String currentCity = mACache.getAsString("cache_interesting_current_city");
        if (StringUtils.isNotEmpty(currentCity)) {
            List<City> cachedCities = getCachedCities();
            for (City city : cachedCities) {
                // For example, a stored "5" with cached ids [3, 5] returns 5, and with [3] falls
                // through to 0. A stored value that is not a decimal integer makes Integer.valueOf
                // throw here, but only if the list is non-empty.
                if (city.id == Integer.valueOf(currentCity)) {
                    return city.id;
                }
            }
        }
        return 0;
    }

    public void updateCurrentCity(City city) {
        String currentCity = String.valueOf(city.id);
        mACache.put("cache_interesting_current_city", currentCity);
    }
}
