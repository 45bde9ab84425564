/*
 * Checks the gift center reached from the user center: a logged-in account submits game_enter role
 * data, lists the gifts, receives one, and the test compares the code shown with the backend's
 * gift record. A second receive of the same gift must be refused without a new record, and the
 * records tab must then list the received gift with its code and no receive button. The helpers
 * tap by resource id and build list rows straight from the adapter.
 */
package com.eltator.mobile;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eltator.mobile.net.model.TwUserExtraData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The gift center (the backend answers code 1, receive data {code}, records data [{name, code}]). */
@RunWith(RobolectricTestRunner.class)
public class GiftCenterTest {

    static View row(AppHarness app, int position) {
        // Passing a null convertView makes the adapter build a new row, so its texts and its
        // receive button can be used whether or not the list was laid out.
        ListView lv = app.view("tw_gift_lv");
        return lv.getAdapter().getView(position, null, lv);
    }

    static void tap(AppHarness app, String id) {
        app.view(id).performClick();
        AppHarness.settle();
    }

    @Test
    public void roleReceivesAGiftOnceAndSeesItInTheRecords() {
        AppHarness app = new AppHarness().start().loginAccount("giftuser", "secret1");
        // The role data sets server 2 and role r5, which the backend must store with the received
        // gift.
        TwPlatform.getInstance().twSubmitExtendData(new TwUserExtraData("game_enter", 2, "s2", "r5", "Gifted", 9, 0));
        TwPlatform.getInstance().showUserCenter(app.activity);
        AppHarness.settle();
        tap(app, "tw_uc_gift_btn");
        assertEquals("TwGiftCenterDialog", app.topFragment().getClass().getSimpleName());
        // The gift list shows two gifts; row 0 is the starter pack with its contents and a Receive
        // button.
        assertEquals(2, ((ListView) app.view("tw_gift_lv")).getAdapter().getCount());
        String first = AppHarness.texts(row(app, 0)).toString();
        assertTrue(first, first.contains("Starter pack") && first.contains("Gold x1000, Potion x10") && first.contains("[Receive]"));

        row(app, 0).findViewById(app.activity.getResources().getIdentifier("tw_gift_get_btn", "id", app.activity.getPackageName())).performClick();
        AppHarness.settle();
        BackendStub.GiftRecord got = AppHarness.backend.giftRecords().get(0);
        assertEquals("r5", got.roleId);
        assertEquals("2", got.serverId);
        assertEquals("TwNoticeDialog", app.topFragment().getClass().getSimpleName());
        // The notice shows exactly the code the backend recorded.
        assertEquals(got.code, ((TextView) app.view("tw_notice_content_tv")).getText().toString());
        tap(app, "tw_notice_close_btn");

        row(app, 0).findViewById(app.activity.getResources().getIdentifier("tw_gift_get_btn", "id", app.activity.getPackageName())).performClick();
        AppHarness.settle();
        // The second receive is refused with a toast, and the backend still holds one record.
        assertEquals("You have already received this gift", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppHarness.backend.giftRecords().size());

        tap(app, "tw_gift_record_tv");
        // The records tab reuses tw_gift_lv, now with one row holding the gift's name and code and
        // no Receive button.
        assertEquals(1, ((ListView) app.view("tw_gift_lv")).getAdapter().getCount());
        String record = AppHarness.texts(row(app, 0)).toString();
        assertTrue(record, record.contains("Starter pack") && record.contains(got.code) && !record.contains("Receive"));
    }
}
