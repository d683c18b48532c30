/*
 * Exercises the knowledge features of the signed-in app: the handbook, a category's article list,
 * article comments and bookmarks, article search from the home tab, and the favourites list. Each
 * step acts on a screen, then waits for the change to appear on the backend `Store` or on the
 * screen. Store reads lock the store's monitor. RecyclerView rows are read only after `layOut`,
 * because unbound rows have no view holder. The second test covers toggling a bookmark off again
 * and the 300-character limit on comments.
 */
package com.evdetec.patient.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.common.widget.DialogExt;
import com.alnedex.pd.article.activity.ArticleDetailMainActivity_;
import com.alnedex.py.personal.activity.MyCollectionActivity_;
import com.evdetec.patient.R;
import com.evdetec.patient.TestScreens;
import com.evdetec.patient.SignedInScreenTest;
import com.evdetec.patient.donuts.activity.DonutsCategoryActivity_;
import com.evdetec.patient.knowledge.activity.KnowledgeBookActivity_;
import com.evdetec.patient.knowledge.activity.KnowledgeBookArticleSearchActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Store;

/**
 * Knowledge and articles: the handbook from the home tab's knowledge button, a
 * category's article list, an article read, commented and collected, another found by the home
 * tab's search and collected, and the favourites, one removed.
 */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest extends SignedInScreenTest {

    /**
     * Looks up the account under the store's monitor; callers then read `bookmarks` on the
     * returned object without the lock.
     */
    private Store.Account account(String mobile) {
        synchronized (mServer.store()) {
            return mServer.store().accountByMobile(mobile);
        }
    }

    /**
     * Scans every stored article comment and keeps those whose `userId` entry equals this user;
     * `Long.equals` matches only values stored as `Long`, so an id kept as `Integer` would never
     * match.
     */
    private List<Map<String, Object>> commentsOf(long userId) {
        List<Map<String, Object>> mine = new ArrayList<>();
        synchronized (mServer.store()) {
            for (Map<String, Object> bibi : mServer.store().articleComments.values()) {
                if (Long.valueOf(userId).equals(bibi.get("userId"))) {
                    mine.add(bibi);
                }
            }
        }
        return mine;
    }

    private static View row(RecyclerView list, int position) {
        // `findViewHolderForAdapterPosition` returns null for a row that is not laid out yet, so
        // callers run `layOut` before using it.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the article of the list's row, as a tap does. */
    private ArticleDetailMainActivity_ openArticle(DonutsCategoryActivity_ list, int position) throws Exception {
        ListView rows = list.mPullRefreshListView.getRefreshableView();
        // List positions count header views, so data row 0 is clicked at position 1 when the list
        // has one header.
        int at = position + rows.getHeaderViewsCount();
        // The row view is built from the adapter and passed to `performItemClick`, which runs the
        // list's item click listener as a tap would.
        rows.performItemClick(rows.getAdapter().getView(at, null, rows), at, at);
        ArticleDetailMainActivity_ article = openNext(list, ArticleDetailMainActivity_.class);
        assertTrue("the article is read", waitFor(() -> article.mKnowledgeInfo != null && article.mKnowledgeInfo.articleUrl != null));
        // The row's article shows at once; the screen's own fresh reading of it comes after.
        TestScreens.settle();
        return article;
    }

    @Test
    public void theHandbookAnArticleListAndArticlesCommentedCollectedAndRemoved() throws Exception {
        String mobile = "13800138028";
        long userId = signIn(mobile);
        Activity home = openHomeTab();
        home.findViewById(R.id.mLayoutKnowledge).performClick();
        KnowledgeBookActivity_ book = openNext(home, KnowledgeBookActivity_.class);
        // The handbook screen loads a single handbook, whose theme is "控糖手册".
        assertTrue("the handbook", waitFor(() -> book.mDataSource.size() == 1));
        assertEquals("控糖手册", book.mDataSource.get(0).getTheme());
        layOut(book);
        ViewGroup cells = (ViewGroup) row(book.mRecyclerView, 0).findViewById(R.id.mLayoutContainer);
        // The handbook's row builds its category cells after the data arrives, so their count of 2
        // is waited for.
        assertTrue("the categories", waitFor(() -> cells.getChildCount() == 2));

        // 饮食运动: its two articles
        cells.getChildAt(1).performClick();
        DonutsCategoryActivity_ list = openNext(book, DonutsCategoryActivity_.class);
        // The second category lists two articles, and its first article is the one opened and
        // commented on.
        assertTrue(waitFor(() -> list.mDataSource.size() == 2));
        assertEquals("餐后散步的好处", list.mDataSource.get(0).title);

        ArticleDetailMainActivity_ first = openArticle(list, 0);
        ((EditText) first.findViewById(R.id.mEditComment)).setText("好");
        first.findViewById(R.id.mTextSend).performClick();
        // A one-character comment is refused on the screen with a toast asking for at least two
        // characters, and nothing is sent.
        assertEquals("评论至少两个字", ShadowToast.getTextOfLatestToast());
        ((EditText) first.findViewById(R.id.mEditComment)).setText("饭后走一走，血糖稳多了");
        first.findViewById(R.id.mTextSend).performClick();
        assertTrue("the comment is on the server", waitFor(() -> commentsOf(userId).size() == 1));
        // `String.valueOf` compares the stored `knowledgeId` as text, whatever numeric type the
        // store holds; 502 is the id of the article opened from row 0.
        assertEquals("502", String.valueOf(commentsOf(userId).get(0).get("knowledgeId")));
        // The comment tab's label counts the new comment, reading "评论 1".
        assertTrue(waitFor(() -> "评论 1".equals(((TextView) first.findViewById(R.id.mRadioComment)).getText().toString())));
        first.findViewById(R.id.mImageFavour).performClick();
        assertTrue("collected", waitFor(() -> account(mobile).bookmarks.size() == 1));

        // the other one found through the home tab's search bar
        home.findViewById(R.id.mLinearSearch).performClick();
        KnowledgeBookArticleSearchActivity_ search = openNext(home, KnowledgeBookArticleSearchActivity_.class);
        ((EditText) search.findViewById(R.id.mEditSearch)).setText("早餐");
        assertTrue("found: " + search.mDataSource.size(), waitFor(() -> search.mDataSource.size() == 1));
        // Once results show, the hot-article section is hidden.
        assertEquals(View.GONE, search.findViewById(R.id.mLayoutHotArticle).getVisibility());
        layOut(search);
        row(search.mRecyclerView, 0).performClick();
        ArticleDetailMainActivity_ second = openNext(search, ArticleDetailMainActivity_.class);
        // The article is waited for by title, which proves the search row opened "早餐怎么吃" and not
        // the article collected earlier.
        assertTrue(waitFor(() -> second.mKnowledgeInfo != null && "早餐怎么吃".equals(second.mKnowledgeInfo.title)));
        second.findViewById(R.id.mImageFavour).performClick();
        assertTrue(waitFor(() -> account(mobile).bookmarks.size() == 2));

        // the favourites: both; one removed by a long press
        MyCollectionActivity_ favourites = open(MyCollectionActivity_.class);
        // Waits until the refresh has finished as well, so the list is not reloaded again while
        // its rows are read.
        assertTrue(waitFor(() -> favourites.mDataSource.size() == 2 && !favourites.mLayoutContainer.isRefreshing()));
        layOut(favourites);
        // The date shown on a favourite starts with today's date in yyyy-MM-dd form, since both
        // were collected during this test.
        assertTrue("collected today", ((TextView) row(favourites.mRecyclerView, 0).findViewById(R.id.mTextDate)).getText().toString()
                .startsWith(org.joda.time.LocalDate.now().toString("yyyy-MM-dd")));
        row(favourites.mRecyclerView, 0).findViewById(R.id.mRootView).performLongClick();
        ((DialogExt) ShadowDialog.getLatestDialog()).getOKBtn().performClick();
        assertTrue("removed on the server", waitFor(() -> account(mobile).bookmarks.size() == 1));
        // After the removal the list reloads from the server with the single remaining bookmark.
        assertTrue("the list reloads", waitFor(() -> favourites.mDataSource.size() == 1));
    }

    @Test
    public void aCollectedArticleIsUncollectedAndACommentKeptTo300Characters() throws Exception {
        String mobile = "13800138029";
        long userId = signIn(mobile);
        // The article is opened straight from an intent with id "501", without going through the
        // handbook.
        ArticleDetailMainActivity_ article = open(ArticleDetailMainActivity_.class,
                ArticleDetailMainActivity_.intent(org.robolectric.RuntimeEnvironment.getApplication()).mAid("501").get());
        assertTrue(waitFor(() -> article.mKnowledgeInfo != null));
        article.findViewById(R.id.mImageFavour).performClick();
        assertTrue(waitFor(() -> account(mobile).bookmarks.containsKey("501")));
        // The screen's own flag follows the server, so the second tap below is handled as a
        // removal.
        assertTrue(waitFor(() -> article.mKnowledgeInfo.isBookmarked));
        article.findViewById(R.id.mImageFavour).performClick();
        assertTrue("a second tap uncollects", waitFor(() -> !article.mKnowledgeInfo.isBookmarked));
        // Read without waiting, because the screen flag checked just before already reflects the
        // server's answer.
        assertTrue(account(mobile).bookmarks.isEmpty());

        StringBuilder longText = new StringBuilder();
        // 301 characters, one more than the field allows.
        for (int i = 0; i < 301; i++) {
            longText.append('糖');
        }
        EditText comment = (EditText) article.findViewById(R.id.mEditComment);
        comment.setText(longText);
        assertEquals("the field takes 300 characters at most", 300, comment.getText().length());
        article.findViewById(R.id.mTextSend).performClick();
        assertTrue(waitFor(() -> commentsOf(userId).size() == 1));
        // The server receives all 300 characters the field kept, so the limit is enforced in the
        // field and the text is not cut again when sent.
        assertEquals(300, String.valueOf(commentsOf(userId).get(0).get("content")).length());
        // A long comment leaves the article screen open.
        assertFalse(article.isFinishing());
    }
}
