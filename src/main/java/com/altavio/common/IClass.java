/*
 * Contract for types that expose a list of integer class column values.
 */
package com.altavio.common;

import java.util.List;

public interface IClass {
    List<Integer> getClassColumn();
}
