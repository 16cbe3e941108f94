/*
 * Plain holder for two integer counts named all and unhandle.
 */
package com.altavio.modules.pojo;

public class Count {

    public int all;
    public int unhandle;
}
