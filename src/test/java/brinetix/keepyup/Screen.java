package brinetix.keepyup;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the part of the screen for KeepyUp under Robolectric, which calls no onDraw by itself:
 * frame after frame it draws the game view on a 320x480 bitmap, about 16 ms apart, with the ad
 * view over it while that shows, and runs what the game posted to the main thread. Taps go to the
 * game view as ACTION_DOWN then ACTION_UP.
 */
class Screen {
    final ActivityController<KeepyUp> controller;
    final KeepyUp activity;
    final KeepyUpView view;
    final Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
    private final Canvas canvas = new Canvas(bitmap);

    Screen(ActivityController<KeepyUp> controller) {
        this.controller = controller.setup();
        activity = controller.get();
        view = activity.findViewById(R.id.main);
    }

    static Screen launch() {
        return new Screen(Robolectric.buildActivity(KeepyUp.class));
    }

    /** Launches and lets the splash pass, so that its timer ends within the test. */
    static Screen menu() {
        return launch().playUntil(6);
    }

    /** Draws frames for about ms milliseconds of real time. */
    Screen play(long ms) {
        long end = System.currentTimeMillis() + ms;
        do frame(); while (System.currentTimeMillis() < end);
        return this;
    }

    void frame() {
        shadowOf(Looper.getMainLooper()).idle();
        view.draw(canvas);
        View ad = Var.ADVIEW;
        if (ad.getVisibility() == View.VISIBLE) {
            canvas.save();
            canvas.translate(ad.getLeft(), ad.getTop());
            ad.draw(canvas);
            canvas.restore();
        }
        try {
            Thread.sleep(16);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Plays until Var.STATE is the given state, for 5 s at most. */
    Screen playUntil(int state) {
        long end = System.currentTimeMillis() + 5000;
        while (Var.STATE != state && System.currentTimeMillis() < end) frame();
        frame();
        return this;
    }

    /** Plays until the ball lands, keeping the target, if there is one, out of its way. */
    Screen playUntilLanded() throws ReflectiveOperationException {
        KeepyUpTarget target = get("target");
        Var.FREE_LAST_SCORE = Var.TARGET_LAST_SCORE = -1;
        for (int i = 0; i < 300 && Var.FREE_LAST_SCORE < 0 && Var.TARGET_LAST_SCORE < 0; i++) {
            if (target != null) target.x = -500;
            frame();
        }
        return play(300);
    }

    /** In a target game, kicks the ball clear of the target, sets the score and plays until it lands. */
    Screen finishTargetGame(int score) throws ReflectiveOperationException {
        KeepyUpTarget target = get("target");
        target.x = -500;
        press(155, 385).set("score", score);
        return playUntilLanded();
    }

    Screen tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        return this;
    }

    /** Taps, then plays 0.3 s so the next tap is not dropped as too soon. */
    Screen press(float x, float y) {
        return tap(x, y).play(300);
    }

    /** Reads a private field of the game view. */
    @SuppressWarnings("unchecked")
    <T> T get(String name) throws ReflectiveOperationException {
        Field field = KeepyUpView.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(view);
    }

    void set(String name, Object value) throws ReflectiveOperationException {
        Field field = KeepyUpView.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(view, value);
    }

    File save(String name) throws IOException {
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
