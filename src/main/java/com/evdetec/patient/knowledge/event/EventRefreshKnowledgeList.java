package com.evdetec.patient.knowledge.event;

/**
 * Asks the knowledge category list to redraw its rows (for example their "new" marks).
 */
public class EventRefreshKnowledgeList {
}
