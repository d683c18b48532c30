/*
 * The extras are injected first; initView then fills the screen from them and chooses mPicture.
 * publish reads the edited text, mPicture and the extras into one POST request. onSuccess acts
 * only on that request's tag: it announces the post on the EventBus and closes the screen.
 * mPicture is the one piece of state the two steps share.
 */
package com.alnedex.pd.sns.activity;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.R;
import com.alnedex.pd.activity.PDBaseActivity;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.mall.MallGoods;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.sns.event.SNSOperateEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

/**
 * Writes a post for the community (/weitang/bbs/trends/add): a text, and what the screen was
 * opened to share: a picture (mImagePath or mShareImagePath, e.g. a screenshot of the steps), a
 * day's blood-sugar readings (mRcd of mDateTime, written into the text to start with), goods of the
 * mall (mMallGoods), in a topic (mTopicId). mIndex is the kind of post (e.g. 4: exercise).
 */
@EActivity(R.layout.activity_pd_sns_new_trends)
public class NewTrendsActivity extends PDBaseActivity {

    /**
     * Every extra is optional: the object extras stay null when not passed, and mIndex stays 0.
     */
    @Extra
    MallGoods mMallGoods;
    @Extra
    String mShareImagePath;
    @Extra
    String mImagePath;
    @Extra
    int mIndex;
    @Extra
    ArrayList<Rcd> mRcd;
    @Extra
    DateTime mDateTime;
    @Extra
    String mTopicId;

    @ViewById
    EditText mEditContent;
    @ViewById
    ImageLoaderView mImagePicture;
    @ViewById
    TextView mTextGoods;

    /** The picture to post, null when none. */
    private String mPicture;

    @AfterViews
    void initView() {
        initActionBar();
        mActionBar.setNavTitle("发布动态");
        mActionBar.setTextNavRight("发布");
        // mImagePath wins when both are given; an empty mImagePath falls back to mShareImagePath,
        // which may itself be null.
        mPicture = TextUtils.isEmpty(mImagePath) ? mShareImagePath : mImagePath;
        if (!TextUtils.isEmpty(mPicture)) {
            mImagePicture.setVisibility(View.VISIBLE);
            // Both paths are local files, so the loader gets a file URI built from the path.
            mImagePicture.loadImage(Uri.fromFile(new File(mPicture)).toString());
        }
        if (mMallGoods != null) {
            mTextGoods.setVisibility(View.VISIBLE);
            mTextGoods.setText(CommonUtility.formatString("分享商品：", mMallGoods.getTitle()));
        }
        if (mRcd != null && !mRcd.isEmpty()) {
            // The readings become editable text that the user can change before posting.
            mEditContent.setText(readingsText());
            CommonUtility.UIUtility.setEditTextSection2End(mEditContent);
        }
    }

    /** The readings of the day, e.g. "我03月05日的血糖：\n早餐前 6.2mmol/L\n午餐后 8.1mmol/L". */
    private String readingsText() {
        StringBuilder text = new StringBuilder("我");
        if (mDateTime != null) {
            text.append(mDateTime.toString("MM月dd日"));
        }
        // With no mDateTime the text starts "我的血糖：" with no date.
        text.append("的血糖：");
        for (Rcd rcd : mRcd) {
            // A record whose content gives null here is left out of the text.
            BloodSugarContent content = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(rcd.getContent(), BloodSugarContent.class);
            if (content != null) {
                // The situation code of the reading picks its label, followed by the value and the
                // unit on the same line.
                text.append('\n').append(BloodSugarContent.BLOOD_SUGAR_SITUATION.get(content.bldsugar_situation))
                        .append(' ').append(content.getBldsugarValue()).append("mmol/L");
            }
        }
        return text.toString();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The right-hand nav item is the "发布" text set in initView; the base class handles the
        // click first.
        if (v.getId() == R.id.ll_nav_right) {
            publish();
        }
    }

    private void publish() {
        String content = CommonUtility.UIUtility.getText(mEditContent);
        // Refuses only when both the text and the picture are missing; goods or a topic alone are
        // not enough to post.
        if (TextUtils.isEmpty(content) && mPicture == null) {
            CommonUtility.UIUtility.toast(activity, "说点什么吧");
            return;
        }
        Params params = NetUtility.getJSONPostMap();
        params.put("content", content);
        // The kind of post comes from mIndex, which is 0 when the extra was not passed.
        params.put("category", mIndex);
        if (mTopicId != null) {
            params.put("topicId", mTopicId);
        }
        if (mMallGoods != null) {
            params.put("goodsId", mMallGoods.getGoodsId());
        }
        if (mPicture != null) {
            // The picture goes into the params as a File, not as its path.
            params.put("picture", new File(mPicture));
        }
        // The tag request_1 is what onSuccess checks to recognise this request.
        mRequestInterceptor.request(activity, "/weitang/bbs/trends/add", params, this, R.id.request_1, true);
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        // Other successes reaching this screen do not close it.
        if (event.getTag() == R.id.request_1) {
            CommonUtility.UIUtility.toast(activity, "发布成功");
            // Posted before finish, so any subscriber hears of the new post as this screen closes.
            EventBus.getDefault().post(new SNSOperateEvent(SNSOperateEvent.OPERATE_PUBLISH));
            finish();
        }
    }
}
