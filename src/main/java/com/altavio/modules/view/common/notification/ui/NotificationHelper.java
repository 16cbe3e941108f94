/*
 * Declares NotificationHelper, a class with no fields or methods.
 */
package com.altavio.modules.view.common.notification.ui;

public class NotificationHelper {
}
