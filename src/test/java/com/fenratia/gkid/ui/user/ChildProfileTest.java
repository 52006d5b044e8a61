/*
 * Drives the child profile screens end to end under Robolectric against BackendServer: a new
 * account's two setup pages (avatar, name, sex, birthday, school age) and the me tab's profile
 * editor with its name picker. Each test signs in with PHONE, taps real views, then checks what
 * reached gkids/user/child_info, whose form fields the server keeps and merges into the "child"
 * object of later answers. firstPage runs newChild before signing in, so the server's child has an
 * empty English name. openEditor stores the loaded me fragment in the field me, which the first
 * editor test reads after saving.
 */
package com.fenratia.gkid.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.ui.login.AccountTestCase;
import com.fenratia.gkid.ui.main.MainActivity;
import com.fenratia.gkid.ui.me.MeFragment;
import com.fenratia.gkid.ui.user.newest.NamesAdapter;
import com.fenratia.gkid.ui.user.newest.UpdateUserInfoActivity;
import com.fenratia.gkid.ui.user.newest.UpdateUserNameActivity;
import com.fenratia.gkid.ui.user.newest.FirstUserInfoActivity;
import com.fenratia.gkid.ui.user.newest.LastUserInfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;

import backend.BackendServer;

/** The new child's profile pages, and editing the profile from the me tab. */
public class ChildProfileTest extends AccountTestCase {

    static final String PHONE = "13800005003";

    /** A new account: the server's child has no English name yet. */
    private void newChild() {
        // Posts child_info with an empty english_name, which the server stores and returns in
        // every later "child". This is then the first child_info request, so tests that go through
        // firstPage find the page's own post at index 1.
        NetworkApi.getInstance().updateChildInfo(null, null, null, null, null, "").blockingFirst();
    }

    /** The one upload: the avatar PUT to its presigned URL. */
    private BackendServer.Call put() {
        // Scans the requests oldest first and returns the first PUT; its path keeps the presigned
        // query, which callers strip.
        for (BackendServer.Call call : server.requests()) {
            if (call.method.equals("PUT")) {
                return call;
            }
        }
        throw new AssertionError("nothing uploaded");
    }

