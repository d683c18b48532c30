/*
 * Shows the custom share panel over a web page activity, clicks each target and records what the
 * share callback reports. The page is built as a field, so once per test instance, and destroyed
 * after the test. showBoard makes a new panel for each click because a handled target closes it.
 * The callback appends "start" when a share starts and the platform with its code when it
 * completes, so one list shows the order and the number of answers.
 */
package com.alnedex.share.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;

import com.alnedex.pd.application.PDApplication;
import com.alnedex.py.web.WebOperateActivity_;
import com.alnedex.share.R;
import com.alnedex.share.callback.ShareCallBack;
import com.alnedex.share.commons.ShareData;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The share panel's targets answer through the share stand-in: WeChat, Moments and SMS go
 * through the share service, which reports back (cancelled) and the panel closes; QQ and QZone go
 * to the QQ stand-in, whose cancel reaches no one and leaves the panel open; cancel closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareBoardTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own page; about:blank needs
     * no network.
     */
    private final ActivityController<WebOperateActivity_> mPage = Robolectric.buildActivity(WebOperateActivity_.class,
            WebOperateActivity_.intent(org.robolectric.RuntimeEnvironment.getApplication()).mTitle("文章").mUrl("about:blank").get()).setup();
    /**
     * Filled by the callback in showBoard and read by the test in order.
     */
    private final List<String> mAnswers = new ArrayList<>();

    @After
    public void closePage() {
        mPage.pause().stop().destroy();
    }

    private CustomShareBoard showBoard() {
        WebOperateActivity_ page = mPage.get();
        // The panel takes the share configuration held by the application.
        CustomShareBoard board = new CustomShareBoard(page, ((PDApplication) page.getApplication()).getShareConfig());
        board.setShareContent(new ShareData("控糖小知识", "餐后两小时血糖怎么测", null, "http://www.example.com/a/12"));
        board.setShareCallBack(new ShareCallBack() {
            // Tags are ignored; only start and completion are recorded.
            @Override
            public void getShareTag(String tag) {
            }

            @Override
            public void onShareStart() {
                mAnswers.add("start");
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                mAnswers.add(platform + " " + eCode);
            }
        });
        // The panel must be showing so that isShowing reports whether a click closed it.
        board.showAtLocation(page.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        return board;
    }

    @Test
    public void eachTargetAnswersThroughTheShareStandIn() {
        CustomShareBoard board = null;
        // A fresh panel for each target, because each of these closes its panel once answered.
        for (int target : new int[]{R.id.wechat, R.id.wechat_circle, R.id.sms}) {
            board = showBoard();
            board.getContentView().findViewById(target).performClick();
            assertFalse("answered, the panel closes", board.isShowing());
        }
        // Each of the three must report a start followed by the cancelled code, in click order.
        int cancelled = UMSocialService.ST_CODE_CANCELLED;
        assertEquals("[start, WEIXIN " + cancelled + ", start, WEIXIN_CIRCLE " + cancelled + ", start, SMS " + cancelled + "]",
                mAnswers.toString());

        board = showBoard();
        board.getContentView().findViewById(R.id.qq).performClick();
        board.getContentView().findViewById(R.id.qzone).performClick();
        // The QQ and QZone clicks add nothing, not even a start, so the list stays at its six
        // entries.
        assertEquals("a cancelled QQ share tells no one", 6, mAnswers.size());
        assertTrue(board.isShowing());
        // The cancel button alone closes the panel left open.
        board.getContentView().findViewById(R.id.btn_cancel).performClick();
        assertFalse(board.isShowing());
    }
}
