/*
 * Tests the path from the editor's share button onward: the final image is built behind a progress
 * dialog, and the upload screen saves it, shares it or posts it. Posting goes through Example to
 * the album list and the gallery. Those screens talk to the stub AsyncFacebookRunner, which
 * answers from a local folder named by the "facebook.account" property, and account() fills that
 * folder. State passes between screens through static fields: ImageActivity.saveShareBitamp,
 * Example.photos, Example.myAlbums and GalleryActivity.isFbImageSelected. Helpers such as
 * openEditor, photo, launch, idleUntil, near and RED come from AppTest.
 */
package com.bralelio.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.Gallery;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.android.AlbumItem;
import com.facebook.android.PhotoItem;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UploadAndFacebookTest extends AppTest {

    /** The upload screen, opened from the editor's share button once its final image is built. */
    static UploadPhotoActivity upload(ImageActivity editor) throws Exception {
        editor.findViewById(R.id.btnshare).performClick();
        UploadPhotoActivity upload = (UploadPhotoActivity) launch(shadowOf(editor).getNextStartedActivity());
        // The latest dialog must be the progress dialog; waiting until it is hidden means that the
        // final image has been built.
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        idleUntil(() -> !progress.isShowing());
        return upload;
    }

    /** The user's account folder, with an album "Trip" of two photos. */
    File account() throws Exception {
        File account = folder.newFolder("account");
        // The stub reads this property on each request, so it must be set before any screen asks
        // for albums or posts.
        System.setProperty("facebook.account", account.getPath());
        new File(account, "Trip").mkdir();
        // The stub sorts files by name, so a.jpg (200×100) is photo 0 of the album and b.jpg
        // (100×200) is photo 1.
        photo("a.jpg", 200, 100).renameTo(new File(account, "Trip/a.jpg"));
        photo("b.jpg", 100, 200).renameTo(new File(account, "Trip/b.jpg"));
        return account;
    }

    static Intent nextStarted(final Activity activity) throws Exception {
        // Screens in this flow start the next one from a background request's callback, so the
        // test waits for a started intent before taking it.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void finalImageIsBuiltBehindTheDialogAtShareSize() throws Exception {
        ImageActivity editor = openEditor(photo("p.jpg", 400, 300));
        int y = SketchEditorTest.stroke(editor);
        upload(editor);

        Bitmap image = ImageActivity.saveShareBitamp;
        // The final image has the photo's own size of 400×300, not the size of the view.
        assertEquals(400, image.getWidth());
        assertEquals(300, image.getHeight());
        float[] view = SketchEditorTest.matrix(editor, R.id.image1);
        // Subtracting the view's translation (values 2 and 5) and dividing by its scale (values 0
        // and 4) maps the stroke's screen point (80, y) back into the shown bitmap. The result is
        // then multiplied by 4/3 to reach the final image. For example, with scale 1 and no
        // translation, x = 80 gives 106.
        int x = (int) ((80 - view[2]) / view[0] * 4 / 3), row = (int) ((y - view[5]) / view[4] * 4 / 3);
        assertTrue(near(image.getPixel(x, row), RED));
        // A pixel 60 rows below the stroke is still white, so the stroke stays a line and does not
        // fill the image.
        assertTrue(near(image.getPixel(x, row + 60), Color.WHITE));
    }

    @Test
    public void saveWritesTheFinalImageAsJpegOrSaysItFailed() throws Exception {
        UploadPhotoActivity upload = upload(openEditor(photo("p.jpg", 400, 300)));
        upload.findViewById(R.id.albumrow).performClick();
        assertEquals("Save Success!", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "sketchmeeffects").listFiles();
        // The sketchmeeffects folder was empty before, so exactly one file means one save.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(400, jpeg.getWidth());
        assertEquals(300, jpeg.getHeight());

        for (File file : saved) {
            file.delete();
        }
        saved[0].getParentFile().delete();
        // A plain file in the folder's place makes the next save fail, which must give the "Save
        // Failed!" toast.
        saved[0].getParentFile().createNewFile();
        upload.findViewById(R.id.albumrow).performClick();
        assertEquals("Save Failed!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTheWrittenFileToOtherApps() throws Exception {
        UploadPhotoActivity upload = upload(openEditor(photo("p.jpg", 400, 300)));
        upload.findViewById(R.id.sharerow).performClick();
        // The started intent is a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = shadowOf(upload).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A file: URI lets the test decode the shared image straight from its path.
        assertEquals("file", stream.getScheme());
        assertEquals(400, BitmapFactory.decodeFile(stream.getPath()).getWidth());

        // With no folder to write into, nothing is offered and the failure is told.
        File written = new File(stream.getPath());
        written.delete();
        written.getParentFile().delete();
        written.getParentFile().createNewFile();
        upload.findViewById(R.id.sharerow).performClick();
        assertNull(shadowOf(upload).getNextStartedActivity());
        assertEquals("Save Failed!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postAddsTheFinalImageToTheAccount() throws Exception {
        File account = account();
        UploadPhotoActivity upload = upload(openEditor(photo("p.jpg", 400, 300)));
        upload.findViewById(R.id.fbrow).performClick();
        final Example example = (Example) launch(shadowOf(upload).getNextStartedActivity());
        // The stub posts from a background thread, so the test waits for Example's text to show
        // the id.
        idleUntil(() -> example.mText.getText().toString().startsWith("Posted photo "));

        String id = example.mText.getText().toString().substring("Posted photo ".length());
        // The id is the name of the file that the stub wrote into the account folder, so decoding
        // that file checks what was posted.
        assertEquals(400, BitmapFactory.decodeFile(new File(account, id).getPath()).getWidth());
    }

    @Test
    public void albumPhotoOpensInTheEditorAndIsFetchedOnce() throws Exception {
        File account = account();
        UploadPhotoActivity upload = upload(openEditor(photo("p.jpg", 400, 300)));
        upload.findViewById(R.id.fbrow).performClick();
        Example example = (Example) launch(shadowOf(upload).getNextStartedActivity());
        example.findViewById(R.id.requestButton).performClick();
        ListFacebookAlbums albums = (ListFacebookAlbums) launch(nextStarted(example));
        TableLayout table = (TableLayout) albums.findViewById(R.id.TableLayout01);
        // Only the "Trip" sub-folder is a directory, so the table has a single row.
        assertEquals(1, table.getChildCount());
        TableRow row = (TableRow) table.getChildAt(0);
        assertEquals("Trip", ((TextView) row.getChildAt(0)).getText().toString());

        row.performClick();
        // The gallery is started by Example, not by the album list, so the test waits on Example.
        GalleryActivity gallery = (GalleryActivity) launch(nextStarted(example));
        assertEquals(2, Example.photos.size());
        Gallery photos = (Gallery) gallery.findViewById(R.id.gallery);
        // Position 0 is a.jpg, the 200×100 photo.
        photos.performItemClick(null, 0, 0);
        // The photo is fetched in the background, so the tap returns before the editor starts.
        assertNull(shadowOf(gallery).peekNextStartedActivity());
        ImageActivity editor = (ImageActivity) launch(nextStarted(gallery));
        assertTrue(GalleryActivity.isFbImageSelected);
        // The 200×100 photo comes back at 300×150, twice its size, with its 2:1 ratio kept.
        assertEquals(300, editor.original.getWidth());
        assertEquals(150, editor.original.getHeight());
        assertTrue(near(editor.original.getPixel(40, 75), RED));

        // With a.jpg deleted, a second tap still opens the editor, so the photo fetched by the
        // first tap is used again and not fetched anew.
        new File(account, "Trip/a.jpg").delete();
        photos.performItemClick(null, 0, 0);
        assertEquals(ImageActivity.class.getName(), nextStarted(gallery).getComponent().getClassName());
    }

    @Test
    public void photoThatCannotBeFetchedOpensNothing() throws Exception {
        // The only photo's URI names a file that does not exist, so fetching it fails.
        Example.photos = new java.util.ArrayList<PhotoItem>(Arrays.asList(new PhotoItem(new File(folder.getRoot(), "gone.jpg").toURI().toString())));
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        ((Gallery) gallery.findViewById(R.id.gallery)).performItemClick(null, 0, 0);
        // Waiting for the background tasks to finish ensures the failed fetch has run before the
        // test checks that nothing was started.
        finishBackgroundTasks();
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void failedRequestReachesTheErrorCallback() throws Exception {
        account();
        // Example is created first because the error is read from its mText.
        final Example example = Robolectric.buildActivity(Example.class).setup().get();
        // The album "Gone" has no folder, so the stub answers its photos request with a
        // FileNotFoundException.
        Example.myAlbums = new java.util.ArrayList<AlbumItem>(Arrays.asList(new AlbumItem("Gone", "Gone")));
        ListFacebookAlbums albums = Robolectric.buildActivity(ListFacebookAlbums.class).setup().get();
        ((TableLayout) albums.findViewById(R.id.TableLayout01)).getChildAt(0).performClick();
        idleUntil(() -> example.mText.getText().toString().startsWith("Request failed"));
    }
}
