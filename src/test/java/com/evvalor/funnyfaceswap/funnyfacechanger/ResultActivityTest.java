/*
 * Drives the photo editor screen end to end under Robolectric: opening, stickers, flipping,
 * brightness, frames, text and saving. Before each test, open() writes a two-colour PNG to a
 * temporary folder and starts the editor on it the way the earlier screen does. Helpers then send
 * synthetic taps and touches and advance the main looper so that listeners and posted work run.
 * Assertions read the activity's views and fields directly and compare drawn bitmaps pixel for
 * pixel with the app's drawables.
 */
package com.evvalor.funnyfaceswap.funnyfacechanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * open() rebuilds this before every test, so stickers and dialogs do not carry over between
     * tests.
     */
    private ResultActivity activity;

    /** Opens the editor on a 60x40 photo, red on the left half and blue on the right. */
    @Before
    public void open() throws Exception {
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // The two halves differ in colour, so a horizontal flip is visible. Before the flip pixel
        // (0, 20) is red, and after it that pixel is blue.
        new Canvas(photo).drawRect(30, 0, 60, 40, blue);
        File file = folder.newFile("photo.png");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        // The editor is started through the same intent the earlier screen builds, so the photo's
        // URI reaches it through getData().
        activity = EditorStart.open(file);
    }

    private static void idle(int millis) {
        // Moves the main looper's clock forward and runs the posted and delayed work that falls
        // due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * A finger's tap on the item at this position, as the strip's or grid's touch listener sees it,
     * and a pause after it, so that the next tap is not taken for a double tap.
     */
    private static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Scrolling first gives the item a view. The short idle lets the layout pass run, because
        // findViewByPosition returns null for an item that has not been laid out.
        idle(50);
        View item = list.getLayoutManager().findViewByPosition(position);
        // The touch goes to the RecyclerView itself, at the item's centre in the list's
        // coordinates, so the list's touch listener decides which position was hit.
        touch(list, item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f, 0, 0);
        // Half a second is longer than the double-tap window, so two taps in a row each count as a
        // single tap.
        idle(500);
    }

    /** Puts a finger down at (x, y), moves it by (dx, dy) if that is not zero, and lifts it. */
    private static void touch(View view, float x, float y, float dx, float dy) {
        long time = SystemClock.uptimeMillis();
        // All three events share one downTime, which ties them into a single gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        if (dx != 0 || dy != 0) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private static Bitmap bitmapOf(ImageView view) {
        // Throws ClassCastException if the view holds anything other than a BitmapDrawable, so an
        // image set in another way fails the test.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private Bitmap drawable(String name) {
        // Decodes the drawable by name, the same lookup the adapters use, so that sameAs can
        // compare pixel for pixel with what the screen set.
        return BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier(name, "drawable", activity.getPackageName()));
    }

    private PhotoShort sticker(int index) {
        // Stickers and texts are children of canvasLayout in the order they were added, so index 0
        // is the first one added.
        return (PhotoShort) activity.canvasLayout.getChildAt(index);
    }

    /** Opens a sticker category and taps the sticker at this position of its grid. */
    private void addSticker(int category, int position) {
        tap(activity.mainRecycler, category);
        // The first tap opens the category's dialog. The second tap hits that dialog's grid, which
        // the tests expect to add the sticker and close the dialog.
        tap(activity.dialogRecycler, position);
    }

    @Test
    public void opensOnThePhotoWithTheCategoryStrip() {
        // The photo's own 60x40 size shows that the written file is the one displayed.
        assertEquals(60, activity.mainImage.getDrawable().getIntrinsicWidth());
        assertEquals(40, activity.mainImage.getDrawable().getIntrinsicHeight());
        RecyclerView.Adapter<?> strip = activity.mainRecycler.getAdapter();
        assertEquals(15, strip.getItemCount());
        for (int i = 0; i < 15; i++) {
            // The holder is created and bound by hand for each of the 15 positions, so every cell
            // is checked and not only those the strip lays out on screen.
            StickerAdapterNew.ViewHolder holder = (StickerAdapterNew.ViewHolder) strip.createViewHolder(activity.mainRecycler, 0);
            ((StickerAdapterNew2) strip).onBindViewHolder(holder, i);
            assertEquals(activity.categoryNames[i], ((TextView) holder.itemView.findViewById(R.id.tv_category)).getText().toString());
            // Category icons are named c1 to c15, one above their position.
            assertTrue(bitmapOf(holder.image).sameAs(drawable("c" + (i + 1))));
        }
        assertEquals(View.GONE, activity.frameMenuLayout.getVisibility());
        assertEquals(View.GONE, activity.seekbarLayout.getVisibility());
        // The ad stand-in never fills: the editor carries on with no ad shown.
        assertFalse(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutUriThePhotoStaysEmptyAndTheErrorShows() {
        // An empty intent, so getData() returns null.
        ResultActivity bare = Robolectric.buildActivity(ResultActivity.class, new Intent()).setup().get();
        assertNull(bare.mainImage.getDrawable());
        // The editor is expected to report the missing URI in a toast that mentions getData(), and
        // to stay open without a photo.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("getData()"));
    }

    @Test
    public void upEndsTheScreen() {
        // android.R.id.home is the item the action bar's up arrow sends; BaseActivity turns that
        // arrow on.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachStickerCategoryOpensItsDialog() {
        String[] titles = {"Hair Style", "Beard", "Ear", "Eye", "Nose", "Mustache", "Mask", "Lip", "Cap", "Goggles", "Emoji"};
        String[] first = {"hair1", "beard1", "ear1", "eye1", "nose_1", "moustache1", "mask_1", "lip1", "cap1", "glasses1", "e1"};
        int[] counts = {100, 35, 30, 62, 24, 79, 25, 100, 100, 100, 76};
        // Strip positions 10 to 13 are flip, brightness, frames and text, as the tests below use
        // them, so the Emoji category sits at 14.
        int[] positions = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 14};
        for (int i = 0; i < positions.length; i++) {
            tap(activity.mainRecycler, positions[i]);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(titles[i], ((TextView) dialog.findViewById(R.id.tv_sticker_title)).getText().toString());
            assertEquals(counts[i], activity.dialogRecycler.getAdapter().getItemCount());
            // Reading the cell at position 0 needs the dialog's grid to be laid out already, which
            // the idle inside tap() provides.
            StickerAdapterNew.ViewHolder cell = (StickerAdapterNew.ViewHolder) activity.dialogRecycler.findViewHolderForAdapterPosition(0);
            assertTrue(bitmapOf(cell.image).sameAs(drawable(first[i])));
            // The dialog is dismissed so that the next category's tap reaches the strip and
            // getLatestDialog returns the new dialog.
            dialog.dismiss();
        }
    }

    @Test
    public void aTappedStickerGoesOnThePhoto() {
        // Category 3 is Eye, and grid position 1 holds eye2.
        addSticker(3, 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, activity.canvasLayout.getVisibility());
        addSticker(14, 0);
        assertEquals(2, activity.canvasLayout.getChildCount());
        // Stickers are numbered 1, 2 and so on, in the order they are placed.
        assertEquals(1, sticker(0).getId());
        assertEquals(2, sticker(1).getId());
        assertTrue(bitmapOf((ImageView) sticker(0).getChildAt(0)).sameAs(drawable("eye2")));
        assertTrue(bitmapOf((ImageView) sticker(1).getChildAt(0)).sameAs(drawable("e1")));
    }

    @Test
    public void backArrowAndBackKeyCloseTheDialogWithNothingAdded() {
        tap(activity.mainRecycler, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // iv_back is the dialog's back arrow.
        dialog.findViewById(R.id.iv_back).performClick();
        assertFalse(dialog.isShowing());
        tap(activity.mainRecycler, 2);
        dialog = ShadowDialog.getLatestDialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertEquals(0, activity.canvasLayout.getChildCount());
    }

    @Test
    public void aStickerIsDraggedPinchedAndDeselected() {
        addSticker(0, 0);
        PhotoShort first = sticker(0);
        // Down at (5, 5), one move by (40, 30), then up. A move of length 50 passes the slop, so
        // the whole move is applied and no click runs.
        touch(first, 5, 5, 40, 30);
        assertEquals(40f, first.getTranslationX(), 0.01f);
        assertEquals(30f, first.getTranslationY(), 0.01f);
        assertTrue(first.isSelected());
        // The activity's disableall() is expected to clear the sticker's selection.
        activity.disableall();
        assertFalse(first.isSelected());

        long time = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // Pointer ids 0 and 1 let MotionEvent tell the two fingers apart.
        ids[1].id = 1;
        first.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The action carries pointer index 1 shifted into its high bits. The second finger lands
        // 20 pixels from the first, so startSpan is 20 and startScale is 1.
        first.dispatchTouchEvent(pinch(time, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ids, 20));
        // Span 40 gives a scale of 1 × 40 / 20 = 2.
        first.dispatchTouchEvent(pinch(time, MotionEvent.ACTION_MOVE, ids, 40));
        assertEquals(2f, first.getScaleX(), 0.01f);
        // Span 10 gives 1 × 10 / 20 = 0.5, because the scale is still measured from the start
        // values and not from the current scale of 2.
        first.dispatchTouchEvent(pinch(time, MotionEvent.ACTION_MOVE, ids, 10));
        assertEquals(0.5f, first.getScaleY(), 0.01f);

        // A tap on a sticker ends every selection.
        addSticker(1, 0);
        // The first sticker is selected by hand so that the tap on the second sticker can be seen
        // to clear it.
        first.setSelected(true);
        // There is no movement, so PhotoShort calls performClick() on ACTION_UP.
        touch(sticker(1), 5, 5, 0, 0);
        assertFalse(first.isSelected());
    }

    /** Two fingers, the second `apart` pixels to the right of the first. */
    private static MotionEvent pinch(long time, int action, MotionEvent.PointerProperties[] ids, float apart) {
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 10;
        at[1].x = 10 + apart;
        // Two pointers, with y left at 0 for both and x and y precision of 1. Only x differs, so
        // the span equals apart.
        return MotionEvent.obtain(time, time + 10, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void flipMirrorsThePhotoAndASecondFlipRestoresIt() {
        Bitmap before = bitmapOf(activity.mainImage);
        tap(activity.mainRecycler, 10);
        Bitmap flipped = bitmapOf(activity.mainImage);
        // Columns 0 and 59 are the edges of a bitmap 60 pixels wide, so a mirror swaps their
        // colours.
        assertEquals(before.getPixel(59, 20), flipped.getPixel(0, 20));
        assertEquals(before.getPixel(0, 20), flipped.getPixel(59, 20));
        assertNotEquals(before.getPixel(0, 20), flipped.getPixel(0, 20));
        tap(activity.mainRecycler, 10);
        // A second flip is expected to restore the exact original pixels.
        assertTrue(bitmapOf(activity.mainImage).sameAs(before));
    }

    /** The colour that a pixel of this colour shows as, under the filter for this progress. */
    private static int filtered(int color, int progress) {
        Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        pixel.eraseColor(color);
        Bitmap out = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(ResultActivity.setBrightness(progress));
        // One pixel is drawn through the filter, so the test checks the filter's effect rather
        // than its matrix values.
        new Canvas(out).drawBitmap(pixel, 0, 0, paint);
        return out.getPixel(0, 0);
    }

    @Test
    public void setBrightnessLightensAbove100AndDarkensBelow() {
        int grey = Color.rgb(100, 100, 100);
        // Progress 100 is the neutral point, where grey passes unchanged. Progress 200 reaches
        // pure white and progress 0 reaches pure black.
        assertEquals(grey, filtered(grey, 100));
        assertTrue(Color.red(filtered(grey, 150)) > 100);
        assertEquals(Color.WHITE, filtered(grey, 200));
        assertTrue(Color.red(filtered(grey, 50)) < 100);
        assertEquals(Color.BLACK, filtered(grey, 0));
        // Alpha stays 0 at progress 0, so darkening does not make transparent areas opaque.
        assertEquals(0, Color.alpha(filtered(Color.TRANSPARENT, 0)));
    }

    /** The colour of the shown photo at the middle of its left (red) half. */
    private int shownPhotoColor() {
        ImageView view = activity.mainImage;
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // The view itself is drawn, so the colour read back includes any colour filter set on the
        // view, which the bitmap inside it does not carry.
        view.draw(new Canvas(shot));
        return shot.getPixel(view.getWidth() / 4, view.getHeight() / 2);
    }

    @Test
    public void theBrightnessBarLightensOrDarkensThePhoto() {
        tap(activity.mainRecycler, 11);
        assertEquals(View.VISIBLE, activity.seekbarLayout.getVisibility());
        // At the bar's starting value of 125, the photo still shows pure red.
        assertEquals(125, activity.brightnessSeekBar.getProgress());
        assertEquals(Color.RED, shownPhotoColor());
        activity.brightnessSeekBar.setProgress(150);
        // Pure red's red channel is already 255 and cannot rise, so a green value above 100 is
        // what shows the brightening.
        assertTrue(Color.green(shownPhotoColor()) > 100);
        activity.brightnessSeekBar.setProgress(50);
        // Pure red starts at 255, so a red value below 150 shows the darkening.
        assertTrue(Color.red(shownPhotoColor()) < 150);
        // A second tap on the brightness item hides the bar again.
        tap(activity.mainRecycler, 11);
        assertEquals(View.GONE, activity.seekbarLayout.getVisibility());
    }

    @Test
    public void aTappedFrameLiesOverThePhoto() {
        tap(activity.mainRecycler, 12);
        assertEquals(View.VISIBLE, activity.frameMenuLayout.getVisibility());
        assertEquals(29, activity.frameRecycler.getAdapter().getItemCount());
        tap(activity.frameRecycler, 3);
        assertTrue(bitmapOf(activity.frameImage).sameAs(drawable("b_5")));
        tap(activity.mainRecycler, 12);
        assertEquals(View.GONE, activity.frameMenuLayout.getVisibility());
    }

    /** Opens the text dialog from the strip. */
    private Dialog textDialog() {
        tap(activity.mainRecycler, 13);
        return ShadowDialog.getLatestDialog();
    }

    private static void tapFont(Dialog dialog, int position) {
        GridView fonts = dialog.findViewById(R.id.list);
        // getView builds the view that performItemClick passes to the grid's item-click listener,
        // as a real tap would.
        fonts.performItemClick(fonts.getAdapter().getView(position, null, fonts), position, position);
    }

    @Test
    public void withNoTextDoneAndFontsAskForText() {
        Dialog dialog = textDialog();
        // The grid's count equals the length of the font file array.
        assertEquals(15, ((GridView) dialog.findViewById(R.id.list)).getAdapter().getCount());
        dialog.findViewById(R.id.b_done).performClick();
        assertEquals("Add Text", ShadowToast.getTextOfLatestToast());
        // Resetting the toasts proves that the font tap shows its own toast.
        ShadowToast.reset();
        tapFont(dialog, 2);
        assertEquals("Add Text", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(0, activity.canvasLayout.getChildCount());
        dialog.findViewById(R.id.b_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, activity.canvasLayout.getChildCount());
    }

    /** The width that this text takes at size 100 in this font. */
    private int textWidth(String text, int font) {
        Paint paint = new Paint();
        paint.setTextSize(100);
        paint.setTypeface(Typeface.createFromAsset(activity.getAssets(), activity.fontFiles[font]));
        // Rounded to the nearest pixel, which is expected to equal the width of the text's bitmap.
        return (int) (paint.measureText(text) + 0.5f);
    }

    private static boolean holds(Bitmap bitmap, int color) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Returns on the first exact match, so a single pixel of that colour is enough.
                if (bitmap.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void textsGoOnThePhotoInTheChosenFontAndColour() {
        Dialog dialog = textDialog();
        TextView field = dialog.findViewById(R.id.edtText);
        field.setText("Wide");
        tapFont(dialog, 2);
        assertEquals(2, activity.fontIndex);
        // The edit field itself takes on the chosen typeface.
        assertNotEquals(Typeface.DEFAULT, field.getTypeface());
        dialog.findViewById(R.id.b_done).performClick();
        assertFalse(dialog.isShowing());
        Bitmap first = bitmapOf((ImageView) sticker(0).getChildAt(0));
        // The bitmap's width matches font 2's measured width and not font 0's, which shows that
        // the chosen font drew the text.
        assertEquals(textWidth("Wide", 2), first.getWidth());
        assertNotEquals(textWidth("Wide", 0), first.getWidth());
        // With no colour chosen, the first text is expected to contain the colour #fe6d70.
        assertTrue(holds(first, Color.parseColor("#fe6d70")));

        dialog = textDialog();
        field = dialog.findViewById(R.id.edtText);
        dialog.findViewById(R.id.bcolor).performClick();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Lets the picker lay out, so that the square has a height to touch.
        idle(10);
        // The bottom of the saturation and value square is black.
        View square = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        // A touch at x 0 and the square's full height picks its bottom edge.
        touch(square, 0, square.getHeight(), 0, 0);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(Color.BLACK, field.getCurrentTextColor());
        field.setText("Two");
        dialog.findViewById(R.id.b_done).performClick();
        assertEquals(2, activity.canvasLayout.getChildCount());
        // Texts are numbered 0, 1 and so on, in the order they are placed.
        assertEquals(0, sticker(0).getId());
        assertEquals(1, sticker(1).getId());
        assertTrue(holds(bitmapOf((ImageView) sticker(1).getChildAt(0)), Color.BLACK));
    }

    /** Chooses Save in the action bar as a user does, and waits for the save to end. */
    private void save() throws Exception {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "Save", View.FIND_VIEWS_WITH_TEXT);
        // The Save item is found by its title in the window, so the click goes through the same
        // path as a user's tap.
        found.get(0).performClick();
        // Polls up to 100 times, idling the looper and sleeping the test thread, until a toast
        // appears. The sleep gives work on other threads time to finish. After about two seconds
        // it stops, and the assertions that follow report the failure.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) {
            idle(10);
            Thread.sleep(10);
        }
    }

    private File saveFolder() {
        // The editor is expected to save into a folder named after the app on external storage.
        return new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name));
    }

    @Test
    public void saveWritesThePngAndOpensTheNextScreen() throws Exception {
        addSticker(0, 0);
        save();
        assertEquals("Image saved Successfully", ShadowToast.getTextOfLatestToast());
        File[] saved = saveFolder().listFiles();
        assertEquals(1, saved.length);
        // The name is IMG_, eight digits, an underscore, six digits and .png.
        assertTrue(saved[0].getName().matches("IMG_\\d{8}_\\d{6}\\.png"));
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        // The PNG is a capture of captureLayout at its size on screen.
        assertEquals(activity.captureLayout.getWidth(), png.getWidth());
        assertEquals(activity.captureLayout.getHeight(), png.getHeight());
        Uri uri = Uri.fromFile(saved[0]);
        // The first broadcast asks the media scanner to index the new file.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(uri, scan.getData());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(final_activity.class.getName(), next.getComponent().getClassName());
        assertEquals(uri, next.getData());
        // The editor finishes after handing the file to final_activity.
        assertTrue(activity.isFinishing());
        final_activity shown = Robolectric.buildActivity(final_activity.class, next).setup().get();
        ImageView image = shown.findViewById(R.id.iv_final_image);
        // The next screen shows an image as wide as the saved PNG.
        assertEquals(png.getWidth(), image.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void whenNoFileComesOutTheEditorStays() throws Exception {
        // Makes sure the parent directory exists. A plain file is then placed where the save
        // folder should go, so the folder cannot be created and no PNG comes out.
        assertTrue(saveFolder().getParentFile().mkdirs() || saveFolder().getParentFile().isDirectory());
        assertTrue(saveFolder().createNewFile());
        save();
        // Exactly one toast appears, and it is the error toast.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.toast_cannot_retrieve_cropped_image), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Once storage can be written, saving again writes the file before the next screen opens.
        assertTrue(saveFolder().delete());
        // Without this reset, save() would see the earlier toast and return at once, before the
        // second save ends.
        ShadowToast.reset();
        save();
        File[] saved = saveFolder().listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        // The next screen receives the URI of the file that was just written.
        assertEquals(Uri.fromFile(saved[0]), shadowOf(activity).getNextStartedActivity().getData());
    }
}
