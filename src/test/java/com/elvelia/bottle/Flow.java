package com.elvelia.bottle;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elvelia.bottle.api.ApiHttpClient;
import com.elvelia.bottle.audio.library.AudioPlayManager;
import com.elvelia.bottle.push.JWebSocketClientService;
import com.elvelia.bottle.utils.SPUtil;
import com.liulishuo.filedownloader.FileDownloadServiceProxy;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubserver.Sms;
import stubserver.StubServer;

/** Drives the app the way a user and the backend would: start, wait, click, read. */
public final class Flow {

    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000000));

    private Flow() {
    }

    public static StubServer server() {
        return StubServer.shared();
    }

    /** A fresh phone number, so each test has its own account. */
    public static String newPhone() {
        return "139" + String.format("%08d", PHONES.incrementAndGet() % 100000000);
    }

    /** Lets the main looper run (virtual time too) until the condition holds; fails after 30 s. */
    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Starts the app as the launcher does. */
    public static Activity startApp() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(intent);
    }

    /**
     * Starts an activity as the system would. Once a session is stored it also hosts the push service
     * (Robolectric binds none by itself: it creates the service with that session and hands its binder
     * to bindService for that service's intent alone), and it always hosts the downloader's service
     * the same way. The choreographer is paused, so endless animations advance only with the clock.
     */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        hostDownloadService();
        hostPushService();
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Application hosted;
    private static JWebSocketClientService hostedService;

    /** The service of an earlier test's app (an ended process) closes its socket; bindService gets the new one's binder. */
    private static void hostPushService() {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        if (hosted == app || ((String) SPUtil.get(app, Setting.SKEY, "")).isEmpty()) {
            return;
        }
        if (hostedService != null) {
            hostedService.onDestroy();
        }
        hosted = app;
        Intent intent = new Intent(app, JWebSocketClientService.class);
        hostedService = Robolectric.buildService(JWebSocketClientService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, JWebSocketClientService.class),
                hostedService.onBind(intent));
    }

    private static Application downloadHost;

    /** The downloader's link to an earlier test's service (an ended process) is dropped, so the app binds the new one. */
    public static void hostDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        if (downloadHost == app) {
            return;
        }
        if (downloadHost != null) {
            FileDownloadServiceProxy.getImpl().unbindByContext(downloadHost);
        }
        downloadHost = app;
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent).create().get();
        // On a device the service runs in its own process; here it shares the app's statics, so the app's side gets
        // back its context and its message receiver, which the service's onCreate took.
        FileDownloadHelper.holdContext(app);
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(intent));
    }

    /** Logs in as the account from the start and returns the main screen once it has my profile. */
    public static MainActivity main(Account account) {
        saveLogin(account);
        MainActivity main = next(startApp(), MainActivity.class);
        until("my profile", () -> ((App) main.getApplication()).getUserInfo() != null);
        return main;
    }

    /** The first EditText in the view tree. */
    public static EditText editText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits until `from` starts an activity of the given class, then starts it. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent[] started = new Intent[1];
        until(cls.getSimpleName() + " to start", () -> {
            Intent i = shadowOf(from).peekNextStartedActivity();
            if (i != null && i.getComponent() != null && !i.getComponent().getClassName().equals(cls.getName())) {
                shadowOf(from).getNextStartedActivity();
                return false;
            }
            return (started[0] = i) != null;
        });
        shadowOf(from).getNextStartedActivity();
        return cls.cast(start(started[0]));
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("view " + a.getResources().getResourceEntryName(id), v);
        v.performClick();
        // One frame: with the choreographer paused, a pending layout holds back the main queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** An account made through the server's API as a client would: phone, SMS code, profile. */
    public static final class Account {
        public final String phone;
        public final String code;
        public final String skey;
        public final String uid;

        Account(String phone, String code, String skey, String uid) {
            this.phone = phone;
            this.code = code;
            this.skey = skey;
            this.uid = uid;
        }
    }

    public static Account signUp(String name, String sex) {
        String phone = newPhone();
        call("account/account-read/mobile-sms-code?phone=" + phone, "");
        String code = Sms.lastCode(phone);
        JSONObject login = call("account/account-read/mobile-sms-login?phone=" + phone + "&code=" + code, "").getJSONObject("data");
        String skey = login.getString("skey");
        call("account/account-read/update-user-info?sex=" + sex + "&name=" + enc(name) + "&birthday=1998-06-18", skey);
        String uid = call("account/account-read/get-user-info?", skey).getJSONObject("data").getString("id");
        return new Account(phone, code, skey, uid);
    }

    /** What the app keeps after a login, so that the next start logs in again. */
    public static void saveLogin(Account account) {
        Context context = RuntimeEnvironment.getApplication();
        SPUtil.put(context, Setting.APP_PHONE, account.phone);
        SPUtil.put(context, Setting.APP_PHONE_CODE, account.code);
        SPUtil.put(context, Setting.SKEY_NAME, "skey");
        SPUtil.put(context, Setting.SKEY, account.skey);
        // The app process reads the stored session when it starts; here App started before the login was saved.
        ApiHttpClient.init(context);
    }

    /** Calls the stand-in server as the account (skey may be empty) and returns the whole answer. */
    public static JSONObject call(String pathAndQuery, String skey) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server().apiUrl() + pathAndQuery).openConnection();
            c.setRequestProperty("Cookie", "skey=" + skey);
            try (InputStream in = c.getInputStream()) {
                return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores the bytes on the stand-in OSS under the path, as another user's upload would, and returns their address. */
    public static String upload(String path, byte[] data) {
        try {
            HttpURLConnection put = (HttpURLConnection) new URL(server().ossUrl() + path).openConnection();
            put.setRequestMethod("PUT");
            put.setDoOutput(true);
            put.getOutputStream().write(data);
            if (put.getResponseCode() != 200) {
                throw new IllegalStateException("upload " + put.getResponseCode());
            }
            return server().ossUrl() + path;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's voice player (AudioPlayManager's), or null while none plays. */
    public static MediaPlayer voicePlayer() {
        try {
            java.lang.reflect.Field player = AudioPlayManager.class.getDeclaredField("mPlayer");
            player.setAccessible(true);
            return (MediaPlayer) player.get(AudioPlayManager.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** A small PNG file in the app's cache folder. */
    public static File image(String name) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /**
     * Answers the picker or camera the activity started for a result, as the user choosing the
     * image would: the camera writes behind EXTRA_OUTPUT, a picker hands back the file's Uri.
     */
    public static void answerPhoto(Activity a, File picked) throws IOException {
        ShadowActivity shadow = shadowOf(a);
        until("picker", () -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        Intent data = new Intent();
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            // EXTRA_OUTPUT is a FileProvider Uri of a file in the app's cache folder.
            File dir = a.getExternalCacheDir() != null ? a.getExternalCacheDir() : a.getCacheDir();
            Files.copy(picked.toPath(), new File(dir, output.getLastPathSegment()).toPath());
        } else {
            data.setData(Uri.fromFile(picked));
        }
        shadow.receiveResult(started.intent, Activity.RESULT_OK, data);
    }
}
