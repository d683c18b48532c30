/*
 * Shows one favorited item (a Collection) as a row with its date, an optional sender, and one of a
 * title, an image or a voice clip chosen by the collect type. setData must run before any click,
 * because every handler reads mCollection. A tap routes by collect type to an article page, a PDF
 * preview or the collection detail screen, then records a report event. A long press asks for
 * confirmation, calls the delete service and posts an EventTypeCollection on success. Views and
 * the RequestInterceptor are filled in by the generated CollectionView_, which inflates the layout
 * before binding.
 */
package com.alnedex.py.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.net.ApiProcess_;
import com.alnedex.common.net.OnApiCallBackListener;
import com.alnedex.common.net.ServiceManager;
import com.alnedex.common.task.net.RequestInterceptor;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.R;
import com.alnedex.pd.api.ICollectionDelService;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.article.activity.ArticleDetailMainActivity_;
import com.alnedex.pd.entity.Collection;
import com.alnedex.pd.event.EventTypeCollection;
import com.alnedex.pd.pdf.PDFPreviewActivity;
import com.alnedex.pd.view.emoji.EmojiconTextView;
import com.alnedex.py.interfaces.VoiceViewClickListener;
import com.alnedex.py.personal.activity.CollectionDetailActivity_;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.json.JSONObject;

@EViewGroup
public class CollectionView extends LinearLayout implements VoiceViewClickListener {

    /**
     * Supplied by the generated subclass; used here only for the read request on collect type 0.
     */
    @Bean
    public RequestInterceptor mRequestInterceptor;
    @ViewById
    TextView             mTextDate;
    @ViewById
    EmojiconTextView     mTextTitle;
    @ViewById
    ImageLoaderView      mImg;
    @ViewById
    VoiceView            mVoiceView;

    /**
     * Null until setData runs; the tap, long-press and voice handlers all dereference it.
     */
    Collection           mCollection;

    public CollectionView(Context context) {
        super(context);
    }

    public CollectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterInject
    public void afterInject() {
        // Inflates the layout into this view during construction, before the generated subclass
        // looks up the child views, so those lookups find them.
        CommonUtility.UIUtility.inflate(R.layout.view_collection, this);
    }

    @AfterViews
    public void initAfterView() {
        // Sends voice-clip taps to onVoiceViewClick instead of the row's own tap handler.
        mVoiceView.setVoiceViewClickListener(this);
    }