    @Test
    public void newChildGetsNameSexBirthdaySchoolAgeAndUploadedAvatar() throws Exception {
        FirstUserInfoActivity first = firstPage();

        // the fourth avatar: a photo from the gallery, cropped, uploaded
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        first.findViewById(R.id.iv_tou4).performClick();
        // Item 1 of the framework dialog leads to the gallery, as the ACTION_PICK check below
        // confirms; the AppCompat dialog's positive button then goes on.
        shadowOf(shown(android.app.AlertDialog.class)).clickOnItem(1);
        shown(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted work so the pick intent has been started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(first).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Hands back a content URI as the picked image; the app answers by starting a crop whose
        // EXTRA_OUTPUT is read next.
        shadowOf(first).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(first).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test acts as the cropper: it writes a 64×64 JPEG at quality 90 to the output path,
        // since no crop activity runs under Robolectric.
        try (FileOutputStream out = new FileOutputStream(new File(cropped.getPath()))) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(first).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // Waits for the fourth avatar's flag, which appears once the crop result has been handled.
        waitFor(() -> first.findViewById(R.id.iv_tou4_flag).getVisibility() == View.VISIBLE);

        ((EditText) first.findViewById(R.id.et_name)).setText("Mia");
        first.findViewById(R.id.rb_sex_f).performClick();
        first.findViewById(R.id.tv_next).performClick();
        LastUserInfoActivity last = next(first, LastUserInfoActivity.class);
        last.findViewById(R.id.tv_bir_year).performClick();
        AlertDialog birthday = shown(AlertDialog.class);
        ((DatePicker) birthday.findViewById(R.id.datePicker)).updateDate(2020, 4, 1);
        birthday.findViewById(R.id.tv_ok).performClick();
        last.findViewById(R.id.rb_stu_3).performClick();
        last.findViewById(R.id.tv_finish).performClick();

        // Finishing opens the main screen with FLAG_ACTIVITY_CLEAR_TASK, which clears the setup
        // pages from the task.
        Intent home = waitForStart(MainActivity.class);
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The avatar URL is the API host plus the PUT's path without its query, the same address
        // BackendServer serves the uploaded bytes from on GET.
        String avatar = "https://app.eduapp.example" + put().path.replaceFirst("\\?.*", "");
        // The decoded form body in the order the app builds it; get(1) skips the post made by
        // newChild.
        assertEquals("gender=F&avatar_url=" + avatar + "&user_id=u1001&birthday=2020.5&school_age=一年&english_name=Mia",
                URLDecoder.decode(calls("gkids/user/child_info").get(1).body, "UTF-8"));
    }

    @Test
    public void meTabAvatarOpensTheEditorWhereANameIsPickedFromTheNamings() throws Exception {
        UpdateUserInfoActivity edit = openEditor();
        TextView name = edit.findViewById(R.id.tv_english_name);
        // Lily comes from the signed-in account's child data on the server.
        assertEquals("Lily", name.getText().toString());

        edit.findViewById(R.id.ll_name).performClick();
        UpdateUserNameActivity names = next(edit, UpdateUserNameActivity.class);
        RecyclerView list = names.findViewById(R.id.rv_names);
        // The list is grouped by initial: Lily, Lucy and Emma give two groups, L then E, so the
        // count is of groups, not of names.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("L", ((NamesAdapter) list.getAdapter()).getTitle(0));
        assertEquals("E", ((NamesAdapter) list.getAdapter()).getTitle(1));
        // Picking a name fills the editor's text field; back carries it to the profile editor
        // without saving yet.
        tapName(list, "Emma");
        assertEquals("Emma", ((EditText) names.findViewById(R.id.et_name)).getText().toString());
        names.findViewById(R.id.iv_back).performClick();
        assertEquals("Emma", name.getText().toString());

        edit.findViewById(R.id.tv_save).performClick();
        waitFor(edit::isFinishing);
        // Index 0, because this account skipped newChild and the save is its first child_info
        // post.
        assertTrue(calls("gkids/user/child_info").get(0).body.contains("english_name=Emma"));
        TextView shown = me.getView().findViewById(R.id.tv_name);
        waitFor(() -> "Emma".equals(shown.getText().toString()));
    }

    @Test
    public void firstPageWantsANameSuggestsOneOfTheChosenSexAndCanBeSkipped() throws Exception {
        FirstUserInfoActivity first = firstPage();
        first.findViewById(R.id.tv_next).performClick();
        // An empty name is refused with this toast, and the page stays open.
        assertEquals("请为宝宝起一个英文名", ShadowToast.getTextOfLatestToast());
        assertFalse(first.isFinishing());

        EditText name = first.findViewById(R.id.et_name);
        first.findViewById(R.id.rb_sex_m).performClick();
        first.findViewById(R.id.tv_refresh).performClick();
        // Refresh fills in a name of the checked sex; any of the three male names may come.
        waitFor(() -> Arrays.asList("Tom", "Jack", "Max").contains(name.getText().toString()));
        first.findViewById(R.id.rb_sex_f).performClick();
        Thread.sleep(1100); // one refresh a second
        first.findViewById(R.id.tv_refresh).performClick();
        waitFor(() -> Arrays.asList("Lily", "Emma", "Lucy").contains(name.getText().toString()));
        // Both refreshes draw on one fetch of gkids/namings, which holds the names of both sexes.
        assertEquals(1, calls("gkids/namings").size());

        first.findViewById(R.id.tv_skip).performClick();
        waitForStart(MainActivity.class);
        // Skip posts nothing: the one child_info call counted is newChild's.
        assertEquals(1, calls("gkids/user/child_info").size());
    }

    @Test
    public void sexChangedInTheNameEditorListsItsNamesAndIsSaved() throws Exception {
        UpdateUserInfoActivity edit = openEditor();
        edit.findViewById(R.id.ll_name).performClick();
        UpdateUserNameActivity names = next(edit, UpdateUserNameActivity.class);
        RecyclerView list = names.findViewById(R.id.rv_names);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        names.findViewById(R.id.rb_sex_m).performClick();
        // Switching to male reloads three groups, since Tom, Jack and Max have different initials.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        tapName(list, "Max");
        names.findViewById(R.id.iv_back).performClick();

        // The sex chosen in the name editor comes back to the profile editor's radio buttons.
        assertTrue(((RadioButton) edit.findViewById(R.id.rb_sex_m)).isChecked());
        assertFalse(((RadioButton) edit.findViewById(R.id.rb_sex_f)).isChecked());
        edit.findViewById(R.id.tv_save).performClick();
        waitFor(edit::isFinishing);
        String sent = calls("gkids/user/child_info").get(0).body;
        // The body opens with gender and ends with english_name, the same order as in the setup
        // post.
        assertTrue(sent, sent.startsWith("gender=M&") && sent.endsWith("&english_name=Max"));
    }

    /** A new child after the phone login: the first profile page. */
    private FirstUserInfoActivity firstPage() throws Exception {
        newChild();
        // Starts the main screen signed out and signs in on the code page; with the empty English
        // name the next page must be the first profile page.
        return next(signInOnCodePage(startMain(), PHONE), FirstUserInfoActivity.class);
    }

    /**
     * Set by openEditor and read after saving to check the name the me tab shows.
     */
    private MeFragment me;

    /** Signed in, the me tab's avatar: the profile editor. */
    private UpdateUserInfoActivity openEditor() throws Exception {
        signIn(PHONE);
        MainActivity main = startMain();
        me = showMe(main);
        // Waits until the fragment holds its child profile, so the editor opens on loaded data.
        waitFor(() -> profileLoaded(me));
        me.getView().findViewById(R.id.iv_avatar).performClick();
        return next(main, UpdateUserInfoActivity.class);
    }

    private static boolean profileLoaded(MeFragment me) throws Exception {
        // Reads MeFragment's private childProfile by reflection; if the field is renamed,
        // getDeclaredField throws NoSuchFieldException.
        Field profile = MeFragment.class.getDeclaredField("childProfile");
        profile.setAccessible(true);
        return profile.get(me) != null;
    }

    /** Lays the name list out and taps the name. */
    private static void tapName(RecyclerView list, String text) {
        // A RecyclerView makes its item views only during layout, so measuring and laying it out
        // at exactly 1080×1920 is what lets findViewsWithText see the rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        ArrayList<View> found = new ArrayList<>();
        list.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The name must be unique in the list; the tap goes to its parent, the row view.
        assertEquals(1, found.size());
        ((View) found.get(0).getParent()).performClick();
    }
}
