package com.fenratia.gkid.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.ui.login.AccountTestCase;
import com.fenratia.gkid.ui.login.LoginSelectActivity;
import com.fenratia.gkid.ui.main.AgreementActivity;
import com.fenratia.gkid.ui.main.MainActivity;
import com.fenratia.gkid.ui.main.StartPageActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** In-app web pages, their bridge, and the screens a page opens. */
public class WebPageTest extends AccountTestCase {

    /**
     * The URL the protocol link must load; the first test compares it with the WebView's last
     * loaded URL.
     */
    static final String PROTOCOL = "https://www.learning-app.example/app/inner/announce/userprotocol.html";

    /** me tab → login chooser → the user protocol link: the web page. */
    private WebActivity openProtocolPage() throws Exception {
        MainActivity main = startMain();
        // showMe returns the me tab's fragment, whose view holds the login link that opens the
        // chooser.
        showMe(main).getView().findViewById(R.id.tv_login).performClick();
        LoginSelectActivity select = next(main, LoginSelectActivity.class);
        select.findViewById(R.id.tv_protocol).performClick();
        return next(select, WebActivity.class);
    }

    /** The page calls the app's "connectHandler" with data, as its bridge script does (a yy:// load). */
    private static void pageSends(WebActivity web, String data) throws Exception {
        // data is put in as a string, so the JSON it holds is escaped inside the message; the
        // callback id is fixed and never read back.
        JSONObject message = new JSONObject().put("handlerName", "connectHandler").put("data", data).put("callbackId", "cb_1");
        WebView page = web.findViewById(R.id.wv_content);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "yy://" + Uri.encode(message.toString()));
        // Runs whatever the handler posted to the main thread, so the checks below see its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds {"action":"jump","Android_page":<class name>,"Android_param":<params>}; params is
     * spliced in raw, so it must already be JSON.
     */
    private static String jump(Class<?> page, String params) {
        return "{\"action\":\"jump\",\"Android_page\":\"" + page.getName() + "\",\"Android_param\":" + params + "}";
    }

    @Test
    public void pageOpensTheScreenItNamesThroughTheBridge() throws Exception {
        WebActivity web = openProtocolPage();
        assertEquals("用户协议", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(PROTOCOL, shadowOf((WebView) web.findViewById(R.id.wv_content)).getLastLoadedUrl());

        // a class that is no screen opens nothing
        pageSends(web, jump(H5NativeInteraction.class, "{}"));
        assertNull(shadowOf(web).getNextStartedActivity());
        pageSends(web, jump(PhotoActivity.class, "{\"url\":\"https://app.eduapp.example/static/report.png?shown=photo\"}"));
        PhotoActivity photo = next(web, PhotoActivity.class);
        // The photo screen is proven to load the URL from its params when a request with that
        // exact query reaches the server.
        waitFor(() -> calls("static/report.png").stream().anyMatch(call -> call.path.endsWith("?shown=photo")));
        photo.findViewById(R.id.iv_back).performClick();
        assertTrue(photo.isFinishing());
    }

    /** The page's thumbnail is a served PNG: native graphics decode it as a phone does. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareConfigOpensTheShareSheetThatSendsThePageToWeChat() throws Exception {
        installWeChat();
        WebActivity web = openProtocolPage();
        pageSends(web, "{\"action\":\"config\",\"Android_config\":\"share\",\"Android_param\":{\"shareType\":1,\"title\":\"Kidlet\","
                + "\"shareDescription\":\"一起学英语\",\"webpageUrl\":\"https://www.learning-app.example/share\","
                + "\"imageUrlOrBase64\":\"https://app.eduapp.example/static/banner_1.png\"}}");
        View sheet = ((ShareFragment) web.getSupportFragmentManager().findFragmentByTag("share")).getView();
        // With shareType 1 the sheet offers no download row.
        assertEquals(View.GONE, sheet.findViewById(R.id.ll_download).getVisibility());

        sheet.findViewById(R.id.ll_moments).performClick();
        // A one-element array lets the lambda store the intent it found, because a lambda can only
        // capture effectively final locals.
        Intent[] sent = new Intent[1];
        waitFor(() -> (sent[0] = sentToWeChat()) != null);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent[0].getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertEquals("https://www.learning-app.example/share", sent[0].getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals("Kidlet", sent[0].getStringExtra("_wxobject_title"));
        byte[] thumb = sent[0].getByteArrayExtra("_wxobject_thumbdata");
        Bitmap thumbnail = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        assertEquals(150, thumbnail.getWidth()); // the 96 px banner scaled to the thumbnail's width
        assertEquals(150, thumbnail.getHeight());
    }

    @Test
    public void sharedImageIsShownAndSavedToTheAlbum() throws Exception {
        WebActivity web = openProtocolPage();
        pageSends(web, "{\"action\":\"config\",\"Android_config\":\"share\",\"Android_param\":{\"shareType\":0,"
                + "\"imageUrlOrBase64\":\"https://app.eduapp.example/static/qrcode.png\"}}");
        View sheet = ((ShareFragment) web.getSupportFragmentManager().findFragmentByTag("share")).getView();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.iv_img).getVisibility());

        // Granting storage first means the download goes straight to the confirmation dialog.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sheet.findViewById(R.id.ll_download).performClick();
        // The save is confirmed in an AppCompat dialog; its positive button starts it, and a toast
        // reports the result.
        shown(androidx.appcompat.app.AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("保存相册成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void consentLinksOpenTheirAgreementPages() throws Exception {
        // tv_start is tapped only after the pager is on item 4; the agreement screen is then built
        // from the intent the launcher started for a result.
        StartPageActivity launcher = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        ((ViewPager) launcher.findViewById(R.id.vp_guide)).setCurrentItem(4);
        launcher.findViewById(R.id.tv_start).performClick();
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class,
                shadowOf(launcher).getNextStartedActivityForResult().intent).setup().get();
        TextView tip = agreement.findViewById(R.id.tv_privacy_introduce);
        ClickableSpan[] links = ((Spanned) tip.getText()).getSpans(0, tip.getText().length(), ClickableSpan.class);
        // The consent text holds three links; links[1], the second, must open the page checked
        // below.
        assertEquals(3, links.length);

        links[1].onClick(tip);
        WebActivity page = next(agreement, WebActivity.class);
        assertEquals("《考拉未成年人个人信息保护政策及监护人须知》", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("https://sale.example/agree/version?v=20241019164823",
                shadowOf((WebView) page.findViewById(R.id.wv_content)).getLastLoadedUrl());
    }

    @Test
    public void videoAsksBeforeLeaving() throws Exception {
        WebActivity web = openProtocolPage();
        pageSends(web, jump(VideoActivity.class, "{\"url\":\"https://app.eduapp.example/static/amy.mp4\",\"title\":\"Amy\"}"));
        VideoActivity video = next(web, VideoActivity.class);
        TextView back = video.findViewById(R.id.tv_back);
        assertEquals("Amy", back.getText().toString());

        back.performClick();
        // Back does not leave at once: a dialog asks first, and the video is still not finishing.
        AlertDialog ask = shown(AlertDialog.class);
        assertTrue(ask.isShowing());
        assertFalse(video.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's effect is posted, so the looper must run before the video
        // finishes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.isFinishing());
    }
}
