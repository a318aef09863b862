/*
 * Shows a photo received as an Intent Uri and lets the user stack stickers, text, a frame, a
 * mirror flip and a brightness tint over it, then flattens the result to a PNG on external storage
 * and passes its Uri to final_activity. A horizontal category bar dispatches taps by position:
 * most positions open a grid dialog of drawable names, and the others flip the image, toggle the
 * brightness or frame panels, or open a text dialog. Each chosen sticker or text is wrapped in a
 * new PhotoShort view added to canvasLayout, and disableall is called on those views before most
 * actions. The save path runs from the menu item through AsyncTaskNextActivity, CaptureImage,
 * saveImageToExternalStorage and galleryAddPic, which share savedFile and savedUri. An
 * interstitial ad is requested at start, on each sticker dialog and on text-dialog cancel, and it
 * is shown as soon as a request loads.
 */
package com.evvalor.funnyfaceswap.funnyfacechanger;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import yuku.ambilwarna.AmbilWarnaDialog;

public class ResultActivity extends BaseActivity {

    private static final String TAG = "ResultActivity";
    private static final int PROGRESS_DIALOG = 0;
    /**
     * Folder under external storage where saves go; it is rebuilt in onCreate as the app name
     * between slashes and then appended to the storage root in saveImageToExternalStorage.
     */
    public static String APP_PATH_SD_CARD = "";
    ImageView mainImage, frameImage;
    Context activityContext;
    File savedFile;
    RelativeLayout canvasLayout;
    private ProgressDialog dialog;
    Bitmap flippedBitmap, captureBitmap;
    RecyclerView mainRecycler, dialogRecycler;
    LinearLayout seekbarLayout, frameMenuLayout;
    Uri savedUri;
    FrameLayout captureLayout;
    SeekBar brightnessSeekBar;
    RecyclerView frameRecycler;
    /**
     * Id counter for text layers; AddText hands out 0, 1, 2 and so on, while sticker layers take
     * their ids from stickerCount instead.
     */
    int nextViewId = 0;
    Drawable textDrawable;
    EditText textInput;
    Button cancelButton, doneButton;
    /**
     * Text colour shared by the dialog preview, the colour picker's starting value and the bitmap
     * drawn in AddText; it keeps its value between text dialogs.
     */
    int textColor = Color.parseColor("#fe6d70");
    ImageView colorButton;
    /**
     * Font asset names, indexed by the position tapped in the font grid, so fontIndex must stay a
     * valid index into this array and the order must match what ListAdapter1 shows.
     */
    String[] fontFiles = {
            "f.ttf", "d.TTF", "i.TTF",
            "a.ttf", "b.ttf", "e.TTF",
            "g.TTF", "h.TTF", "c.ttf",
            "j.TTF", "k.TTF", "n.OTF",
            "o.TTF", "l.TTF", "m.TTF"};
    Bitmap effectBitmap = null;
    StickerAdapterNew1 frameAdapter;
    StickerAdapterNew stickerGridAdapter;
    LinearLayoutManager linearLayoutManager;
    GridLayoutManager gridLayoutManager;
    /**
     * Label for each category-bar position; the onClick dispatcher below relies on this same
     * order, with index 0 opening hair styles and index 14 opening the emoji grid.
     */
    String[] categoryNames = {"Hair Style", "Beard", "Ear", "Eye", "Nose", "Mustache", "Mask", "Lip", "Cap", "Goggles", "Flip", "Brightness", "Frame", "Text", "Sticker"};
    StickerAdapterNew2 categoryAdapter;
    /**
     * fontIndex is kept across text dialogs, so new text uses the last font picked even if no font
     * is tapped this time; stickerCount is pre-incremented, so sticker ids start at 1.
     */
    int fontIndex = 0, stickerCount;
    private InterstitialAd mInterstitial;

