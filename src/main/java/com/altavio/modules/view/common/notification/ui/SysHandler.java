/*
 * Declares an empty public class with no fields or methods.
 */
package com.altavio.modules.view.common.notification.ui;

public class SysHandler {
}
