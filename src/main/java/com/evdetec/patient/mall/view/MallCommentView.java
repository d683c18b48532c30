/*
 * Shows a goods item's review summary: overall star score and review count, up to four review
 * rows, a row of hot-word labels, and a link to the full review list. getCommentData fetches the
 * review list in the background and keeps it in mMallComment. Only when that list has entries does
 * it chain a second request for labels, and a failure of that request becomes an empty result.
 * Labels arrive through onNext before onCompleted draws the summary and rows from the stored list.
 * Until data arrives, or when no reviews exist, the empty-state text is shown.
 */
package com.evdetec.patient.mall.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.mall.activity.MallDetailActivity;
import com.evdetec.patient.mall.entity.MallComment;
import com.alnedex.common.net.ServiceManager;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.flexlayout.FlexboxLayout;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.api.IShopService;
import com.alnedex.pd.mall.MallGoods;
import com.alnedex.pd.view.RatingBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@EViewGroup(R.layout.view_mall_comment)
public class MallCommentView extends LinearLayout {
    @ViewById
    LinearLayout mLinearEvaluate, mLinearLookAllEvaluate;
    @ViewById
    TextView mTextScore, mTextEvaluateCount;
    @ViewById
    FlexboxLayout mFlexBoxLayoutGoodsEvaluate;
    @ViewById
    RatingBar mRatingBar;
    @ViewById
    View mImageArrow;

    /**
     * Parsed review response. It is written on the background thread inside flatMap and read on
     * the main thread in onCompleted; when it is null, onCompleted draws nothing.
     */
    private MallComment mMallComment;

    public MallCommentView(Context context) {
        super(context);
    }

    public MallCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MallCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every instance starts in the empty state, so the header has text before any request is made
     * and after a failed one.
     */
    @AfterViews
    public void afterView() {
        showEmptyCommentView();
    }