    /**
     * Launch helper: the image to edit travels as the Intent's data Uri, which onCreate reads back
     * with getData.
     */
    public static void startWithUri(@NonNull Context context, @NonNull Uri uri) {
        Intent intent = new Intent(context, ResultActivity.class);
        intent.setData(uri);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        activityContext = this;

        // Must be set before any save, since saveImageToExternalStorage builds its folder path
        // from this value.
        APP_PATH_SD_CARD = "/" + getString(R.string.app_name) + "/";

        // A missing or unusable data Uri throws here (getData returns null when none was set); the
        // exception is logged and shown as a toast, and the activity keeps running.
        try {
            mainImage = findViewById(R.id.iv_set_image);
            frameImage = findViewById(R.id.iv_set_frame);

            Uri imageUri = Uri.parse(getIntent().getData().toString());
            mainImage.setImageURI(imageUri);

        } catch (Exception e) {
            Log.e(TAG, "setImageUri", e);
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        effectBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_effect_image);


        mainRecycler = findViewById(R.id.rv_main_simple);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mainRecycler.setLayoutManager(linearLayoutManager);
        mainRecycler.setHasFixedSize(true);
        // Fifteen entries, one per category name, so adapter positions 0 to 14 line up with
        // categoryNames and the dispatcher below.
        List<String> categoryList = new ArrayList<String>();
        for (int i = 1; i <= 15; i++) {
            categoryList.add("c" + i);
        }

        categoryAdapter = new StickerAdapterNew2(this, categoryList, categoryNames);
        mainRecycler.setAdapter(categoryAdapter);

        frameRecycler = findViewById(R.id.rv_frame);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        frameRecycler.setLayoutManager(linearLayoutManager);
        frameRecycler.setHasFixedSize(true);
        final List<String> frameNames = new ArrayList<String>();

        // Frame drawables are looked up by name, from b_2 to b_30, giving 29 frames; list position
        // 0 maps to b_2.
        for (int i = 2; i <= 30; i++) {
            frameNames.add("b_" + i);
        }

        frameAdapter = new StickerAdapterNew1(this, frameNames);
        frameRecycler.setAdapter(frameAdapter);

        canvasLayout = findViewById(R.id.photosortr123);
        // Tapping empty canvas space calls disableall on every layer.
        canvasLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                disableall();
            }
        });


        seekbarLayout = findViewById(R.id.lnr_seekbar);
        captureLayout = findViewById(R.id.main_farme);

        frameMenuLayout = findViewById(R.id.lnr_frame_main);

        brightnessSeekBar = findViewById(R.id.skb_brighness);



        frameRecycler.addOnItemTouchListener(new RecyclerTouchListener(ResultActivity.this, frameRecycler, new ClickListener() {
            @Override
            public void onClick(View view, int position) {

                // Turns the frame's name into a drawable resource id at run time, then decodes it
                // and places it in frameImage; a new pick replaces the previous frame.
                int resId = view.getResources().getIdentifier(frameNames.get(position), "drawable", getPackageName());
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
                frameImage.setImageBitmap(bitmap);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // The listener shows the ad the moment it loads, so every loadAds call that succeeds ends
        // in an interstitial on screen.
        mInterstitial = new InterstitialAd(this);
        mInterstitial.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("", "Ad Load");
                displayInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                Log.e("", "Ad fail");
            }
        });
        loadAds();

        mainRecycler.addOnItemTouchListener(new RecyclerTouchListener(ResultActivity.this, mainRecycler, new ClickListener() {
            @Override
            public void onClick(View view, int position) {

                // Each branch starts by calling disableall and hiding the brightness and frame
                // panels, so at most one of those panels is open at a time; positions 11 and 12
                // instead leave their own panel to toggle.
                if (position == 0) {

                    disableall();
                    frameMenuLayout.setVisibility(View.GONE);
                    seekbarLayout.setVisibility(View.GONE);
                    List<String> hair_list = new ArrayList<String>();

                    // Sticker names are built as a prefix plus 1..N, so N must match how many
                    // drawables of that prefix exist; for example this loop makes hair1 to
                    // hair100.
                    for (int i = 1; i <= 100; i++) {
                        hair_list.add("hair" + i);
                    }
                    showStickerDialog(hair_list, "Hair Style");
                }
                if (position == 1) {
                    disableall();
                    seekbarLayout.setVisibility(View.GONE);
                    frameMenuLayout.setVisibility(View.GONE);
                    List<String> beard_list = new ArrayList<String>();
                    for (int i = 1; i <= 35; i++) {
                        beard_list.add("beard" + i);
                    }

                    showStickerDialog(beard_list, "Beard");

                }
                if (position == 2) {
                    disableall();
                    frameMenuLayout.setVisibility(View.GONE);
                    seekbarLayout.setVisibility(View.GONE);
                    final List<String> ear_List = new ArrayList<String>();
                    for (int i = 1; i <= 30; i++) {
                        ear_List.add("ear" + i);
                    }

                    showStickerDialog(ear_List, "Ear");
                }
                if (position == 3) {
                    disableall();
                    frameMenuLayout.setVisibility(View.GONE);
                    seekbarLayout.setVisibility(View.GONE);
                    List<String> eye_list = new ArrayList<String>();
                    for (int i = 1; i <= 62; i++) {
                        eye_list.add("eye" + i);
                    }
                    showStickerDialog(eye_list, "Eye");
                }
                if (position == 4) {
                    disableall();
                    frameMenuLayout.setVisibility(View.GONE);
                    seekbarLayout.setVisibility(View.GONE);
                    List<String> nose_List = new ArrayList<String>();
                    for (int i = 1; i <= 24; i++) {
                        nose_List.add("nose_" + i);
                    }

                    showStickerDialog(nose_List, "Nose");
                }
                if (position == 5) {
                    disableall();
                    frameMenuLayout.setVisibility(View.GONE);
                    seekbarLayout.setVisibility(View.GONE);
                    List<String> moustache_List = new ArrayList<String>();
                    for (int i = 1; i <= 79; i++) {
                        moustache_List.add("moustache" + i);
                    }
                    showStickerDialog(moustache_List, "Mustache");
                }
                if (position == 6) {
                    disableall();
                    frameMenuLayout.setVisibility(View.GONE);
                    seekbarLayout.setVisibility(View.GONE);
                    List<String> mask_list = new ArrayList<String>();
                    for (int i = 1; i <= 25; i++) {
                        mask_list.add("mask_" + i);
                    }
                    showStickerDialog(mask_list, "Mask");

                }
                if (position == 7) {
                    disableall();
                    frameMenuLayout.setVisibility(View.GONE);
                    seekbarLayout.setVisibility(View.GONE);
                    final List<String> lip_list = new ArrayList<String>();
                    for (int i = 1; i <= 100; i++) {
                        lip_list.add("lip" + i);
                    }
                    showStickerDialog(lip_list, "Lip");

                }
                if (position == 8) {
                    disableall();
                    frameMenuLayout.setVisibility(View.GONE);
                    seekbarLayout.setVisibility(View.GONE);
                    final List<String> cap_list = new ArrayList<String>();
                    for (int i = 1; i <= 100; i++) {
                        cap_list.add("cap" + i);
                    }
                    showStickerDialog(cap_list, "Cap");

                }
                if (position == 9) {
                    disableall();
                    frameMenuLayout.setVisibility(View.GONE);
                    seekbarLayout.setVisibility(View.GONE);
                    List<String> glasses_list = new ArrayList<String>();
                    for (int i = 1; i <= 100; i++) {
                        glasses_list.add("glasses" + i);
                    }
                    showStickerDialog(glasses_list, "Goggles");

                }
                if (position == 10) {

                    disableall();
                    frameMenuLayout.setVisibility(View.GONE);
                    seekbarLayout.setVisibility(View.GONE);

                    // Mirrors the current bitmap left to right with a -1 horizontal scale;
                    // flipping twice gives back the original orientation. The result replaces the
                    // image and is kept in flippedBitmap.
                    BitmapDrawable drawable = (BitmapDrawable) mainImage.getDrawable();
                    Bitmap bitmap = drawable.getBitmap();

                    Matrix matrix = new Matrix();
                    matrix.preScale(-1.0f, 1.0f);

                    flippedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                            bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    mainImage.setImageBitmap(flippedBitmap);
                }


                if (position == 11) {
                    disableall();
                    frameMenuLayout.setVisibility(View.GONE);

                    // Toggle: a hidden panel opens with the bar reset to 125, a visible one
                    // closes. setProgress runs before this call attaches its listener, so on the
                    // first opening the image filter is unchanged until the user moves the bar; a
                    // listener from an earlier opening is still attached and applies the 125
                    // filter if the value changes.
                    if (seekbarLayout.getVisibility() == View.GONE) {

                        seekbarLayout.setVisibility(View.VISIBLE);
                        brightnessSeekBar.setProgress(125);

                        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress,
                                                          boolean fromUser) {
                                // The tint is an ImageView colour filter rather than a change to
                                // the bitmap, so it is redone from scratch on each progress change
                                // instead of building up.
                                mainImage.setColorFilter(setBrightness(progress));
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {

                            }
                        });
                    } else {
                        seekbarLayout.setVisibility(View.GONE);

                    }



                }
                if (position == 12) {

                    disableall();
                    seekbarLayout.setVisibility(View.GONE);
                    // Toggles the horizontal frame chooser; picks made there are handled by the
                    // frameRecycler touch listener in onCreate.
                    if (frameMenuLayout.getVisibility() == View.GONE) {
                        frameMenuLayout.setVisibility(View.VISIBLE);
                    } else {
                        frameMenuLayout.setVisibility(View.GONE);

                    }
                }
                // The text dialog handles its own colour and font choices and adds the layer only
                // when Done is pressed with text entered.
                if (position == 13) {
                    frameMenuLayout.setVisibility(View.GONE);
                    seekbarLayout.setVisibility(View.GONE);
                    disableall();
                    showTextDialog();

                }
                if (position == 14) {
                    disableall();
                    seekbarLayout.setVisibility(View.GONE);
                    frameMenuLayout.setVisibility(View.GONE);

                    List<String> emoji_list = new ArrayList<String>();

                    for (int i = 1; i <= 76; i++) {
                        emoji_list.add("e" + i);

                    }
                    showStickerDialog(emoji_list, "Emoji");

                }

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Each request sends a fresh AdRequest; because onAdLoaded calls displayInterstitial, a
     * successful load leads straight to an ad being shown.
     */
    public void loadAds() {
        AdRequest ad = new AdRequest.Builder().build();
        mInterstitial.loadAd(ad);

    }

    public void displayInterstitial() {
        // show is only called once the ad reports it has loaded, so calling this early does
        // nothing.
        if (mInterstitial.isLoaded()) {

            mInterstitial.show();
        }
    }

    /**
     * The input, button and colour fields are reassigned each time this dialog opens, so the
     * colour picker and font taps always act on the latest dialog; this local dialog shadows the
     * ProgressDialog field.
     */
    private void showTextDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.text_tab_text_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog.show();
        textInput = dialog.findViewById(R.id.edtText);
        cancelButton = dialog.findViewById(R.id.b_cancel);
        doneButton = dialog.findViewById(R.id.b_done);
        colorButton = dialog.findViewById(R.id.bcolor);

        // Opens with the last colour chosen, since textColor outlives earlier dialogs.
        textInput.setTextColor(textColor);

        GridView list = dialog.findViewById(R.id.list);

        list.setAdapter(new ListAdapter1(activityContext, fontFiles));

        dialog.show();

        colorButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(ResultActivity.INPUT_METHOD_SERVICE);

                // The keyboard is hidden before the colour picker opens.
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                showColorPicker();

            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only an exactly empty string is refused; text made of spaces passes and is
                // drawn. The typed string and the current fontIndex are read after dismiss and
                // passed to AddText.
                if (textInput.getText().toString().equals("")) {
                    Toast.makeText(activityContext, "Add Text", Toast.LENGTH_SHORT).show();
                } else {

                    dialog.dismiss();
                    AddText(textInput.getText().toString(), fontIndex);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancelling requests another ad; Done does not.
                loadAds();
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // A font pick needs text first; with text present it reveals the canvas, stores
                // the position in fontIndex for AddText and previews the typeface in the input
                // box.
                if (textInput.getText().toString().equals("")) {
                    Toast.makeText(activityContext, "Add Text", Toast.LENGTH_SHORT).show();
                } else {
                    if (canvasLayout.getVisibility() == View.GONE) {
                        canvasLayout.setVisibility(View.VISIBLE);
                    }
                    fontIndex = position;

                    Typeface font = Typeface.createFromAsset(getAssets(), fontFiles[fontIndex]);
                    textInput.setTypeface(font);
                }
            }
        });
    }

    /**
     * Draws the string into a bitmap that fits it exactly and adds it to the canvas as a new
     * PhotoShort layer. Any exception, including a zero-width bitmap, is caught and dropped, so
     * nothing is added and no message appears.
     */
    private void AddText(String text, int index) {
        try {

            Bitmap item;

            Typeface font = Typeface.createFromAsset(getAssets(),
                    fontFiles[index]);

            Paint textPaint = new Paint();
            // At 100 px text size the bitmap size follows the font's metrics; for example an
            // ascent of -92.6 gives a baseline of 93, and with a descent of 24.4 the height
            // becomes 93 + 24.4 + 50, truncated to 167.
            textPaint.setTextSize(100);
            textPaint.setTypeface(font);

            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setColor(textColor);

            float baseline = (int) (-textPaint.ascent() + 0.5f); // ascent() is negative

            // Width is the measured advance of the whole string rounded to the nearest pixel, and
            // the text starts at x = 0 because of the LEFT alignment.
            int width = (int) (textPaint.measureText(text) + 0.5f); // round

            // Height covers the ascent and descent plus 50 extra pixels of space below the text.
            int height = (int) (baseline + textPaint.descent() + 50f);
            item = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(item);

            canvas.drawText(text, 0, baseline, textPaint);

            textDrawable = new BitmapDrawable(getResources(), item);
            // The drawable goes into the static PhotoShort.image right after the view is built, so
            // this order must hold: construct first, then set the image, then add the view to the
            // layout.
            final PhotoShort ps = new PhotoShort(this);
            PhotoShort.image.setImageDrawable(textDrawable);
            canvasLayout.addView(ps);
            // Text layers use nextViewId, which starts at 0.
            ps.setId(nextViewId++);
            ps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableall();
                }
            });

        } catch (Exception e) {
        }

    }

    protected void showColorPicker() {

        // Opens the picker at the current textColor; OK updates both the input preview and the
        // stored colour used by AddText, while cancel keeps the old colour.
        new AmbilWarnaDialog(this, textColor,
                new AmbilWarnaDialog.OnAmbilWarnaListener() {

                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {

                        textInput.setTextColor(color);
                        textColor = color;

                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }
                }).show();
    }

    /**
     * Maps progress to a tint. At 100 or above a white overlay is blended over the image, for
     * example 125 gives alpha (25 * 255) / 100 = 63; below 100 black is drawn with SRC_ATOP so it
     * only covers the image's opaque pixels, for example 50 gives alpha 127. Exactly 100 gives
     * alpha 0, which leaves the image unchanged.
     */
    public static PorterDuffColorFilter setBrightness(int progress) {
        if (progress >= 100) {
            int value = (progress - 100) * 255 / 100;
            return new PorterDuffColorFilter(Color.argb(value, 255, 255, 255), PorterDuff.Mode.SRC_OVER);
        } else {
            int value = (100 - progress) * 255 / 100;
            return new PorterDuffColorFilter(Color.argb(value, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_result, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Before capturing, layers get disableall and the panels are hidden so they are not part
        // of the image. The ProgressBar shows in the action bar for 500 ms, after which the task
        // runs on the main thread's handler.
        if (item.getItemId() == R.id.menu_download) {

            disableall();
            seekbarLayout.setVisibility(View.GONE);
            frameMenuLayout.setVisibility(View.GONE);

            item.setActionView(new ProgressBar(ResultActivity.this));
            item.getActionView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    item.setActionView(null);
                    new AsyncTaskNextActivity().execute();
                }
            }, 500);

            return true;

        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * The capture and the file write both run in onPreExecute on the main thread, so savedUri is
     * set before onPostExecute runs; the background step returns null, so the String handed to
     * onSaved is always null.
     */
    public class AsyncTaskNextActivity extends AsyncTask<String, Void, String> {



        @Override
        protected void onPreExecute() {

            // Stored in the activity's dialog field so onSaved can dismiss this same
            // ProgressDialog.
            dialog = new ProgressDialog(ResultActivity.this);
            dialog.setMessage("Please wait.....");
            dialog.show();
            saveImageToExternalStorage(CaptureImage());


        }

        @Override
        protected String doInBackground(String... params) {
            return runInBackground(params);
        }


        protected String runInBackground(String... params) {
            return null;
        }


        @Override
        protected void onPostExecute(String s) {
             onSaved(s);
        }


        /**
         * Success is judged only by savedUri, not by the String argument. When a save has set it,
         * the Uri goes to final_activity and this activity finishes; otherwise a toast is shown
         * and the user stays on the editor.
         */
        protected void onSaved(String s) {

            // hide progress
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // saved Uri
            if (savedUri != null) {

                Toast.makeText(getApplicationContext(), "Image saved Successfully", Toast.LENGTH_SHORT).show();
                final_activity.startWithUri(ResultActivity.this, savedUri);
                ResultActivity.this.finish();

            } else {
                Toast.makeText(ResultActivity.this, R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Renders captureLayout through its drawing cache and builds a bitmap from that cache, so the
     * image holds everything drawn inside that layout, including added layers, frame and tint. The
     * cache stays enabled afterwards.
     */
    public Bitmap CaptureImage() {

        captureLayout.setDrawingCacheEnabled(true);
        captureLayout.buildDrawingCache();
        captureBitmap = Bitmap.createBitmap(captureLayout.getDrawingCache(true));
        return captureBitmap;

    }


    /**
     * Writes a lossless PNG under the external storage root plus APP_PATH_SD_CARD, creating
     * missing folders. The boolean it returns is ignored by its caller; success shows up as
     * savedUri being set by galleryAddPic.
     */
    public boolean saveImageToExternalStorage(Bitmap finalBitmap) {

        // The timestamp is only used when a new file is named, so a later save does not rename an
        // existing savedFile.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + APP_PATH_SD_CARD;
        try {
            File myDir = new File(root);
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            // Only the first successful save in this activity writes a file. Later saves skip the
            // write, keep the same savedFile and just rescan it; a failed save clears savedFile. The
            // name is "IMG_" plus a yyyyMMdd_HHmmss timestamp plus ".png".
            if (savedFile == null) {
                String filepath = "IMG_" + timeStamp + ".png";
                savedFile = new File(myDir, filepath);
                savedFile.createNewFile();

                try (OutputStream fos = new FileOutputStream(savedFile)) {
                    finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                }
            }
            // Runs after the write or the skip, so savedUri always points at savedFile on the
            // success path.
            galleryAddPic();
            return true;

        } catch (Exception e) {
            Log.e("saveToExternalStorage()", e.getMessage());
            // On failure savedFile is cleared so that the next attempt creates a new file instead
            // of rescanning a missing one.
            savedFile = null;
            return false;
        }


    }

    /**
     * Stores the file Uri that onSaved later checks and forwards, then sends a media-scanner
     * broadcast so the gallery indexes the new file.
     */
    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        savedUri = Uri.fromFile(savedFile);
        mediaScanIntent.setData(savedUri);
        this.sendBroadcast(mediaScanIntent);
    }


    /**
     * Opens a full-screen dialog with a 3-column grid of drawable names. Tapping a cell adds that
     * drawable as a new layer and closes the dialog, and each opening also requests an
     * interstitial ad.
     */
    public void showStickerDialog(final List<String> listdata, String title) {

        loadAds();
        final Dialog listDialog = new Dialog(this);
        listDialog.setContentView(R.layout.sticker_listview);
        listDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f2f2f2")));
        listDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listDialog.setCancelable(true);

        dialogRecycler = listDialog.findViewById(R.id.rvSample);
        gridLayoutManager = new GridLayoutManager(this, 3);
        dialogRecycler.setLayoutManager(gridLayoutManager);
        dialogRecycler.setHasFixedSize(true);
        stickerGridAdapter = new StickerAdapterNew(this, listdata);
        dialogRecycler.setAdapter(stickerGridAdapter);

        TextView tv_title = listDialog.findViewById(R.id.tv_sticker_title);
        ImageView ivBack = listDialog.findViewById(R.id.iv_back);

        tv_title.setText(title);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listDialog.dismiss();
            }
        });
        dialogRecycler.addOnItemTouchListener(new RecyclerTouchListener(ResultActivity.this, dialogRecycler, new ClickListener() {
            @Override
            public void onClick(View view, int position) {

                disableall();
                if (canvasLayout.getVisibility() == View.GONE) {
                    canvasLayout.setVisibility(View.VISIBLE);
                }
                // Looks up the tapped name as a drawable resource id at run time, so each listdata
                // entry must match a drawable name exactly.
                int resId = view.getResources().getIdentifier(listdata.get(position), "drawable", getPackageName());
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);

                AddImage(bitmap);
                listDialog.dismiss();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // Back closes the dialog; the listener returns true for every key, so no key event gets
        // past this dialog.
        listDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    listDialog.dismiss();
                }
                return true;
            }

        });
        listDialog.show();
    }


    /**
     * Wraps a decoded sticker in a new PhotoShort added at the top of canvasLayout; as in AddText
     * the static image is set right after construction, and exceptions are swallowed so a failed
     * add leaves the canvas unchanged.
     */
    private void AddImage(Bitmap item) {
        try {
            Drawable myDrawable = new BitmapDrawable(getResources(), item);
            final PhotoShort ps = new PhotoShort(this);
            PhotoShort.image.setImageDrawable(myDrawable);
            canvasLayout.addView(ps);
            stickerCount++;
            // Sticker ids come from the pre-incremented stickerCount, so the first sticker gets id
            // 1.
            ps.setId(stickerCount);
            ps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableall();
                }
            });
        } catch (Exception e) {
        }

    }


    /**
     * Calls disableAll on every PhotoShort child of the canvas and skips any other child; it is
     * invoked before most user actions and before saving.
     */
    public void disableall() {
        for (int i = 0; i < canvasLayout.getChildCount(); i++) {
            if (canvasLayout.getChildAt(i) instanceof PhotoShort) {
                ((PhotoShort) canvasLayout.getChildAt(i)).disableAll();
            }
        }

    }


    /**
     * Turns raw RecyclerView touches into item clicks: taps are detected by the GestureDetector
     * and long presses by its onLongPress, and each is reported with the adapter position of the
     * child under the finger.
     */
    class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private ClickListener clicklistener;
        private GestureDetector gestureDetector;

        public RecyclerTouchListener(Context context, final RecyclerView recycleView, final ClickListener clicklistener) {

            this.clicklistener = clicklistener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true for a single tap up is what lets onInterceptTouchEvent see
                    // the lifting of a tap and fire onClick; other events return false and produce
                    // no click.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // The long press looks up the child under the press point itself, because this
                    // callback has no RecyclerView argument.
                    View child = recycleView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clicklistener != null) {
                        clicklistener.onLongClick(child, recycleView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && clicklistener != null && gestureDetector.onTouchEvent(e)) {
                clicklistener.onClick(child, rv.getChildAdapterPosition(child));
            }
            // Never intercepts, so the RecyclerView still scrolls and its children still get the
            // touch after a click has been reported.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }
}
