/*
 * Drives the editor that the start screen opens on a picked photo, half red and half blue, and
 * checks it by drawing the layered views into a bitmap and sampling pixels. The white sketch layer
 * covers the photo, and a stroke uncovers it. Gray mode, colorize, reload, zoom mode and the brush
 * slider each change what a stroke does or what shows. EXIF orientation and the view and share
 * sizes are checked on the editor's fields.
 */
package com.bralelio.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SketchEditorTest extends AppTest {

    /** Strokes across the photo's red half, in the middle of the layers. */
    static int stroke(ImageActivity editor) {
        int y = screen(editor).getHeight() / 2;
        // Drags x from 40 to 120 in steps of 10; drag sends the last pair as ACTION_UP, so 120 is
        // repeated for the stroke to reach it while moving.
        drag(editor, 40, y, 50, y, 60, y, 70, y, 80, y, 90, y, 100, y, 110, y, 120, y, 120, y);
        return y;
    }

    static float[] matrix(ImageActivity editor, int id) {
        // Android's matrix values: 0 is the x scale, 2 the x translation and 5 the y translation.
        float[] values = new float[9];
        ((ImageView) editor.findViewById(id)).getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void strokeShowsThePhotoAlongItAndTheSketchAwayFromIt() throws Exception {
        ImageActivity editor = openEditor(photo("p.jpg", 400, 300));
        int y = screen(editor).getHeight() / 2;
        // Before any stroke the sketch layer hides the red photo, so the point reads white.
        assertTrue(near(screen(editor).getPixel(80, y), Color.WHITE));

        stroke(editor);

        assertTrue(near(screen(editor).getPixel(80, y), RED));
        assertTrue(near(screen(editor).getPixel(80, y + 50), Color.WHITE));
    }

    @Test
    public void grayModeStrokeShowsTheSketchAgain() throws Exception {
        ImageActivity editor = openEditor(photo("p.jpg", 400, 300));
        int y = stroke(editor);
        editor.findViewById(R.id.btngraymode).performClick();
        // Switching to gray mode alone changes nothing on screen; only the next stroke over the
        // same place brings the sketch back.
        assertTrue(near(screen(editor).getPixel(80, y), RED));
        stroke(editor);

        assertTrue(near(screen(editor).getPixel(80, y), Color.WHITE));
    }

    @Test
    public void colorizeStrokeShowsThePhotoInThePickedHue() throws Exception {
        ImageActivity editor = openEditor(photo("p.jpg", 400, 300));
        editor.findViewById(R.id.btncolorize).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) ((ViewGroup) shadowOf(picker).getView()).getChildAt(1)).setProgress(240);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int y = stroke(editor);

        float[] hsv = new float[3];
        Color.colorToHSV(screen(editor).getPixel(80, y), hsv);
        assertEquals(240, hsv[0], 5);
        assertTrue(hsv[1] > 0.8);
        assertTrue(near(screen(editor).getPixel(80, y + 50), Color.WHITE));
    }

    @Test
    public void reloadPutsTheWholeSketchBack() throws Exception {
        ImageActivity editor = openEditor(photo("p.jpg", 400, 300));
        int y = stroke(editor);
        assertTrue(near(screen(editor).getPixel(80, y), RED));
        editor.findViewById(R.id.btnreload).performClick();

        assertTrue(near(screen(editor).getPixel(80, y), Color.WHITE));
    }

    @Test
    public void zoomModeMovesAndZoomsBothLayersAndDrawsNothing() throws Exception {
        ImageActivity editor = openEditor(photo("p.jpg", 400, 300));
        Bitmap sketch = editor.bitmap.copy(Bitmap.Config.ARGB_8888, false);
        float[] start = matrix(editor, R.id.image1);
        editor.findViewById(R.id.btnzoom).performClick();

        // One finger from (100,100) to (130,120) shifts both layers by (30,20); the UP at the same
        // point adds nothing.
        drag(editor, 100, 100, 130, 120, 130, 120);
        View layer = editor.findViewById(R.id.image1);
        layer.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The second finger puts the centre at (150,100) with a spread of 100; the move keeps the
        // centre and doubles the spread, so the layers scale by 2 about (150,100).
        layer.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 100));
        layer.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));

        for (int id : new int[] {R.id.image, R.id.image1}) {
            float[] moved = matrix(editor, id);
            assertEquals(2 * start[0], moved[0], 0.01);
            // After the drag the x translation is start[2] + 30, and scaling by 2 about x 150
            // gives 150 - 2 * (150 - 30 - start[2]); y works the same about 100 with the 20 shift.
            assertEquals(150 - 2 * (150 - 30 - start[2]), moved[2], 0.1);
            assertEquals(100 - 2 * (100 - 20 - start[5]), moved[5], 0.1);
        }
        assertTrue(editor.bitmap.sameAs(sketch));

        editor.findViewById(R.id.btnzoom).performClick();
        stroke(editor);
        assertFalse(editor.bitmap.sameAs(sketch));
    }

    @Test
    public void brushWidthFollowsTheSliderWhichReopensWhereItWasLeft() throws Exception {
        ImageActivity editor = openEditor(photo("p.jpg", 400, 300));
        editor.findViewById(R.id.btnsettings).performClick();
        SettingsActivity settings = (SettingsActivity) launch(shadowOf(editor).getNextStartedActivity());
        ((SeekBar) settings.findViewById(R.id.seek)).setProgress(20);
        settings.findViewById(R.id.btnsave).performClick();
        assertTrue(settings.isFinishing());

        stroke(editor);
        float[] view = matrix(editor, R.id.image1);
        // Maps screen x 80 back to a bitmap column by undoing the layer's translation and scale,
        // then counts the cleared pixels down that column.
        int x = (int) ((80 - view[2]) / view[0]), cleared = 0;
        for (int y = 0; y < editor.bitmap.getHeight(); y++) {
            cleared += Color.alpha(editor.bitmap.getPixel(x, y)) < 128 ? 1 : 0;
        }
        // A slider value of 20 is expected to clear 30 screen pixels, 20 plus 5 on each side,
        // which is 30 / view[0] bitmap pixels, within 2.
        assertEquals((20 + 5 + 5) / view[0], cleared, 2);

        editor.findViewById(R.id.btnsettings).performClick();
        settings = (SettingsActivity) launch(shadowOf(editor).getNextStartedActivity());
        assertEquals(20, ((SeekBar) settings.findViewById(R.id.seek)).getProgress());
    }

    @Test
    public void exifOrientationTurnsThePhoto() throws Exception {
        File photo = photo("turned.jpg", 400, 300);
        ExifInterface exif = new ExifInterface(photo.getPath());
        // Orientation 6 is a quarter turn, so the 400 by 300 photo becomes portrait at 225 by 300,
        // with the red half on top and the blue half below.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        ImageActivity editor = openEditor(photo);
        assertEquals(225, editor.original.getWidth());
        assertEquals(300, editor.original.getHeight());
        assertTrue(near(editor.original.getPixel(112, 30), RED));
        assertTrue(near(editor.original.getPixel(112, 270), BLUE));

        String[] tags = {"3", "8", "1"};
        float[] turns = {180, 270, 0};
        for (int i = 0; i < tags.length; i++) {
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, tags[i]);
            exif.saveAttributes();
            assertEquals(turns[i], editor.getImageOrientation(photo.getPath()), 0);
        }
        assertEquals(0, editor.getImageOrientation(new File(folder.getRoot(), "missing.jpg").getPath()), 0);
    }

    @Test
    public void viewAndShareSizesKeepTheAspectRatio() throws Exception {
        ImageActivity editor = openEditor(photo("p.jpg", 400, 300));
        // A 400 by 300 photo is shown at 300 by 225; the tall 200 by 400 one, read from ImagePath
        // by getAspectRatio, at 150 by 300.
        assertEquals(300, editor.imageViewWidth);
        assertEquals(225, editor.imageViewHeight);
        ImageActivity.ImagePath = photo("tall.jpg", 200, 400).getPath();
        editor.getAspectRatio();
        assertEquals(150, editor.imageViewWidth);
        assertEquals(300, editor.imageViewHeight);

        // Each row is original width and height, then the expected share size: 1200 by 900 halves,
        // 1000 by 2000 becomes 300 by 600, and 500 by 400 is kept.
        float[][] sizes = {{1200, 900, 600, 450}, {1000, 2000, 300, 600}, {500, 400, 500, 400}};
        for (float[] size : sizes) {
            editor.origWidth = size[0];
            editor.origHeight = size[1];
            editor.getShareDimensions();
            assertEquals(size[2], editor.shareWidth, 0);
            assertEquals(size[3], editor.shareHeight, 0);
        }
    }
}
