/*
 * Contract for types that expose a list of integer user column values.
 */
package com.altavio.common;

import java.util.List;

public interface IUser {
    List<Integer> getUserColumn();
}
