// Stand-in for the phone: runs the app's activities under Robolectric, gives MainView the
// bitmap-backed surface that Robolectric's SurfaceView lacks, starts the app's own activities and
// services when the app asks for them, and plays the player's part (taps, keys, dialog buttons,
// links in a WebView). Tests and the start command (PhoneSession) both drive the app through it.
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gcm.GCMBaseIntentService;
import com.renralia.api.ApiPackageMgr;
import com.renralia.g.tohik.AppKoiGame;
import com.renralia.g.tohik.GCMIntentService;
import com.renralia.g.tohik.MainView;
import com.renralia.g.tohik.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Phone {
    public static final int WIDTH = 540;
    public static final int HEIGHT = 960;
    private static final long STEP_MS = 10;

    /** The activities on the stack, top last. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Every intent the app has started, in order. */
    public final List<Intent> intents = new ArrayList<>();
    /** Every service intent the app has started, in order. */
    public final List<Intent> services = new ArrayList<>();
    private final Bitmap surface = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
    /** The frame being drawn; the screen (surface) takes it whole when it is posted. */
    private final Bitmap backBuffer = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
    private final SurfaceHolder holder = new BitmapHolder();

    public Phone() {
        // 2 GB of free internal storage (4 KB blocks).
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 500_000, 500_000);
        // Every sound or movie plays for 3 s, ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // View animations run as the view is drawn, as on a screen; Robolectric's own runner would
        // play a looping one (the scrolling explanation texts) without end inside one idle().
        ShadowView.setUseRealViewAnimations(true);
    }

    /** Starts AppKoiGame as the launcher does, or with a data URI as a link does. */
    public AppKoiGame launch(String data) {
        Intent intent = new Intent(data == null ? Intent.ACTION_MAIN : Intent.ACTION_VIEW);
        if (data != null) {
            intent.setData(Uri.parse(data));
        }
        intent.setClass(app(), AppKoiGame.class);
        return (AppKoiGame) start(intent);
    }

    private Activity start(Intent intent) {
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (cls == AppKoiGame.class) {
            stopRenderThread();
            for (int i = stack.size() - 1; i >= 0; i--) {
                close(stack.remove(i));
            }
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    dialog.dismiss(); // the closed activities' windows go with them
                }
            }
        } else if (!stack.isEmpty()) {
            top().pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
        stack.add(controller);
        if (cls == AppKoiGame.class) {
            attachSurface();
        }
        controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
        if (cls == AppKoiGame.class && !controller.get().isFinishing()) {
            MainView view = ApiPackageMgr.getMainView();
            view.surfaceCreated(holder);
            view.surfaceChanged(holder, 0, WIDTH, HEIGHT);
        }
        return controller.get();
    }

    private void close(ActivityController<? extends Activity> controller) {
        try {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        } catch (RuntimeException e) {
            // an activity that already tore itself down
        }
    }

    /** MainView draws through ApiGraphics, which holds the SurfaceHolder; give it ours. */
    private void attachSurface() {
        try {
            Field field = com.renralia.api.ApiGraphics.class.getDeclaredField("holder");
            field.setAccessible(true);
            field.set(ApiPackageMgr.getMainView().gra, holder);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stopRenderThread() {
        MainView view = ApiPackageMgr.getMainView();
        MainView.thread = false;
        if (view != null && view.th != null) {
            try {
                view.th.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    public Activity activity() {
        return stack.isEmpty() ? null : top().get();
    }

    /** Lets the main looper and the app's threads run for this long. */
    public void waitMs(long ms) {
        for (long t = 0; t < ms; t += STEP_MS) {
            step();
        }
    }

    /** Runs until the condition holds or maxMs pass; tells which. */
    public boolean waitFor(BooleanSupplier condition, long maxMs) {
        for (long t = 0; t < maxMs; t += STEP_MS) {
            if (condition.getAsBoolean()) {
                return true;
            }
            step();
        }
        return condition.getAsBoolean();
    }

    private void step() {
        forgetUnusedDrawables();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        try {
            Thread.sleep(STEP_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
        followIntents();
        finishPageLoads(activity() == null ? null : activity().getWindow().getDecorView());
    }

    /** The URL each WebView last loaded that its client has been told about. */
    private final java.util.Map<WebView, String> loadedPages = new java.util.WeakHashMap<>();

    /** A WebView tells its client when a page it was asked to load starts and finishes, as on a phone. */
    private void finishPageLoads(View view) {
        if (view instanceof WebView) {
            WebView web = (WebView) view;
            String url = shadowOf(web).getLastLoadedUrl();
            if (url != null && !url.equals(loadedPages.put(web, url)) && shadowOf(web).getWebViewClient() != null) {
                shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
                shadowOf(web).getWebViewClient().onPageFinished(web, url);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                finishPageLoads(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Resources keep loaded drawables only weakly, and the app recycles their bitmaps and calls
     * System.gc() so that the next screen decodes them afresh; with explicit GC off here (it is far too
     * slow), the cache is emptied instead.
     */
    private void forgetUnusedDrawables() {
        Activity top = activity();
        for (android.content.res.Resources res : new android.content.res.Resources[] {app().getResources(), top == null ? null : top.getResources()}) {
            if (res != null) {
                ReflectionHelpers.callInstanceMethod(ReflectionHelpers.callInstanceMethod(res, "getImpl"), "clearAllCaches");
            }
        }
    }

    /** Starts the app's own activities and services that it asked for, as the system would. */
    private void followIntents() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            services.add(intent);
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app().getPackageName())) {
                try {
                    Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                            .create().startCommand(0, services.size());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            intents.add(intent);
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app().getPackageName())) {
                start(intent);
            } else if (intent.getComponent() == null && ownActivity(intent) != null) {
                start(new Intent(intent).setClassName(app(), ownActivity(intent)));
            }
        }
        if (stack.size() > 1 && top().get().isFinishing()) {
            close(stack.remove(stack.size() - 1));
            top().resume().windowFocusChanged(true);
        }
    }

    public void tap(int x, int y) {
        flick(x, y, x, y);
    }

    public void flick(int x1, int y1, int x2, int y2) {
        View root = activity().getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        if (x1 != x2 || y1 != y2) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2f, (y1 + y2) / 2f, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x2, y2, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the shown view with this R.id name; an edit field takes the focus instead. */
    public void click(String idName) {
        View view = find(idName);
        if (view instanceof EditText) {
            view.requestFocus();
        } else {
            view.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public View find(String idName) {
        int id;
        try {
            id = R.id.class.getField(idName).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no id " + idName);
        }
        View view = activity().getWindow().getDecorView().findViewById(id);
        if (view == null || !view.isShown()) {
            throw new IllegalStateException("not shown: " + idName);
        }
        return view;
    }

    /** The dialog on top, or null. */
    public Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** Presses a button of the top dialog: positive, negative, neutral, or its text. */
    public void press(String which) {
        Dialog dialog = dialog();
        if (!(dialog instanceof AlertDialog)) {
            throw new IllegalStateException("no dialog with buttons");
        }
        for (int kind : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button button = ((AlertDialog) dialog).getButton(kind);
            if (button == null || button.getVisibility() != View.VISIBLE) {
                continue;
            }
            String name = kind == AlertDialog.BUTTON_POSITIVE ? "positive" : kind == AlertDialog.BUTTON_NEGATIVE ? "negative" : "neutral";
            if (which.equalsIgnoreCase(name) || which.contentEquals(button.getText())) {
                button.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new IllegalArgumentException("no button " + which);
    }

    /** Types into the focused edit field. */
    public void type(String text) {
        View focused = activity().getWindow().getDecorView().findFocus();
        if (!(focused instanceof EditText)) {
            throw new IllegalStateException("no edit field has the focus");
        }
        ((EditText) focused).setText(text);
    }

    public void back() {
        Dialog dialog = dialog();
        if (dialog != null && ShadowDialog.class.cast(shadowOf(dialog)).isCancelable()) {
            dialog.cancel();
        } else {
            activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        shadowOf(Looper.getMainLooper()).idle();
        followIntents();
    }

    /** The shown WebView, or null. */
    public WebView webView() {
        return webView(activity().getWindow().getDecorView());
    }

    private static WebView webView(View view) {
        if (view instanceof WebView && view.isShown()) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The links of the page the shown WebView loaded, read from the server as a browser would. */
    public List<String> links() {
        List<String> links = new ArrayList<>();
        String url = shadowOf(webView()).getLastLoadedUrl();
        Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(fetch(url));
        while (m.find()) {
            links.add(resolve(url, m.group(1).replace("&amp;", "&")));
        }
        return links;
    }

    private static String resolve(String base, String href) {
        try {
            return href.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*") ? href : new URL(new URL(base), href).toString();
        } catch (java.net.MalformedURLException e) {
            return href;
        }
    }

    /** Follows a link in the shown WebView, by its number in links() or as a URL. */
    public void link(String which) {
        WebView view = webView();
        String url = which.matches("\\d+") ? links().get(Integer.parseInt(which)) : which;
        if (!shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url)) {
            view.loadUrl(url);
        }
        shadowOf(Looper.getMainLooper()).idle();
        followIntents();
    }

    public static String fetch(String url) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = con.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString("UTF-8");
            }
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /** Delivers a push message as the GCM client library does. */
    public void push(String message) {
        Intent intent = new Intent(GCMBaseIntentService.ACTION_MESSAGE);
        intent.putExtra("message", message);
        // The base service handles it on its worker thread, then stops itself: wait for that.
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf(), 5000);
    }

    /** Taps the newest notification. */
    public void openNotification() {
        List<Notification> all = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        Intent intent = shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
        start(intent);
    }

    /** The surface with the views over it, as the screen shows them. */
    public void shot(File file) throws java.io.IOException {
        Bitmap out;
        synchronized (surface) {
            out = surface.copy(Bitmap.Config.ARGB_8888, true);
        }
        Canvas canvas = new Canvas(out);
        View decor = activity().getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, WIDTH, HEIGHT);
        Bitmap views = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        drawViews(decor, new Canvas(views));
        canvas.drawBitmap(views, 0, 0, null);
        Dialog dialog = dialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            window.measure(View.MeasureSpec.makeMeasureSpec(WIDTH - 60, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.AT_MOST));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            canvas.translate(30, (HEIGHT - window.getMeasuredHeight()) / 2f);
            window.draw(canvas);
        }
        try (FileOutputStream stream = new FileOutputStream(file)) {
            out.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    /**
     * Draws the view tree without the window's background; the SurfaceView punches a hole through
     * what lies under it, showing the surface.
     */
    private static void drawViews(View view, Canvas canvas) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof MainView) {
            canvas.save();
            canvas.clipRect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            canvas.drawColor(0, android.graphics.PorterDuff.Mode.CLEAR);
            canvas.restore();
            return;
        }
        canvas.save();
        canvas.translate(view.getLeft() - view.getScrollX(), view.getTop() - view.getScrollY());
        if (view instanceof ViewGroup) {
            if (view.getBackground() != null && view.getParent() instanceof View) {
                view.getBackground().draw(canvas);
            }
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                drawViews(((ViewGroup) view).getChildAt(i), canvas);
            }
        } else {
            view.draw(canvas);
        }
        canvas.restore();
    }

    /** Modes, dialogs, shown views and texts, the WebView's URL and the intents started. */
    public String state() {
        StringBuilder b = new StringBuilder();
        b.append("gameMode ").append(MainView.gameMode).append(" menuMode ").append(MainView.menuMode).append('\n');
        Activity top = activity();
        b.append("activity ").append(top == null ? "-" : top.getClass().getSimpleName() + (top.isFinishing() ? " (finishing)" : "")).append('\n');
        Dialog dialog = dialog();
        if (dialog != null) {
            b.append("dialog ");
            if (dialog instanceof AlertDialog) {
                b.append('"').append(shadowOf((AlertDialog) dialog).getMessage()).append('"');
                for (int kind : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                    Button button = ((AlertDialog) dialog).getButton(kind);
                    if (button != null && button.getVisibility() == View.VISIBLE) {
                        b.append(" [").append(button.getText()).append(']');
                    }
                }
            } else {
                b.append(dialog.getClass().getSimpleName());
            }
            b.append('\n');
        }
        if (top != null) {
            views(top.getWindow().getDecorView(), b);
            WebView web = webView();
            if (web != null) {
                b.append("webview ").append(shadowOf(web).getLastLoadedUrl()).append('\n');
            }
        }
        for (Intent intent : intents) {
            b.append("intent ").append(intent.getAction() == null ? "" : intent.getAction() + " ")
                    .append(intent.getDataString() == null ? "" : intent.getDataString() + " ")
                    .append(intent.getComponent() == null ? "" : intent.getComponent().getShortClassName()).append('\n');
        }
        return b.toString();
    }

    private static void views(View view, StringBuilder b) {
        if (!view.isShown()) {
            return;
        }
        if (view.getId() != View.NO_ID && view.getId() >>> 24 == 0x7f) {
            b.append("view ").append(view.getResources().getResourceEntryName(view.getId())).append(' ').append(view.getClass().getSimpleName());
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                b.append(" \"").append(((TextView) view).getText()).append('"');
            }
            b.append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), b);
            }
        }
    }

    public void quit() {
        stopRenderThread();
        for (int i = stack.size() - 1; i >= 0; i--) {
            close(stack.remove(i));
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's activity that a link such as <contents_package>://… opens, as the system resolves it; else null. */
    private static String ownActivity(Intent intent) {
        android.content.pm.ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        return info != null && info.activityInfo.packageName.equals(app().getPackageName()) ? info.activityInfo.name : null;
    }

    /** A SurfaceHolder whose canvas draws a frame that becomes the phone's screen bitmap when posted. */
    private class BitmapHolder implements SurfaceHolder {
        @Override public void addCallback(Callback callback) { }
        @Override public void removeCallback(Callback callback) { }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        @Override public Canvas lockCanvas() { return new Canvas(backBuffer); }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        @Override public void unlockCanvasAndPost(Canvas canvas) {
            synchronized (surface) {
                new Canvas(surface).drawBitmap(backBuffer, 0, 0, null);
            }
        }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, WIDTH, HEIGHT); }
        @Override public Surface getSurface() { return null; }
    }
}
