/*
 * Checks, against the test base's mock server, what NetworkApi turns a failed call into and what
 * it writes to the NET_REQUEST table. Each test makes one blocking call through the singleton and
 * then reads either the error it threw or the newest log row for the request's path. failure()
 * captures the thrown RuntimeException, and row() picks a row by URL suffix and latest start time.
 * The last two tests shape the server first: closing it must give the no-connection text, and a
 * NO_RESPONSE socket policy must give the timeout text.
 */
package com.fenratia.gkid.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenratia.gkid.database.ManagerFactory;
import com.fenratia.gkid.database.bean.NetRequest;
import com.fenratia.gkid.network.user.SmsReq;
import com.fenratia.gkid.ui.me.MeTestCase;

import org.junit.Test;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;
import retrofit2.HttpException;

/**
 * NetworkApi's error mapping (what a screen shows for a failed call) and its request log (one
 * NET_REQUEST row a request, opened by LogInterceptor and closed when the answer is in).
 */
public class NetworkApiTest extends MeTestCase {

    @Test
    public void answeredRequestIsLoggedAndClosed() throws Exception {
        // blockingFirst waits for the answer, and the assertions below rely on the row already
        // being written and closed when it returns.
        NetworkApi.getInstance().sendSms(new SmsReq("13800000005")).blockingFirst();
        NetRequest row = row("gkids/user/sms");
        assertEquals(200, row.getCode());
        assertTrue(row.getReq_success());
        assertFalse(row.getIs_network_fail());
        assertEquals("POST", row.getMethod());
        // The logged parameters must equal exactly the body the server received, as recorded by
        // last().
        assertEquals(last("gkids/user/sms").body, row.getParameters());
        // The logged body is the assertion message, so a failure shows what was stored; a leading
        // "{" means the JSON answer was kept.
        assertTrue(row.getResponse_body(), row.getResponse_body().startsWith("{"));
        // Closing the row sets an end time no earlier than the start time.
        assertTrue(row.getEnd_time() >= row.getStart_time());
    }

    @Test
    public void httpErrorCarriesTheServersTextAndClosesTheRowWithItsCode() throws Exception {
        // The thrown error carries the server's error text as its message and keeps the
        // HttpException as its cause.
        RuntimeException error = failure(() -> NetworkApi.getInstance().getGroupBuy("gb-none").blockingFirst());
        assertEquals("not found: gkids/user/group_buy/gb-none", error.getMessage());
        // If the cause is not an HttpException, the cast throws and the test fails.
        assertEquals(404, ((HttpException) error.getCause()).code());
        NetRequest row = row("gkids/user/group_buy/gb-none");
        assertEquals(404, row.getCode());
        assertFalse(row.getReq_success());
        assertEquals("not found: gkids/user/group_buy/gb-none", row.getResponse_body());
    }

    @Test
    public void noServerIsReportedAsNoConnection() throws Exception {
        // With the server closed before the call, the connection cannot be made at all.
        server.close();
        RuntimeException error = failure(() -> NetworkApi.getInstance().getBanner().blockingFirst());
        assertEquals("无法连接到服务器，请检查网络连接是否已打开", error.getMessage());
    }

    @Test
    public void silentServerIsReportedAsATimeout() throws Exception {
        // Only the banner path gets NO_RESPONSE: the request is accepted but never answered, so
        // the client gives up with a timeout.
        answer(key -> key.equals("gkids/banner") ? new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE) : null);
        RuntimeException error = failure(() -> NetworkApi.getInstance().getBanner().blockingFirst());
        assertEquals("服务器连接超时，请检查网络连接是否正常", error.getMessage());
    }

    /**
     * Returns the RuntimeException the call throws; a call that returns normally fails the test,
     * so the trailing return null is never reached.
     */
    private static RuntimeException failure(Runnable call) {
        try {
            call.run();
        } catch (RuntimeException e) {
            return e;
        }
        fail("the call succeeded");
        return null;
    }

    /** The newest NET_REQUEST row of a request to key. */
    private static NetRequest row(String key) {
        NetRequest found = null;
        for (NetRequest row : ManagerFactory.getInstance().getNetRequestManager().queryBuilder().list()) {
            // A row matches when its URL ends with "/api/" plus key, so key "gkids/banner" matches
            // ".../api/gkids/banner"; because of >=, a later row with an equal start time replaces
            // the earlier one.
            if (row.getUrl().endsWith("/api/" + key) && (found == null || row.getStart_time() >= found.getStart_time())) {
                found = row;
            }
        }
        // Without a matching row, the request was never logged.
        assertNotNull("no request log of " + key, found);
        return found;
    }
}