    /**
     * Each call starts a new subscription. Review rows are cleared in onCompleted, but label chips
     * are replaced only when a non-empty label list arrives.
     */
    public void getCommentData(int goodsId) {

        final Map<String, Object> params = new HashMap<>();
        params.put("goodsId",goodsId);

        // The same params map, holding only goodsId, is sent with both the list request and the
        // label request.
        ServiceManager.createService(getContext(), IShopService.class).getMallCommentList(params).flatMap(new Func1<JSONObject, Observable<JSONObject>>() {
            @Override
            public Observable<JSONObject> call(JSONObject jsonObject) {
                mMallComment = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(jsonObject,MallComment.class);
                // With an empty list the stream completes without any onNext, so the labels keep
                // their old state and onCompleted shows the empty view. An error from the label
                // request is swallowed so the reviews still render.
                return mMallComment != null && mMallComment.getItemList().size() > 0 ? ServiceManager.createService(getContext(), IShopService.class).getMallCommentLabels(params).onErrorResumeNext(Observable.<JSONObject>empty()) :Observable.empty();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                               // Runs on the main thread after the optional label emission.
                               // Example: 6 reviews show the first 4 plus the look-all link, while
                               // 2 reviews show both with the link hidden.
                               @Override
                               public void onCompleted() {
                                   if (mMallComment == null) {
                                       return;
                                   }
                                   // Clearing first stops repeated calls from stacking duplicate
                                   // rows.
                                   mLinearEvaluate.removeAllViews();

                                   // The summary score is shown before the item check; in the
                                   // empty branch, showEmptyCommentView hides the score and stars
                                   // again.
                                   setEvaluateOther(mMallComment);
                                   List<MallComment.ItemListBean > itemListBeens = mMallComment.getItemList();
                                   if (itemListBeens != null && itemListBeens.size()>0)
                                   {
                                       mLinearEvaluate.setVisibility(VISIBLE);
                                     // Exactly four reviews also show the link, because the test
                                     // is four or more.
                                     if (mMallComment.getItemList().size() >= 4)
                                       {
                                           mLinearLookAllEvaluate.setVisibility(VISIBLE);
                                           for (int i = 0; i < 4; i++) {
                                               mLinearEvaluate.addView(setEvaluate(itemListBeens.get(i)));
                                           }

                                       } else {
                                           mLinearLookAllEvaluate.setVisibility(GONE);
                                           for (int i = 0; i <mMallComment.getItemList().size(); i++) {
                                               mLinearEvaluate.addView(setEvaluate(itemListBeens.get(i)));
                                           }

                                       }
                                   } else {

                                       mLinearEvaluate.setVisibility(GONE);
                                       mFlexBoxLayoutGoodsEvaluate.setVisibility(GONE);
                                       showEmptyCommentView();

                                   }
                               }

                               // Errors from the list request or from parsing end the stream here
                               // with no UI change, so the screen keeps its earlier state, such as
                               // the empty text set in afterView.
                               @Override
                               public void onError(Throwable e) {

                               }

                               // Only the label response reaches this method; flatMap replaces the
                               // review list response, so it never arrives here.
                               @Override
                               public void onNext(JSONObject jsonObject) {
                                   List<MallGoods.GoodsLabels> tables = CommonUtility.JSONObjectUtility.convertJSONArray2Array(jsonObject.optJSONArray("itemList"), MallGoods.GoodsLabels.class);
                                   // A null or empty label array hides the chip row rather than
                                   // leaving old chips visible.
                                   if (!CommonUtility.Utility.isNull(tables) && tables.size()>0) {
                                       mFlexBoxLayoutGoodsEvaluate.removeAllViews();
                                       mFlexBoxLayoutGoodsEvaluate.setVisibility(VISIBLE);
                                       for (MallGoods.GoodsLabels table : tables) {
                                           EvaluateHotWordView evaluateHotWordView = EvaluateHotWordView_.build(getContext());
                                           evaluateHotWordView.setContent(table.getName());
                                           mFlexBoxLayoutGoodsEvaluate.addView(evaluateHotWordView);
                                       }
                                   } else {
                                       mFlexBoxLayoutGoodsEvaluate.setVisibility(GONE);
                                   }
                               }
                           }
                );
    }

    /**
     * Builds one review row from the item layout; the caller adds it to mLinearEvaluate.
     */
    private View setEvaluate(MallComment.ItemListBean itemListBean) {
        View convertView = CommonUtility.UIUtility.inflate(getContext(), R.layout.item_mall_evaluate);
        ImageLoaderView imageAvatar = (ImageLoaderView) convertView.findViewById(R.id.mImageAvatar);
        TextView textName = (TextView) convertView.findViewById(R.id.mTextName);
        // This local bar belongs to the row and is separate from the summary mRatingBar field.
        RatingBar mRatingBar = (RatingBar) convertView.findViewById(R.id.mRatingBarEvaluate);
        TextView textEvaluateContent = (TextView) convertView.findViewById(R.id.mTextEvaluateContent);
        imageAvatar.loadImage(itemListBean.getAvatar());
        textName.setText(itemListBean.getName());
        mRatingBar.setStar((float) itemListBean.getAvgSource());
        textEvaluateContent.setText(itemListBean.getComment());
        return convertView;
    }

    /**
     * Hides the score widgets and reuses the count text view for a placeholder message with a
     * small grey hint; setEvaluateOther undoes these visibility changes.
     */
    public void showEmptyCommentView() {
        mRatingBar.setVisibility(GONE);
        mTextScore.setVisibility(GONE);
        mTextEvaluateCount.setVisibility(VISIBLE);
        mTextEvaluateCount.setText(Html.fromHtml("暂无评价<font color='#999999'><small>(购买后来发表评价吧)</small></font>"));
    }

    /**
     * Reads the average score and the count from the response's extended properties. The score is
     * formatted as text with a suffix, and the count is wrapped in a grey font tag.
     */
    private void setEvaluateOther(MallComment mallComment) {
        mRatingBar.setVisibility(VISIBLE);
        mTextScore.setVisibility(VISIBLE);
        mRatingBar.setStar((float) mallComment.getExtendedProperties().getAvgSource());
        mTextScore.setText(CommonUtility.formatString(CommonUtility.Utility.formatDouble2String(mallComment.getExtendedProperties().getAvgSource()), "分"));
        mTextEvaluateCount.setText(Html.fromHtml(CommonUtility.formatString("用户评价  <font color='#999999' size='13'>",
                mallComment.getExtendedProperties().getCount(), "</font>")));
    }

    @Click({R.id.mLinearLookAllEvaluate})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mLinearLookAllEvaluate:
                // Acts only when the view is hosted directly in MallDetailActivity, asking it to
                // switch to tab 2; in any other context the click does nothing.
                if (getContext() instanceof MallDetailActivity) {
                    ((MallDetailActivity) getContext()).setTab(2);
                }
                break;
        }
    }
}
