/*
 * Contract for types that supply a string value to order themselves by.
 */
package com.altavio.common;

public interface Sortable {

    String sortValue();
}
