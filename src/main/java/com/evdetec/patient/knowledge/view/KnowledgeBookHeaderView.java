/*
 * Header for the knowledge book list: a search bar that opens the search screen, and a row of
 * shortcut cells whose content comes from a server request. afterInject inflates the layout, and
 * once the views are bound afterView requests the head config. It turns the itemList array into
 * KnowledgeBookHeadBean objects and adds one KnowledgeBookHeadCellView per bean to
 * mLayoutContainer. Each cell shows its bean's title and icon, opens the bean's url on click when
 * one is set, and reports the click.
 */
package com.evdetec.patient.knowledge.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.alnedex.common.net.ApiProcess;
import com.alnedex.common.net.OnApiCallBackListener;
import com.alnedex.common.net.ServiceManager;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.activity.SearchAllActivity_;
import com.alnedex.pd.api.IKnowledgeService;
import com.alnedex.pd.utility.WebUtility;
import com.alnedex.report.ActionInfo;

import java.io.Serializable;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EViewGroup
public class KnowledgeBookHeaderView extends LinearLayout {

    @ViewById
    LinearLayout mLayoutContainer;

    @Bean
    ApiProcess mApiProcess;

    public KnowledgeBookHeaderView(Context context) {
        super(context);
    }

    public KnowledgeBookHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterInject
    public void afterInject() {
        // Inflates the header layout into this view itself, which must happen before any child
        // such as mLayoutContainer can be found.
        CommonUtility.UIUtility.inflate(R.layout.view_knowledge_book_header, this);
    }

    @AfterViews
    public void afterView() {
        // Only onSuccess is overridden, so this view acts only on a successful response.
        mApiProcess.executeWithoutShowErrorAndDialog(getContext(), ServiceManager.createService(getContext(), IKnowledgeService.class).knowledgeBookHeadConfig(), new OnApiCallBackListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                JSONArray jsonArray = object.optJSONArray("itemList");
                List<KnowledgeBookHeadBean> list = CommonUtility.JSONObjectUtility.convertJSONArray2Array(jsonArray, KnowledgeBookHeadBean.class);
                // A missing itemList or an empty list leaves the existing cells in place; only a
                // non-empty list clears the container and rebuilds it.
                if (null != list && !list.isEmpty()) {
                    mLayoutContainer.removeAllViews();

                    // Width 0 with weight 1 for every cell splits the row evenly, so three items
                    // each get a third of the container width.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.weight = 1;

                    for (KnowledgeBookHeadBean entity : list) {
                        View view = new KnowledgeBookHeadCellView(getContext(), entity);
                        mLayoutContainer.addView(view, params);
                    }
                }
            }


        });
    }

    @Click
    public void mLinearSearch() {
        SearchAllActivity_
                .intent(getContext())
                .start();
        // Reports the search tap with fixed action codes after the search screen is started.
        WApplication.mReport.saveOnClick(getContext(), new ActionInfo("10045", "1001", 383));
    }

    /**********************************************************************************************
     * KnowledgeBookHeadBean
     *********************************************************************************************/
    public class KnowledgeBookHeadBean implements Serializable {
        private int id;
        private String title;
        private String icon;
        private String url;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**********************************************************************************************
     * KnowledgeBookHeadCellView
     *********************************************************************************************/
    public class KnowledgeBookHeadCellView extends LinearLayout implements OnClickListener {
        /**
         * Stays null when the cell is built from XML attributes, and then afterInject only
         * inflates the layout and sets the click listener.
         */
        KnowledgeBookHeadBean bean;

        public KnowledgeBookHeadCellView(Context context, KnowledgeBookHeadBean knowledgeBookHeadBean) {
            super(context);
            this.bean = knowledgeBookHeadBean;
            afterInject();
        }

        public KnowledgeBookHeadCellView(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            afterInject();
        }

        /**
         * This is not an annotation callback: both constructors call it straight after super, so
         * the bean must already be assigned, as the first constructor does before the call.
         */
        public void afterInject() {
            CommonUtility.UIUtility.inflate(R.layout.view_knowledge_book_header_cell, this);
            TextView mTextLabel = (TextView) findViewById(R.id.mTextLabel);
            ImageLoaderView mImagePic = (ImageLoaderView) findViewById(R.id.mImagePic);
            if (null != bean) {
                mTextLabel.setText(bean.getTitle());
                mImagePic.loadImage(bean.getIcon());
                // Stores the bean on the cell itself, and onClick reads it back from the view
                // instead of from the field.
                CommonUtility.UIUtility.setObj2View(KnowledgeBookHeadCellView.this, bean);
            }
            setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only an empty url is skipped; the click is reported with the bean's id and title
            // whether or not a page opens.
            KnowledgeBookHeadBean beanBean = (KnowledgeBookHeadBean) CommonUtility.UIUtility.getObjFromView(this);
            if (!TextUtils.isEmpty(beanBean.getUrl())) {
                WebUtility.go2SpecActivity(getContext(), beanBean.getUrl());
            }
            WApplication.mReport.saveOnClick(getContext(), new ActionInfo("10045", "1001", 41, "" + beanBean.getId(), beanBean.getTitle()));
        }
    }


}
