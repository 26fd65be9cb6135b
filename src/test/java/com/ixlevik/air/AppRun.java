/*
 * Lets tests run the app under Robolectric against a local API server as a device would. A test
 * first calls standIn, which makes Retrofit post replies to the main looper and resets the shared
 * server. It then signs in, through the login screen or straight over HTTP, and opens screens from
 * Intents. Nothing the app posts runs until a helper idles the looper, so tests call runUntil
 * after each step that waits on a reply.
 */
package com.ixlevik.air;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixlevik.air.api.model.User;
import com.ixlevik.air.app.screens.user.UserLoginActivity;
import com.ixlevik.air.util.AesEncryptionHelper;
import com.uhooair.biz.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.robolectric.Robolectric;

import standin.api.StandInServer;

import sun.misc.Unsafe;

/**
 * Test helper: runs the app against the API stand-in the way its host would. Replies come on the
 * network threads and are handed to the main looper, which a test lets run with {@link #runUntil}.
 */
public final class AppRun {

    private AppRun() {
    }

    /**
     * Starts the API stand-in afresh from its data folder. Retrofit picks its Android platform (callbacks
     * on the main looper) only on a Dalvik VM, so the VM name says so while Retrofit first loads.
     */
    public static StandInServer standIn() throws Exception {
        // The real VM name is saved first so the finally block puts it back even when the
        // reflection fails.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Class.forName with initialize true runs Platform's static initializer now, while the
            // VM name reads Dalvik, so a first load picks the Android platform.
            Class<?> platform = Class.forName("retrofit2.Platform", true, AppRun.class.getClassLoader());
            // A test that ran before in this JVM may have loaded Retrofit on its Java platform (replies on OkHttp's
            // threads); then the platform is set to the Android one.
            Field field = platform.getDeclaredField("PLATFORM");
            field.setAccessible(true);
            Class<?> android = Class.forName("retrofit2.Platform$Android", true, platform.getClassLoader());
            // The field is replaced only when it holds some other platform, so a repeated call
            // changes nothing.
            if (!android.isInstance(field.get(null))) {
                Constructor<?> create = android.getDeclaredConstructor();
                create.setAccessible(true);
                Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
                theUnsafe.setAccessible(true);
                Unsafe unsafe = (Unsafe) theUnsafe.get(null);
                // PLATFORM is static final, which Field.set refuses, so the new instance is
                // written through Unsafe at the field's static base and offset.
                unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), create.newInstance());
            }
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        // The server is shared across tests in this JVM, so reset is what drops the changes an
        // earlier test made.
        StandInServer server = StandInServer.startShared();
        server.reset();
        return server;
    }

    /** Lets the main looper run until the condition holds, at most {@code millis}; says whether it held. */
    public static boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        // Each round idles the looper, tests the condition, then the deadline, then sleeps 25 ms,
        // so even millis 0 checks once and a wait can run one round past the deadline.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(25);
        }
    }

    /** Lets the main looper run for {@code millis}. */
    public static void runFor(long millis) throws InterruptedException {
        runUntil(() -> false, millis);
    }

    /** Starts the Activity the Intent names, with that Intent, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // getComponent() must be set on the Intent; setup() takes the Activity through create,
        // start, postCreate, resume and visible.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Starts the launcher, signs in with the form as a user does and returns the Intent that the
     * launcher starts next (the main screen's), the session then being stored.
     */
    public static Intent signIn(String email, String password) throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, launch).setup().get();
        runUntil(() -> login.findViewById(R.id.edit_email).isShown(), 10000);
        ((EditText) login.findViewById(R.id.edit_email)).setText(email);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // A one-element array lets the lambda keep the started Intent; after 15 s without one,
        // null is returned.
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null, 15000);
        return next[0];
    }
    /** A session at the stand-in's auth host, opened as the app's sign-in does: the salted password hash, AES with the one-time code. */
    public static User session(String authHost, String username, String password) throws Exception {
        OkHttpClient http = new OkHttpClient();
        // The salt is the uId field of GET /user, and POST /verifyemail answers with the code and
        // id used in the login form.
        String salt = call(http, new Request.Builder().url("https://" + authHost + "/user")).get("uId").getAsString();
        JsonObject challenge = call(http, new Request.Builder().url("https://" + authHost + "/verifyemail")
                .post(new FormBody.Builder().add("username", username).build()));
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest((salt + password + "@vendor.example").getBytes(StandardCharsets.UTF_8));
        // BigInteger with signum 1 reads the digest as positive, and %064x pads it to 64 lowercase
        // hex digits, keeping leading zeros that toString(16) would drop.
        String hash = String.format("%064x", new BigInteger(1, digest));
        JsonObject session = call(http, new Request.Builder().url("https://" + authHost + "/login")
                .post(new FormBody.Builder().add("username", username)
                        .add("password", AesEncryptionHelper.encrypt(challenge.get("code").getAsString(), hash))
                        .add("clientId", challenge.get("id").getAsString()).build()));
        // A reply lacking one of the four fields makes get return null and the getAs call throw.
        User user = new User();
        user.setStatus(session.get("status").getAsInt());
        user.setToken(session.get("token").getAsString());
        user.setRefreshToken(session.get("refreshToken").getAsString());
        user.setDeviceId(session.get("deviceId").getAsString());
        return user;
    }

    private static JsonObject call(OkHttpClient http, Request.Builder request) throws Exception {
        // try-with-resources closes the response after the body is read; the body must be a JSON
        // object, or getAsJsonObject throws.
        try (Response response = http.newCall(request.build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** The host's part: the phone's network goes and comes back, as the system's network callbacks tell it. */
    public static void networkLostAndBack(Network network) {
        ConnectivityManager connectivity = (ConnectivityManager) ApplicationProvider.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each round walks a HashSet copy, so a callback that registers or unregisters while being
        // told does not change the collection being walked.
        for (ConnectivityManager.NetworkCallback callback : new HashSet<>(shadowOf(connectivity).getNetworkCallbacks())) {
            callback.onLost(network);
        }
        // Idling between the rounds lets the app's reaction to the loss run before the network
        // comes back.
        shadowOf(Looper.getMainLooper()).idle();
        for (ConnectivityManager.NetworkCallback callback : new HashSet<>(shadowOf(connectivity).getNetworkCallbacks())) {
            callback.onAvailable(network);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
