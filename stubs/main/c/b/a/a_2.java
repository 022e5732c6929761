// Stand-in for the floating circle player, an audio widget library that no registry serves, under
// the names SongService calls. It shows, over other apps (a TYPE_APPLICATION_OVERLAY window), a
// round album cover ringed by the played share, the position and length, and previous, play-pause,
// next and playlist buttons that call the controls listener. Tapping the cover hides or shows the
// buttons.
package c.b.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class a_2 {

    /** The widget's states: only the cover, or the cover with its buttons. */
    public enum n { COLLAPSED, EXPANDED }

    /** Clicks on the controls. e() and c() return true when they handled the click. */
    public interface j {
        /** Play-pause clicked; when not handled the widget flips the play state it shows. */
        boolean e();

        /** Playlist clicked. */
        boolean c();

        /** Next clicked. */
        void j();

        /** Previous clicked. */
        void b();

        /** The cover clicked. */
        void a();

        /** Play-pause long-clicked. */
        void f();

        /** Previous long-clicked. */
        void g();

        /** Next long-clicked. */
        void h();

        /** Playlist long-clicked. */
        void i();
    }

    /** What happens to the widget itself. */
    public interface l {
        /** Shown at this place on the screen. */
        void a(int x, int y);

        /** Removed from the screen. */
        void d();

        /** Collapsed or expanded. */
        void a(n state);
    }

    /** Colours: j play-pause, d previous, b next, i playlist icon, k played ring, l time text. */
    public static class g_2 {
        private final Context context;
        private int playColor, previousColor, nextColor, playlistColor, ringColor, textColor;
        private Drawable play, pause, previous, next, playlist;

        public g_2(Context context) {
            this.context = context;
        }

        public g_2 j(int color) { playColor = color; return this; }
        public g_2 d(int color) { previousColor = color; return this; }
        public g_2 b(int color) { nextColor = color; return this; }
        public g_2 i(int color) { playlistColor = color; return this; }
        public g_2 k(int color) { ringColor = color; return this; }
        public g_2 l(int color) { textColor = color; return this; }
        public g_2 e(Drawable icon) { play = icon; return this; }
        public g_2 c(Drawable icon) { pause = icon; return this; }
        public g_2 d(Drawable icon) { previous = icon; return this; }
        public g_2 b(Drawable icon) { next = icon; return this; }
        public g_2 f(Drawable icon) { playlist = icon; return this; }

        public a_2 a() {
            return new a_2(this);
        }
    }

    /** Play state, position, length and cover, set by the player; callable from any thread. */
    public class Controller {
        public void start() { playing = true; update(); }
        public void pause() { playing = false; update(); }
        public void stop() { playing = false; position = 0; update(); }
        public void b(int positionMs) { position = positionMs; update(); }
        public void a(int durationMs) { duration = durationMs; update(); }
        public void a(Drawable cover) { coverArt = cover; update(); }
        /** A null bitmap shows the empty cover. */
        public void b(Bitmap cover) { a(cover == null ? null : new BitmapDrawable(context.getResources(), cover)); }
        public void a(j listener) { controls = listener; }
        public void a(l listener) { states = listener; }
    }

    /** The panel and the buttons under the icons: dark, so light icons and text read on them. */
    private static final int PANEL = 0xE6263238, BUTTON = 0xFF455A64;

    private final Context context;
    private final g_2 style;
    private final WindowManager windowManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Controller controller = new Controller();
    private final LinearLayout root, buttons;
    private final Cover cover;
    private final TextView time;
    private final ImageButton playPause;
    private volatile boolean playing;
    private volatile int position, duration;
    private volatile Drawable coverArt;
    private boolean shown;
    private j controls;
    private l states;

    private a_2(g_2 style) {
        this.style = style;
        context = style.context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        root = new LinearLayout(context);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(dp(6), dp(6), dp(6), dp(6));
        root.setBackground(shape(GradientDrawable.RECTANGLE, PANEL));
        LinearLayout face = new LinearLayout(context);
        face.setOrientation(LinearLayout.VERTICAL);
        face.setGravity(Gravity.CENTER_HORIZONTAL);
        cover = new Cover(context);
        cover.setContentDescription("Cover");
        cover.setOnClickListener(v -> toggle());
        face.addView(cover, new LinearLayout.LayoutParams(dp(64), dp(64)));
        time = new TextView(context);
        time.setTextColor(style.textColor);
        time.setTextSize(11);
        face.addView(time);
        root.addView(face);
        buttons = new LinearLayout(context);
        button(style.previous, style.previousColor, "Previous", v -> { if (controls != null) controls.b(); },
                () -> controls.g());
        playPause = button(style.play, style.playColor, "Play", v -> {
            if (controls == null || !controls.e()) {
                playing = !playing;
                render();
            }
        }, () -> controls.f());
        button(style.next, style.nextColor, "Next", v -> { if (controls != null) controls.j(); }, () -> controls.h());
        button(style.playlist, style.playlistColor, "Playlist", v -> { if (controls != null) controls.c(); },
                () -> controls.i());
        root.addView(buttons);
        render();
    }

    /** Shows the widget with its top left corner at (x, y). */
    public void a(int x, int y) {
        if (shown)
            return;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = x;
        params.y = y;
        windowManager.addView(root, params);
        shown = true;
        if (states != null)
            states.a(x, y);
    }

    /** Hides the widget. */
    public void d() {
        if (!shown)
            return;
        windowManager.removeView(root);
        shown = false;
        if (states != null)
            states.d();
    }

    public boolean e() {
        return shown;
    }

    public Controller b() {
        return controller;
    }

    private void toggle() {
        boolean expand = buttons.getVisibility() != View.VISIBLE;
        buttons.setVisibility(expand ? View.VISIBLE : View.GONE);
        if (states != null)
            states.a(expand ? n.EXPANDED : n.COLLAPSED);
        if (controls != null)
            controls.a();
    }

    private ImageButton button(Drawable icon, int color, String name, View.OnClickListener click, Runnable longClick) {
        ImageButton button = new ImageButton(context);
        button.setImageDrawable(icon);
        button.setColorFilter(color);
        button.setBackground(shape(GradientDrawable.OVAL, BUTTON));
        button.setContentDescription(name);
        button.setOnClickListener(click);
        button.setOnLongClickListener(v -> {
            if (controls == null)
                return false;
            longClick.run();
            return true;
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(40), dp(40));
        params.leftMargin = dp(6);
        buttons.addView(button, params);
        return button;
    }

    private GradientDrawable shape(int kind, int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(kind);
        shape.setColor(color);
        shape.setCornerRadius(dp(12));
        return shape;
    }

    private void update() {
        if (Looper.myLooper() == Looper.getMainLooper())
            render();
        else
            mainHandler.post(this::render);
    }

    private void render() {
        playPause.setImageDrawable(playing ? style.pause : style.play);
        playPause.setContentDescription(playing ? "Pause" : "Play");
        time.setText(clock(position) + " / " + clock(duration));
        cover.invalidate();
    }

    private static String clock(int ms) {
        int seconds = Math.max(ms, 0) / 1000;
        return seconds / 60 + ":" + String.format("%02d", seconds % 60);
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /** The round cover, ringed by the share already played. */
    private class Cover extends View {
        private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path circle = new Path();

        Cover(Context context) {
            super(context);
            ring.setStyle(Paint.Style.STROKE);
            ring.setStrokeWidth(dp(4));
            ring.setColor(style.ringColor);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth(), h = getHeight();
            float stroke = ring.getStrokeWidth();
            circle.reset();
            circle.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f - stroke, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(circle);
            Drawable art = coverArt;
            if (art != null) {
                art.setBounds(0, 0, w, h);
                art.draw(canvas);
            } else {
                canvas.drawColor(Color.GRAY);
            }
            canvas.restore();
            if (duration > 0)
                canvas.drawArc(stroke / 2, stroke / 2, w - stroke / 2, h - stroke / 2, -90,
                        360f * Math.min(position, duration) / duration, false, ring);
        }
    }
}
