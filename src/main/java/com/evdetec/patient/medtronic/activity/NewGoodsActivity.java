/*
 * Products screen. A grid of goods sits below a header that lists therapy articles, and a phone
 * row opens the dialer. initView installs the header and the adapter, then sends two separate
 * requests: request_1 builds the article rows in the header, and request_2 adds goods to
 * mGoodsResData and notifies the adapter. Tapping a goods item opens either a goods detail or a
 * category list, depending on its type. Resume, item taps, article taps and the phone row each
 * save an ActionInfo report.
 */
package com.evdetec.patient.medtronic.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.mall.activity.MallDetailActivity_;
import com.evdetec.patient.mall.activity.MallGoodsCategoryListActivity_;
import com.evdetec.patient.medtronic.adapter.NewGoodsListAdapter;
import com.evdetec.patient.medtronic.entity.MedtronicGoodsRes;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.gridview.HeaderGridView;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.article.activity.ArticleDetailMainActivity_;
import com.alnedex.pd.entity.KnowledgeInfo;
import com.alnedex.py.application.PYApplication;
import com.alnedex.report.ActionInfo;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_new_products)
public class NewGoodsActivity extends WBaseActivity {

    @ViewById(R.id.grid_new_products)
    HeaderGridView mHeaderGridView;
    private View mHeaderView;
    private LinearLayout mLayoutMedtronic;
    private NewGoodsListAdapter mNewGoodsListAdapter;
    /**
     * Passed to the adapter through updateData in initView. request_2 appends its results here and
     * then calls notifyDataSetChanged.
     */
    private List<MedtronicGoodsRes> mGoodsResData = new ArrayList<>();

    @Override
    protected void onResume() {
        super.onResume();
        PYApplication.mReport.saveOnClick(activity, new ActionInfo("10016", "1000", 88));
    }

    @AfterViews
    public void initView() {
        initActionBar();
        mActionBar.setNavTitle("最新产品");
        // linear_medtronic inside this header is the container that addMedtronicTherapy fills
        // later.
        mHeaderView = LayoutInflater.from(activity).inflate(R.layout.view_new_products_header, null, true);
        mLayoutMedtronic = (LinearLayout) mHeaderView.findViewById(R.id.linear_medtronic);
        mHeaderGridView.addHeaderView(mHeaderView);
        mNewGoodsListAdapter = new NewGoodsListAdapter(activity);
        mNewGoodsListAdapter.updateData(mGoodsResData);
        mHeaderGridView.setAdapter(mNewGoodsListAdapter);

        // Both requests go out at once and update separate views, so neither response depends on
        // the other.
        mRequestInterceptor.request(activity, "/weitang/medtronic/knowledge/medtronicTherapyKnowledges", NetUtility.getJSONGetMap(), this, R.id.request_1, false);
        mRequestInterceptor.request(activity, "/weitang/medtronic/patient/medtronicGoodsList", NetUtility.getJSONGetMap(), this, R.id.request_2, false);
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        switch (event.getTag()) {
            case R.id.request_1:
                List<KnowledgeInfo> mKnowledgeInfo = CommonUtility.JSONObjectUtility.convertJSONArray2Array(event.getData().optJSONArray("itemList"), KnowledgeInfo.class);
                // An empty or missing itemList is ignored, and the header keeps its current rows.
                if (mKnowledgeInfo.size() > 0) {
                    addMedtronicTherapy(mKnowledgeInfo);
                }
                break;
            case R.id.request_2:
                List<MedtronicGoodsRes> medtronicGoodsRes = CommonUtility.JSONObjectUtility.convertJSONArray2Array(event.getData().optJSONArray("itemList"), MedtronicGoodsRes.class);
                if (medtronicGoodsRes.size() > 0) {
                    // Results are appended to the existing list rather than replacing it.
                    mGoodsResData.addAll(medtronicGoodsRes);
                    mNewGoodsListAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    @ItemClick(R.id.grid_new_products)
    public void itemOnClick(MedtronicGoodsRes medtronicGoodsRes) {
        // The report label prefers the goods id and falls back to the category id. If both are 0,
        // the label stays null.
        if (!CommonUtility.Utility.isNull(medtronicGoodsRes)) {
            String label = null;
            if (medtronicGoodsRes.goodsRes.getId() != 0) {
                label = CommonUtility.formatString(medtronicGoodsRes.goodsRes.getId());
            } else if (medtronicGoodsRes.goodsRes.getCatId() != 0) {
                label = CommonUtility.formatString(medtronicGoodsRes.goodsRes.getCatId());
            }
            ActionInfo mActionInfo = new ActionInfo("10016", "1002", 0, label);
            // Type 0 opens the goods detail with action code 168. Any other type opens the
            // category list by category id and title with code 169. The report is saved after
            // navigation starts.
            if (medtronicGoodsRes.type == 0) {
                mActionInfo.action_code = 168;
                MallDetailActivity_.intent(activity).mMallGoods(medtronicGoodsRes.goodsRes).start();
            } else {
                MallGoodsCategoryListActivity_.intent(activity).mCategoryId(medtronicGoodsRes.goodsRes.getCatId()).mTitle(medtronicGoodsRes.goodsRes.getTitle()).start();
                mActionInfo.action_code = 169;
            }
            WApplication.mReport.saveOnClick(activity, mActionInfo);
        }
    }

    @Override
    @Click(R.id.layout_phone)
    public void onClick(View v) {
        super.onClick(v);
        // Only the phone row is handled here. Its report is saved before the dialer intent starts.
        if (v.getId() == R.id.layout_phone) {
            WApplication.mReport.saveOnClick(activity, new ActionInfo("10016", "1003", 170));
            // The dialer opens with the number, so no CALL_PHONE permission is needed.
            Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "4000000000"));
            startActivity(phoneIntent);
        }
    }

    /**
     * Rebuilds the header rows from scratch, one inflated row per article in list order.
     * removeAllViews first keeps a second call from adding duplicate rows.
     */
    private void addMedtronicTherapy(List<KnowledgeInfo> mKnowledgeInfo) {
        mLayoutMedtronic.removeAllViews();
        for (int i = 0; i < mKnowledgeInfo.size(); i++) {
            View mView = CommonUtility.UIUtility.inflate(activity, R.layout.item_medtronic_therapy);
            // Declared final so each row's click listener captures the article for that row.
            final KnowledgeInfo knowledgeInfo = mKnowledgeInfo.get(i);
            ImageLoaderView mImagePic = (ImageLoaderView) mView.findViewById(R.id.image_pic);
            TextView mTextName = (TextView) mView.findViewById(R.id.text_title);
            View mView_Line = mView.findViewById(R.id.view_line);
            mImagePic.loadImage(knowledgeInfo.picUrl);
            mTextName.setText(knowledgeInfo.title);

            // The divider is hidden on the last row only. For example, with 3 articles, rows 0 and
            // 1 show it and row 2 does not.
            if (i == (mKnowledgeInfo.size() - 1)) {
                mView_Line.setVisibility(View.GONE);
            } else {
                mView_Line.setVisibility(View.VISIBLE);
            }

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs the article id as the report label, then opens that article's detail
                    // screen.
                    WApplication.mReport.saveOnClick(activity, new ActionInfo("10016", "1001", 166, knowledgeInfo.id));
                    ArticleDetailMainActivity_.intent(activity).mKnowledgeInfo(knowledgeInfo).start();
                }
            });

            mLayoutMedtronic.addView(mView);
        }
    }
}
