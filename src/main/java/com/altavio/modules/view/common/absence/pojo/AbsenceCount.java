/*
 * Holds the pending count, read directly from the public field.
 */
package com.altavio.modules.view.common.absence.pojo;

public class AbsenceCount {
    public int pending_count;
}
