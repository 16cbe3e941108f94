/*
 * Receives each result, either a filled Point or a plain failure.
 */
package com.altavio.utils.location;

public interface ILocationListener {

    void onLocationSuccess(Point point);

    void onLocationFailed();
}
