/*
 * Builds the header of the pump main screen from a banner carousel, a scrolling line of question
 * titles, a chat entry and a six-item menu grid. After injection it inflates its layout into
 * itself. Once the views are bound, it requests banners and area configuration from the server and
 * fills the title marquee and the grid. The area response sets the fields that the grid click
 * handler reads. Menu items that depend on those fields do nothing, or pass the default category
 * id 0, if tapped before the response arrives. Each menu tap and the chat tap records a click
 * report.
 */
package com.evdetec.patient.medtronic.view;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.mall.activity.MallHomePageActivity_;
import com.evdetec.patient.medtronic.entity.MedtronicMenu;
import com.evdetec.patient.medtronic.fragment.MedtronicTelDialogFragment_;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.handler.RequestHandler;
import com.alnedex.common.handler.callback.HandlerCallback;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.task.net.RequestInterceptor_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.fancycoverflow.FancyCoverFlow;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.activity.WebViewHelpActivity;
import com.alnedex.pd.adapter.BannerFancyAdapter;
import com.alnedex.pd.chat.entity.ChatThreadEntity;
import com.alnedex.pd.entity.Banner;
import com.alnedex.pd.entity.KnowledgeType;
import com.alnedex.pd.knowledge.activity.KnowledgeCategoryActivity_;
import com.alnedex.pd.sns.activity.SNSTopicActivity_;
import com.alnedex.py.chat.activity.XiaoBangActivity_;
import com.alnedex.py.view.DonutsHeaderView;
import com.alnedex.report.ActionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 美敦力主界面 header
 */
