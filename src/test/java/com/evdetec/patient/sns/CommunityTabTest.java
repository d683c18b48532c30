/*
 * Robolectric test of the community tab, run inside a small host activity that wires the tab's
 * fragment and a search bar the way the main screen does. After signing in, it waits for the first
 * empty load to finish. It then checks that an empty post is refused. Next it publishes two posts
 * while the test server holds back list answers, and expects both posts once the answers are
 * released. Last, it narrows the list through the search bar's input and opens the first row's
 * detail screen. The test reads the fragment's list state straight from the host's `mSearchView`
 * and `mFragment` fields.
 */
package com.evdetec.patient.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.widget.searchview.SearchView;
import com.alnedex.pd.sns.activity.NewTrendsActivity_;
import com.alnedex.pd.sns.activity.SNSDetailActivity_;
import com.alnedex.pd.sns.fragment.SNSMainPageFragment;
import com.alnedex.pd.sns.i.IActivity;
import com.evdetec.patient.R;
import com.evdetec.patient.SignedInScreenTest;
import com.evdetec.patient.sns.fragment.PatientSNSMainPageFragment_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The community tab ("甜甜圈"): the posts from the server, written from the tab, narrowed
 * by the main screen's search bar, one opened.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityTabTest extends SignedInScreenTest {

    /** The community tab with the main screen's search bar, wired as the main screen wires them. */
    public static class Host extends FragmentActivity implements IActivity {
        /**
         * Read directly by the test: the search bar's input is typed into, and the fragment's data
         * source, params and recycler view are checked.
         */
        SearchView mSearchView;
        SNSMainPageFragment mFragment;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            mSearchView = new SearchView(this);
            root.addView(mSearchView);
            FrameLayout container = new FrameLayout(this);
            // The container gets its id before the fragment transaction, because the fragment is
            // added into the view with this id.
            container.setId(R.id.mLayoutContainer);
            root.addView(container);
            setContentView(root);
            mSearchView.setVersion(SearchView.VERSION_MENU_ITEM);
            mFragment = PatientSNSMainPageFragment_.builder().build();
            // `commitNow` attaches the fragment at once, so the listener wiring below acts on a
            // fragment that is already added.
            getSupportFragmentManager().beginTransaction().add(R.id.mLayoutContainer, mFragment).commitNow();
            // The host is passed as the `IActivity`, so `openSearch` and `closeSearch` below are
            // what the fragment reaches to show and hide the search bar.
            mFragment.setOnSearchOpenListener(this);
            mSearchView.setOnQueryTextListener(mFragment);
        }

        @Override
        public View getBottomMenu() {
            // This host has no bottom menu, so it returns null.
            return null;
        }

        @Override
        public void openSearch() {
            mSearchView.open(false);
        }

        @Override
        public void closeSearch() {
            mSearchView.close(false);
        }
    }

    /**
     * Depth-first, pre-order walk that returns the first `EditText` under the view, or null if
     * there is none; used to reach the search bar's input without knowing its id.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps the tab's publish button, takes the writing screen it started, types the text and taps
     * the right action-bar button; the writing screen finishing is taken as the post being
     * accepted.
     */
    private void publish(Host tab, String text) throws Exception {
        tab.findViewById(R.id.mTextPublish).performClick();
        NewTrendsActivity_ write = openNext(tab, NewTrendsActivity_.class);
        ((EditText) write.findViewById(R.id.mEditContent)).setText(text);
        write.mActionBar.getNavRightLayout().performClick(); // 发布
        assertTrue(waitFor(write::isFinishing));
    }

    @Test
    public void postsAreWrittenListedSearchedAndOpened() throws Exception {
        signIn("13800138290");
        Host tab = open(Host.class);
        // The initial load counts as done only when the list is empty, request params exist and
        // the refresh spinner has stopped; earlier steps would race that load.
        assertTrue(waitFor(() -> tab.mFragment.mDataSource.isEmpty() && tab.mFragment.mParams != null
                && !tab.mFragment.mLayoutContainer.isRefreshing()));

        // an empty post is refused
        tab.findViewById(R.id.mTextPublish).performClick();
        NewTrendsActivity_ empty = openNext(tab, NewTrendsActivity_.class);
        empty.mActionBar.getNavRightLayout().performClick();
        // A refused post shows this toast and leaves the writing screen open.
        assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());

        // two posts in a row, the list coming over a slow line: the second comes while the tab
        // still waits for the list it asked for after the first
        mServer.holdAnswers("/weitang/bbs/trends/list");
        publish(tab, "今天饭后散步半小时");
        publish(tab, "早餐换成燕麦了");
        mServer.releaseAnswers("/weitang/bbs/trends/list");
        // Two rows means the pending reload did not leave the tab showing the stale one-post list.
        assertTrue("the tab shows both posts", waitFor(() -> tab.mFragment.mDataSource.size() == 2));
        // Newest first: the second post published sits at index 0.
        assertEquals("早餐换成燕麦了", tab.mFragment.mDataSource.get(0).content);

        // searched through the search bar
        tab.findViewById(R.id.mImageSearch).performClick();
        EditText query = editText(tab.mSearchView);
        query.setText("散步");
        // Simulates the keyboard's search key on the query field.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Only one of the two posts contains "散步", so the filtered list has exactly that one row.
        assertTrue(waitFor(() -> tab.mFragment.mDataSource.size() == 1));
        assertEquals("今天饭后散步半小时", tab.mFragment.mDataSource.get(0).content);
        assertTrue("the search closes, its words kept for the list", waitFor(() -> query.length() == 0));

        // a post opened
        layOut(tab);
        tab.mFragment.mRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        SNSDetailActivity_ detail = openNext(tab, SNSDetailActivity_.class);
        assertTrue(waitFor(() -> texts(detail.getWindow().getDecorView()).contains("今天饭后散步半小时")));
    }

    /**
     * Collects the text of every `TextView` under the view in pre-order; buttons and edit fields
     * are `TextView`s too, so their texts are included.
     */
    private static java.util.List<String> texts(View view) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
