package com.bralelio.splash;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** What the app's tests share: a photo, the media store, the start screen and the editor it opens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Fully opaque; near() lets every channel stray a little, as JPEG does.
     */
    static final int RED = 0xffd02020, BLUE = 0xff2020d0;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * These statics outlive a test in the same JVM, so each test starts them from the same values.
     */
    @Before
    public void resetAppState() {
        ImageActivity.currentMode = 1;
        ImageActivity.previousMode = 1;
        SettingsActivity.brushsize = 55;
        GalleryActivity.isFbImageSelected = false;
    }

    /** Stands in for the device's media store: every row's DATA column names {@link #path}. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static because Robolectric builds the provider from its class; set before the provider
         * is created.
         */
        static String path;

        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the uri and selection: every query gets the one row.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        public String getType(Uri uri) {
            return "image/jpeg";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A JPEG photo, red on its left half and blue on its right. */
    File photo(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(RED);
        // width / 2 rounds down, so an odd width leaves the extra column red.
        canvas.clipRect(width / 2, 0, width, height);
        canvas.drawColor(BLUE);
        File file = folder.newFile(name);
        FileOutputStream out = new FileOutputStream(file);
        // Quality 95 shifts colours slightly, so tests compare with near().
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file;
    }

    /** The start screen, its badge pointed at a port where nothing listens. */
    OpenActivity startScreen() {
        return startScreenController().get();
    }

    static ActivityController<OpenActivity> startScreenController() {
        ActivityController<OpenActivity> controller = Robolectric.buildActivity(OpenActivity.class);
        // Set before setup(), so onCreate sees it; the download then fails at once rather than
        // reaching the network.
        controller.get().URL1 = "http://127.0.0.1:9/none.xml";
        return controller.setup();
    }

    /** Picks the photo on the start screen through the media store and answers the chooser. */
    Intent pick(OpenActivity start, File photo, int resultCode) {
        MediaStoreProvider.path = photo.getPath();
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        start.findViewById(R.id.btnstart).performClick();
        Intent chooser = shadowOf(start).getNextStartedActivity();
        // The id in the uri does not matter: the provider answers every query with path.
        shadowOf(start).receiveResult(chooser, resultCode,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The screen the start screen opens once the pick comes back.
        return shadowOf(start).getNextStartedActivity();
    }

    /** The editor, opened on the photo from the start screen's pick and laid out. */
    ImageActivity openEditor(File photo) {
        return (ImageActivity) launch(pick(startScreen(), photo, Activity.RESULT_OK));
    }

    static Activity launch(Intent intent) {
        try {
            // The class comes from the intent, so this works for whatever screen was started.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs what the screen posted to the main looper during setup, such as layout work,
            // before it is returned.
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** What the editor shows: the photo layer with the sketch layer over it. */
    static Bitmap screen(ImageActivity editor) {
        // The parent of the sketch layer holds both layers.
        View layers = (View) editor.findViewById(R.id.image1).getParent();
        Bitmap shot = Bitmap.createBitmap(layers.getWidth(), layers.getHeight(), Bitmap.Config.ARGB_8888);
        // Black under everything, so a white pixel can only come from a drawn layer.
        shot.eraseColor(Color.BLACK);
        layers.draw(new Canvas(shot));
        return shot;
    }

    /** A touch event with one pointer for each x, y pair. */
    static MotionEvent touch(int action, float... xy) {
        // With an odd number of values, the last one is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow their index, 0 upwards.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A one-finger drag on the sketch layer through the given points. */
    static void drag(ImageActivity editor, float... xy) {
        View view = editor.findViewById(R.id.image1);
        for (int i = 0; i < xy.length; i += 2) {
            // First point DOWN, last UP, the rest MOVE; a single pair sends only DOWN.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(touch(action, xy[i], xy[i + 1]));
        }
    }

    /** Runs the main looper until the condition holds, as background work finishes. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        // 20 seconds at most; the 10 ms sleep gives background threads time to run between idles.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until the background tasks queued so far have run, then runs what they posted. */
    static void finishBackgroundTasks() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks in order, so once this one runs, every task queued before
        // it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // Their onPostExecute work is posted to the main looper, so it runs only now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean near(int color, int expected) {
        // Each colour channel must be within 39; alpha is not compared.
        return Math.abs(Color.red(color) - Color.red(expected)) < 40 && Math.abs(Color.green(color) - Color.green(expected)) < 40
                && Math.abs(Color.blue(color) - Color.blue(expected)) < 40;
    }
}
