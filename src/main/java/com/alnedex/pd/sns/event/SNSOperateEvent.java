/*
 * Posted on the EventBus; the subscribers in the community screens refresh on any operation,
 * whichever kind it carries.
 */
package com.alnedex.pd.sns.event;

/**
 * 社区里的一次操作：发帖或删帖
 */
public class SNSOperateEvent {

    public static final int OPERATE_PUBLISH = 1;
    public static final int OPERATE_DELETE  = 2;

    private int mOperate;

    public SNSOperateEvent(int operate) {
        this.mOperate = operate;
    }

    public boolean isSNSPublish() {
        return mOperate == OPERATE_PUBLISH;
    }

    public boolean isSNSDelete() {
        return mOperate == OPERATE_DELETE;
    }
}
