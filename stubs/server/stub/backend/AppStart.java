// The app's start (not a test), in place of a device: Robolectric hosts the app against the backend
// stand-in, starts the launcher activity, follows the activities the app starts as Android would,
// and after every command prints the top screen's texts and writes its picture to target/screens/.
// Commands come from the file named by -Dstart.script, or from standard input. Run it with
// stubs/start.
package stub.backend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.Window;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import carro.base.prefs.PrefsHelper;
import sg.mitazo.auctions.AuctionApplication;
import sg.mitazo.auctions.MyFirebaseMessagingService;
import sg.mitazo.auctions.ui.splash.SplashActivity;

/**
 * Keeps the app's activities in one list, bottom first, and after each command steps the main
 * looper, lets follow() start the activities the app asked for and drop the finished ones, then
 * prints and draws the top screen. Results of finished activities wait in their caller's Entry
 * until uncover() hands them over, so a caller only sees them once it is back on top. All
 * activities share this one list, so there is never a second task.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    private static final String HELP = "commands: screen | tap <text|id>[#n] | type <id|hint|label> <text> | back"
            + " | menu <id|title> | scroll [up] | push <subject>|<body>|<auction_id> | expire | notification | alarm | wait <seconds> | quit";

    /** An activity of the task, with the request it was started for and the results waiting for it. */
    private static class Entry {
        ActivityController<? extends Activity> controller;
        Activity activity;
        Intent intent;
        int requestCode;
        Entry caller;
        boolean stopped;
        List<Object[]> results = new ArrayList<>();
    }

    private final List<Entry> stack = new ArrayList<>();
    private int photos;
    private final File screensDir = new File("target/screens");
    private Application app;
    private Backend backend;
    private int requestsSeen;
    private int screens;
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        backend = Backend.start();
        try {
            backend.pointAppHere();
            app = RuntimeEnvironment.getApplication();
            screensDir.mkdirs();
            for (File old : screensDir.listFiles()) {
                old.delete();
            }
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (launcher == null) {
                launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class);
            }
            System.out.println("backend stand-in at " + backend.url());
            launch(launcher, -1, null);
            settle(60);
            show();
            String script = System.getProperty("start.script");
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    script == null || script.isEmpty() ? System.in : new FileInputStream(script), StandardCharsets.UTF_8));
            boolean echo = script != null && !script.isEmpty();
            System.out.println(HELP);
            while (true) {
                System.out.print("> ");
                System.out.flush();
                String line = in.readLine();
                if (line == null || line.trim().equals("quit")) {
                    break;
                }
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (echo) {
                    System.out.println(line);
                }
                try {
                    if (command(line)) {
                        settle(60);
                        show();
                    }
                } catch (Throwable e) {
                    report(e);
                }
            }
        } finally {
            for (int i = stack.size() - 1; i >= 0; i--) {
                close(stack.get(i));
            }
            backend.stop();
        }
    }

    /** Runs one command; false when there is nothing new to show. */
    private boolean command(String line) throws Exception {
        String name = line.split("\\s+", 2)[0];
        String arg = line.length() > name.length() ? line.substring(name.length()).trim() : "";
        switch (name) {
            case "screen":
                return true;
            case "tap":
                View view = find(arg, false);
                if (view == null) {
                    return false;
                }
                click(view);
                return true;
            case "type":
                // "type <label>|<text>" names a field by a label of several words.
                String[] parts = arg.contains("|") ? arg.split("\\|", 2) : arg.split("\\s+", 2);
                EditText field = (EditText) find(parts[0], true);
                if (field == null) {
                    return false;
                }
                field.requestFocus();
                field.setText(parts.length > 1 ? parts[1] : "");
                return true;
            case "back":
                List<View> windows = windows();
                Dialog dialog = windows.size() > 1 ? dialogOf(windows.get(windows.size() - 1)) : null;
                if (dialog != null) {
                    dialog.onBackPressed();
                } else if (windows.size() > 1) {
                    View popup = windows.get(windows.size() - 1);
                    popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                } else if (top() != null) {
                    top().activity.onBackPressed();
                }
                return true;
            case "menu":
                return menu(arg);
            case "scroll":
                return scroll(!"up".equals(arg));
            case "push":
                push(arg);
                return true;
            case "expire":
                // The server ends the session of the token the app sends, as when it expires.
                backend.revokeToken(sessionToken());
                System.out.println("the session has ended on the server");
                return false;
            case "notification":
                return notification();
            case "alarm":
                return alarm();
            case "wait":
                // The looper clock moves 100 ms per step while the real sleep is 50 ms: "wait 2"
                // gives 20 steps, 2 s of the app's clock and about 1 s of real time, so timers in
                // the app run ahead of a wall clock.
                long steps = Math.round(Double.parseDouble(arg.isEmpty() ? "1" : arg) * 10);
                for (long i = 0; i < steps; i++) {
                    step();
                    Thread.sleep(50);
                }
                return true;
            default:
                System.out.println(HELP);
                return false;
        }
    }

    // ---- following activities as Android would

    private Entry top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** Idles the main looper for 100 ms of its clock, then follows started and finished activities. */
    private void step() {
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        } catch (Throwable e) {
            report(e);
        }
        try {
            follow();
        } catch (Throwable e) {
            report(e);
        }
    }

    /** Steps until the screen stayed the same for 0.5 s, or up to the given number of steps. */
    private void settle(int maxSteps) throws InterruptedException {
        String last = null;
        int same = 0;
        for (int i = 0; i < maxSteps && same < 10; i++) {
            step();
            String now = describe();
            same = now.equals(last) ? same + 1 : 0;
            last = now;
            Thread.sleep(50);
        }
    }

    private void follow() throws Exception {
        for (int round = 0; round < 20; round++) {
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            if (top() != null) {
                ShadowActivity shadow = shadowOf(top().activity);
                for (ShadowActivity.IntentForResult next; (next = shadow.getNextStartedActivityForResult()) != null; ) {
                    started.add(0, next);
                }
            }
            List<Intent> plain = new ArrayList<>();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                plain.add(0, next);
            }
            if (started.isEmpty()) {
                for (Intent intent : plain) {
                    started.add(new ShadowActivity.IntentForResult(intent, -1));
                }
            }
            Entry caller = top();
            for (ShadowActivity.IntentForResult next : started) {
                launch(next.intent, next.requestCode, caller);
            }
            boolean finished = false;
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry entry = stack.get(i);
                if (entry.activity.isFinishing() || entry.activity.isDestroyed()) {
                    if (entry.requestCode >= 0 && entry.caller != null) {
                        ShadowActivity shadow = shadowOf(entry.activity);
                        entry.caller.results.add(new Object[]{entry.intent, shadow.getResultCode(), shadow.getResultIntent()});
                    }
                    stack.remove(i);
                    close(entry);
                    finished = true;
                }
            }
            if (top() != null) {
                uncover(top());
            }
            if (started.isEmpty() && !finished) {
                return;
            }
        }
    }

    /** Starts the activity an intent names, on top of the task, clearing it as the flags ask. */
    private void launch(Intent intent, int requestCode, Entry caller) throws Exception {
        Class<? extends Activity> type = activityClass(intent);
        if (type == null && caller != null && requestCode >= 0 && (Intent.ACTION_CHOOSER.equals(intent.getAction())
                || Intent.ACTION_GET_CONTENT.equals(intent.getAction()))) {
            // The gallery's part: a picked photo, a picture of one colour written for it.
            File photo = new File(screensDir, "photo-" + (++photos) + ".png");
            Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            // No picker screen appears, unlike on Android: the answer is RESULT_OK at once. Odd
            // and even photo numbers get different colours, so photo-1 and photo-2 can be told
            // apart.
            bitmap.eraseColor(photos % 2 == 0 ? 0xFF5C6BC0 : 0xFF26A69A);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            caller.results.add(new Object[]{intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo))});
            System.out.println("(the gallery answers with the photo " + photo + ")");
            return;
        }
        // On Android an intent that no installed activity handles makes startActivity throw
        // ActivityNotFoundException in the app. Here the app's call has already returned, so it
        // sees no error and stays on the same screen.
        if (type == null) {
            System.out.println("(the app asks Android to open " + intent + ": nothing here handles it)");
            return;
        }
        int flags = intent.getFlags();
        // CLEAR_TASK counts only together with NEW_TASK, as on Android. Since there is one task
        // here, NEW_TASK alone just stacks the activity on top rather than in a task of its own.
        if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                close(stack.remove(stack.size() - 1));
            }
        } else if ((flags & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)) != 0) {
            int at = -1;
            for (int i = stack.size() - 1; i >= 0 && at < 0; i--) {
                if (stack.get(i).activity.getClass() == type
                        && ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || i == stack.size() - 1)) {
                    at = i;
                }
            }
            if (at >= 0) {
                while (stack.size() > at + 1) {
                    close(stack.remove(stack.size() - 1));
                }
                if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    Entry entry = top();
                    if (!entry.stopped) {
                        // Android hands onNewIntent to a resumed top activity after only onPause.
                        // Here it is also stopped and restarted around the new intent, so onStop,
                        // onRestart and onStart run as well.
                        entry.controller.pause();
                        entry.stopped = true;
                        entry.controller.stop();
                    }
                    entry.controller.restart().newIntent(intent).resume();
                    entry.stopped = false;
                    return;
                }
                close(stack.remove(at));
            }
        }
        Entry below = top();
        if (below != null && !below.stopped) {
            below.controller.pause();
        }
        Entry entry = new Entry();
        entry.intent = intent;
        entry.requestCode = requestCode;
        entry.caller = caller;
        stack.add(entry);
        entry.controller = Robolectric.buildActivity(type, intent);
        entry.activity = entry.controller.get();
        entry.controller.setup();
        if (below != null && !below.stopped) {
            below.stopped = true;
            below.controller.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        if (name == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            // Only activities of the app's own package are started. An implicit intent that
            // Android would resolve to another app gives null, and launch() then treats it as
            // unhandled or as the gallery.
            if (info == null || info.activityInfo == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
                return null;
            }
            name = info.activityInfo.name;
        }
        return (Class<? extends Activity>) Class.forName(name, true, app.getClassLoader());
    }

    /** Brings a stopped activity back to the front, with the results its requests got. */
    private void uncover(Entry entry) {
        if (entry.stopped) {
            entry.controller.restart();
        }
        for (Object[] result : entry.results) {
            try {
                shadowOf(entry.activity).receiveResult((Intent) result[0], (Integer) result[1], (Intent) result[2]);
            } catch (RuntimeException e) {
                report(e);
            }
        }
        entry.results.clear();
        if (entry.stopped) {
            entry.stopped = false;
            entry.controller.resume();
        }
    }

    private void close(Entry entry) {
        try {
            entry.controller.close();
        } catch (Throwable e) {
            report(e);
        }
    }

    // ---- reading the screen

    /**
     * The windows of the top screen, the topmost last: the activity's, then the dialogs and popups
     * it shows, in the order the window manager got them.
     */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        Entry top = top();
        if (top != null) {
            windows.add(top.activity.getWindow().getDecorView());
            List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
            for (View root : new ArrayList<>(roots)) {
                IBinder token = ((WindowManager.LayoutParams) root.getLayoutParams()).token;
                if (root != windows.get(0) && root.getVisibility() == View.VISIBLE
                        && (token == top.activity.getActivityToken() || token == windows.get(0).getWindowToken())) {
                    windows.add(root);
                }
            }
        }
        return windows;
    }

    private static Dialog dialogOf(View window) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.getWindow() != null && dialog.getWindow().peekDecorView() == window) {
                return dialog;
            }
        }
        return null;
    }

    private static boolean onScreen(View view) {
        return view.getVisibility() == View.VISIBLE && view.getGlobalVisibleRect(new Rect());
    }

    private String describe() {
        Entry top = top();
        if (top == null) {
            return "(no activity: the app has closed)\n";
        }
        StringBuilder out = new StringBuilder(top.activity.getClass().getSimpleName());
        if (stack.size() > 1) {
            out.append("   (over ");
            for (int i = stack.size() - 2; i >= 0; i--) {
                out.append(stack.get(i).activity.getClass().getSimpleName()).append(i > 0 ? ", " : ")");
            }
        }
        out.append('\n');
        List<View> windows = windows();
        for (int i = 0; i < windows.size(); i++) {
            if (i > 0) {
                out.append(dialogOf(windows.get(i)) != null ? "  dialog:\n" : "  popup:\n");
            }
            texts(windows.get(i), out, i > 0 ? "    " : "  ");
        }
        Menu menu = menu(top.activity);
        if (menu != null && menu.size() > 0) {
            out.append("  menu:");
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.isVisible()) {
                    String id = idName(item.getItemId());
                    out.append(' ').append(id == null ? "" : "[" + id + "] ").append(item.getTitle() == null ? "" : item.getTitle()).append(';');
                }
            }
            out.append('\n');
        }
        return out.toString();
    }

    private void texts(View view, StringBuilder out, String indent) {
        if (!onScreen(view)) {
            return;
        }
        String line = line(view);
        if (line != null) {
            out.append(indent).append(line).append('\n');
        }
        if (!(view instanceof ViewGroup)) {
            return;
        }
        if (view instanceof AbsSpinner) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        boolean list = view instanceof RecyclerView || view instanceof AdapterView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (list && onScreen(child)) {
                StringBuilder row = new StringBuilder();
                rowTexts(child, row);
                out.append(indent).append("  row: ").append(row).append('\n');
            } else if (!list) {
                texts(child, out, indent);
            }
        }
    }

    private void rowTexts(View view, StringBuilder row) {
        if (!onScreen(view)) {
            return;
        }
        String line = view instanceof TextView ? line(view) : null;
        if (line != null) {
            row.append(row.length() > 0 ? " | " : "").append(line.replaceFirst("^\\[\\w+\\] ", ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rowTexts(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }

    /** What a view shows, with its id name: "[btn_login] Login (button)"; null when nothing. */
    private String line(View view) {
        String id = idName(view.getId());
        String name = id == null ? "" : "[" + id + "] ";
        CharSequence description = view.getContentDescription();
        if (view instanceof AbsSpinner) {
            Object item = ((AbsSpinner) view).getSelectedItem();
            return name + "choice: " + (item == null ? "" : plain(item.toString())) + "  (button)";
        }
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            return name + "input \"" + field.getText() + "\"" + (field.getHint() == null ? "" : " (" + field.getHint() + ")")
                    + (field.getError() == null ? "" : " error: " + field.getError());
        }
        if (view instanceof TextView) {
            String text = plain(((TextView) view).getText());
            if (text.isEmpty() && !view.isClickable()) {
                return null;
            }
            String check = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "";
            return name + check + text + (tappable(view) ? "  (button)" : "");
        }
        if (tappable(view) && (id != null || description != null)) {
            return name + "(button" + (description == null ? "" : ": " + description) + ")";
        }
        return null;
    }

    private static boolean tappable(View view) {
        return view.isClickable() && (view.hasOnClickListeners() || view instanceof android.widget.Button);
    }

    /** Text on one line, without the glyphs of icon fonts (Unicode private use area). */
    private static String plain(CharSequence text) {
        return text == null ? "" : text.toString().replaceAll("[\\uE000-\\uF8FF]", "").replaceAll("\\s*\\n\\s*", " / ").trim();
    }

    private String idName(int id) {
        if (id == View.NO_ID || (id >>> 24) == 0) {
            return null;
        }
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The options menu the top activity shows in its action bar or toolbar, if any. */
    private Menu menu(Activity activity) {
        List<View> views = new ArrayList<>();
        all(activity.getWindow().getDecorView(), views);
        for (View view : views) {
            if (view instanceof Toolbar && view.isShown() && ((Toolbar) view).getMenu().size() > 0) {
                return ((Toolbar) view).getMenu();
            }
        }
        return shadowOf(activity).getOptionsMenu();
    }

    private static void all(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    private void show() throws Exception {
        StringBuilder out = new StringBuilder("--- ").append(describe());
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Object text = ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text");
            out.append("  toast: ").append(text).append('\n');
        }
        List<String> requests = new ArrayList<>(backend.log);
        if (requestsSeen < requests.size()) {
            out.append("  requests: ").append(String.join(", ", requests.subList(requestsSeen, requests.size()))).append('\n');
            requestsSeen = requests.size();
        }
        String png = png();
        if (png != null) {
            out.append("  png: ").append(png).append('\n');
        }
        System.out.print(out);
    }

    /** Draws the top screen (the activity's window, and the dialogs and popups over it) into a PNG. */
    private String png() throws Exception {
        Entry top = top();
        List<View> windows = windows();
        if (top == null || windows.get(0).getWidth() == 0 || windows.get(0).getHeight() == 0) {
            return null;
        }
        int width = windows.get(0).getWidth();
        int height = windows.get(0).getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        windows.get(0).draw(canvas);
        for (View window : windows.subList(1, windows.size())) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // The dim is plain black at alpha dimAmount × 255, drawn under each dialog that
                // asks for it. For example, dimAmount 0.6 gives alpha 153.
                canvas.drawColor((int) (params.dimAmount * 255) << 24);
            }
            Rect place = new Rect();
            Gravity.apply(params.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, width, height), params.x, params.y, place);
            canvas.save();
            canvas.translate(place.left, place.top);
            window.draw(canvas);
            canvas.restore();
        }
        File file = new File(screensDir, String.format("%03d-%s.png", ++screens, top.activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    // ---- acting on the screen

    /**
     * The visible view whose id name is key, else whose text (or content description, or for
     * inputs the hint) equals key, else contains it; inputs only when asked. Only the topmost
     * window takes taps and typing: a dialog keeps them from the screen below it, as on Android.
     */
    private View find(String key, boolean input) {
        // "<key>#<n>" is the n-th view that the key names, counted in screen order.
        int skip = key.matches(".+#\\d+") ? Integer.parseInt(key.substring(key.lastIndexOf('#') + 1)) - 1 : 0;
        key = skip > 0 || key.matches(".+#1") ? key.substring(0, key.lastIndexOf('#')) : key;
        List<View> windows = windows();
        String wanted = key.toLowerCase();
        for (int w = windows.size() - 1; w >= 0; w--) {
            List<View> views = new ArrayList<>();
            visible(windows.get(w), views);
            for (int pass = 0; pass < 3; pass++) {
                for (View view : views) {
                    if (input && !(view instanceof EditText)) {
                        continue;
                    }
                    String text = view instanceof EditText && input ? plain(((EditText) view).getHint())
                            : view instanceof TextView ? plain(((TextView) view).getText())
                            : plain(view.getContentDescription());
                    text = text.toLowerCase();
                    if (input && pass == 1 && labelled(views, view, wanted)) {
                        return view;
                    }
                    if (pass == 0 ? key.equals(idName(view.getId()))
                            : pass == 1 ? !text.isEmpty() && text.equals(wanted) : !text.isEmpty() && text.contains(wanted)) {
                        if (w < windows.size() - 1) {
                            System.out.println("\"" + key + "\" is under a dialog: answer the dialog first");
                            return null;
                        }
                        if (skip-- > 0) {
                            continue;
                        }
                        return view;
                    }
                }
            }
        }
        System.out.println("nothing visible " + (input ? "to type in " : "") + "called \"" + key + "\"");
        return null;
    }

    /** Whether the last text before a field, in screen order, is its label wanted (a field of a form). */
    private static boolean labelled(List<View> views, View field, String wanted) {
        String label = null;
        for (View view : views) {
            if (view == field) {
                return wanted.equals(label);
            }
            String text = view instanceof TextView && !(view instanceof EditText) ? plain(((TextView) view).getText()).trim() : "";
            // A required field's "*" stands between the label and the field.
            if (!text.isEmpty() && !text.equals("*")) {
                label = text.toLowerCase();
            }
        }
        return false;
    }

    private static void visible(View view, List<View> views) {
        if (!onScreen(view)) {
            return;
        }
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visible(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    /**
     * Scrolls the tallest view of the topmost window that can scroll that way (a page rather than a
     * line of text) by most of its height.
     */
    private boolean scroll(boolean down) {
        List<View> windows = windows();
        List<View> views = new ArrayList<>();
        visible(windows.get(windows.size() - 1), views);
        View tallest = null;
        for (View view : views) {
            if (view.canScrollVertically(down ? 1 : -1) && (tallest == null || view.getHeight() > tallest.getHeight())) {
                tallest = view;
            }
        }
        if (tallest != null) {
            tallest.scrollBy(0, (down ? 1 : -1) * tallest.getHeight() * 3 / 4);
            return true;
        }
        System.out.println("nothing to scroll " + (down ? "down" : "up"));
        return false;
    }

    /** Clicks a view, or the nearest clickable view or list row that holds it. */
    private void click(View view) {
        for (View v = view; v != null; ) {
            ViewParent parent = v.getParent();
            if (tappable(v)) {
                v.performClick();
                return;
            }
            if (parent instanceof AdapterView && !(parent instanceof AbsSpinner)) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable()) {
                v.performClick();
                return;
            }
            v = parent instanceof View ? (View) parent : null;
        }
        view.performClick();
    }

    private boolean menu(String key) {
        Entry top = top();
        if (top == null) {
            return false;
        }
        Menu menu = menu(top.activity);
        for (int pass = 0; menu != null && pass < 2; pass++) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                String title = item.getTitle() == null ? "" : item.getTitle().toString().toLowerCase();
                if (key.equals(idName(item.getItemId())) || (pass == 0 ? title.equals(key.toLowerCase())
                        : !title.isEmpty() && title.contains(key.toLowerCase()))) {
                    // A RoboMenu hands no item on; any other menu hands it to the activity itself.
                    if (!menu.performIdentifierAction(item.getItemId(), 0) && menu instanceof RoboMenu) {
                        top.activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                    }
                    return true;
                }
            }
        }
        int id = key.equals("home") ? android.R.id.home : app.getResources().getIdentifier(key, "id", app.getPackageName());
        if (id == 0) {
            System.out.println("no menu item \"" + key + "\"");
            return false;
        }
        shadowOf(top.activity).clickMenuItem(id);
        return true;
    }

    // ---- what comes from outside: push messages, notifications, alarms

    private void push(String arg) {
        String[] parts = arg.split("\\|", -1);
        String[] keys = {"subject", "body", "auction_id"};
        Map<String, String> data = new LinkedHashMap<>();
        for (int i = 0; i < keys.length && i < parts.length; i++) {
            data.put(keys[i], parts[i].trim());
        }
        // The server sends it: the message goes into the logged-in user's inbox as well.
        JsonObject user = backend.userOf(sessionToken());
        if (user != null) {
            String auctionId = data.get("auction_id");
            data = InboxRoutes.send(backend, user.get("id").getAsInt(), data.get("subject"), data.get("body"),
                    auctionId == null || !auctionId.matches("\\d+") ? 0 : Integer.parseInt(auctionId));
        }
        // Firebase calls onMessageReceived on a background thread of its own. Here a freshly
        // set-up service gets it straight on the thread running the commands, so anything it posts
        // is already there when latestNotification() looks. The message has sender "stub" and no
        // notification part.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("stub", data, null));
        StatusBarNotification posted = latestNotification();
        System.out.println(posted == null ? "(no notification posted)" : "notification: "
                + posted.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                + posted.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** The token the app sends: the one stored for the flavour it runs. */
    private static String sessionToken() {
        return PrefsHelper.getString(AuctionApplication.getDefaultFlavor().equals(AuctionApplication.getFlavor())
                ? "original_carro_token" : "appswitch_carro_token", "");
    }

    private StatusBarNotification latestNotification() {
        StatusBarNotification latest = null;
        for (StatusBarNotification posted : ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
            if (latest == null || posted.getPostTime() >= latest.getPostTime()) {
                latest = posted;
            }
        }
        return latest;
    }

    private boolean notification() throws Exception {
        StatusBarNotification posted = latestNotification();
        if (posted == null || posted.getNotification().contentIntent == null) {
            System.out.println("(no notification to tap)");
            return false;
        }
        posted.getNotification().contentIntent.send();
        if ((posted.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(posted.getTag(), posted.getId());
        }
        return true;
    }

    private boolean alarm() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        if (next == null || next.operation == null) {
            System.out.println("(no alarm scheduled)");
            return false;
        }
        Intent intent = shadowOf(next.operation).getSavedIntent();
        System.out.println("alarm: " + intent);
        // Android delivers an alarm at its trigger time. Here the earliest scheduled alarm fires
        // at once, whatever that time is.
        if (shadowOf(next.operation).isBroadcast() && intent.getComponent() != null) {
            // An explicit broadcast goes to the receiver the intent names, as Android delivers it.
            alarms.getNextScheduledAlarm();
            // A repeating alarm is armed again one interval after the time it was due, not after
            // now. For example, trigger 1000 with interval 600 is set again for 1600, repeating
            // every 600.
            if (next.interval > 0) {
                ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).setRepeating(next.type,
                        next.triggerAtTime + next.interval, next.interval, next.operation);
            }
            // As on Android, each delivery gets a new receiver instance made through its
            // no-argument constructor. Its onReceive runs here on the command thread.
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(intent.getComponent().getClassName(), true,
                    app.getClassLoader()).newInstance();
            receiver.onReceive(app, intent);
        } else {
            alarms.fireAlarm(next);
        }
        return true;
    }

    private static void report(Throwable e) {
        Throwable root = e;
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        System.out.println("error: " + root);
        StackTraceElement[] trace = root.getStackTrace();
        for (int i = 0; i < Math.min(6, trace.length); i++) {
            System.out.println("    at " + trace[i]);
        }
    }
}
