/*
 * Wraps a single BulletinResult under the field name bulletin.
 */
package com.altavio.modules.pojo.bulletin;

public class BulletinResultWrapper {
    public BulletinResult bulletin;
}
