/*
 * Runs one long scenario against the local server. A ChatPeer logged in as the other account sends
 * an image letter and a voice letter whose JSON points at files on that server, and the test waits
 * until the opened chat holds both. It then sends an emoji, a gallery image and a held-button
 * voice recording, and checks each frame the peer receives, fetching uploaded files back over HTTP
 * to compare their size or check the WAV header. Letters' helpers answer the permission
 * explanation and wait for frames. @After clears the fake microphone source, then closes the
 * driver and the peer.
 */
package com.eldenor.semiknow.letters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.letter.chat.ChatActivity;
import com.eldenor.semiknow.db.bean.UserMsgBean;
import com.luck.picture.lib.config.SelectorProviders;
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
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * In a one-to-one chat the app shows the image and voice letters it receives, and sends an
 * emoji, an image from the gallery and a voice recording that reach the other user (the files
 * through the upload store).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OneToOneChatTest {
    private AppDriver driver;
    private ChatPeer chen;

    @BeforeClass
    public static void server() {
        Accounts.server();
    }

    @After
    public void end() {
        // The microphone source is a static Robolectric setting installed by Letters.microphone,
        // so it is cleared after every test to keep it out of later tests.
        org.robolectric.shadows.ShadowAudioRecord.clearSource();
        if (driver != null) {
            driver.close();
        }
        if (chen != null) {
            chen.close();
        }
    }

    @Test
    public void receivesAndSendsEmojiImageAndVoice() throws Exception {
        chen = ChatPeer.connect(Accounts.CHEN);
        // The sender id the peer sees, "APP" plus the account id; it is the srcid filter for the
        // image and voice frames below.
        String lin = "APP" + Accounts.signIn(Accounts.LIN).getLong("id");
        driver = new AppDriver(true);
        driver.shots = new File(System.getProperty("build.dir", "target"), "letters");
        driver.launch();
        ControllerActivity home = driver.waitFor(ControllerActivity.class, 10000);
        home.findViewById(R.id.letter_controller).performClick();
        // Returns the base URL of the server started in @BeforeClass, used to build file URLs
        // under /files/chat.
        String base = Accounts.server();
        chen.sendChat(2, lin, new JSONObject().put("url", base + "/files/chat/cat.png").put("width", 300).put("height", 200).toString());
        chen.sendChat(3, lin, new JSONObject().put("url", base + "/files/chat/hello.wav").put("duration", 3).toString());
        // Conversation rows are matched by the peer's display name, so the wait ends once that row
        // has been bound.
        assertTrue("the letters show on the tab", driver.runUntil(() -> row(home, "陈一鸣") != null, 8000));
        row(home, "陈一鸣").performClick();
        ChatActivity chat = driver.waitFor(ChatActivity.class, 5000);
        assertTrue("the image and the voice letter show in the chat",
                driver.runUntil(() -> hasType(chat, 3) && hasType(chat, 7), 5000));

        // an emoji from the emoji panel
        chat.findViewById(R.id.emoji_chatInfo).performClick();
        driver.run(300);
        RecyclerView emojis = chat.findViewById(R.id.recyclerEmoji_view_stub_chat);
        // Taps the first emoji; the panel puts it into the input field, which is read back so the
        // frame check compares the exact text that was sent.
        emojis.getChildAt(0).performClick();
        String emoji = ((TextView) chat.findViewById(R.id.input_chatInfo)).getText().toString();
        chat.findViewById(R.id.inputSend_view_stub_chat).performClick();
        // Only a type 1 frame whose msg equals that emoji text counts.
        assertNotNull("the emoji reached 陈一鸣", Letters.await(driver, chen, f -> f.optInt("type") == 1 && emoji.equals(f.optString("msg")), 5000));

        // an image picked in the gallery
        chat.findViewById(R.id.more_chatInfo).performClick();
        driver.run(300);
        chat.findViewById(R.id.album_chatInfo).performClick();
        // Opening the album first shows the app's permission explanation; allowPermission presses
        // its confirm button.
        Letters.allowPermission(driver);
        // The gallery counts as open once the picture selector has registered its result listener;
        // the test then calls that listener directly instead of picking in the selector UI.
        assertTrue("the gallery opens", driver.runUntil(() -> SelectorProviders.getInstance().getSelectorConfig() != null
                && SelectorProviders.getInstance().getSelectorConfig().onResultCallListener != null, 5000));
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(picture(chat));
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(picked);
        // Finishes the activity in front, the selector screen, so the chat is in front again while
        // the image is uploaded.
        driver.top().finish();
        JSONObject image = Letters.await(driver, chen, f -> f.optInt("type") == 2 && f.optString("srcid").equals(lin), 8000);
        assertNotNull("the image reached 陈一鸣", image);
        // The image frame's msg is itself a JSON string holding the uploaded url; the downloaded
        // byte count must equal the picked file's size, so the stored file kept every byte.
        assertEquals("the uploaded picture is served", picked.get(0).getSize(), download(new JSONObject(image.getString("msg")).getString("url")).length);

        // a voice recording: hold the button, speak, let go
        Letters.microphone();
        driver.waitFor(ChatActivity.class, 3000);
        chat.findViewById(R.id.soundCbx_chatInfo).performClick();
        Letters.allowPermission(driver);
        View hold = chat.findViewById(R.id.soundBtn_chatInfo);
        long down = SystemClock.uptimeMillis();
        // the press turns into a long press by itself (the view's own timeout), which starts recording
        hold.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // 1900 ms covers the long-press timeout plus recording time; at 32000 bytes a second, 1.5
        // s of sound is about 48000 bytes.
        driver.run(1900);
        // audioRecorder is set only once recording has started.
        assertNotNull("recording started", chat.audioRecorder);
        // ACTION_UP reuses the original down time so the view sees the end of the same gesture,
        // which stops the recording and sends it.
        hold.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        JSONObject voice = Letters.await(driver, chen, f -> f.optInt("type") == 3 && f.optString("srcid").equals(lin), 8000);
        driver.shoot();
        assertNotNull("the voice letter reached 陈一鸣", voice);
        JSONObject sound = new JSONObject(voice.getString("msg"));
        byte[] wav = download(sound.getString("url"));
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // 16000 * 2 bytes is one second of 16-bit mono PCM at 16 kHz, so the file must hold more
        // than a second of sound; the reported duration must be at least 1.
        assertTrue("about a second and a half of sound", wav.length > 16000 * 2 && sound.getInt("duration") >= 1);
    }

    /**
     * Looks through bound rows only and returns the one whose name equals the given name exactly;
     * null while the list is not inflated yet or the row is absent.
     */
    private static View row(ControllerActivity home, String name) {
        RecyclerView list = home.findViewById(R.id.recyclerView_letter_message);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.name_item_chatList);
            if (title != null && title.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean hasType(ChatActivity chat, int type) {
        // Iterates over a copy of chat.messages so the app can keep adding messages while the test
        // reads them.
        for (UserMsgBean m : new ArrayList<>(chat.messages)) {
            if (m.getMsgType() == type) {
                return true;
            }
        }
        return false;
    }

    /** A picture as the gallery hands it over after compressing it. */
    private static LocalMedia picture(ChatActivity chat) throws Exception {
        // Writes a 40x30 solid-colour PNG into the app cache; the LocalMedia fields below are
        // filled by hand as the selector would fill them after compressing.
        File file = new File(chat.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = LocalMedia.generateLocalMedia(chat, file.getAbsolutePath());
        media.setMimeType("image/png");
        media.setWidth(40);
        media.setHeight(30);
        // This size is what the test compares with the downloaded byte count.
        media.setSize(file.length());
        media.setCompressed(true);
        media.setCompressPath(file.getAbsolutePath());
        return media;
    }

    private static byte[] download(String url) throws Exception {
        // Plain HTTP GET through URL.openStream, reading the whole body into memory.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
