package com.eldenor.semiknow.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.pay.PostPayActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Paying for a post. Nothing in this version of the app opens PostPayActivity (it comes from
 * another version), so the test starts it from the main screen as an in-app intent with the extras
 * it reads. Alipay is a billing service: its stand-in answers every payment as cancelled.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayTest {
    private final AppDriver d = new AppDriver(false);

    @BeforeClass
    public static void server() {
        Accounts.server();
    }

    @After
    public void close() {
        d.close();
    }

    @Test
    public void anOrderGoesToAlipayWhichLeavesItUnpaidAndAGonePostIsRefused() throws Exception {
        String chen = Screens.token(Accounts.CHEN);
        long postId = Screens.call(chen, "/yindi/postcontent/insertPostContent", new JSONObject()
                .put("type", 0).put("ydCommunityId", 1).put("remark", "付费 " + System.nanoTime()).put("privacyType", 0)).getLong("id");
        ControllerActivity main = Screens.start(d, Accounts.LIN);
        main.startActivity(new Intent(main, PostPayActivity.class).putExtra("postId", String.valueOf(postId)).putExtra("payNum", 12.5));
        PostPayActivity pay = d.waitFor(PostPayActivity.class, 5000);
        d.run(300);
        assertEquals("12.5", ((TextView) pay.findViewById(R.id.num_post_pay)).getText().toString());
        pay.findViewById(R.id.wxItem_post_pay).performClick();
        pay.findViewById(R.id.zfbItem_post_pay).performClick();
        assertEquals(0, pay.payType);
        pay.findViewById(R.id.pay_post_pay).performClick();
        // the server made the order, Alipay was asked and answered "cancelled": a toast, and the screen stays
        assertTrue(d.runUntil(() -> "支付取消".equals(Screens.lastToast()), 5000));
        assertSame(pay, d.top());

        Screens.call(chen, "/yindi/postcontent/delete", new JSONObject().put("id", postId));
        pay.findViewById(R.id.pay_post_pay).performClick();
        assertTrue(d.runUntil(() -> "内容不存在或已被删除".equals(Screens.lastToast()), 5000));
        assertSame(pay, d.top());
    }
}
