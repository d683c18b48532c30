package com.alnedex.pd.db.entity;

import java.util.Comparator;

/**
 * Orders records by action time, oldest first.
 */
public class RCDComparator implements Comparator<Rcd> {

    @Override
    public int compare(Rcd lhs, Rcd rhs) {
        long left = lhs.getActionTime();
        long right = rhs.getActionTime();
        return left < right ? -1 : (left == right ? 0 : 1);
    }
}
