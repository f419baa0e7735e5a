package com.brareno.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.brareno.unity3d.PPFacade;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays Unity's part, with Robolectric as the Android host: builds the player's Activity, initializes PPFacade and points
 * it at the stand-in server on 127.0.0.1, then runs PPFacade calls given as lines ("loginByGlobalGuest k1") on the main
 * looper, starting each screen the SDK asks for as Android would, and prints each UnitySendMessage that comes back.
 *
 * Run: java ... com.brareno.example.UnityHost <port of the stand-in server> (see README).
 */
public class UnityHost {
    private static final Pattern TOKEN = Pattern.compile("'([^']*)'|(\\S+)");

    /** the UnitySendMessage lines seen so far */
    public final List<String> messages = new ArrayList<>();
    /** the screens started so far, in order */
    public final List<Activity> screens = new ArrayList<>();
    public final PPFacade facade = new PPFacade();
    public final Activity player;

    /** the console as it was before any host: each host replaces the previous one's recorder instead of stacking on it */
    private static final PrintStream CONSOLE = System.out;

    public UnityHost(int port) throws Exception {
        System.setOut(new PrintStream(CONSOLE, true) {
            @Override
            public void println(String line) {
                if (line != null && line.startsWith("UnitySendMessage ")) {
                    synchronized (messages) {
                        messages.add(line);
                    }
                }
                super.println(line);
            }
        });
        player = Robolectric.buildActivity(Activity.class).setup().get();
        // a device without SIM answers "" (Robolectric's default is null, which no device gives)
        shadowOf(player.getSystemService(TelephonyManager.class)).setSimOperatorName("");
        UnityPlayer.currentActivity = player;
        facade.initialize(player);
        call("setProperties '{\"target_server\":\"DEV\",\"develop_env_server_host\":\"127.0.0.1\","
                + "\"develop_env_server_port\":" + port + ",\"develop_env_server_urlprefix\":\"\",\"app_id\":1,"
                + "\"android_target_market\":\"GOOGLEPLAY\",\"log_level\":\"ERROR\"}'");
    }

    /** runs one PPFacade call, lets the looper, the screens and the background work finish, and returns its result */
    public Object call(String line) throws Exception {
        List<String> words = new ArrayList<>();
        Matcher m = TOKEN.matcher(line.trim());
        while (m.find()) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        List<String> args = words.subList(1, words.size());
        List<Method> candidates = new ArrayList<>();
        for (Method method : PPFacade.class.getDeclaredMethods()) {
            if (method.getName().equals(words.get(0)) && method.getParameterCount() == args.size()) {
                candidates.add(method);
            }
        }
        // an overload with typed parameters before one that takes the words as strings
        candidates.sort(Comparator.comparingLong(method -> Arrays.stream(method.getParameterTypes()).filter(String.class::equals).count()));
        for (Method method : candidates) {
            Object[] values = convert(method.getParameterTypes(), args);
            if (values != null) {
                method.setAccessible(true);
                Object result = method.invoke(facade, values);
                settle();
                return result;
            }
        }
        throw new IllegalArgumentException("no PPFacade call " + line);
    }

    private static Object[] convert(Class<?>[] types, List<String> args) {
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            String arg = args.get(i);
            Class<?> type = types[i];
            if (type == String.class) {
                values[i] = arg;
            } else if (type == boolean.class) {
                if (!arg.equals("true") && !arg.equals("false")) return null;
                values[i] = Boolean.parseBoolean(arg);
            } else if (type == String[].class) {
                values[i] = arg.split(",");
            } else if (type == HashMap.class) {
                HashMap<String, String> map = new HashMap<>();
                for (String pair : arg.split(",")) {
                    String[] kv = pair.split("=", 2);
                    map.put(kv[0], kv.length > 1 ? kv[1] : "");
                }
                values[i] = map;
            } else {
                try {
                    values[i] = type == int.class ? (Object) Integer.parseInt(arg) : (Object) Long.parseLong(arg);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }
        return values;
    }

    /** runs the main looper in step with the clock, starts the screens asked for, until nothing new happens for a while */
    public void settle() throws InterruptedException {
        long start = System.currentTimeMillis();
        long quietSince = start;
        int seen = messages.size();
        while (System.currentTimeMillis() - quietSince < 1000 && System.currentTimeMillis() - start < 20000) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            ShadowActivity.IntentForResult next = shadowOf(player).getNextStartedActivityForResult();
            if (next != null) {
                start(next);
                quietSince = System.currentTimeMillis();
            }
            synchronized (messages) {
                if (messages.size() != seen) {
                    seen = messages.size();
                    quietSince = System.currentTimeMillis();
                }
            }
            Thread.sleep(20);
        }
    }

    /**
     * starts the screen an intent names; one that nothing here handles (a store's or Google's sign-in) is cancelled,
     * except Google's sign-in while a test has signed an account in (GoogleSignIn.setSignedInAccountForTest): it answers OK
     */
    private void start(ShadowActivity.IntentForResult request) {
        Intent intent = request.intent;
        if (intent.getComponent() == null) {
            boolean signedIn = String.valueOf(intent.getAction()).startsWith("com.google.android.gms.") && GoogleSignIn.getLastSignedInAccount(player) != null;
            System.out.println("[host] " + (signedIn ? "sign in " : "cancel ") + intent.getAction());
            for (int i = screens.size() - 1; i >= 0 && request.requestCode >= 0; i--) {
                if (!screens.get(i).isFinishing()) {
                    shadowOf(screens.get(i)).receiveResult(intent, signedIn ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
                    break;
                }
            }
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("[host] start " + type.getSimpleName());
            screens.add(Robolectric.buildActivity(type, intent).setup().get());
        } catch (Exception e) {
            System.out.println("[host] screen failed: " + e);
        }
    }

    /** the session: builds the host and runs each line of standard input as a PPFacade call */
    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            UnityHost host = new UnityHost(Integer.getInteger("port", 8123));
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            System.out.println("ready: type a PPFacade call per line, e.g. loginByGlobalGuest k1");
            for (String line; (line = in.readLine()) != null; ) {
                if (line.trim().isEmpty()) continue;
                try {
                    Object result = host.call(line);
                    System.out.println("-> " + (result instanceof String[] ? Arrays.toString((String[]) result) : result));
                } catch (Exception e) {
                    System.out.println("-> error: " + (e.getCause() != null ? e.getCause() : e));
                }
            }
        }
    }

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("port", args[0]);
        }
        Result result = JUnitCore.runClasses(Session.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