@EViewGroup
public class MedtronicMainHeaderView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Forum topic id taken from area4; the exchange menu item opens the topic only when this is
     * non-empty.
     */
    String mBBSTopicId;
    @ViewById
    FancyCoverFlow mFancyBanner;
    private BannerFancyAdapter mBannerFancyAdapter;
    /**
     * Coupon page URL taken from area3 of the area data.
     */
    private String mCouponUrl;
    @ViewById
    View mEffectLinearChat;
    @ViewById
    GridView mGridView;
    /**
     * Adapter for the fixed six menu entries; its item order sets the positions handled in
     * onItemClick.
     */
    NineGridAdapter mGridAdapter;
    @ViewById
    TextView mTextTitle;

    /**
     * Joined into a single line for the marquee title in initView.
     */
    String[] mTitles = {"我适合用泵疗法吗？", "出院后可以继续用泵吗？", "吃饭前后如何调大剂量？", "基础剂量需要再调整吗？",
            "带泵还是高血糖怎么办？", "怎么安装探头？"};

    /**
     * Tab labels passed to the knowledge category screen for the pump-guide menu entry.
     */
    String[] YBGL = {"没用过泵", "医院用泵", "我用美敦力", "用其他泵"};
    /**
     * Tab labels passed to the knowledge category screen for the patient-stories menu entry.
     */
    String[] TYGS = {"1型", "2型", "怀孕", "胰岛素泵"};

    /**
     * Both stay null until an area5 block with knowledgeCatId arrives; menu positions 3 and 4
     * check for null before opening them.
     */
    KnowledgeType mTangYouGuShi;
    KnowledgeType mYongBengGongLue;

    /**
     * Tab ids to preselect; they stay 0 until the area response sets them, and optInt also yields
     * 0 when a key is missing.
     */
    int mTangYouGuShiTabId = 0;
    int mYongBangGongLueTabId = 0;

    /**
     * Goods category id for the mall screen; it is 0 if area5 or its goodCatId key is absent.
     */
    int mGoodCatId;

    /**
     * Coupon amount taken from area3 together with the coupon URL.
     */
    private String mCouponMoney;

    public MedtronicMainHeaderView(Context context) {
        super(context);
    }

    public MedtronicMainHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterInject
    public void afterInject() {
        CommonUtility.UIUtility.inflate(R.layout.view_medtronic_main_header, this);
    }

    @AfterViews
    public void initView() {
        mFancyBanner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The Banner object is recovered from the clicked item view and handed to the
                // shared DonutsHeaderView click handler.
                Banner mBanner = (Banner) CommonUtility.UIUtility
                        .getObjFromView(view);
                DonutsHeaderView.bannerClick(getContext(), mBanner);
            }
        });

        mEffectLinearChat.setOnClickListener(this);
        Params params = NetUtility.getJSONCacheGetMap(getContext());
        // The banner request asks for tag 17, and the reply is read back from extendedProperties
        // under tag17.
        params.put("tags", "17");

        // role is 2 on the patient client and 1 otherwise.
        params
                .put("role", CommonUtility
                        .isPatientClient(getContext()) ? 2 : 1);

        RequestInterceptor_.getInstance_(getContext()).requestByHandler(
                "/weitang/banners/users", params, false,
                new RequestHandler(getContext(), new HandlerCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        JSONObject jsonObject = (JSONObject) obj;
                        JSONObject extendedProperties = jsonObject.optJSONObject("extendedProperties");
                        JSONArray jsonArray = extendedProperties == null ? null : extendedProperties.optJSONArray("tag17");
                        // A missing extendedProperties object or tag17 array leaves the carousel
                        // untouched.
                        if (CommonUtility.Utility.isNull(jsonArray))
                            return;
                        List<Banner> bannerCategories = CommonUtility.JSONObjectUtility
                                .convertJSONArray2Array(jsonArray, Banner.class);
                        // The adapter is created on the first successful response only, so later
                        // responses reuse it and only replace its data.
                        if (CommonUtility.Utility.isNull(mBannerFancyAdapter)) {
                            mBannerFancyAdapter = new BannerFancyAdapter(
                                    getContext());
                            mFancyBanner.setAdapter(mBannerFancyAdapter);
                        }
                        mBannerFancyAdapter.updateData(bannerCategories);
                        // With two or more banners the carousel starts on index 1, so three
                        // banners begin at the second one; a single banner stays at index 0.
                        if (bannerCategories.size() > 1)
                            mFancyBanner.setSelection(1);
                    }
                }));

        getAreaData();

        // Titles are joined with four spaces after each one, and setSelected(true) lets a TextView
        // configured for marquee start scrolling.
        StringBuilder sb = new StringBuilder();
        for (String title : mTitles) {
            sb.append(title).append("    ");
        }
        mTextTitle.setText(sb.toString());
        mTextTitle.setSelected(true);

        mGridAdapter = new NineGridAdapter(getContext());

        mGridView.setAdapter(mGridAdapter);
        // Fills the six fixed entries; the grid itself needs no network data.
        mGridAdapter.updateData();

        mGridView.setOnItemClickListener(this);
    }

    /**
     * Reads the optional area3, area4 and area5 blocks from the domain object; each block is
     * applied only if present, so an absent block leaves the earlier or default values in place.
     */
    public void getAreaData() {

        RequestInterceptor_.getInstance_(getContext()).requestByHandler(
                "/weitang/medtronic/patient/medtronicAreaData", NetUtility.getJSONGetMap(), false,
                new RequestHandler(getContext(), new HandlerCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        JSONObject jsonObject = (JSONObject) obj;
                        JSONObject domain = jsonObject.optJSONObject("domain");
                        if (domain.has("area3")) {
                            try {
                                JSONObject area3 = domain.optJSONObject("area3");
                                mCouponUrl = area3.optString("htmlurl");
                                mCouponMoney = area3.optString("couponMount");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (domain.has("area4")) {
                            try {
                                JSONObject area4 = domain.optJSONObject("area4");
                                mBBSTopicId = area4.optString("bbsTopicId");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (domain.has("area5")) {
                            JSONObject area5 = domain.optJSONObject("area5");
                            // The two knowledge categories are built only when knowledgeCatId
                            // exists, while goodCatId is read from any area5 block.
                            if (area5.has("knowledgeCatId")) {
                                JSONObject knowledgeCatId = area5.optJSONObject("knowledgeCatId");
                                mTangYouGuShi = new KnowledgeType();
                                mTangYouGuShi.name = knowledgeCatId.optString("tangyougushi_catName");
                                mTangYouGuShi.id = knowledgeCatId.optString("tangyougushi_catId");
                                mTangYouGuShiTabId = knowledgeCatId.optInt("tangyougushi_tabId");

                                mYongBengGongLue = new KnowledgeType();
                                mYongBengGongLue.name = knowledgeCatId.optString("yongbenggonglue_catName");
                                mYongBengGongLue.id = knowledgeCatId.optString("yongbenggonglue_catId");
                                mYongBangGongLueTabId = knowledgeCatId.optInt("yongbenggonglue_tabId");
                            }
                            mGoodCatId = area5.optInt("goodCatId");
                        }
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mEffectLinearChat: // 跟泵小帮聊
                // The chat screen opens only after the server builds the thread, in the success
                // callback of chatWithPumpHelper.
                chatWithPumpHelper();
                WApplication.mReport.saveOnClick(getContext(),
                        new ActionInfo("10014", "1002", 112));
                break;
            default:
                break;
        }
    }

    /**
     * 跟泵小帮聊天
     */
    public void chatWithPumpHelper() {
        HashMap<String, Object> params = NetUtility.getJSONPostMap();
        RequestInterceptor_.getInstance_(getContext()).requestByHandler(
                String.format("/weitang/messages/patient/build/xXiaobang/%s", 99), params, false,
                new RequestHandler(getContext(), new HandlerCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        XiaoBangActivity_.intent(getContext()).mChatThreadEntity(
                                ChatThreadEntity.getChatThreadEntity(getContext(), 99L, "泵小帮")).start();
                    }
                }));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the order in which NineGridAdapter.updateData adds the entries, so a
        // change there must be mirrored here.
        switch (position) {
            case 0: // 拨打热线
                // Showing the dialog needs a support FragmentManager, so it appears only when the
                // context is a FragmentActivity; the click report is saved either way.
                if (getContext() instanceof FragmentActivity) {
                    FragmentActivity activity = (FragmentActivity) getContext();
                    DialogFragment dialogFragment = MedtronicTelDialogFragment_.builder().build();
                    dialogFragment.show(activity.getSupportFragmentManager(), "MedtronicTelDialogFragment");
                }
                WApplication.mReport.saveOnClick(getContext(),
                        new ActionInfo("10014", "1003", 328));
                break;
            case 1: // 泵与耗材
                WApplication.mReport.saveOnClick(getContext(),
                        new ActionInfo("10014", "1003", 169));
                // mGoodCatId is 0 until the area data supplies it.
                MallHomePageActivity_.intent(getContext()).mGoodCatId(mGoodCatId).start();
                break;
            case 2: // 会员专区
                // Opens a fixed help page in the web view screen with an empty title.
                WebViewHelpActivity.go2Page(getContext(),
                        "", "http://www.app.example/m/help/redirect.php?code=mdlsection");
                WApplication.mReport.saveOnClick(getContext(),
                        new ActionInfo("10014", "1003", 327));
                break;
            case 3: // 用泵攻略
                WApplication.mReport.saveOnClick(getContext(),
                        new ActionInfo("10014", "1003", 41));
                // Does nothing until area5 has provided the category, though the click is still
                // reported.
                if (mYongBengGongLue != null)
                    KnowledgeCategoryActivity_.intent(getContext())
                            .mKnowledgeType(mYongBengGongLue)
                            .mTabList(YBGL)
                            .mTabId(mYongBangGongLueTabId)
                            .start();
                break;
            case 4: // 糖友故事
                WApplication.mReport.saveOnClick(getContext(),
                        new ActionInfo("10014", "1003", 41));
                if (mTangYouGuShi != null)
                    KnowledgeCategoryActivity_.intent(getContext())
                            .mKnowledgeType(mTangYouGuShi)
                            .mTabList(TYGS)
                            .mTabId(mTangYouGuShiTabId)
                            .start();
                break;
            case 5: //经验交流
                WApplication.mReport.saveOnClick(getContext(),
                        new ActionInfo("10014", "1003", 284));
                // A second, labelled report is saved only when a topic id is known and the forum
                // topic opens.
                if (!TextUtils.isEmpty(mBBSTopicId)) {
                    WApplication.mReport.saveOnClick(getContext(),
                            new ActionInfo("10014", "1003", 161, "经验交流"));
                    SNSTopicActivity_.intent(getContext()).mBBSTopicId(mBBSTopicId).start();
                }
                break;
        }
    }

    /**
     * Adapter with a fixed, locally built menu list whose order defines the positions handled in
     * onItemClick.
     */
    public class NineGridAdapter extends TAdapter<MedtronicMenu> {

        public NineGridAdapter(Context context) {
            super(context, ViewHolder.class);
        }

        public void updateData() {
            List<MedtronicMenu> its = new ArrayList<>();
            its.add(new MedtronicMenu("拨打热线", R.drawable.icon_medtronic_menu_a));
            its.add(new MedtronicMenu("泵与耗材", R.drawable.icon_medtronic_menu_b));
            its.add(new MedtronicMenu("会员专区", R.drawable.icon_medtronic_menu_c));
            its.add(new MedtronicMenu("用泵攻略", R.drawable.icon_medtronic_menu_d));
            its.add(new MedtronicMenu("糖友故事", R.drawable.icon_medtronic_menu_e));
            its.add(new MedtronicMenu("经验交流", R.drawable.icon_medtronic_menu_f));

            super.updateData(its);
        }

        /**
         * Holder that binds one menu entry's icon and title.
         */
        public class ViewHolder extends ViewHolderObj {

            ImageLoaderView mScaleImageView;
            TextView mTextMenuTitle;

            @Override
            protected void populateItemView(View convertView,
                                            MedtronicMenu medtronicMenu, int position) {
                mScaleImageView.loadLocalDrawable(medtronicMenu.getResourceId());
                mTextMenuTitle.setText(medtronicMenu.getName());
            }

            @Override
            protected View createViewAndMapHolder() {
                // Inflates the item without a parent and keeps the icon and title views in this
                // holder so that populateItemView can fill them.
                View convertView = mInflater.inflate(R.layout.item_medtronic_menu, null);
                mScaleImageView = (ImageLoaderView) convertView.findViewById(R.id.iv_menu_icon);
                mTextMenuTitle = (TextView) convertView.findViewById(R.id.tv_menu_title);

                return convertView;
            }
        }
    }
}
