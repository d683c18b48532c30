package com.alnedex.py.event;

/**
 * Posted when the day has changed (the midnight alarm), so screens showing "today" redraw.
 */
public class EventTypeUpdateDate {
}
