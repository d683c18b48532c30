package com.alnedex.py.sync.event;

/**
 * Posted by the py SyncService when a sync run has finished.
 */
public class EventTypeSync {
}
