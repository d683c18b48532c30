/*
 * Empty class with no fields or methods, so an instance carries nothing beyond its type.
 */
package com.alnedex.pd.event;

public class EventTypeUploadRemindFinish {
}
