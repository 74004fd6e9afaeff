/*
 * Declares a type with no fields or methods.
 */
package com.zenretia.emojitap.model;

public class NotificationModel {
}
