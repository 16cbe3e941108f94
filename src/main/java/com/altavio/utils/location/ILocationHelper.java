/*
 * Contract for a location source that can be requested, stopped and released.
 */
package com.altavio.utils.location;

public interface ILocationHelper {

    /**
     * 请求定位
     * @param interval 定位间隔时间(毫秒)，小于等于0认为只定位一次
     */
    void requestLocation(int interval);

    void stopLocation();

    void destroy();
}
