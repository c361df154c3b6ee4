/*
 * Drives the app end to end as the seeded user WANG against the backend replacement. Any leftover
 * application is first withdrawn through the API, so each run starts from status 1. The test then
 * walks from the circle page to the square and the apply screen, and feeds a picture straight to
 * the picker listener. Each step is checked by reading the application back from the server.
 * Screenshots are written to the circles folder only when saveShots is on.
 */
package com.eldenor.semiknow.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.circle.square.CircleCreateApplyActivity;
import com.eldenor.semiknow.core.circle.square.CircleCreatePreviewActivity;
import com.eldenor.semiknow.core.circle.square.CircleSquareActivity;
import com.eldenor.semiknow.core.circle.square.PickerResultListener;
import com.luck.picture.lib.entity.LocalMedia;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** From the circle square, apply to create a circle (with its picture uploaded), see the application, withdraw it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleCreateTest {
    /**
     * Holds the driver so the After method can close it whatever the test did.
     */
    private AppDriver d;

    @BeforeClass
    public static void server() {
        Accounts.server();
    }

    @After
    public void close() {
        // This runs even after a failed assertion, so this test's activities, services and
        // requests do not carry over into the next one.
        if (d != null) d.close();
    }

    static JSONObject application(String token) throws Exception {
        // Reads the user's current create-circle application. Its status and applyId drive the
        // setup step and the checks below.
        return Screen.post("/community/get/createCommunityApply", token).getJSONObject("content");
    }

    @Test
    public void applyToCreateThenWithdraw() throws Exception {
        String token = Screen.token(Accounts.WANG);
        JSONObject old = application(token);
        // Any status other than 1 means an earlier run left an application behind. Withdrawing it
        // by applyId lets the first confirm below start from the same state every time.
        if (old.getInt("status") != 1) Screen.post("/community/withdraw/createCommunityApply", token, "id", old.getInt("applyId"));

        d = new AppDriver(true);
        d.shots = new File(System.getProperty("build.dir", "target"), "circles");
        ControllerActivity main = CircleJoinTest.start(d);
        CircleJoinTest.circlePage(main).rootView.findViewById(R.id.change_circle).performClick();
        CircleSquareActivity square = d.waitFor(CircleSquareActivity.class, 5000);
        square.findViewById(R.id.create_square_circle).performClick();
        CircleCreateApplyActivity apply = d.waitFor(CircleCreateApplyActivity.class, 5000);
        // Gives the apply screen time to settle before its fields are filled in.
        d.run(300);

        ((EditText) apply.findViewById(R.id.circleName_apply_create_circle)).setText("北辰羽毛球");
        ((EditText) apply.findViewById(R.id.schoolName_apply_create_circle)).setText("北辰大学");
        ((EditText) apply.findViewById(R.id.describe_apply_create_circle)).setText("每周三晚上体育馆约球");
        apply.findViewById(R.id.confirm_apply_create_circle).performClick();
        d.run(500);
        assertEquals(1, application(token).getInt("status")); // no picture yet: nothing sent

        // the gallery hands back one picture: it is uploaded and becomes the circle's picture
        File png = File.createTempFile("circle", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // An 8x8 PNG filled with one colour is enough to give the upload a real image file.
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF3A7BD5);
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(png.getPath());
        // Both path and compressPath name the same file, so whichever one the listener reads, it
        // gets this PNG.
        media.setCompressed(true);
        media.setCompressPath(png.getPath());
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        // Calls the picker's result callback directly, in place of the gallery screen.
        new PickerResultListener(apply).onResult(picked);
        // The upload counts as done once imageUrl holds a URL on the backend replacement, whose
        // base address Accounts.server returns.
        assertTrue(d.runUntil(() -> apply.imageUrl != null && apply.imageUrl.startsWith(Accounts.server()), 5000));
        d.shoot();
        apply.findViewById(R.id.confirm_apply_create_circle).performClick();
        // Confirming with a picture closes the apply screen, which brings the square back to the
        // front.
        d.waitFor(CircleSquareActivity.class, 5000);
        JSONObject sent = application(token);
        assertEquals(2, sent.getInt("status"));
        assertEquals("北辰羽毛球", sent.getString("name"));
        // The server must store exactly the URL that the upload returned.
        assertEquals(apply.imageUrl, sent.getString("imageUrl"));

        // the square's create button now shows the application, which can be withdrawn
        square.findViewById(R.id.create_square_circle).performClick();
        CircleCreatePreviewActivity preview = d.waitFor(CircleCreatePreviewActivity.class, 5000);
        d.run(300);
        assertEquals("北辰羽毛球", ((android.widget.TextView) preview.findViewById(R.id.circleName_preview_create_circle)).getText().toString());
        preview.findViewById(R.id.cancel_preview_create_circle).performClick();
        d.run(200);
        d.shoot();
        preview.findViewById(R.id.start_center_confirm_pop_view).performClick();
        // Withdrawal counts as done once the cancel button stops being visible. Status 1 then
        // shows that the server dropped the application.
        assertTrue(d.runUntil(() -> preview.findViewById(R.id.cancel_preview_create_circle).getVisibility() != android.view.View.VISIBLE, 5000));
        assertEquals(1, application(token).getInt("status"));
        d.shoot();
    }
}
