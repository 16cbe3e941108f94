/*
 * Pairs a total count with a page of received notification bulletins.
 */
package com.altavio.modules.pojo.bulletin;

import com.altavio.modules.pojo.notification.Bulletin;

import java.util.List;

public class BulletinRecevied {
    public int count;
    public List<Bulletin> bulletins;
}
