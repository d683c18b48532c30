package com.alnedex.pd.notices.fragment;

import org.androidannotations.annotations.EFragment;

/**
 * The user's private letters (/weitang/users/business_notices): messages to this user alone, e.g.
 * a coupon received, points earned, a plan opened; the subclass opens what a tapped one is about.
 * Shown and emptied as the notifications are.
 */
@EFragment
public abstract class BaseMyPrivateLetterFragment extends BaseMyNotificationFragment {

    @Override
    public String initUrl() {
        return "/weitang/users/business_notices";
    }

    @Override
    boolean isPrivateLetter() {
        return true;
    }
}
