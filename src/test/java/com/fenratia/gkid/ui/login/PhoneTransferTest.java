/*
 * Tests the bound-phone change screen: the current number is verified with a code, then a new
 * number is entered and verified, and the account moves to it. openTransfer signs in with OLD and
 * reaches PhoneTransferActivity through the H5 jump action. enterCode plays each code page,
 * building it from the intent the transfer screen started for result, and hands its result back by
 * hand. Both helpers share the transfer field, so openTransfer must run first in each test.
 */
package com.fenratia.gkid.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.ui.base.H5NativeInteraction;
import com.fenratia.gkid.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Changing the bound phone (a page the H5/push route opens). */
public class PhoneTransferTest extends AccountTestCase {

    static final String OLD = "13800005004";
    static final String NEW = "13900005005";

    private PhoneTransferActivity transfer;

    /** Signed in with OLD; a page asks for the phone change screen. */
    private void openTransfer() throws Exception {
        signIn(OLD);
        MainActivity main = startMain();
        // The jump action names the target activity by class name, with an empty Android_param
        // object.
        H5NativeInteraction.parse(main, "{\"action\":\"jump\",\"Android_page\":\"" + PhoneTransferActivity.class.getName() + "\",\"Android_param\":{}}");
        transfer = next(main, PhoneTransferActivity.class);
    }

    /** The code page transfer started: the code the server sent to phone typed in; its result handed back. */
    private TransferCodeActivity enterCode(String phone, boolean right) throws Exception {
        // Waits until the transfer screen has started the code page for result, and keeps that
        // request so its result can be returned to it.
        ShadowActivity.IntentForResult started = waitForStartForResult(transfer, TransferCodeActivity.class);
        TransferCodeActivity code = Robolectric.buildActivity(TransferCodeActivity.class, started.intent).setup().get();
        // A code for phone alone is not enough: after a wrong attempt OLD already has one. So the
        // wait also needs the latest sms_v2 request to name this phone, showing a fresh code was
        // sent.
        waitFor(() -> server.smsCode(phone) != null && !calls("gkids/user/sms_v2").isEmpty()
                && calls("gkids/user/sms_v2").get(calls("gkids/user/sms_v2").size() - 1).body.contains(phone));
        TextView resend = code.findViewById(R.id.tv_get_code);
        // Waits for the resend label's countdown text, so the page has handled the send before the
        // code is typed.
        waitFor(() -> resend.getText().toString().endsWith("秒后重新获取"));
        String sent = server.smsCode(phone);
        ((EditText) code.findViewById(R.id.et_code)).setText(right ? sent : ("000000".equals(sent) ? "111111" : "000000"));
        waitFor(code::isFinishing);
        // Passes the code page's result code and intent to the transfer screen, since Robolectric
        // does not route them between separately built activities.
        shadowOf(transfer).receiveResult(started.intent, shadowOf(code).getResultCode(), shadowOf(code).getResultIntent());
        return code;
    }

    @Test
    public void oldNumbersCodeThenNewNumbersCodeMoveTheAccount() throws Exception {
        openTransfer();
        TextView content = transfer.findViewById(R.id.tv_content);
        View input = transfer.findViewById(R.id.input_stub);
        // OLD 13800005004 is masked to its first three and last three digits, 138*****004. The
        // new-number input stays hidden until the old number is verified.
        assertEquals("当前绑定的手机号：138*****004", content.getText().toString());
        assertEquals(View.GONE, input.getVisibility());

        transfer.findViewById(R.id.tv_transfer).performClick();
        TransferCodeActivity oldCode = enterCode(OLD, true);
        assertEquals("验证码已发送至 " + OLD, ((TextView) oldCode.findViewById(R.id.tv_sms_to)).getText().toString());
        // The old code is checked through verify_code carrying OLD, and only then does the input
        // appear.
        assertTrue(calls("gkids/user/verify_code").get(0).body.contains(OLD));
        assertEquals(View.VISIBLE, input.getVisibility());

        ((EditText) transfer.findViewById(R.id.input_et_phone)).setText(NEW);
        transfer.findViewById(R.id.input_tv_next).performClick();
        enterCode(NEW, true);

        // The new number is first checked with phone_registered, then transfer_phone carries both
        // numbers. The body doubles as the failure message.
        assertTrue(calls("gkids/user/phone_registered").get(0).body.contains(NEW));
        String moved = calls("gkids/user/transfer_phone").get(0).body;
        assertTrue(moved, moved.contains("\"old_phone\":\"" + OLD + "\"") && moved.contains("\"new_phone\":\"" + NEW + "\""));
        assertEquals("手机号更换成功", ShadowToast.getTextOfLatestToast());
        // NEW 13900005005 masks the same way, to 139*****005, and the input is hidden again after
        // the move.
        assertEquals("当前绑定的手机号：139*****005", content.getText().toString());
        assertEquals(NEW, App.getInstance().loginRsp.getUser().getPhone());
        assertEquals(View.GONE, input.getVisibility());
    }

    @Test
    public void wrongOldCodeOrAnInvalidNewNumberGoesNoFurther() throws Exception {
        openTransfer();
        transfer.findViewById(R.id.tv_transfer).performClick();
        TransferCodeActivity oldCode = enterCode(OLD, false);
        // A wrong code returns RESULT_NOT_OK with the server's message as a toast, and the
        // transfer screen does not open the input.
        assertEquals(TransferCodeActivity.RESULT_NOT_OK, shadowOf(oldCode).getResultCode());
        assertEquals("sms code is incorrect", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, transfer.findViewById(R.id.input_stub).getVisibility());

        // The wait keeps this tap from being dropped as a repeat of the first.
        Thread.sleep(1100); // one tap a second
        transfer.findViewById(R.id.tv_transfer).performClick();
        enterCode(OLD, true);
        ((EditText) transfer.findViewById(R.id.input_et_phone)).setText("12800005005");
        transfer.findViewById(R.id.input_tv_next).performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(calls("gkids/user/phone_registered").isEmpty());
        assertEquals(OLD, App.getInstance().loginRsp.getUser().getPhone());
    }
}
