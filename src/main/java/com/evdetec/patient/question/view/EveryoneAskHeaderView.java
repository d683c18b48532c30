/*
 * Header that loads hot search keywords from the server and shows each one as a tappable chip in a
 * flow layout, above a search entry. After its child views are bound, initData fires the keyword
 * request, and the success callback adds one HotKeywordView for each non-blank keyword. Tapping a
 * chip opens SearchQuestionActivity with the keyword read back from that chip, and tapping the
 * search area opens it with no keyword. Both routes pass through onClick and are told apart by
 * view id.
 */
package com.evdetec.patient.question.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evdetec.patient.R;
import com.evdetec.patient.question.activity.SearchQuestionActivity_;
import com.evdetec.patient.question.entity.IssueKeyword;
import com.alnedex.common.handler.RequestHandler;
import com.alnedex.common.handler.callback.HandlerCallback;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.task.net.RequestInterceptor_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.FlowLayout;
import com.alnedex.common.widget.effect.layout.EffectColorLinearLayout;
import com.alnedex.pd.view.HotKeywordView;
import com.alnedex.pd.view.HotKeywordView_;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EViewGroup(R.layout.view_everyone_ask_header)
public class EveryoneAskHeaderView extends LinearLayout implements View.OnClickListener {
    public EveryoneAskHeaderView(Context context) {
        super(context);
    }

    public EveryoneAskHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @ViewById
    FlowLayout mContainerFlowLayout;

    @ViewById
    EffectColorLinearLayout mEffectLayoutSearch;

    @AfterViews
    public void initData() {
        // Runs only after binding, so mContainerFlowLayout is set before any response can add
        // chips to it.
        getHotWords();
    }

    public void getHotWords() {
        RequestInterceptor_.getInstance_(getContext()).requestByHandler("/weitang/issue/keyword_list", NetUtility.getJSONGetMap(), new RequestHandler(getContext(), new HandlerCallback() {
            @Override
            public void onSuccess(Object msg) {
                // The response's itemList array is converted into IssueKeyword objects.
                List<IssueKeyword> mListHotWords = CommonUtility.JSONObjectUtility.convertJSONArray2Array(((JSONObject) msg).optJSONArray("itemList"), IssueKeyword.class);
                // A null or empty list adds nothing and leaves the flow layout as it was inflated.
                if (mListHotWords != null && mListHotWords.size() > 0) {
                    // One params object is shared by every chip, giving each one a 10dp right and
                    // top margin.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.rightMargin = getResources().getDimensionPixelSize(R.dimen.size_dp_10);
                    params.topMargin = getResources().getDimensionPixelSize(R.dimen.size_dp_10);

                    for (int i = 0; i < mListHotWords.size(); i++) {
                        // The keyword is trimmed before the emptiness check, so a keyword made
                        // only of spaces is skipped. The index passed to setData is the position
                        // in the server list, so for the list ["a", " ", "b"] the two chips get 0
                        // and 2.
                        String keyword = mListHotWords.get(i).getKeyword().trim();
                        if (!TextUtils.isEmpty(keyword)) {
                            HotKeywordView hotKeywordView = HotKeywordView_.build(getContext());
                            hotKeywordView.setData(keyword, i);
                            // Every chip shares this one id, which lets onClick tell chips from
                            // the search area. The keyword itself comes from the view, not from
                            // the id.
                            hotKeywordView.setId(R.id.view_temp_id);
                            hotKeywordView.setOnClickListener(EveryoneAskHeaderView.this);
                            // Each call appends chips without removing earlier ones.
                            mContainerFlowLayout.addView(hotKeywordView, params);
                        }
                    }
                }
            }
        }));
    }

    /**
     * The subclass wires the search area's click to this method; chips are wired directly through
     * setOnClickListener above.
     */
    @Click(R.id.mEffectLayoutSearch)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_temp_id:
                // The object stored on the chip is cast to String and sent as the mKeyword extra.
                String keyword = (String) CommonUtility.UIUtility.getObjFromView(v);
                SearchQuestionActivity_.intent(getContext()).mKeyword(keyword).start();
                break;
            case R.id.mEffectLayoutSearch:
                SearchQuestionActivity_.intent(getContext()).start();
        }
    }
}
