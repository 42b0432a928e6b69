/*
 * Stand-in for the phone: its screen and its touch, nothing more. It is not part of the app and it
 * is not a test. main() starts the stand-in servers on 127.0.0.1, points the app at them (system
 * property magnifier.api.host, which ApiConfig reads), then runs this class under Robolectric (it
 * only runs under a JUnit runner, hence @RunWith and one @Test method; the class name keeps
 * surefire from taking it for a test). There it launches the manifest's MAIN/LAUNCHER activity
 * with the real manifest, Application class and resources, and reads typed commands from stdin
 * (README.md lists them). After each command it lets the main looper run and the network replies
 * arrive, starts what the app started (activities, services) as the system would, and prints the
 * screen.
 */
package com.talrivex.stub.phone;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talrivex.stub.backend.Backend;
import com.talrivex.stub.quote.QuoteServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Phone {

    private static final String USAGE = "commands: show | tap ID|TEXT | type ID TEXT | back | wait MS"
            + " | shot FILE.png | start ACTIVITY [key=value ...] | js METHOD [ARG ...] | scroll ID|TEXT"
            + " | example DIR | quit";
    /** Settling: rounds of a short real-time wait; it ends after QUIET rounds with nothing to do. */
    private static final int ROUND_MS = 25, QUIET = 16, MAX_ROUNDS = 400;

    public static void main(String[] args) throws Exception {
        Backend backend = Backend.start(0);
        System.setProperty("magnifier.api.host", "127.0.0.1:" + backend.getPort());
        QuoteServer quotes = new QuoteServer(0);
        System.setProperty("magnifier.quote.host", "127.0.0.1:" + quotes.getPort());
        backend.getState().setStockMarket(quotes.market());
        System.out.println("(stand-ins: backend 127.0.0.1:" + backend.getPort() + ", quotes 127.0.0.1:"
                + quotes.getPort() + ")");
        String release = System.getProperty("phone.release");  // "LATEST,MIN": the backend offers it
        if (release != null) {
            String[] versions = release.split(",");
            backend.getState().setRelease(versions[0], versions[versions.length - 1],
                    "http://127.0.0.1:" + backend.getPort() + "/download/app.apk", "新版本 " + versions[0]);
        }
        Result result;
        try {
            result = new JUnitCore().run(Phone.class);
        } finally {
            backend.stop();
            quotes.stop();
        }
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** An activity on the stack, and who started it for a result. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity activity;
        final Screen caller;
        final int requestCode;
        boolean started, resumed;

        Screen(ActivityController<? extends Activity> controller, Screen caller, int requestCode) {
            this.controller = controller;
            this.activity = controller.get();
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    private final List<Screen> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private Application app;
    private ShadowLooper looper;
    private HandlerThread javaBridge;
    private PrintStream out;
    private int toastsSeen, startId;

    @Test
    public void run() throws Exception {
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());  // the phone's clock shows the date and time
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);  // the phone's storage
        looper = shadowOf(Looper.getMainLooper());
        out = new PrintStream(new FileOutputStream(java.io.FileDescriptor.out), true, "UTF-8");
        Thread.UncaughtExceptionHandler appHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {  // the crash is shown, then the app's handler
            crash("thread " + thread.getName(), e);
            if (appHandler != null) {
                appHandler.uncaughtException(thread, e);
            }
        });
        // the phone's user has allowed what the app asks for
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (asked != null) {
            shadowOf(app).grantPermissions(asked);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        if (found.isEmpty()) {
            out.println("The manifest declares no MAIN/LAUNCHER activity.");
        } else {
            launcher.setClassName(app.getPackageName(), found.get(0).activityInfo.name)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            open(launcher, null, -1);
        }
        settle();
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            if (line.equals("quit")) {
                break;
            }
            try {
                command(line);
            } catch (Throwable t) {
                crash("command " + line, t);
            }
            settle();
            show();
        }
    }

    private void command(String line) throws Exception {
        int space = line.indexOf(' ');
        String verb = space < 0 ? line : line.substring(0, space);
        String rest = space < 0 ? "" : line.substring(space + 1).trim();
        switch (verb) {
            case "show":
                break;
            case "tap":
                tap(rest);
                break;
            case "type": {
                int at = rest.indexOf(' ');
                type(at < 0 ? rest : rest.substring(0, at), at < 0 ? "" : rest.substring(at + 1));
                break;
            }
            case "back":
                back();
                break;
            case "wait":
                waitFor(Long.parseLong(rest));
                break;
            case "shot":
                shot(rest);
                break;
            case "start":
                start(rest);
                break;
            case "js":
                js(rest);
                break;
            case "scroll":
                scroll(rest);
                break;
            case "example": {
                File dir = new File(rest.isEmpty() ? "." : rest);
                new Example(dir.isAbsolute() ? dir : new File(System.getProperty("phone.dir", "."), rest), out).run();
                break;
            }
            default:
                out.println(USAGE);
        }
    }

    // ---- touch ----

    private void tap(String what) {
        View view = find(what);
        if (view == null) {
            return;
        }
        if (!view.isEnabled()) {
            out.println(what + " is disabled: the tap does nothing");
            return;
        }
        // The touch goes to the nearest clickable view holding it, or to the list row it is in.
        for (View target = view; ; ) {
            ViewParent parent = target.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                return;
            }
            if (target.isClickable() || !(parent instanceof View)) {
                // A tap here is only performClick or performItemClick, with no MotionEvent
                // dispatched. On an Android phone a finger's touch also reaches OnTouchListeners,
                // onTouchEvent overrides and pressed states; here none of them see it.
                target.performClick();
                return;
            }
            target = (View) parent;
        }
    }

    private void type(String id, String text) {
        View view = find(id);
        if (view == null) {
            return;
        }
        if (!(view instanceof TextView) || !view.isEnabled()) {
            out.println(id + " takes no typing");
            return;
        }
        // Typing replaces the whole text with one setText call, and no soft keyboard shows.
        // Android's keyboard sends keys or IME edits one at a time, so a TextWatcher or key
        // listener that sees one change per character there sees a single change here.
        view.requestFocus();
        ((TextView) view).setText(text);
        if (view instanceof EditText) {
            ((EditText) view).setSelection(((EditText) view).length());
        }
    }

    private void back() {
        List<View> windows = windows();
        if (windows.isEmpty()) {
            out.println("no window on the screen");
            return;
        }
        View front = windows.get(windows.size() - 1);
        boolean taken = front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        taken |= front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Screen top = top();
        if (!taken && top != null && front == top.activity.getWindow().peekDecorView()) {
            top.activity.onBackPressed();
        }
    }

    /** A swipe that brings the view with this id name (or text) in the front window into sight. */
    private void scroll(String what) {
        List<View> windows = windows();
        if (windows.isEmpty()) {
            out.println("no window on the screen");
            return;
        }
        List<View> views = new ArrayList<>();
        collectAll(windows.get(windows.size() - 1), views);
        for (View view : views) {
            if (what.equals(idName(view)) || what.equals(text(view))) {
                // Unlike a swipe on Android, no touch events are sent. Only the ancestors that act
                // on requestRectangleOnScreen move, and scroll listeners never see a touch or
                // fling scroll state.
                view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
                return;
            }
        }
        out.println("no view " + what + " in the front window");
    }

    private static void collectAll(View view, List<View> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectAll(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** The visible view with this id name in the front window; else the one showing this text. */
    private View find(String what) {
        List<View> windows = windows();
        if (windows.isEmpty()) {
            out.println("no window on the screen");
            return null;
        }
        List<View> views = new ArrayList<>();
        collect(windows.get(windows.size() - 1), views);
        for (View view : views) {
            if (what.equals(idName(view))) {
                return view;
            }
        }
        for (View view : views) {
            if (what.equals(text(view)) || what.equals(String.valueOf(view.getContentDescription()))) {
                return view;
            }
        }
        out.println("no visible view " + what + " in the front window");
        return null;
    }

    // ---- the clock and the looper ----

    /** Runs the main looper, follows started activities and services, until quiet (bounded). */
    private void settle() {
        for (int round = 0, quiet = 0; round < MAX_ROUNDS && quiet < QUIET; round++) {
            boolean busy = loadPages();
            if (!looper.isIdle()) {
                busy = true;
                try {
                    looper.idle();
                } catch (Throwable t) {
                    crash("main looper", t);
                }
            }
            try {
                busy |= follow();
            } catch (Throwable t) {
                crash("system", t);
            }
            if (busy) {
                quiet = 0;
            } else {
                quiet++;
                pause(ROUND_MS);
            }
        }
    }

    /** The page each WebView on the screen has loaded. */
    private final WeakHashMap<WebView, String> loaded = new WeakHashMap<>();

    /** A phone's WebView finishes loading the page it was given: its clients hear so. */
    private boolean loadPages() {
        List<WebView> views = new ArrayList<>();
        for (View root : windows()) {
            webViews(root, views);
        }
        boolean busy = false;
        for (WebView view : views) {
            String url = shadowOf(view).getLastLoadedUrl();
            if (url == null || loaded.containsKey(view) && (url.startsWith("javascript:") || url.equals(loaded.get(view)))) {
                continue;
            }
            loaded.put(view, url);
            busy = true;
            if (shadowOf(view).getWebViewClient() != null) {
                // Only onPageFinished and then onProgressChanged(view, 100) are called, once for
                // each new URL, and no page content is fetched. A WebView on Android calls
                // onPageStarted first and reports progress while the page loads.
                shadowOf(view).getWebViewClient().onPageFinished(view, url);
            }
            if (shadowOf(view).getWebChromeClient() != null) {
                shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
            }
        }
        return busy;
    }

    private static void webViews(View view, List<WebView> found) {
        if (view instanceof WebView) {
            found.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                webViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private void waitFor(long ms) {
        for (long left = ms; left > 0; left -= 100) {
            try {
                looper.idleFor(Duration.ofMillis(Math.min(100, left)));
            } catch (Throwable t) {
                crash("main looper", t);
            }
            try {
                follow();
            } catch (Throwable t) {
                crash("system", t);
            }
            pause(2);
        }
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- the system side: activities and services the app starts ----

    private boolean follow() {
        boolean changed = false;
        ShadowApplication system = shadowOf(app);
        ShadowActivity.IntentForResult started;
        while ((started = system.getNextStartedActivityForResult()) != null) {
            system.getNextStartedActivity();
            open(started.intent, top(), started.requestCode);
            changed = true;
        }
        Intent intent;
        while ((intent = system.getNextStartedService()) != null) {
            startService(intent);
            changed = true;
        }
        while ((intent = system.getNextStoppedService()) != null) {
            stopService(serviceName(intent));
            changed = true;
        }
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                stopService(name);
                changed = true;
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (i < stack.size() && stack.get(i).activity.isFinishing()) {
                close(stack.get(i), true);
                changed = true;
            }
        }
        return changed;
    }

    /** The phone's gallery or camera: the user picks or takes a photo (one plain colour). */
    private void photo(Intent asked, Screen caller, int requestCode) {
        Uri picture = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (picture == null) {
            picture = Uri.fromFile(new File(app.getCacheDir(), "photo-" + System.nanoTime() + ".jpg"));
        }
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(0x5A, 0x8F, 0x3C));
        try (OutputStream file = "file".equals(picture.getScheme())
                ? new FileOutputStream(picture.getPath()) : app.getContentResolver().openOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, file);
        } catch (Exception e) {
            crash("photo " + picture, e);
            return;
        }
        out.println("(the user " + (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction()) ? "takes" : "picks")
                + " a photo: " + picture + ")");
        Intent data = new Intent().setData(picture);
        // The caller always gets RESULT_OK with the picture's Uri as data. On Android the user may
        // leave the camera or gallery without a picture, and the caller then gets RESULT_CANCELED.
        run(caller, () -> shadowOf(caller.activity).callOnActivityResult(requestCode, Activity.RESULT_OK, data));
    }

    /** Starts the activity the intent names, as the system does when the app or the host asks. */
    private void open(Intent intent, Screen caller, int requestCode) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) && caller != null) {
            // The system's permission prompt: it answers with what the phone's user has granted.
            String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            int[] results = new int[names.length];
            for (int i = 0; i < names.length; i++) {
                results[i] = app.checkSelfPermission(names[i]);
            }
            out.println("(permissions " + String.join(", ", names) + ": "
                    + (Arrays.stream(results).allMatch(r -> r == 0) ? "granted" : "not all granted") + ")");
            // No prompt window appears and the caller is not paused and resumed around it, as it
            // is on Android while the prompt is shown. onRequestPermissionsResult runs at once,
            // with the grants run() made at start.
            run(caller, () -> caller.activity.onRequestPermissionsResult(requestCode, names, results));
            return;
        }
        Intent asked = Intent.ACTION_CHOOSER.equals(intent.getAction())
                ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        if (caller != null && asked != null && (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())
                || (Intent.ACTION_GET_CONTENT.equals(asked.getAction()) || Intent.ACTION_PICK.equals(asked.getAction()))
                && String.valueOf(asked.getType()).startsWith("image"))) {
            photo(asked, caller, requestCode);
            return;
        }
        String name;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
                // The intent is only printed: nothing starts. An Android phone would open the
                // other app's screen, and the app's startActivity would throw
                // ActivityNotFoundException where nothing resolves; here the app sees neither.
                out.println("(leaves the app: " + intent + ")");
                return;
            }
            name = info.activityInfo.name;
        }
        ActivityInfo declared = declared(name);
        if (declared == null) {
            out.println("(not declared in the manifest: " + name + ")");
            return;
        }
        Class<? extends Activity> type = load(name, Activity.class);
        if (type == null) {
            return;
        }
        // singleTask and singleInstance reuse the screen in the stack, clearing those above it
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || declared.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || declared.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
            // Only CLEAR_TOP, singleTask and singleInstance reach this search. A singleTop
            // activity, or FLAG_ACTIVITY_SINGLE_TOP without CLEAR_TOP, gets a new instance even
            // when the same class is on top, where Android would hand the intent to onNewIntent.
            // All screens share this one stack, so singleInstance gets no task of its own, and
            // NEW_TASK or CLEAR_TASK change nothing.
            int at = stack.size() - 1;
            while (at >= 0 && stack.get(at).activity.getClass() != type) {
                at--;
            }
            if (at >= 0) {
                while (stack.size() > at + 1) {
                    close(stack.get(stack.size() - 1), false);
                }
                Screen kept = stack.get(at);
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                        || declared.launchMode != ActivityInfo.LAUNCH_MULTIPLE) {
                    out.println("(new intent to " + type.getSimpleName() + ")");
                    run(kept, () -> kept.controller.newIntent(intent));
                    bringBack(null);
                    return;
                }
                kept.activity.finish();
                close(kept, false);
            }
        }
        ActivityController<? extends Activity> controller;
        try {
            controller = Robolectric.buildActivity(type, new Intent(intent).setClassName(app.getPackageName(), name));
        } catch (Throwable t) {
            crash(name, t);
            return;
        }
        Screen below = top();
        if (below != null && below.resumed) {
            below.resumed = false;
            run(below, () -> below.controller.windowFocusChanged(false).pause());  // covered: its window loses focus
        }
        Screen screen = new Screen(controller, caller, requestCode);
        stack.add(screen);
        out.println("(opens " + type.getSimpleName() + ")");
        boolean opened = run(screen, () -> {
            screen.controller.create();
            if (!screen.activity.isFinishing()) {
                screen.controller.start().postCreate(null);
                screen.started = true;
                screen.controller.resume().visible().topActivityResumed(true).windowFocusChanged(true);
                screen.resumed = true;
            }
        });
        if (!opened) {
            stack.remove(screen);
            bringBack(null);
        } else if (below != null && below.started && screen.resumed && !screen.activity.getWindow().isFloating()) {
            below.started = false;
            run(below, below.controller::stop);
        }
    }

    /** A finished activity leaves: its result goes to its caller, the one below comes back. */
    private void close(Screen screen, boolean uncover) {
        boolean wasTop = screen == top();
        stack.remove(screen);
        out.println("(" + screen.activity.getClass().getSimpleName() + " finishes)");
        if (screen.resumed) {
            screen.resumed = false;
            run(screen, screen.controller::pause);
        }
        Runnable result = null;
        if (screen.requestCode >= 0 && stack.contains(screen.caller)) {
            ShadowActivity finished = shadowOf(screen.activity);
            result = () -> shadowOf(screen.caller.activity).callOnActivityResult(
                    screen.requestCode, finished.getResultCode(), finished.getResultIntent());
        }
        if (wasTop && uncover) {
            bringBack(result);
        } else if (result != null) {
            run(screen.caller, result);
        }
        run(screen, () -> {
            if (screen.started) {
                screen.started = false;
                screen.controller.stop();
            }
            screen.controller.destroy();
        });
    }

    /** The activity now on top comes back (its result first, if it waits for one). */
    private void bringBack(Runnable result) {
        Screen top = top();
        if (top == null || top.resumed) {
            if (top != null && result != null) {
                run(top, result);
            }
            return;
        }
        run(top, () -> {
            if (!top.started) {
                top.controller.restart();
                top.started = true;
            }
            if (result != null) {
                result.run();
            }
            top.controller.resume().topActivityResumed(true).windowFocusChanged(true);
            top.resumed = true;
        });
    }

    private void start(String args) {
        String[] words = args.split("\\s+");
        if (words[0].isEmpty()) {
            out.println(USAGE);
            return;
        }
        List<String> matches = new ArrayList<>();
        try {
            for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_ACTIVITIES).activities) {
                if (info.name.equals(words[0]) || info.name.endsWith("." + words[0])) {
                    matches.add(info.name);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (matches.size() != 1) {
            out.println(matches.isEmpty() ? "no declared activity " + words[0] : "which one? " + matches);
            return;
        }
        Intent intent = new Intent().setClassName(app.getPackageName(), matches.get(0))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (int i = 1; i < words.length; i++) {
            int eq = words[i].indexOf('=');
            if (eq > 0) {
                putExtra(intent, words[i].substring(0, eq), words[i].substring(eq + 1));
            }
        }
        open(intent, null, -1);
    }

    /** The page calls a method of the object the screen's WebView was handed as "AppJs". */
    private void js(String args) throws Exception {
        String[] words = args.split("\\s+");
        List<WebView> pages = new ArrayList<>();
        for (View root : windows()) {
            webViews(root, pages);
        }
        Object bridge = null;
        for (WebView page : pages) {
            bridge = shadowOf(page).getJavascriptInterface("AppJs");
            if (bridge != null) {
                out.println("(page " + page.getUrl() + ")");
                break;
            }
        }
        if (bridge == null) {
            out.println("no page with the AppJs bridge on the screen");
            return;
        }
        // getMethods lists every public method, including those inherited from Object such as
        // toString or hashCode. Android's WebView exposes to a page only the methods annotated
        // @JavascriptInterface.
        for (Method method : bridge.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(words[0]) || types.length != words.length - 1) {
                continue;
            }
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // Only boolean parameters are converted; every other parameter gets the word as a
                // String. For an int or double parameter, invoke then throws
                // IllegalArgumentException, and that exception is printed as the result. A WebView
                // would convert a JavaScript number.
                values[i] = types[i] == boolean.class ? Boolean.valueOf(words[i + 1]) : words[i + 1];
            }
            Object target = bridge;
            Object[] result = new Object[1];
            CountDownLatch called = new CountDownLatch(1);
            new Handler(bridgeThread().getLooper()).post(() -> {
                try {
                    result[0] = method.invoke(target, values);
                } catch (InvocationTargetException e) {
                    result[0] = e.getCause();
                    crash("js " + words[0], e.getCause());
                } catch (Exception e) {
                    result[0] = e;
                }
                called.countDown();
            });
            called.await();
            out.println("js " + words[0] + " -> " + result[0]);
            return;
        }
        out.println("AppJs has no " + words[0] + " taking " + (words.length - 1) + " arguments");
    }

    /** The thread a WebView calls its bridge on ("JavaBridge"): one for all pages, with its own Looper. */
    private HandlerThread bridgeThread() {
        if (javaBridge == null) {
            javaBridge = new HandlerThread("JavaBridge");
            javaBridge.start();
        }
        return javaBridge;
    }

    /** VALUE is text, true/false, int:NUMBER, or CLASS{JSON}: an object of the app's class made from JSON. */
    private void putExtra(Intent intent, String key, String value) {
        int brace = value.indexOf('{');
        if (value.equals("true") || value.equals("false")) {
            intent.putExtra(key, Boolean.parseBoolean(value));
        } else if (value.matches("int:-?\\d+")) {
            intent.putExtra(key, Integer.parseInt(value.substring(4)));
        } else if (brace > 0 && value.endsWith("}") && value.substring(0, brace).matches("[\\w.$]+")) {
            Object object = new Gson().fromJson(value.substring(brace), load(value.substring(0, brace), Object.class));
            if (object instanceof Parcelable) {
                intent.putExtra(key, (Parcelable) object);
            } else {
                intent.putExtra(key, (Serializable) object);
            }
        } else {
            intent.putExtra(key, value);
        }
    }

    private void startService(Intent intent) {
        String name = serviceName(intent);
        if (name == null) {
            out.println("(no service of the app takes " + intent + ")");
            return;
        }
        Class<? extends Service> type = load(name, Service.class);
        if (type == null) {
            return;
        }
        try {
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(type, intent).create();
                services.put(name, service);
            }
            // startId is one counter shared by all services, and it is never reset when a service
            // stops. On Android each service instance numbers its own starts from 1, so
            // stopSelf(startId) can behave differently here.
            service.withIntent(intent).startCommand(0, ++startId);
        } catch (Throwable t) {
            crash(name, t);
        }
    }

    private void stopService(String name) {
        ServiceController<? extends Service> service = name == null ? null : services.remove(name);
        if (service != null) {
            try {
                service.destroy();
            } catch (Throwable t) {
                crash(name, t);
            }
        }
    }

    private String serviceName(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        }
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        return info == null ? null : info.serviceInfo.name;
    }

    private ActivityInfo declared(String name) {
        try {
            return app.getPackageManager().getActivityInfo(
                    new android.content.ComponentName(app.getPackageName(), name), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private <T> Class<? extends T> load(String name, Class<T> kind) {
        try {
            return Class.forName(name, false, getClass().getClassLoader()).asSubclass(kind);
        } catch (ClassNotFoundException | LinkageError | ClassCastException e) {
            out.println(name + " can't be loaded: it is not in the build (" + e + ")");
            return null;
        }
    }

    private boolean run(Screen screen, Runnable step) {
        try {
            step.run();
            return true;
        } catch (Throwable t) {
            // Android ends the app's process on an uncaught exception in its main thread. Here the
            // throwable is only printed and the session goes on, with the stack and the started
            // and resumed flags left as they were when it threw.
            crash(screen.activity.getClass().getName(), t);
            return false;
        }
    }

    private void crash(String where, Throwable t) {
        out.println("!! the app crashed (" + where + "): " + t);
        for (Throwable cause = t; cause != null; cause = cause.getCause()) {
            if (cause != t) {
                out.println("   caused by " + cause);
            }
            StackTraceElement[] frames = cause.getStackTrace();
            for (int i = 0; i < Math.min(15, frames.length); i++) {
                if (frames[i].getClassName().startsWith("org.robolectric.")
                        || frames[i].getClassName().startsWith(Phone.class.getName())) {
                    break;
                }
                out.println("     at " + frames[i]);
            }
        }
    }

    private Screen top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    // ---- the screen ----

    /** The windows on the screen, bottom to front: the top opaque activity's and those over it. */
    private List<View> windows() {
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        int from = -1;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Window window = stack.get(i).activity.getWindow();
            int at = roots.indexOf(window.peekDecorView());
            if (at >= 0) {
                from = at;
                if (!window.isFloating()) {
                    break;
                }
            }
        }
        List<View> shown = new ArrayList<>();
        for (int i = Math.max(from, 0); from >= 0 && i < roots.size(); i++) {
            if (roots.get(i).getVisibility() == View.VISIBLE) {
                shown.add(roots.get(i));
            }
        }
        return shown;
    }

    private void show() {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Object text = ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text");
            out.println("toast: " + text);
        }
        StringBuilder names = new StringBuilder();
        for (Screen screen : stack) {
            names.append(names.length() == 0 ? "" : " > ").append(screen.activity.getClass().getSimpleName());
        }
        Screen top = top();
        out.println("== " + (top == null ? "(no activity)" : top.activity.getClass().getName())
                + "   [stack: " + names + "]");
        for (View root : windows()) {
            out.println("-- " + owner(root));
            List<View> views = new ArrayList<>();
            collect(root, views);
            for (View view : views) {
                String line = describe(view);
                if (line != null) {
                    out.println("   " + line);
                }
            }
        }
        out.flush();
    }

    /** Who owns a window: the activity, dialog or popup it shows. */
    private String owner(View root) {
        for (Screen screen : stack) {
            if (screen.activity.getWindow().peekDecorView() == root) {
                return "activity " + screen.activity.getClass().getSimpleName();
            }
        }
        Object window = field(root, "mWindow");
        Object callback = window instanceof Window ? ((Window) window).getCallback() : null;
        for (int i = 0; i < 3 && callback != null && !(callback instanceof Dialog); i++) {
            callback = field(callback, "mWrapped");
        }
        return callback instanceof Dialog ? "dialog " + callback.getClass().getName()
                : "window " + root.getClass().getSimpleName();
    }

    private static Object field(Object object, String name) {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (ReflectiveOperationException | RuntimeException e) {
                return null;
            }
        }
        return null;
    }

    /** The views of a window a user can see, in drawing order. */
    private void collect(View view, List<View> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        View root = view.getRootView();
        // (Robolectric lays out no WebView: it has no size here.)
        if (root.getWidth() > 0 && !view.getGlobalVisibleRect(new Rect())
                && !(view instanceof android.webkit.WebView)) {
            return;
        }
        into.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), into);
            }
        }
    }

    private static String describe(View view) {
        String id = idName(view);
        String text = text(view);
        CharSequence about = view.getContentDescription();
        if (text == null && about == null && !(view instanceof android.webkit.WebView)
                && (id == null || view instanceof ViewGroup && !view.isClickable() && !(view instanceof AdapterView))) {
            return null;
        }
        StringBuilder line = new StringBuilder(id == null ? "-" : id).append("  ")
                .append(view.getClass().getSimpleName());
        if (text != null) {
            line.append("  \"").append(text).append('"');
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            line.append("  hint \"").append(flat(((TextView) view).getHint())).append('"');
        }
        if (about != null) {
            line.append("  about \"").append(flat(about)).append('"');
        }
        if (view instanceof android.webkit.WebView) {
            line.append("  url ").append(((android.webkit.WebView) view).getUrl());
        }
        if (view instanceof CompoundButton) {
            line.append(((CompoundButton) view).isChecked() ? "  [checked]" : "  [unchecked]");
        }
        if (!view.isEnabled()) {
            line.append("  [disabled]");
        }
        return line.toString();
    }

    private static String idName(View view) {
        int id = view.getId();
        if (id == View.NO_ID || (id >>> 24) == 0) {
            return null;
        }
        try {
            Resources resources = view.getResources();
            String entry = resources.getResourceEntryName(id);
            return "android".equals(resources.getResourcePackageName(id)) ? "android:" + entry : entry;
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private static String text(View view) {
        if (!(view instanceof TextView)) {
            return null;
        }
        CharSequence text = ((TextView) view).getText();
        return text == null || text.length() == 0 ? null : flat(text);
    }

    private static String flat(CharSequence text) {
        String s = text.toString().trim().replace("\n", "\\n");
        return s.length() > 80 ? s.substring(0, 77) + "..." : s;
    }

    private void shot(String file) throws Exception {
        List<View> windows = windows();
        if (windows.isEmpty()) {
            out.println("no window on the screen");
            return;
        }
        android.util.DisplayMetrics display = app.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View root : windows) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
            }
            Rect at = new Rect();
            android.view.Gravity.apply(params.gravity, root.getWidth(), root.getHeight(),
                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), params.x, params.y, at);
            canvas.save();
            canvas.translate(at.left, at.top);
            root.draw(canvas);
            canvas.restore();
        }
        File target = new File(file);
        if (!target.isAbsolute()) {
            target = new File(System.getProperty("phone.dir", "."), file);
        }
        try (OutputStream png = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        out.println("saved " + target.getPath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
