/*
 * Runs profile flows from the mine screen against the test server. One test edits the signature
 * and adds an address through the region popup. The other saves the QR code as a PNG, decodes it
 * as if it were picked from the album to reach the home page, then takes off and puts on an
 * identity. Each step taps through MineApp.tap, waits with d.runUntil or d.waitFor, and checks the
 * result both on screen and through a server query.
 */
package com.eldenor.semiknow.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.home.page.HomePageActivity;
import com.eldenor.semiknow.core.mine.address.AddressEditActivity;
import com.eldenor.semiknow.core.mine.identity.IdentityActivity;
import com.eldenor.semiknow.core.mine.scan.QRCodeActivity;
import com.eldenor.semiknow.core.mine.scan.ScanCodeActivity;
import com.eldenor.semiknow.core.mine.address.AddressListActivity;
import com.eldenor.semiknow.core.mine.setting.info.EditInfoActivity;
import com.eldenor.semiknow.core.mine.setting.info.MineInfoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The profile screens: editing the signature, adding an address, the QR code and its scan, identities. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    private AppDriver d;

    @BeforeClass
    public static void server() {
        Accounts.server();
    }

    @After
    public void close() {
        if (d != null) d.close();
    }

    @Test
    public void editSignatureAndAddAnAddress() throws Exception {
        d = new AppDriver(false);
        d.shots = new File(System.getProperty("build.dir", "target"), "mine-profile");
        ControllerActivity main = MineApp.openMine(d, Accounts.WANG);
        MineInfoActivity info = MineApp.tap(d, main, R.id.head_mine, MineInfoActivity.class);
        TextView sign = info.findViewById(R.id.sign_mineinfo);
        // Waits for the profile to load without asserting, so a blank signature still lets the
        // test go on.
        d.runUntil(() -> sign.getText().length() > 0, 3000);
        d.shoot();

        // The nanoTime % 1000 suffix makes the new signature differ from the stored one in most
        // runs, so the later equality shows a real change.
        String text = "周末去图书馆" + (System.nanoTime() % 1000);
        EditInfoActivity edit = MineApp.tap(d, info, R.id.signItem_mineinfo, EditInfoActivity.class);
        ((EditText) edit.findViewById(R.id.contentEdit_info_edit)).setText(text);
        edit.findViewById(R.id.confirmHave_info_edit).performClick();
        // Saving closes the edit screen, and waiting for MineInfoActivity puts it back on top
        // before the label is read.
        d.waitFor(MineInfoActivity.class, 5000);
        d.runUntil(() -> text.equals(sign.getText().toString()), 2000);
        assertEquals(text, sign.getText().toString());
        // The server's user record must hold the same text.
        assertEquals(text, MineApp.call("/ydUser/query", new JSONObject()).getJSONObject("content").getJSONObject("data").getString("sign"));

        // a first address: pick the region in the popup, fill the rest, save
        AddressListActivity list = MineApp.tap(d, info, R.id.addressItem_mineinfo, AddressListActivity.class);
        // Gives the list time to load, so the add button's visibility tells whether addresses
        // already exist.
        d.run(1000);
        String name = "王收件" + (System.nanoTime() % 1000);
        // When addresses exist a separate add button is shown; when there are none, the empty
        // list's 添加地址 text is tapped instead.
        if (list.findViewById(R.id.add_list_address).getVisibility() == View.VISIBLE) {
            list.findViewById(R.id.add_list_address).performClick();
        } else {
            MineApp.tapText(d, list, "添加地址"); // the empty list's button
        }
        AddressEditActivity add = d.waitFor(AddressEditActivity.class, 3000);
        ((EditText) add.findViewById(R.id.name_edit_address)).setText(name);
        ((EditText) add.findViewById(R.id.phone_edit_address)).setText("13900000003");
        ((EditText) add.findViewById(R.id.content_edit_address)).setText("南开大学八里台校区");
        // Tapping the region field opens the popup, whose city list is found from the window's
        // decor view.
        add.findViewById(R.id.titleItem_edit_address).performClick();
        View cities = add.getWindow().getDecorView().findViewById(R.id.recyclerviewCity_select_address_pop);
        assertNotNull(cities);
        // Three taps pick province, city and district. 天津市 appears at two levels, so each pass
        // searches the list as it stands after the previous tap.
        for (String region : new String[]{"天津市", "天津市", "南开区"}) {
            assertTrue(region, d.runUntil(() -> MineApp.find(cities, region) != null && !MineApp.find(cities, region).equals(null), 3000));
            d.run(200);
            // The found text may not be clickable itself, so the loop climbs to its first
            // clickable ancestor before tapping.
            View item = MineApp.find(cities, region);
            while (!item.isClickable()) item = (View) item.getParent();
            item.performClick();
            d.run(500);
        }
        // The field joins the three chosen names with single spaces.
        assertEquals("天津市 天津市 南开区", ((TextView) add.findViewById(R.id.titleItem_edit_address)).getText().toString());
        d.shoot();
        add.findViewById(R.id.upData_edit_address).performClick();
        d.waitFor(AddressListActivity.class, 5000);
        assertTrue(d.runUntil(() -> MineApp.find(list.getWindow().getDecorView(), name) != null, 5000));
        d.shoot();
        JSONArray saved = MineApp.call("/ydUser/getUserAddress", new JSONObject()).getJSONArray("content");
        JSONObject mine = null;
        // Picks the saved address by its consignee name; if several match, the last one wins.
        for (int i = 0; i < saved.length(); i++) if (name.equals(saved.getJSONObject(i).getString("consignee"))) mine = saved.getJSONObject(i);
        assertNotNull(mine);
        // There is one record per level, and the third record, the district, must carry code
        // 120104.
        assertEquals(3, mine.getJSONArray("regionalRecords").length());
        assertEquals(120104, mine.getJSONArray("regionalRecords").getJSONObject(2).getInt("code"));
    }

    @Test
    public void scanningTheQrCodeOpensTheHomePageAndIdentitiesWear() throws Exception {
        d = new AppDriver(false);
        d.shots = new File(System.getProperty("build.dir", "target"), "mine-profile2");
        ControllerActivity main = MineApp.openMine(d, Accounts.LIN);
        MineInfoActivity info = MineApp.tap(d, main, R.id.head_mine, MineInfoActivity.class);
        QRCodeActivity qr = MineApp.tap(d, info, R.id.qrcodeItem_mineinfo, QRCodeActivity.class);
        android.widget.ImageView code = qr.findViewById(R.id.codeImage_code_qr);
        // Waiting for a BitmapDrawable means the code image is ready to be saved.
        assertTrue(d.runUntil(() -> code.getDrawable() instanceof android.graphics.drawable.BitmapDrawable, 3000));
        d.shoot();
        // The bitmap is written as PNG at quality 100 to the app's cache dir, so decodeImage can
        // read it as a picked picture.
        File png = new File(qr.getCacheDir(), "my-code.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            ((android.graphics.drawable.BitmapDrawable) code.getDrawable()).getBitmap().compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        qr.findViewById(R.id.scanCode_code_qr).performClick();
        // Grants the permission request the scan button raises, so the scanner can open.
        MineApp.allowPermissions(d);
        ScanCodeActivity scan = d.waitFor(ScanCodeActivity.class, 3000);
        // the album picker hands back the saved picture of the code
        scan.decodeImage(android.net.Uri.fromFile(png));
        HomePageActivity home = d.waitFor(HomePageActivity.class, 5000);
        // The opened home page must be for user id 1, which is this account.
        assertEquals("1", home.getIntent().getStringExtra("userId"));
        // Screens are closed from the top down, so the main screen is on top for the next tap.
        home.finish();
        d.waitFor(QRCodeActivity.class, 3000).finish();
        d.waitFor(MineInfoActivity.class, 3000).finish();
        d.waitFor(ControllerActivity.class, 3000);

        // she wears 知者: take it off, and it is gone from the tab; put it on again
        IdentityActivity identity = MineApp.tap(d, main, R.id.identityItem_mine, IdentityActivity.class);
        androidx.recyclerview.widget.RecyclerView list = identity.findViewById(R.id.recyclerView_identity);
        // The identity list must show exactly three rows.
        assertTrue(d.runUntil(() -> list.getChildCount() == 3, 3000));
        d.run(500);
        d.shoot();
        // Row 0 is the worn identity: its popup offers 卸下, and confirming it sets appellationId to
        // -1 on the server.
        list.getChildAt(0).performClick();
        d.run(300);
        TextView confirm = identity.getWindow().getDecorView().findViewById(R.id.confirm_identity_pop);
        assertEquals("卸下", confirm.getText().toString());
        confirm.performClick();
        // The 1000 ms wait lets the request finish before the server is queried.
        d.run(1000);
        assertEquals(-1, MineApp.call("/ydUser/query", new JSONObject()).getJSONObject("content").getJSONObject("data").getInt("appellationId"));
        // The same row now offers 佩戴, and wearing it restores appellationId 1.
        list.getChildAt(0).performClick();
        d.run(300);
        TextView wear = identity.getWindow().getDecorView().findViewById(R.id.confirm_identity_pop);
        assertEquals("佩戴", wear.getText().toString());
        wear.performClick();
        d.run(1000);
        assertEquals(1, MineApp.call("/ydUser/query", new JSONObject()).getJSONObject("content").getJSONObject("data").getInt("appellationId"));
        // 灯塔 is not hers: its popup offers nothing
        list.getChildAt(2).performClick();
        d.run(300);
        // 未获得 on the confirm button marks an identity the user does not hold.
        assertEquals("未获得", ((TextView) identity.getWindow().getDecorView().findViewById(R.id.confirm_identity_pop)).getText().toString());
    }
}
