/*
 * Drives customer service through the SDK's own screens under Robolectric: a logged-in player
 * files an issue, with or without a gallery photo, and the test reads what BackendStub recorded,
 * then adds staff replies and follows them through the chat, rating and closed-issue screens. The
 * small helpers tap by resource id and then settle pending work, read list rows straight from the
 * adapter, and fake mounted storage and the gallery's pick result. Each test logs in its own
 * account, so the issues of one test do not show up in another's lists.
 */
package com.eltator.mobile;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.eltator.mobile.dialog.TwDiaChatFragment;
import com.eltator.mobile.dialog.TwDiaRecordChatFragment;
import com.eltator.mobile.net.model.IssueListBean;
import com.eltator.mobile.net.model.OldIssueListBean;
import com.eltator.mobile.utils.ImageUtils;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import backend.BackendStub;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Customer service. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

    /**
     * Waits out a user's pause before each test, so a test's first taps do not follow the previous
     * test's last ones straight away.
     */
    @Before
    public void apart() {
        AppHarness.pause();
    }

    /** The device's storage: mounted, the app's image folder (an app-relative path on a device) in its files dir. */
    static void storage(AppHarness app) throws Exception {
        // Without a mounted state the storage checks would treat external storage as missing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // imageFilePath is static, so the reflection sets it for the rest of the JVM; pointing it
        // at the activity's files dir gives the image code a folder it can write to under
        // Robolectric.
        Field path = ImageUtils.class.getDeclaredField("imageFilePath");
        path.setAccessible(true);
        path.set(null, new File(app.activity.getFilesDir(), "img").getPath());
    }

    /**
     * Unlike AppSteps.tap this does not pause first, so the tests call AppHarness.pause()
     * themselves before each tw_submit.
     */
    static void tap(AppHarness app, String id) {
        app.view(id).performClick();
        AppHarness.settle();
    }

    /**
     * Gives the simple class name of the top fragment, which the tests compare with the expected
     * dialog names.
     */
    static String top(AppHarness app) {
        return app.topFragment().getClass().getSimpleName();
    }

    /** The rows of the list on the top screen, as the list would show them. */
    static View row(AppHarness app, String listId, int position) {
        // Passing a null convertView makes the adapter build a new row, so the row's texts can be
        // read, and its buttons clicked (see the rating tap), whether or not the list was ever
        // laid out.
        ListView lv = app.view(listId);
        return lv.getAdapter().getView(position, null, lv);
    }

    static String rowText(AppHarness app, String listId, int position) {
        return AppHarness.texts(row(app, listId, position)).toString();
    }

    /** A row of a list on a screen that is not a dialog. */
    static String listed(android.app.Fragment f, String listId, int position) {
        // The id is looked up by name inside the fragment's own view, for fragments added straight
        // into android.R.id.content, as the ordering test does.
        ListView lv = f.getView().findViewById(f.getResources().getIdentifier(listId, "id", f.getActivity().getPackageName()));
        return AppHarness.texts(lv.getAdapter().getView(position, null, lv)).toString();
    }

    /** Taps the photo button and picks a picture from the gallery. */
    static void pickPhoto(AppHarness app) throws Exception {
        tap(app, "tw_photo_iv");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // the gallery
        // Writes a real 40x30 PNG, so the picked URI points at a file the app can decode and
        // upload; the upload's size is checked to be above zero later.
        File png = new File(app.activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery choice must have started an ACTION_PICK for a result; the reply then hands
        // back RESULT_OK with the file's URI, as a gallery would.
        ShadowActivity.IntentForResult pick = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(app.activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        AppHarness.settle();
    }

    @Test
    public void playerAsksWithAPhotoGetsAReplyAnswersAndRates() throws Exception {
        AppHarness app = new AppHarness().start().loginAccount("askuser", "secret1");
        storage(app);
        // img_kefu leads from the choice screen to the online center, whose new-issue button opens
        // the question form.
        TwPlatform.getInstance().showCustomerService(app.activity);
        AppHarness.settle();
        tap(app, "img_kefu");
        assertEquals("TwKFOnlineCenterDialog", top(app));
        tap(app, "tw_new_issue_btn");
        ((Spinner) app.view("tw_sp_choose")).setSelection(1);
        ((TextView) app.view("tw_question_et")).setText("My gold is gone");
        pickPhoto(app);
        AppHarness.pause();
        tap(app, "tw_submit");

        // The backend appends issues as they arrive, so the last one is the issue just submitted.
        BackendStub.Issue issue = AppHarness.backend.issues().get(AppHarness.backend.issues().size() - 1);
        assertEquals("askuser", issue.uname);
        assertEquals("Account", issue.typeName);
        assertEquals("My gold is gone", issue.describe);
        assertEquals(1, issue.files.size());
        assertTrue(issue.files.get(0).size > 0);
        tap(app, "tw_submit"); // closes the "submitted" note
        assertEquals("TwKFOnlineCenterDialog", top(app));
        assertTrue(rowText(app, "tw_issue_lv", 0), rowText(app, "tw_issue_lv", 0).contains("My gold is gone"));

        // The reply is added on the backend only; going back and reopening the center reloads the
        // list so the reply is fetched.
        AppHarness.backend.staffReply(issue.issueId, "Your gold is back.");
        tap(app, "tw_sdk_back_iv");
        tap(app, "img_kefu"); // the choice screen is still open under the list
        ListView list = app.view("tw_issue_lv");
        list.performItemClick(null, 0, 0);
        AppHarness.settle();
        assertEquals("TwKFDiaChatDialog", top(app));
        // userRead turns to "1" once the player opens the issue that holds the staff reply.
        assertEquals("1", issue.userRead);
        // Row 0 of the chat is the player's question, so the staff reply is row 1.
        assertTrue(rowText(app, "tw_diachat_lv", 1), rowText(app, "tw_diachat_lv", 1).contains("Your gold is back."));
        row(app, "tw_diachat_lv", 1).findViewById(app.activity.getResources().getIdentifier("tw_chat_pingfen_tv", "id",
                app.activity.getPackageName())).performClick();
        AppHarness.settle();
        assertEquals("TwKFPingFenDialog", top(app));
        // The fourth star gives the score "4"; rating also sets the issue's state to "2", after
        // which the issue opens read-only.
        tap(app, "tw_pf_image4");
        AppHarness.pause();
        tap(app, "tw_submit");
        assertEquals("Thank you for your rating", ShadowToast.getTextOfLatestToast());
        assertEquals("4", issue.score);
        assertEquals("2", issue.state);
        tap(app, "tw_sdk_back_iv");
        tap(app, "img_kefu");
        ((ListView) app.view("tw_issue_lv")).performItemClick(null, 0, 0);
        AppHarness.settle();
        assertEquals(View.GONE, app.view("tw_question_et").getVisibility()); // a closed issue is read-only
        assertEquals(View.GONE, app.view("tw_submit").getVisibility());
    }

    /** Asks a new question without a photo and closes the "submitted" note; the issue list is on top. */
    static BackendStub.Issue ask(AppHarness app, String question) {
        // Spinner position 2 picks a different type from the photo test; nothing depends on which.
        TwPlatform.getInstance().showCustomerService(app.activity);
        AppHarness.settle();
        tap(app, "img_kefu");
        tap(app, "tw_new_issue_btn");
        ((Spinner) app.view("tw_sp_choose")).setSelection(2);
        ((TextView) app.view("tw_question_et")).setText(question);
        AppHarness.pause();
        tap(app, "tw_submit");
        // The issue is read between the two submits: the first one files it, the second closes the
        // "submitted" note.
        BackendStub.Issue issue = AppHarness.backend.issues().get(AppHarness.backend.issues().size() - 1);
        tap(app, "tw_submit");
        return issue;
    }

    @Test
    public void answerInChatIsSentWithoutAPhoto() {
        AppHarness app = new AppHarness().start().loginAccount("chatuser", "secret1");
        BackendStub.Issue issue = ask(app, "Cannot log in");
        assertEquals("chatuser", issue.uname);
        ((ListView) app.view("tw_issue_lv")).performItemClick(null, 0, 0);
        AppHarness.settle();
        ((TextView) app.view("tw_question_et")).setText("Still cannot");
        AppHarness.pause();
        tap(app, "tw_submit");
        assertEquals("Sent successfully", ShadowToast.getTextOfLatestToast());
        // With no staff reply yet, the player's answer is the issue's first reply, and it shows as
        // row 1 under the question.
        assertEquals("Still cannot", issue.replies.get(0).content);
        assertTrue(rowText(app, "tw_diachat_lv", 1), rowText(app, "tw_diachat_lv", 1).contains("Still cannot"));
    }

    @Test
    public void answerWithAPhotoShowsWhenTheThreadDidNotLoad() throws Exception {
        AppHarness app = new AppHarness().start().loginAccount("photouser", "secret1");
        storage(app);
        BackendStub.Issue issue = ask(app, "Lost my pet");
        // failNext makes the next response-list request fail with that message, which the app
        // shows as a toast, so the thread opens empty.
        AppHarness.backend.failNext("/client/issue/response-list", "Busy, try later");
        ((ListView) app.view("tw_issue_lv")).performItemClick(null, 0, 0);
        AppHarness.settle();
        assertEquals("Busy, try later", ShadowToast.getTextOfLatestToast());
        ((TextView) app.view("tw_question_et")).setText("Here is a picture");
        pickPhoto(app);
        AppHarness.pause();
        tap(app, "tw_submit");
        assertEquals("Here is a picture", issue.replies.get(0).content);
        // With the thread not loaded there is no question row, so the answer just sent is row 0.
        assertTrue(rowText(app, "tw_diachat_lv", 0), rowText(app, "tw_diachat_lv", 0).contains("Here is a picture"));
    }

    /** The conversation screens fed by EventBus list messages of the same second in the order they came. */
    @Test
    public void conversationKeepsMessagesOfOneSecondInOrder() {
        AppHarness app = new AppHarness().start().loginAccount("orderuser", "secret1");
        BackendStub.Issue issue = ask(app, "Where is my item");
        // Giving the staff reply the issue's own addtime puts the question and the reply in the
        // same second.
        AppHarness.backend.staffReply(issue.issueId, "We are looking.");
        issue.replies.get(0).addtime = issue.addtime;
        TwDiaChatFragment chat = new TwDiaChatFragment();
        TwDiaRecordChatFragment record = new TwDiaRecordChatFragment();
        // Both conversation fragments are added by hand so they receive the events posted below.
        app.activity.getFragmentManager().beginTransaction().add(android.R.id.content, chat).add(android.R.id.content, record).commit();
        AppHarness.settle();
        Gson gson = new Gson();
        // The issue-list bean names the issue; the old-issue bean carries two responses with the
        // same addtime "7", in the order Asked then Answered.
        EventBus.getDefault().post(gson.fromJson("{issue_id:'" + issue.issueId + "'}", IssueListBean.DataBean.class));
        EventBus.getDefault().post(gson.fromJson("{response:[{addtime:'7',content:'Asked'},{addtime:'7',content:'Answered'}]}",
                OldIssueListBean.DataBean.class));
        AppHarness.settle();
        // Row 0 of each list must be the earlier message of the equal-time pair: the question in
        // the chat, "Asked" in the record.
        assertTrue(listed(chat, "tw_chat_lv", 0), listed(chat, "tw_chat_lv", 0).contains("Where is my item"));
        assertTrue(listed(record, "tw_recort_chat_lv", 0), listed(record, "tw_recort_chat_lv", 0).contains("Asked"));
    }

    @Test
    public void serviceEmailIsShownAndCopied() {
        AppHarness app = new AppHarness().start().loginAccount("mailuser", "secret1");
        TwPlatform.getInstance().showCustomerService(app.activity);
        AppHarness.settle();
        tap(app, "img_mail");
        // The copy button must put exactly the shown address on the system clipboard.
        assertEquals("support@example.com", ((TextView) app.view("tw_email_tv")).getText().toString());
        tap(app, "tw_copy_btn");
        ClipboardManager cm = (ClipboardManager) app.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("support@example.com", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
