/*
 * Stand-in for the umeng share and social sign-in service (it can't be had here): the share
 * entity a UMSocialService reports with each share result; it names the service's descriptor.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {

    private final String mDescriptor;

    public SocializeEntity(String descriptor) {
        mDescriptor = descriptor;
    }

    public String getDescriptor() {
        return mDescriptor;
    }
}
