package com.alnedex.common.widget.banner;

/**
 * Told when the user drags a page on past its end, to move to the next or the previous page.
 */
public interface DragListener {
    /**
     * Dragged on towards the next page.
     */
    void dragRightListener();

    /**
     * Dragged back towards the previous page.
     */
    void dragLeftListener();
}
