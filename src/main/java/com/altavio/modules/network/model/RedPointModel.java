/*
 * Empty interface: it declares no endpoint methods, so it defines no requests.
 */
package com.altavio.modules.network.model;

public interface RedPointModel {
}