    @Click
    public void mRootView() {

        // Types 0 and 1 open the article by knowledge id, and type 0 first posts a read request.
        // Type 2 previews the PDF at the article URL. Types 3, 4 and 5 open the detail screen.
        // Other types navigate nowhere but are still reported below.
        switch (mCollection.getCollectType()) {
            case 0 :
            case 1 :
                if(mCollection.getCollectType() == 0)
                {
                 // 调用阅读接口
                    HashMap<String,Object> params = NetUtility.getJSONPostMap();
                    params.put("knowledgeId",mCollection.getKnowledgeId());
                    // The read request is only fired; the article screen starts right after
                    // without waiting for a reply.
                    mRequestInterceptor.request(getContext(),"/weitang/knowledge/patient/read",params,this,R.id.request_4,false);
                }
                ArticleDetailMainActivity_.intent(getContext()).mAid(CommonUtility.formatString(mCollection.getKnowledgeId())).start();
                break;

            case 2 :
                checkPDF(mCollection.getArticleUrl());
                break;
            case 3 :
                CollectionDetailActivity_.intent(getContext()).mCollection(mCollection).start();
                break;

            case 5 :
                CollectionDetailActivity_.intent(getContext()).mCollection(mCollection).start();
                break;


            case 4 :
                CollectionDetailActivity_.intent(getContext()).mCollection(mCollection).start();
                break;

            default:
                break;

        }
        // Article types 0 and 1 are reported with action 13 and the item's id, title and URL;
        // every other type uses action 389 with the type string.
        if(mCollection.getCollectType() == 1 || mCollection.getCollectType() == 0)
        {
            PDApplication.mReport.saveOnClick(getContext(),new ActionInfo("10058","1001",13,CommonUtility.formatString(mCollection.getId()),mCollection.getTitle(),mCollection.getArticleUrl()));

        }else {
            PDApplication.mReport.saveOnClick(getContext(), new ActionInfo("10058", "1001", 389, mCollection.getStrType()));

        }
    }
    @LongClick
    public void mRootView(View view)
    {
        // Deletion starts only from the confirm dialog's click listener.
        final DialogExt dialogExt = CommonUtility.DialogUtility.confirm(getContext(), "确认删除此收藏？");
        dialogExt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String,Object> param = new HashMap<String, Object>();
                param.put("collectType",mCollection.getCollectType());
                param.put("id",mCollection.getId());
                // Sends collectType and id to the delete service without showing errors. Only a
                // successful reply posts EventTypeCollection, so subscribers can refresh, and
                // shows a toast.
                ApiProcess_.getInstance_(getContext()).executeWithoutShowErrorAndDialog(getContext(), ServiceManager.createService(getContext(),ICollectionDelService.class).del(param), new OnApiCallBackListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject o) {
                        EventBus.getDefault().post(new EventTypeCollection());
                        CommonUtility.UIUtility.toast(getContext(),"删除成功");
                    }
                });
                // The delete is reported and the dialog closed as soon as the request is sent, not
                // when it returns.
                PDApplication.mReport.saveOnClick(getContext(), new ActionInfo("10058", "1001", 278, mCollection.getStrType()));
                dialogExt.dismiss();
            }
        });
    }

    /**
     * Stores the item, fills the date line, then shows exactly one content view for types 0 to 5.
     * For any other type, the three views keep whatever visibility they had before.
     */
    public void setData(Collection collection) {
        mCollection = collection;
        setDateAndForm();

        switch (collection.getCollectType()) {
            case 0 :
            case 1 :
                setTitleText(collection.getTitle());
                break;

            case 3 :
                setTitleText(collection.getTitle());
                break;

            case 2 :
                setTitleText(collection.getTitle());
                break;
            case 4 :
                setVoice(collection.getAudioDuration());
                break;

            case 5 :
                // Type 5 treats the article URL as an image address.
                setImg(collection.getArticleUrl());
                break;

            default:
                break;

        }


    }

    private void setTitleText(String title) {
        mTextTitle.setText(title);
        mTextTitle.setVisibility(View.VISIBLE);
        mImg.setVisibility(View.GONE);
        mVoiceView.setVisibility(View.GONE);
    }

    private void setImg(String url) {
        mImg.loadImage(url);
        mImg.setVisibility(View.VISIBLE);
        mTextTitle.setVisibility(View.GONE);
        mVoiceView.setVisibility(View.GONE);
    }

    /**
     * Hands the whole item to the voice view along with its duration, and hides the title and
     * image.
     */
    private void setVoice(int duration) {
        mVoiceView.setSecond(duration);
        mVoiceView.setData(mCollection);
        mVoiceView.setIsClick(false);
        mVoiceView.setVisibility(View.VISIBLE);
        mTextTitle.setVisibility(View.GONE);
        mImg.setVisibility(View.GONE);
    }

    private void setDateAndForm() {
        // getReceiveTime goes to the Joda DateTime constructor and is printed as year-month-day in
        // the default time zone.
        String date = new DateTime(mCollection.getReceiveTime()).toString("yyyy-MM-dd");

        // The sender name is HTML-escaped before it is wrapped in a green font tag, so a name
        // containing < or & shows literally after Html.fromHtml.
        if(!TextUtils.isEmpty(mCollection.getFromUserName())) {
            date = CommonUtility.formatString(date, "  来自 ", "<font color='#30c17c'>", TextUtils.htmlEncode(mCollection.getFromUserName()), "</font>");
        }

        mTextDate.setText(Html.fromHtml(date));
    }

    protected void checkPDF(final String url) {

        // The file name is everything after the last slash, so a URL ending in /docs/a.pdf gives
        // a.pdf. A URL with no slash gives the whole string, since lastIndexOf returns -1.
        String fileName = url.substring(url.lastIndexOf("/") + 1);

        File file = new File(CommonUtility.FileUtility.getTempDocument(), fileName);

        // A cached copy in the temp document folder is opened by path. Otherwise the URL is passed
        // on for download: directly on Wi-Fi, and only after confirmation on other networks.
        if (file.exists()) {
            PDFPreviewActivity.go2PDFPreviewActivity(getContext(), "", file.getAbsolutePath());
        } else {

            boolean isHasWifi = CommonUtility.NetTypeUtility.isHasWiFi(getContext());

            if(isHasWifi) {
                PDFPreviewActivity.go2PDFPreviewActivity(getContext(), url, "");
            }else {
                final DialogExt dialogExt = CommonUtility.DialogUtility.confirm(getContext(), "当前为非wifi网络,是否继续下载?");
                dialogExt.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PDFPreviewActivity.go2PDFPreviewActivity(getContext(), url, "");
                        dialogExt.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Tapping the voice clip opens the detail screen and reports action 13, as an article tap
     * does.
     */
    @Override
    public void onVoiceViewClick() {
        CollectionDetailActivity_.intent(getContext()).mCollection(mCollection).start();
        PDApplication.mReport.saveOnClick(getContext(),new ActionInfo("10058","1001",13,CommonUtility.formatString(mCollection.getId()),mCollection.getTitle(),mCollection.getArticleUrl()));
    }
}
