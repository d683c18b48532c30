package com.alnedex.pd.event;

/**
 * 收藏有变化，收藏列表重新加载
 */
public class EventTypeCollection {
}
