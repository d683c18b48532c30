/*
 * Home-page card that lists selected KnowledgeType collections. After binding it sets the header
 * and calls greatestHits on IKnowledgeService. On success with an "itemList" array it replaces the
 * container's children with one tile per entry, and every tile shares the same id and this view as
 * click listener. onClick uses the id to tell the header from a tile: the header opens
 * KnowledgeBookActivity_, and a tile reads back its attached KnowledgeType and opens
 * KnowledgeCategoryActivity_ with it.
 */
package com.evdetec.patient.mainpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.evdetec.patient.knowledge.activity.KnowledgeBookActivity_;
import com.alnedex.common.net.ApiProcess;
import com.alnedex.common.net.OnApiCallBackListener;
import com.alnedex.common.net.ServiceManager;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.api.IKnowledgeService;
import com.alnedex.pd.entity.KnowledgeType;
import com.alnedex.pd.knowledge.activity.KnowledgeCategoryActivity_;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EViewGroup(R.layout.view_home_selected_collection)
public class HomeSelectedCollectionView extends LinearLayout implements View.OnClickListener{

    @ViewById
    HomeCardTitleView mHomeCardTitleView;
    @ViewById
    LinearLayout      mLinearContainer;
    @Bean
    ApiProcess mApiProcess;
    public HomeSelectedCollectionView(Context context) {
        super(context);
    }

    public HomeSelectedCollectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    public void afterView(){
        mHomeCardTitleView.setHomeTitle(R.drawable.icon_home_card_selected_collection, "精选合集");
        mHomeCardTitleView.setImageArrowVisible(View.VISIBLE);
        getData();
    }

    public void getData() {
        mApiProcess.executeWithoutShowErrorAndDialog(getContext(),
                ServiceManager.createService(getContext(), IKnowledgeService.class).greatestHits(),
                new OnApiCallBackListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        if (jsonObject.has("itemList")) {
                            // Clearing first makes a repeated successful load replace the tiles
                            // rather than append them; a response without "itemList" leaves the
                            // old tiles in place.
                            mLinearContainer.removeAllViews();
                            List<KnowledgeType> knowledgeTypeList = CommonUtility.JSONObjectUtility.convertJSONArray2Array(jsonObject.optJSONArray("itemList"), KnowledgeType.class);
                            // One params object is shared by all tiles: each is wrap_content in
                            // both directions with a right margin read from R.dimen.size_dp_10.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                                            LayoutParams.WRAP_CONTENT);
                            params.rightMargin = getResources().getDimensionPixelSize(R.dimen.size_dp_10);
                            for(KnowledgeType knowledgeType : knowledgeTypeList) {
                                // The factory with a KnowledgeType fills the tile and stores the
                                // model on it, which onClick needs later.
                                HomeSelectedCollectionItemView homeSelectedCollectionItemView = HomeSelectedCollectionItemView_.build(getContext(), knowledgeType);
                                // Every tile gets the same id, so onClick treats all tiles as one
                                // case and tells them apart only by the object attached to each.
                                homeSelectedCollectionItemView.setId(R.id.view_temp_id);
                                // @Click below lists only the header, so tiles created at runtime
                                // get this view as their listener directly.
                                homeSelectedCollectionItemView.setOnClickListener(HomeSelectedCollectionView.this);
                                mLinearContainer.addView(homeSelectedCollectionItemView, params);
                            }
                        }
                    }
                });
    }

    /**
     * The header reaches this through the subclass's wiring and tiles reach it directly; any other
     * id matches no case and does nothing.
     */
    @Click({R.id.mHomeCardTitleView})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mHomeCardTitleView:
                KnowledgeBookActivity_.intent(getContext()).start();
                break;
            case R.id.view_temp_id:
                // getObjFromView returns the KnowledgeType that HomeSelectedCollectionItemView
                // attached with setObj2View.
                KnowledgeType knowledgeType = (KnowledgeType) CommonUtility.UIUtility.getObjFromView(v);
                KnowledgeCategoryActivity_.intent(getContext()).mKnowledgeType(knowledgeType).start();
                break;
        }
    }
}
