/*
 * Pairs a count with a list of AbilityParam records.
 */
package com.altavio.modules.network.param;

import java.util.List;

public class AbilityParamWrapper {
    public int count;
    public List<AbilityParam> results;
}
