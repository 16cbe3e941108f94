/*
 * Its only field is preset to "canceled", so a fresh instance asks for cancellation.
 */
package com.altavio.modules.network.param;

public class AbsenceCancelParam {
    public String status = "canceled";
}
