/*
 * Tests a signed-in user's relatives and friends: the list screen, the edit screen with its
 * relationship choice, and the friends the server stores for the account. Each change is made
 * through the UI and then checked twice, in the reloaded list and in the server account found by
 * the mobile number used to sign in. Refusals are checked by the toast they show and by the
 * server's list staying unchanged.
 */
package com.alnedex.py.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.common.widget.DialogExt;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.py.BaseChooseActivity_;
import com.alnedex.py.personal.activity.FriendsInformationActivity_;
import com.alnedex.py.personal.activity.MyFriendsActivity_;
import com.evdetec.patient.R;
import com.evdetec.patient.SignedInScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Relatives and friends: Me -> 我的亲友 lists them from the server; one is added with
 * a relationship chosen (or, for 其他, named) and a phone number, edited and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFriendsTest extends SignedInScreenTest {

    /**
     * Copies the account's friend list while holding the store's lock, so the copy is not taken
     * while other code holding that lock changes it.
     */
    private List<Map<String, Object>> serverFriends(String mobile) {
        synchronized (mServer.store()) {
            return new ArrayList<>(mServer.store().accountByMobile(mobile).friends);
        }
    }

    /**
     * Counts data rows only; the add-friend row sits after them, at position rows(list).
     */
    private static int rows(MyFriendsActivity_ list) {
        return list.mDataSource.size();
    }

    private static View row(MyFriendsActivity_ list, int position) {
        RecyclerView recycler = list.mRecyclerView;
        // The recycler is measured and laid out at a fixed 480 by 800 so that its holders are
        // created and bound. findViewHolderForAdapterPosition returns null for a position that is
        // not laid out, and the call below would then fail.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** On the friend's screen: the relationship list, the row tapped, the name typed when asked, saved. */
    private void chooseRelationship(FriendsInformationActivity_ info, int row, String name) throws Exception {
        info.findViewById(R.id.mItemRelationship).performClick();
        BaseChooseActivity_ choose = openNext(info, BaseChooseActivity_.class);
        ListView list = (ListView) choose.findViewById(R.id.lv_choose);
        // The row's view is built from the adapter, because the list has not necessarily laid out
        // its children; the row index also serves as the item id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // A name is typed only when the caller passes one, for the choice that asks for it.
        if (name != null) {
            ((EditText) choose.findViewById(R.id.edit_relation)).setText(name);
        }
        choose.mActionBar.getNavRightLayout().performClick(); // 保存
        assertTrue(choose.isFinishing());
    }

    private static void typePhoneAndSave(FriendsInformationActivity_ info, String phone) {
        ((EditText) info.findViewById(R.id.mEditPhone)).setText(phone);
        info.mActionBar.getNavRightLayout().performClick(); // 保存
    }

    @Test
    public void relativesAreAddedEditedAndDeleted() throws Exception {
        String mobile = "13800138030";
        signIn(mobile);
        MyFriendsActivity_ friends = open(MyFriendsActivity_.class);
        // The list counts as loaded once mData is set, and a new account has no friends.
        assertTrue(waitFor(() -> friends.mData != null));
        assertEquals(0, rows(friends));

        // 其他, named 表姐
        row(friends, rows(friends)).findViewById(R.id.effectLinear_add_friends).performClick(); // 添加亲友
        FriendsInformationActivity_ first = openNext(friends, FriendsInformationActivity_.class);
        // Row 8 is the choice that needs a name, and the relationship item then shows the typed
        // name.
        chooseRelationship(first, 8, "表姐");
        assertEquals("表姐", ((ItemLayout) first.findViewById(R.id.mItemRelationship)).getTextRight2().getText().toString());
        typePhoneAndSave(first, "13900000001");
        assertTrue("saved", waitFor(first::isFinishing));
        // Waits for both the new row and the end of the refresh, so the next row lookup sees a
        // settled list.
        assertTrue("the list reloads", waitFor(() -> rows(friends) == 1 && !friends.mLayoutContainer.isRefreshing()));

        // 母亲
        row(friends, rows(friends)).findViewById(R.id.effectLinear_add_friends).performClick(); // 添加亲友
        FriendsInformationActivity_ second = openNext(friends, FriendsInformationActivity_.class);
        chooseRelationship(second, 1, null);
        typePhoneAndSave(second, "13900000002");
        assertTrue(waitFor(second::isFinishing));

        assertTrue("the list reloads", waitFor(() -> rows(friends) == 2 && !friends.mLayoutContainer.isRefreshing()));
        List<Map<String, Object>> saved = serverFriends(mobile);
        // The stored type is the row index plus one: row 8 was saved as 9, and row 1 as 2.
        assertEquals(9, saved.get(0).get("type"));
        assertEquals("表姐", saved.get(0).get("relation"));
        assertEquals("13900000001", saved.get(0).get("mobile"));
        assertEquals(2, saved.get(1).get("type"));
        assertEquals("母亲", ((TextView) row(friends, 1).findViewById(R.id.text_friend)).getText().toString());

        // edit the first one's phone
        row(friends, 0).performClick();
        FriendsInformationActivity_ edit = openNext(friends, FriendsInformationActivity_.class);
        // Opening an existing friend fills in the stored phone.
        assertEquals("13900000001", ((EditText) edit.findViewById(R.id.mEditPhone)).getText().toString());
        typePhoneAndSave(edit, "13900000003");
        assertTrue(waitFor(edit::isFinishing));
        assertEquals("13900000003", serverFriends(mobile).get(0).get("mobile"));
        // Changing only the phone keeps the named relationship.
        assertEquals("the named relationship stays", "表姐", serverFriends(mobile).get(0).get("relation"));

        // delete the second one
        assertTrue(waitFor(() -> friends.mData != null && rows(friends) == 2 && !friends.mLayoutContainer.isRefreshing()));
        row(friends, 1).performClick();
        FriendsInformationActivity_ delete = openNext(friends, FriendsInformationActivity_.class);
        delete.findViewById(R.id.mEffectBtnDelete).performClick();
        ((DialogExt) ShadowDialog.getLatestDialog()).getOKBtn().performClick();
        // Deleting needs the confirmation dialog's OK. The screen then closes, and the server
        // keeps one friend.
        assertTrue(waitFor(delete::isFinishing));
        assertEquals(1, serverFriends(mobile).size());
        assertTrue(waitFor(() -> rows(friends) == 1));
    }

    @Test
    public void anUnnamedOrMissingRelationshipABadPhoneOrATakenOneIsRefused() throws Exception {
        String mobile = "13800138031";
        signIn(mobile);
        FriendsInformationActivity_ info = open(FriendsInformationActivity_.class);
        // A new friend's screen shows no delete button.
        assertEquals(View.GONE, info.findViewById(R.id.mEffectBtnDelete).getVisibility());

        typePhoneAndSave(info, "13900000001");
        // Saving with no relationship chosen is refused, even with a valid phone.
        assertEquals("请选择亲友关系", ShadowToast.getTextOfLatestToast());

        // 其他 with no name: the choice stays open
        info.findViewById(R.id.mItemRelationship).performClick();
        BaseChooseActivity_ choose = openNext(info, BaseChooseActivity_.class);
        ListView list = (ListView) choose.findViewById(R.id.lv_choose);
        // Row 8 reveals the name field, and saving it empty keeps the choice screen open.
        list.performItemClick(list.getAdapter().getView(8, null, list), 8, 8);
        assertEquals(View.VISIBLE, choose.findViewById(R.id.edit_relation).getVisibility());
        choose.mActionBar.getNavRightLayout().performClick();
        assertEquals("请填写具体亲友关系", ShadowToast.getTextOfLatestToast());
        assertFalse(choose.isFinishing());

        chooseRelationship(info, 2, null);
        // An empty phone and a five-digit one are each refused on the screen, with nothing stored
        // on the server.
        typePhoneAndSave(info, "");
        assertEquals("手机号码不能为空！", ShadowToast.getTextOfLatestToast());
        typePhoneAndSave(info, "12345");
        assertEquals("手机号码不正确！", ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());
        assertTrue(serverFriends(mobile).isEmpty());

        // the server refuses a number already added
        typePhoneAndSave(info, "13900000001");
        // The first valid save closes the screen. A second screen for the same number then gets
        // the server's already-added refusal and stays open.
        assertTrue(waitFor(info::isFinishing));
        FriendsInformationActivity_ again = open(FriendsInformationActivity_.class);
        chooseRelationship(again, 3, null);
        typePhoneAndSave(again, "13900000001");
        assertTrue(waitFor(() -> "该亲友已添加".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(again.isFinishing());
        assertEquals(1, serverFriends(mobile).size());
    }
}
