package com.alnedex.share.commons;

import org.androidannotations.annotations.EBean;

/**
 * Sign-in through a share platform, injected as a bean into the screens that hold one (the sport
 * screen). No screen calls a member of it yet.
 */
@EBean
public class ShareLoginUtil {
}
