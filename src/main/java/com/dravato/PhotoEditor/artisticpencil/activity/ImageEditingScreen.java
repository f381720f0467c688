/*
 * Turns a cropped photo into pencil and colour sketches. On start it decodes the image from the
 * folder named by the "cropfile" extra. It shrinks the longer side to the screen width or 500
 * pixels, whichever is smaller, rotates it by its EXIF orientation and keeps it as originalBitmap.
 * Style clicks pass through onClick, which shows a cached result bitmap or builds it on an
 * AsyncTask, while prepareSketches starts threads that fill the same cache fields. Sliders write
 * public static tuning fields and start an effect task on release. Saving captures the centred
 * editor layout into Share.SAVED_IMAGE, writes it as a PNG and then opens ResultScreen.
 */
package com.dravato.PhotoEditor.artisticpencil.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.dravato.PhotoEditor.artisticpencil.R;
import com.dravato.PhotoEditor.artisticpencil.common.ActivityHandler;
import com.dravato.PhotoEditor.artisticpencil.common.CSketchFilter;
import com.dravato.PhotoEditor.artisticpencil.common.FastBlur;
import com.dravato.PhotoEditor.artisticpencil.common.MOFILTER;
import com.dravato.PhotoEditor.artisticpencil.common.RealPathUtil;
import com.dravato.PhotoEditor.artisticpencil.common.SecondSketchFilter;
import com.dravato.PhotoEditor.artisticpencil.common.SketchColorFilter;
import com.dravato.PhotoEditor.artisticpencil.common.SketchColorFilter2;
import com.dravato.PhotoEditor.artisticpencil.common.SketchFilter;
import com.dravato.PhotoEditor.artisticpencil.common.SketchFilter2;
import com.dravato.PhotoEditor.artisticpencil.share.MainApplication;
import com.dravato.PhotoEditor.artisticpencil.share.Share;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The activity is its own OnClickListener, so every button registered in findViews and initViews
 * arrives in onClick, which tells them apart only by view id.
 */
public class ImageEditingScreen extends AppCompatActivity implements OnClickListener {

    public static Bitmap bitmap;
    /**
     * Float limit for the fifth slider; initViews casts it to int, giving that slider a max of 20.
     */
    public static float fifcp = 20.0f;
    /**
     * Written by the fifth slider with its raw progress, from 0 to 20, with no base value added.
     */
    public static int fifthcp = 10;
    /**
     * Code of the selected pencil style, static so it outlives this instance. 1 means the
     * unfiltered image and blocks saving; pencil4 sets 2, pencil5 3, pencil6 4, pencil3 5,
     * pencil10 6 and pencil2 7. The colour and sepia buttons leave it as it was.
     */
    public static int item = 1;
    /**
     * firstcp, secp, thirdcp and sixcp hold base value plus slider progress. Being public and
     * static, they are set at class load and then keep the last written value across instances of
     * this screen.
     */
    public static int firstcp = 120;
    public static int secp = 140;
    public static int sixcp = 15;
    public static int thirdcp = 90;
    /**
     * Set in onCreate to the current instance and used as the Context for toasts, the save dialog,
     * the ResultScreen intent and two filter constructors. It stays null when Share.RestartApp
     * returns false.
     */
    public static Activity activity;

    TextView color1Button;
    TextView color2Button;
    TextView pencil2Button;
    TextView pencil6Button;
    TextView pencil5Button;
    TextView pencil3Button;
    TextView sepia2Button;
    TextView pencil10Button;
    TextView sepiaButton;
    TextView pencil4Button;
    TextView noneEffectButton;
    ImageView mainImage;
    ImageView backButton;
    /**
     * Filesystem path of the cropped image, resolved in initViews or in the Picasso callback.
     */
    String realPath;
    /**
     * targetWidth and targetHeight are set by getAspectRatio and read by getResizedOriginalBitmap;
     * they are 0 until getAspectRatio has run.
     */
    int targetWidth;
    int targetHeight;
    ImageView saveButton;
    RelativeLayout editorLayout;
    SeekBar opacitySeekBar;
    SeekBar firstOpacitySeekBar;
    SeekBar secondOpacitySeekBar;
    SeekBar thirdOpacitySeekBar;
    SeekBar fifthOpacitySeekBar;

    SeekBar sixthOpacitySeekBar;

    LinearLayout style1Panel;
    LinearLayout style2Panel;
    LinearLayout style3Panel;

    LinearLayout style4Panel;
    LinearLayout style5Panel;
    LinearLayout style6Panel;
    LinearLayout style0Panel;
    TextView firstSeekValue;
    TextView secondSeekValue;
    TextView thirdSeekValue;
    TextView fourthSeekValue;
    TextView fifthSeekValue;
    TextView sixthSeekValue;
    /**
     * Observer of mainImage, used once to size the image and editor layout after the first
     * measure.
     */
    ViewTreeObserver viewTreeObserver;
    LinearLayout styleButtonLayout1;
    LinearLayout styleButtonLayout2;
    LinearLayout styleButtonLayout3;
    LinearLayout styleButtonLayout4;
    LinearLayout styleButtonLayout5;
    LinearLayout styleButtonLayout6;

    LinearLayout styleButtonLayout7;

    public ProgressDialog ringProgressDialog;
    public ActivityHandler activityHandler;
    /**
     * Holds only the save task. onStop cancels it, and nextActivity clears it so that leaving for
     * ResultScreen cancels nothing.
     */
    AsyncTask runningTask;
    /**
     * Dialog of the current save. Both onStop and saveImage's onPostExecute test isShowing on it
     * before acting.
     */
    Dialog saveDialog;
    /**
     * Uri.fromFile of profile.png in the crop folder, used for the path lookup and for the Picasso
     * fallback.
     */
    Uri sourceUri;
    /**
     * Rotation in degrees taken from EXIF. When the file can't be read, getImageOrientation
     * returns this field unchanged, so a first failure yields 0.
     */
    Float imageOrientation = 0.0f;
    String logTag = "TAG";
    /**
     * Set to true by hideProgress and back to false by showProgress. GrayscaleBlendTask displays
     * its result only while it is still false.
     */
    boolean progressHidden = false;

    /**
     * Cache of results per style, each built from originalBitmap. onClick shows a non-null entry
     * instead of recomputing it. prepareSketches threads, click tasks and slider effect tasks all
     * assign these fields, several of them from background threads.
     */
    Bitmap csketchBitmap = null;
    Bitmap pencil10Bitmap = null;
    Bitmap pencil3Bitmap = null;
    Bitmap colorSketch2Bitmap = null;
    Bitmap colorFilterBitmap = null;
    Bitmap sketchFilterBitmap = null;
    Bitmap originalBitmap = null;
    Bitmap secondSketchBitmap = null;
    Bitmap sketchFilter2Bitmap = null;

    /**
     * Blur radius for effect4, from 10 to 30, set by the fourth slider as fourthBaseValue plus
     * progress. GrayscaleBlendTask and prepareSketches use a fixed radius of 7 instead.
     */
    int blurRadius = 20;
    /**
     * Offsets added to slider progress: firstcp = 60 + p, secp = 60 + p, thirdcp = 35 + p,
     * blurRadius = 10 + p and sixcp = 1 + p. thirdBaseValue also sets the third slider's starting
     * position.
     */
    int firstBaseValue = 60;
    int secondBaseValue = 60;
    int thirdBaseValue = 35;
    int fourthBaseValue = 10;
    int sixthBaseValue = 1;
    /**
     * measuredHeight and measuredWidth hold mainImage's size as read by the one-shot pre-draw
     * listener; the editor layout is given exactly this size.
     */
    int measuredHeight = 0;
    int measuredWidth = 0;

    // Color-dodge blend of a single channel
    private int colorDodge(int bottom, int top) {
        // Divides bottom times 256 by the room left above top and caps the result at 255. Bottom
        // 50 with top 55 gives 12800 / 200 = 64; bottom 100 with top 155 gives 25600 / 100 = 256,
        // capped to 255. A top of 255 returns 255 directly, because dividing by zero with a bottom
        // of 0 would give NaN, which casts to 0.
        if (top != 255) {
            return (int) Math.min(255.0f, (bottom << 8) / (255.0f - top));
        }
        return top;
    }

    /**
     * Dismisses a dialog only while the activity is alive. From API 17 it checks isDestroyed;
     * earlier versions lack that call, so it checks isFinishing. A null or hidden dialog is left
     * alone.
     */
    private void dismissDialog(Activity activity, Dialog dialog) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed()) {
                return;
            }
        } else if (activity.isFinishing()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dismissWithTryCatch(dialog);
        }
    }

    /**
     * Converts density-independent pixels to pixels with the display density, rounded: 10 dp at
     * density 2.0 gives 20, and at 1.5 gives 15.
     */
    private int dpToPx(int dp) {
        return Math.round(dp * getApplicationContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Binds the views of activity_image_filter. It must run after setContentView and before
     * initViews, which dereferences these fields at once. Only saveButton gets its click listener
     * here; the rest are attached in initViews.
     */
    private void findViews() {
        backButton = findViewById(R.id.iv_back);
        style1Panel = findViewById(R.id.layout1);
        style2Panel = findViewById(R.id.layout2);
        style3Panel = findViewById(R.id.layout3);
        style4Panel = findViewById(R.id.layout4);
        style5Panel = findViewById(R.id.layout5);
        style6Panel = findViewById(R.id.layout6);
        style0Panel = findViewById(R.id.layout0);
        firstSeekValue = findViewById(R.id.seekValue);
        secondSeekValue = findViewById(R.id.secseekValue);
        thirdSeekValue = findViewById(R.id.thiseekValue);
        fourthSeekValue = findViewById(R.id.forthseekValue);
        fifthSeekValue = findViewById(R.id.fifthseekValue);
        sixthSeekValue = findViewById(R.id.sixseekValue);
        styleButtonLayout1 = findViewById(R.id.layout_1);
        styleButtonLayout2 = findViewById(R.id.layout_2);
        styleButtonLayout3 = findViewById(R.id.layout_3);
        styleButtonLayout4 = findViewById(R.id.layout_4);
        styleButtonLayout5 = findViewById(R.id.layout_5);

        styleButtonLayout6 = findViewById(R.id.layout_6);

        styleButtonLayout7 = findViewById(R.id.layout_7);

        opacitySeekBar = findViewById(R.id.opacity);
        firstOpacitySeekBar = findViewById(R.id.firstopacity);
        mainImage = findViewById(R.id.mainimg);
        saveButton = findViewById(R.id.iv_save);
        saveButton.setOnClickListener(this);
        editorLayout = findViewById(R.id.rl_main);
        secondOpacitySeekBar = findViewById(R.id.secondopacity);
        thirdOpacitySeekBar = findViewById(R.id.thirdopacity);
        fifthOpacitySeekBar = findViewById(R.id.fifthopacity);

        sixthOpacitySeekBar = findViewById(R.id.sixthopacity);
        noneEffectButton = findViewById(R.id.none_effect);
        color1Button = findViewById(R.id.color1);
        color2Button = findViewById(R.id.color2);
        pencil2Button = findViewById(R.id.pencil2);
        pencil6Button = findViewById(R.id.pencil6);
        pencil5Button = findViewById(R.id.pencil5);
        pencil3Button = findViewById(R.id.pencil3);
        sepiaButton = findViewById(R.id.sepia);
        sepia2Button = findViewById(R.id.sepia2);
        pencil10Button = findViewById(R.id.pencil10);
        pencil4Button = findViewById(R.id.pencil4);
    }

    /**
     * Works out the size the image is scaled to. The longer side becomes the screen width capped
     * at 500, and the shorter side follows the aspect ratio. A 4000 x 3000 photo on a 1080-wide
     * screen gives 500 x 375, and 3000 x 4000 gives 375 x 500. The results go to targetWidth and
     * targetHeight.
     */
    private void getAspectRatio(String path) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float size = displayMetrics.widthPixels;
        if (size > 500.0f) {
            size = 500.0f;
        }
        Options options = new Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        float ratio = ((float) options.outWidth) / ((float) options.outHeight);
        // In the landscape branch, ratio is reused to hold the width. After either branch, ratio
        // is the target width and size is the target height.
        if (ratio > 1.0f) {
            float maxSize = size;
            size /= ratio;
            ratio = maxSize;
        } else {
            ratio *= size;
        }
        targetWidth = (int) ratio;
        targetHeight = (int) size;
    }

    /**
     * Maps the EXIF orientation tag to the degrees later passed to postRotate. Flip values share
     * the turn of their nearest rotation: FLIP_VERTICAL with 180, TRANSPOSE with 90 and TRANSVERSE
     * with -90. Only the turn is applied and no mirroring. NORMAL, FLIP_HORIZONTAL and any other
     * value give 0.
     */
    private float getImageOrientation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            // A missing tag reads as undefined and leads to no rotation.
            if (orientation != ExifInterface.ORIENTATION_UNDEFINED) {
                if (orientation == ExifInterface.ORIENTATION_ROTATE_180 || orientation == ExifInterface.ORIENTATION_FLIP_VERTICAL) {
                    return 180.0f;
                }
                switch (orientation) {
                    case ExifInterface.ORIENTATION_TRANSPOSE:
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90.0f;
                    case ExifInterface.ORIENTATION_TRANSVERSE:
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return -90.0f;
                }
            }
            return 0.0f;
        } catch (IOException e) {
            e.printStackTrace();
            return imageOrientation;
        }
    }

    /**
     * Prefers the path from RealPathUtil and falls back to the Uri's own path when that is null.
     * When both are null the result is null.
     */
    private String getRealPathFromURI(Uri uri) {
        String realPath = RealPathUtil.getRealPath(this, uri);
        return (realPath != null || uri.getPath() == null) ? realPath : uri.getPath();
    }

    /**
     * Works through runOnUiThread, which runs at once on the UI thread and posts otherwise. It
     * marks progressHidden and dismisses whatever ringProgressDialog points to. Because
     * showProgress replaces that reference on each call, only the most recently created dialog is
     * dismissed here.
     */
    private void hideProgress() {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    progressHidden = true;
                    if (ringProgressDialog != null) {
                        dismissDialog(ImageEditingScreen.this, ringProgressDialog);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the image and wires the screen. The decode order matters: getImageOrientation and
     * getAspectRatio must both run before getResizedOriginalBitmap, which reads their results. Any
     * exception in that chain falls back to Picasso, whose callback reruns the same chain once the
     * file has loaded.
     */
    private void initViews() {
        // Marks the first style button as selected, the same highlight onClick gives it when
        // none_effect restores the original.
        styleButtonLayout1.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_border));

        // The folder comes from the "cropfile" extra, and the file inside it is named profile.png.
        sourceUri = Uri.fromFile(new File(getIntent().getStringExtra("cropfile"), "profile.png"));
        Log.e("TAG", "initViews: sketchedImageView" + sourceUri);
        try {
            realPath = getRealPathFromURI(sourceUri);
            imageOrientation = getImageOrientation(realPath);
            getAspectRatio(realPath);
            originalBitmap = getResizedOriginalBitmap(realPath, imageOrientation);
            mainImage.setImageBitmap(originalBitmap);
        } catch (Exception e) {
            e.printStackTrace();
            // NO_CACHE and NO_STORE make Picasso read the file afresh rather than reuse or keep an
            // in-memory copy.
            Picasso.with(this).load(sourceUri).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(mainImage, new PicassoLoadCallback());
        }

        if (sourceUri != null) {
            mainImage.setImageBitmap(originalBitmap);
            // Sizes the view so the drawable fills Share.screenWidth at its aspect ratio. A 500 x
            // 375 drawable on a 1080-wide screen gives ceil(1080 * 375 / 500) = 810.
            final int viewHeight = (int) Math.ceil((float) Share.screenWidth * mainImage.getDrawable().getIntrinsicHeight() / mainImage.getDrawable().getIntrinsicWidth());
            mainImage.getLayoutParams().height = viewHeight;
            viewTreeObserver = mainImage.getViewTreeObserver();
            viewTreeObserver.addOnPreDrawListener(new OnPreDrawListener() {
                public boolean onPreDraw() {
                    // Removed on its first call, so the sizing below runs once, after the first
                    // layout pass has measured mainImage.
                    mainImage.getViewTreeObserver().removeOnPreDrawListener(this);
                    measuredHeight = mainImage.getMeasuredHeight();
                    measuredWidth = mainImage.getMeasuredWidth();
                    // When the computed height exceeds the measured width, as for tall images, the
                    // width is recomputed from the measured height at the drawable's aspect ratio.
                    // A measured height of 1200 with a 375 x 500 drawable gives ceil(1200 * 375 /
                    // 500) = 900.
                    if (viewHeight > measuredWidth) {
                        measuredWidth = (int) Math.ceil((float) measuredHeight * mainImage.getDrawable().getIntrinsicWidth() / mainImage.getDrawable().getIntrinsicHeight());
                    }
                    mainImage.getLayoutParams().width = measuredWidth;
                    LayoutParams layoutParams = new LayoutParams(measuredWidth, measuredHeight);
                    // The editor layout is sized to the image and centred, so the drawing cache
                    // used for saving covers the image area.
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    editorLayout.setLayoutParams(layoutParams);
                    return true;
                }
            });
        }
        backButton.setOnClickListener(this);
        color1Button.setOnClickListener(this);
        pencil2Button.setOnClickListener(this);
        pencil6Button.setOnClickListener(this);
        pencil5Button.setOnClickListener(this);
        color2Button.setOnClickListener(this);
        pencil3Button.setOnClickListener(this);
        sepiaButton.setOnClickListener(this);
        sepia2Button.setOnClickListener(this);
        pencil10Button.setOnClickListener(this);
        pencil4Button.setOnClickListener(this);
        noneEffectButton.setOnClickListener(this);
        // Created here because every filter object built later in onClick, prepareSketches and the
        // effect tasks receives it.
        activityHandler = new ActivityHandler(this, this);
        // The listeners are attached after setProgress, so the starting positions don't trigger
        // them. firstcp, secp, thirdcp, blurRadius and sixcp keep their field values until a thumb
        // moves.
        firstOpacitySeekBar.setMax(120);
        firstOpacitySeekBar.setProgress(60);
        firstOpacitySeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // firstcp ranges from 60 to 180. The starting progress of 60 corresponds to the
                // default firstcp of 120.
                firstcp = firstBaseValue + progress;
                Log.e(logTag, "onProgressChanged: ---->" + firstcp);
                firstSeekValue.setText(String.valueOf(progress));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The rebuild starts only on release, so a drag runs one effect1 task rather than one
            // per progress step.
            public void onStopTrackingTouch(SeekBar seekBar) {
                new effect1().execute();
            }
        });
        // A range of 0 to 140 gives secp from 60 to 200. The starting progress of 70 corresponds
        // to 130.
        secondOpacitySeekBar.setMax(140);
        secondOpacitySeekBar.setProgress(70);
        secondOpacitySeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                new effect2().execute();
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                secp = secondBaseValue + progress;
                secondSeekValue.setText(String.valueOf(progress));
                Log.e(logTag, "onProgressChanged: value secp--->  " + secp);
            }
        });
        // Starts at thirdBaseValue + 10 = 45, the position where thirdcp would read 80. The range
        // 0 to 90 gives thirdcp from 35 to 125.
        thirdOpacitySeekBar.setMax(90);
        thirdOpacitySeekBar.setProgress(thirdBaseValue + 10);
        thirdOpacitySeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                thirdcp = thirdBaseValue + progress;
                thirdSeekValue.setText(String.valueOf(progress));
                Log.e(logTag, "onProgressChanged: value --->  " + thirdcp);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                new effect3().execute();
            }
        });
        // blurRadius spans 10 to 30, and the starting progress of 10 corresponds to its default of
        // 20. Of the tasks in this class, only effect4 reads it.
        opacitySeekBar.setMax(20);
        opacitySeekBar.setProgress(10);
        opacitySeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                blurRadius = fourthBaseValue + progress;
                fourthSeekValue.setText(String.valueOf(progress));
                Log.e(logTag, "onProgressChanged: fourth---->" + blurRadius);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.e(logTag, "onProgressChanged: value --->  " + firstcp);
                new effect4().execute();
            }
        });
        fifthOpacitySeekBar.setMax((int) fifcp);
        fifthOpacitySeekBar.setProgress(10);
        fifthOpacitySeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fifthcp ranges from 0 to 20; the starting progress of 10 is its default.
                fifthcp = progress;
                fifthSeekValue.setText(String.valueOf(progress));
                Log.e(logTag, "onProgressChanged:progress----> " + progress);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                new effect5().execute();
            }
        });

        // sixcp spans 1 to 16, and the starting progress of 7 corresponds to 8. Release runs
        // effect6, which rebuilds and shows secondSketchBitmap.
        sixthOpacitySeekBar.setMax(15);
        sixthOpacitySeekBar.setProgress(7);
        sixthOpacitySeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sixcp = sixthBaseValue + progress;
                sixthSeekValue.setText(String.valueOf(progress));
                Log.e(logTag, "onProgressChanged: value --->  " + sixcp);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                new effect6().execute();
            }
        });
    }

    /**
     * Opens ResultScreen with an empty "avairy" extra and sets the fragment name in Share.
     * runningTask is cleared first, so the onStop that follows leaving this screen doesn't cancel
     * the finished save.
     */
    final void nextActivity() {
        runningTask = null;
        Intent intent = new Intent(activity, ResultScreen.class);
        Share.Fragment = "MyPhotosFragment";
        intent.putExtra("avairy", "");
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Warms the style cache with eight plain threads, one per style. They start on every click,
     * and each returns at its null check when its bitmap already exists. Results land only in the
     * fields; nothing is displayed. Click tasks and effect tasks write the same fields, so a
     * thread and a task may build one style at once, and the later assignment is the one kept.
     */
    private void prepareSketches() {
        new Thread(new Runnable() {

            public void run() {
                Log.i("ImageEditingScreen", "prepareSketches SketchColorFilter2Bitmap");
                if (colorSketch2Bitmap == null) {
                    colorSketch2Bitmap = new SketchColorFilter2(ImageEditingScreen.this, activityHandler).getSketchFromBH(originalBitmap);
                    Log.i("ImageEditingScreen", "prepareSketches SketchColorFilter2Bitmap finished");
                }
            }
        }).start();
        new Thread(new Runnable() {
            public void run() {
                Log.i("ImageEditingScreen", "prepareSketches Pencil10Bitmap");
                if (pencil10Bitmap == null) {
                    pencil10Bitmap = MOFILTER.getBitmapFilter(originalBitmap);
                    Log.i("ImageEditingScreen", "prepareSketches Pencil10Bitmap finished");
                }
            }
        }).start();
        new Thread(new Runnable() {
            public void run() {
                Log.i("ImageEditingScreen", "prepareSketches secondSketchBitmap");
                if (secondSketchBitmap == null) {
                    secondSketchBitmap = new SecondSketchFilter().getSimpleSketch(originalBitmap);
                    Log.i("ImageEditingScreen", "prepareSketches secondSketchBitmap finished");
                }
            }
        }).start();
        new Thread(new Runnable() {
            public void run() {
                Log.i("ImageEditingScreen", "prepareSketches CSketchBitmap");
                if (csketchBitmap == null) {
                    csketchBitmap = new CSketchFilter(ImageEditingScreen.this, activityHandler).getSketchFromBH(originalBitmap);
                    Log.i("ImageEditingScreen", "prepareSketches CSketchBitmap finished");
                }
            }
        }).start();
        new Thread(new Runnable() {
            public void run() {
                Log.i("ImageEditingScreen", "prepareSketches sketchFilter2Bitmap");
                if (sketchFilter2Bitmap == null) {
                    sketchFilter2Bitmap = new SketchFilter2(ImageEditingScreen.this, activityHandler).getSketchFromBH(originalBitmap);
                    Log.i("ImageEditingScreen", "prepareSketches sketchFilter2Bitmap finished");
                }
            }
        }).start();
        new Thread(new Runnable() {
            public void run() {
                Log.i("ImageEditingScreen", "prepareSketches SketchColorFilterBitmap");
                if (colorFilterBitmap == null) {
                    colorFilterBitmap = new SketchColorFilter(ImageEditingScreen.this, activityHandler).getSketchFromBH(originalBitmap);
                    Log.i("ImageEditingScreen", "prepareSketches SketchColorFilterBitmap finished");
                }
            }
        }).start();
        new Thread(new Runnable() {
            public void run() {
                Log.i("ImageEditingScreen", "prepareSketches SketchFilterBitmap");
                if (sketchFilterBitmap == null) {
                    sketchFilterBitmap = new SketchFilter(ImageEditingScreen.this, activityHandler).getSketchFromBH(originalBitmap);
                    Log.i("ImageEditingScreen", "prepareSketches SketchFilterBitmap finished");
                }
            }
        }).start();
        new Thread(new Runnable() {
            public void run() {
                Log.i("ImageEditingScreen", "prepareSketches Pencil3Bitmap");
                if (pencil3Bitmap == null) {
                    // Same pipeline as GrayscaleBlendTask: a grey copy is inverted and blurred
                    // with radius 7, then colour-dodged back onto the grey copy.
                    Bitmap grayBitmap = toGrayscale(originalBitmap);
                    Bitmap blurredBitmap = FastBlur.doBlur(invert(grayBitmap), 7, false);
                    // The second toGrayscale turns the ARGB dodge result into RGB_565 grey, the
                    // same form GrayscaleBlendTask and effect4 produce. A result they stored
                    // meanwhile, perhaps with the slider's radius, is kept.
                    Bitmap sketch = toGrayscale(ColorDodgeBlend(blurredBitmap, grayBitmap));
                    if (pencil3Bitmap == null) {
                        pencil3Bitmap = sketch;
                    }
                }
            }
        }).start();
    }

    /**
     * Captures what editorLayout draws into Share.SAVED_IMAGE, shows that capture in mainImage and
     * hands it to the saveImage task. The drawing cache is switched on only for the capture.
     */
    private void saveImage() {
        Log.e(logTag, "relative: " + editorLayout.getHeight() + ":" + editorLayout.getWidth());
        Log.e(logTag, "sketchedImageView: " + mainImage.getHeight() + ":" + mainImage.getWidth());
        editorLayout.setDrawingCacheEnabled(true);
        Share.SAVED_IMAGE = Bitmap.createBitmap(editorLayout.getDrawingCache());
        mainImage.setImageBitmap(Share.SAVED_IMAGE);
        editorLayout.setDrawingCacheEnabled(false);
        // Kept in runningTask so that onStop can cancel the write.
        runningTask = new saveImage().execute();
    }

    /**
     * Colour-dodges base under blend pixel by pixel: colorDodge runs on red, green and blue, and
     * alpha is forced to 255. The loop runs for result's pixel count and reads one pixel from each
     * buffer per step, so base must hold at least that many pixels. Callers pass the blurred
     * inverse of a grey bitmap with that grey bitmap as base.
     */
    public Bitmap ColorDodgeBlend(Bitmap blend, Bitmap base) {
        Bitmap result = blend.copy(Config.ARGB_8888, true);
        Bitmap baseCopy = base.copy(Config.ARGB_8888, false);
        IntBuffer blendPixels = IntBuffer.allocate(result.getWidth() * result.getHeight());
        result.copyPixelsToBuffer(blendPixels);
        blendPixels.rewind();
        IntBuffer basePixels = IntBuffer.allocate(baseCopy.getWidth() * baseCopy.getHeight());
        baseCopy.copyPixelsToBuffer(basePixels);
        basePixels.rewind();
        IntBuffer resultPixels = IntBuffer.allocate(result.getWidth() * result.getHeight());
        resultPixels.rewind();
        while (resultPixels.position() < resultPixels.limit()) {
            int basePixel = basePixels.get();
            int blendPixel = blendPixels.get();
            // Where a pixel's blend is still the exact inverse of its base, say 55 over 200, the
            // dodge gives 200 * 256 / 200 = 256, capped to 255. Flat areas therefore turn white,
            // and only pixels where blurring changed the inverse can come out darker.
            resultPixels.put(Color.argb(255, colorDodge(Color.red(basePixel), Color.red(blendPixel)), colorDodge(Color.green(basePixel), Color.green(blendPixel)), colorDodge(Color.blue(basePixel), Color.blue(blendPixel))));
        }
        resultPixels.rewind();
        result.copyPixelsFromBuffer(resultPixels);
        // Only the temporary base copy is recycled; result belongs to the caller.
        baseCopy.recycle();
        return result;
    }

    /**
     * Returns a new ARGB_8888 copy with a colour matrix applied. Each output red, green and blue
     * is a weighted sum of the input red, green and blue, offsets are zero and alpha passes
     * through. The input is not drawn on, so cached sketches stay as they are.
     */
    public Bitmap ConvertToSepia(Bitmap bitmap) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.set(new float[]{0.393f, 0.769f, 0.189f, 0.0f, 0.0f, 0.349f, 0.686f, 0.168f, 0.0f, 0.0f, 0.272f, 0.534f, 0.131f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f});
        ColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
        Bitmap copy = bitmap.copy(Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setColorFilter(colorMatrixColorFilter);
        new Canvas(copy).drawBitmap(copy, 0.0f, 0.0f, paint);
        return copy;
    }

    /**
     * Any exception thrown by dismiss is dropped, so it never reaches the caller.
     */
    public void dismissWithTryCatch(Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    /**
     * Decodes the file subsampled by a power of two, scales it exactly to targetWidth x
     * targetHeight, and rotates it by the given degrees. Call getAspectRatio first, because the
     * targets come from it. Returns null when the file can't be opened for the bounds pass.
     */
    public Bitmap getResizedOriginalBitmap(String path, float degrees) {
        try {
            Options options = new Options();
            options.inJustDecodeBounds = true;
            try (FileInputStream boundsStream = new FileInputStream(path)) {
                BitmapFactory.decodeStream(boundsStream, null, options);
            }
            int outWidth = options.outWidth;
            int outHeight = options.outHeight;
            int reqWidth = targetWidth;
            int reqHeight = targetHeight;
            // A file 4000 wide with a target of 500 halves to 2000 with sample 2, then to 1000
            // with sample 4. It stops there because 1000 / 2 = 500 is not greater than 500.
            int sampleSize = 1;
            // Halve the decoded size until its width fits the target width
            while (outWidth / 2 > reqWidth) {
                outWidth /= 2;
                outHeight /= 2;
                sampleSize *= 2;
            }
            // The two scales stretch the subsampled size exactly to the target, so the output
            // keeps targetWidth to targetHeight. A 4000 x 3000 file decoded at 1000 x 750 gets 0.5
            // on both axes, for 500 x 375.
            float scaleX = ((float) reqWidth) / ((float) outWidth);
            float scaleY = ((float) reqHeight) / ((float) outHeight);
            // Retries the decode until the file can be opened
            while (true) {
                // The bounds pass left inJustDecodeBounds true, so it is reset before decoding
                // pixels. inScaled false stops density scaling from changing the size computed
                // above.
                options.inJustDecodeBounds = false;
                options.inDither = false;
                options.inSampleSize = sampleSize;
                options.inScaled = false;
                options.inPreferredConfig = Config.ARGB_8888;
                Matrix matrix;
                try (FileInputStream stream = new FileInputStream(path)) {
                    Bitmap decodedBitmap = BitmapFactory.decodeStream(stream, null, options);
                    matrix = new Matrix();
                    matrix.postScale(scaleX, scaleY);
                    // Rotation is applied after the scale, and createBitmap sizes its output to
                    // the transformed bounds. A 90-degree turn of 500 x 375 therefore yields 375 x
                    // 500.
                    matrix.postRotate(degrees);
                    return Bitmap.createBitmap(decodedBitmap, 0, 0, decodedBitmap.getWidth(), decodedBitmap.getHeight(), matrix, true);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException ignored) {
            return null;
        }
    }

    /**
     * Flips the low 24 bits of each pixel, turning red, green and blue each into 255 minus itself
     * while alpha stays; a grey of 200 becomes 55. It works on an ARGB_8888 copy, so an RGB_565
     * input such as toGrayscale's output is accepted and left unchanged.
     */
    public Bitmap invert(Bitmap bitmap) {
        Bitmap copy = bitmap.copy(Config.ARGB_8888, true);
        int width = copy.getWidth();
        int height = copy.getHeight();
        int[] pixels = new int[(width * height)];
        copy.getPixels(pixels, 0, width, 0, 0, width, height);
        int length = pixels.length;
        for (int i = 0; i < length; i++) {
            pixels[i] = 16777215 ^ pixels[i];
        }
        copy.setPixels(pixels, 0, width, 0, 0, width, height);
        return copy;
    }

    /**
     * Requests garbage collection and finishes the activity directly; the in-layout back button
     * also comes here through onClick.
     */
    public void onBackPressed() {
        System.gc();
        Runtime.getRuntime().gc();
        finish();
    }

    /**
     * Each click first calls prepareSketches, then dispatches on the view id through three nested
     * switches. Pencil styles set item, show one settings panel, highlight one style button and
     * disable the other buttons while their bitmap is built. Colour and sepia styles only hide
     * controls and show their result, and none_effect breaks out to the tail that restores the
     * original.
     */
    public void onClick(View view) {
        prepareSketches();
        switch (view.getId()) {
            case R.id.color1:
                // Hides the sliders and style0Panel only; item, the style panels and the button
                // highlights keep their last state.
                fifthOpacitySeekBar.setVisibility(View.GONE);
                secondOpacitySeekBar.setVisibility(View.GONE);
                opacitySeekBar.setVisibility(View.GONE);
                firstOpacitySeekBar.setVisibility(View.GONE);
                thirdOpacitySeekBar.setVisibility(View.GONE);
                sixthOpacitySeekBar.setVisibility(View.GONE);
                style0Panel.setVisibility(View.GONE);

                // A cached bitmap is shown at once. Otherwise the task below builds it behind a
                // progress dialog and caches it as well.
                if (colorSketch2Bitmap != null) {
                    mainImage.setImageBitmap(colorSketch2Bitmap);
                    return;
                }
                final SketchColorFilter2 sketchColorFilterTask = new SketchColorFilter2(this, activityHandler);
                new AsyncTask() {
                    Bitmap sourceBitmap;

                    protected void onPreExecute() {
                        super.onPreExecute();
                        showProgress();
                        // originalBitmap is read on the UI thread before doInBackground starts, so
                        // the task works from the bitmap held at that moment.
                        sourceBitmap = originalBitmap;
                    }

                    protected Object doInBackground(Object[] params) {
                        colorSketch2Bitmap = sketchColorFilterTask.getSketchFromBH(sourceBitmap);
                        return null;
                    }

                    protected void onPostExecute(Object obj) {
                        super.onPostExecute(obj);
                        pencil5Button.setEnabled(true);
                        pencil6Button.setEnabled(true);
                        pencil3Button.setEnabled(true);
                        pencil10Button.setEnabled(true);
                        pencil2Button.setEnabled(true);
                        color1Button.setEnabled(true);
                        color2Button.setEnabled(true);
                        sepiaButton.setEnabled(true);
                        sepia2Button.setEnabled(true);
                        mainImage.setImageBitmap(colorSketch2Bitmap);
                        hideProgress();
                    }
                }.execute();
                return;
            case R.id.color2:

                style0Panel.setVisibility(View.GONE);
                fifthOpacitySeekBar.setVisibility(View.GONE);
                secondOpacitySeekBar.setVisibility(View.GONE);
                opacitySeekBar.setVisibility(View.GONE);
                firstOpacitySeekBar.setVisibility(View.GONE);
                thirdOpacitySeekBar.setVisibility(View.GONE);
                sixthOpacitySeekBar.setVisibility(View.GONE);
                // Same pattern as color1, but with SketchColorFilter and its own cache field,
                // colorFilterBitmap.
                if (colorFilterBitmap != null) {
                    mainImage.setImageBitmap(colorFilterBitmap);
                    return;
                }
                final SketchColorFilter sketchColorFilterTask2 = new SketchColorFilter(this, activityHandler);
                new AsyncTask() {
                    Bitmap sourceBitmap;

                    protected void onPreExecute() {
                        super.onPreExecute();
                        showProgress();
                        sourceBitmap = originalBitmap;
                    }

                    protected Object doInBackground(Object[] params) {
                        colorFilterBitmap = sketchColorFilterTask2.getSketchFromBH(sourceBitmap);
                        return null;
                    }

                    protected void onPostExecute(Object obj) {
                        super.onPostExecute(obj);
                        pencil5Button.setEnabled(true);
                        pencil6Button.setEnabled(true);
                        pencil3Button.setEnabled(true);
                        pencil10Button.setEnabled(true);
                        pencil2Button.setEnabled(true);
                        color1Button.setEnabled(true);
                        color2Button.setEnabled(true);
                        sepiaButton.setEnabled(true);
                        sepia2Button.setEnabled(true);
                        mainImage.setImageBitmap(colorFilterBitmap);
                        hideProgress();
                    }
                }.execute();
                return;
            case R.id.iv_back:
                onBackPressed();
                return;
            case R.id.iv_save:
                // An item of 1 means no pencil style is applied. Colour and sepia clicks don't
                // change item, so they count for saving only when a pencil style was picked before
                // them.
                if (item == 1) {
                    Toast.makeText(activity, "Please choose any style", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    saveImage();
                    return;
                }
            case R.id.none_effect:
                break;
            default:
                // Second switch for the pencil styles. Its default falls to a third switch for the
                // sepia buttons, where unknown ids return without changing anything.
                switch (view.getId()) {
                    case R.id.pencil10:
                        // pencil10 maps to item 6, style5Panel and the sixth button layout, and
                        // its filter is MOFILTER.
                        item = 6;
                        // The buttons stay disabled while the bitmap may be built; both the cached
                        // path and onPostExecute enable them again.
                        pencil4Button.setEnabled(false);
                        pencil5Button.setEnabled(false);
                        pencil6Button.setEnabled(false);
                        pencil3Button.setEnabled(false);
                        pencil2Button.setEnabled(false);
                        color1Button.setEnabled(false);
                        color2Button.setEnabled(false);
                        sepiaButton.setEnabled(false);
                        sepia2Button.setEnabled(false);

                        style0Panel.setVisibility(View.GONE);
                        style1Panel.setVisibility(View.GONE);
                        style2Panel.setVisibility(View.GONE);
                        style3Panel.setVisibility(View.GONE);
                        style4Panel.setVisibility(View.GONE);
                        style5Panel.setVisibility(View.VISIBLE);
                        style6Panel.setVisibility(View.GONE);


                        styleButtonLayout1.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
                        styleButtonLayout2.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
                        styleButtonLayout3.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
                        styleButtonLayout4.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
                        styleButtonLayout5.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
                        styleButtonLayout6.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_border));
                        styleButtonLayout7.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
                        if (pencil10Bitmap != null) {
                            mainImage.setImageBitmap(pencil10Bitmap);
                            pencil5Button.setEnabled(true);
                            pencil6Button.setEnabled(true);
                            pencil3Button.setEnabled(true);
                            pencil10Button.setEnabled(true);
                            pencil2Button.setEnabled(true);
                            color1Button.setEnabled(true);
                            color2Button.setEnabled(true);
                            sepiaButton.setEnabled(true);
                            sepia2Button.setEnabled(true);
                            pencil4Button.setEnabled(true);
                            return;
                        }
                        // This task keeps its result in its own field and doesn't assign
                        // pencil10Bitmap, so a later click rebuilds it unless a prepareSketches
                        // thread or the sepia2 task has stored one.
                        new AsyncTask() {
                            Bitmap resultBitmap;
                            Bitmap sourceBitmap;

                            protected void onPreExecute() {
                                super.onPreExecute();
                                showProgress();
                                sourceBitmap = originalBitmap;
                            }

                            protected Object doInBackground(Object[] params) {
                                resultBitmap = MOFILTER.getBitmapFilter(sourceBitmap);
                                return null;
                            }

                            protected void onPostExecute(Object obj) {
                                super.onPostExecute(obj);
                                Log.e(logTag, "onPostExecute: 5");
                                pencil5Button.setEnabled(true);
                                pencil6Button.setEnabled(true);
                                pencil3Button.setEnabled(true);
                                pencil10Button.setEnabled(true);
                                pencil2Button.setEnabled(true);
                                color1Button.setEnabled(true);
                                color2Button.setEnabled(true);
                                sepiaButton.setEnabled(true);
                                sepia2Button.setEnabled(true);
                                pencil4Button.setEnabled(true);
                                mainImage.setImageBitmap(resultBitmap);
                                hideProgress();
                            }
                        }.execute();
                        return;
                    case R.id.pencil2:
                        // pencil2 maps to item 7, style6Panel and the seventh button layout, built
                        // with SecondSketchFilter into secondSketchBitmap, which sepia also uses.
                        item = 7;
                        pencil4Button.setEnabled(false);
                        pencil5Button.setEnabled(false);
                        pencil6Button.setEnabled(false);
                        pencil3Button.setEnabled(false);
                        pencil10Button.setEnabled(false);
                        color1Button.setEnabled(false);
                        color2Button.setEnabled(false);
                        sepiaButton.setEnabled(false);
                        sepia2Button.setEnabled(false);

                        style0Panel.setVisibility(View.GONE);
                        style1Panel.setVisibility(View.GONE);
                        style2Panel.setVisibility(View.GONE);
                        style3Panel.setVisibility(View.GONE);
                        style4Panel.setVisibility(View.GONE);
                        style5Panel.setVisibility(View.GONE);
                        style6Panel.setVisibility(View.VISIBLE);


                        styleButtonLayout1.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
                        styleButtonLayout2.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
                        styleButtonLayout3.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
                        styleButtonLayout4.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
                        styleButtonLayout5.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
                        styleButtonLayout6.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
                        styleButtonLayout7.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_border));
                        if (secondSketchBitmap != null) {
                            mainImage.setImageBitmap(secondSketchBitmap);
                            pencil5Button.setEnabled(true);
                            pencil6Button.setEnabled(true);
                            pencil3Button.setEnabled(true);
                            pencil10Button.setEnabled(true);
                            pencil2Button.setEnabled(true);
                            color1Button.setEnabled(true);
                            color2Button.setEnabled(true);
                            sepiaButton.setEnabled(true);
                            sepia2Button.setEnabled(true);
                            pencil4Button.setEnabled(true);
                            return;
                        }
                        new AsyncTask() {
                            Bitmap sourceBitmap;

                            protected void onPreExecute() {
                                super.onPreExecute();
                                showProgress();
                                sourceBitmap = originalBitmap;
                            }

                            protected Object doInBackground(Object[] params) {
                                secondSketchBitmap = new SecondSketchFilter().getSimpleSketch(sourceBitmap);
                                return null;
                            }

                            protected void onPostExecute(Object obj) {
                                super.onPostExecute(obj);
                                Log.e(logTag, "onPostExecute: 6");
                                pencil5Button.setEnabled(true);
                                pencil6Button.setEnabled(true);
                                pencil3Button.setEnabled(true);
                                pencil10Button.setEnabled(true);
                                pencil2Button.setEnabled(true);
                                color1Button.setEnabled(true);
                                color2Button.setEnabled(true);
                                sepiaButton.setEnabled(true);
                                sepia2Button.setEnabled(true);
                                pencil4Button.setEnabled(true);
                                mainImage.setImageBitmap(secondSketchBitmap);
                                hideProgress();
                            }
                        }.execute();
                        return;
                    case R.id.pencil3:
                        // pencil3 maps to item 5, style4Panel and the fifth button layout. Its
                        // bitmap comes from GrayscaleBlendTask, from effect4 or from a
                        // prepareSketches thread.
                        item = 5;
                        pencil4Button.setEnabled(false);
                        pencil5Button.setEnabled(false);
                        pencil6Button.setEnabled(false);
                        pencil10Button.setEnabled(false);
                        pencil2Button.setEnabled(false);
                        color1Button.setEnabled(false);
                        color2Button.setEnabled(false);
                        sepiaButton.setEnabled(false);
                        sepia2Button.setEnabled(false);

                        style0Panel.setVisibility(View.GONE);
                        style1Panel.setVisibility(View.GONE);
                        style2Panel.setVisibility(View.GONE);
                        style3Panel.setVisibility(View.GONE);
                        style4Panel.setVisibility(View.VISIBLE);
                        style5Panel.setVisibility(View.GONE);
                        style6Panel.setVisibility(View.GONE);


                        styleButtonLayout1.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
                        styleButtonLayout2.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
                        styleButtonLayout3.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
                        styleButtonLayout4.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
                        styleButtonLayout5.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_border));
                        styleButtonLayout6.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
                        styleButtonLayout7.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));


                        if (pencil3Bitmap != null) {
                            mainImage.setImageBitmap(pencil3Bitmap);
                            pencil5Button.setEnabled(true);
                            pencil6Button.setEnabled(true);
                            pencil3Button.setEnabled(true);
                            pencil10Button.setEnabled(true);
                            pencil2Button.setEnabled(true);
                            color1Button.setEnabled(true);
                            color2Button.setEnabled(true);
                            sepiaButton.setEnabled(true);
                            sepia2Button.setEnabled(true);
                            pencil4Button.setEnabled(true);
                            return;
                        }
                        new GrayscaleBlendTask().execute();
                        return;
                    case R.id.pencil4:
                        Log.e(logTag, "onClick: 1");
                        pencil5Button.setEnabled(false);
                        pencil6Button.setEnabled(false);
                        pencil3Button.setEnabled(false);
                        pencil10Button.setEnabled(false);
                        pencil2Button.setEnabled(false);
                        color1Button.setEnabled(false);
                        color2Button.setEnabled(false);
                        sepiaButton.setEnabled(false);
                        sepia2Button.setEnabled(false);

                        // pencil4 maps to item 2, style1Panel and the second button layout, built
                        // with SketchFilter. pencil4Button itself is not disabled in this branch.
                        item = 2;
                        style1Panel.setVisibility(View.VISIBLE);
                        style0Panel.setVisibility(View.GONE);
                        style2Panel.setVisibility(View.GONE);
                        style3Panel.setVisibility(View.GONE);
                        style4Panel.setVisibility(View.GONE);
                        style5Panel.setVisibility(View.GONE);
                        style6Panel.setVisibility(View.GONE);
                        styleButtonLayout1.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
                        styleButtonLayout2.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_border));
                        styleButtonLayout3.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
                        styleButtonLayout4.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
                        styleButtonLayout5.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
                        styleButtonLayout6.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
                        styleButtonLayout7.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
                        if (sketchFilterBitmap != null) {
                            mainImage.setImageBitmap(sketchFilterBitmap);
                            pencil4Button.setEnabled(true);
                            pencil5Button.setEnabled(true);
                            pencil6Button.setEnabled(true);
                            pencil3Button.setEnabled(true);
                            pencil10Button.setEnabled(true);
                            pencil2Button.setEnabled(true);
                            color1Button.setEnabled(true);
                            color2Button.setEnabled(true);
                            sepiaButton.setEnabled(true);
                            sepia2Button.setEnabled(true);
                            return;
                        }
                        final SketchFilter sketchFilterTask = new SketchFilter(this, activityHandler);
                        new AsyncTask() {
                            Bitmap sourceBitmap;

                            protected void onPreExecute() {
                                super.onPreExecute();

                                showProgress();
                                sourceBitmap = originalBitmap;
                            }

                            protected Object doInBackground(Object[] params) {
                                sketchFilterBitmap = sketchFilterTask.getSketchFromBH(sourceBitmap);
                                return null;
                            }

                            protected void onPostExecute(Object obj) {
                                super.onPostExecute(obj);
                                Log.e(logTag, "onPostExecute: 1");
                                mainImage.setImageBitmap(sketchFilterBitmap);
                                pencil5Button.setEnabled(true);
                                pencil6Button.setEnabled(true);
                                pencil3Button.setEnabled(true);
                                pencil10Button.setEnabled(true);
                                pencil2Button.setEnabled(true);
                                color1Button.setEnabled(true);
                                color2Button.setEnabled(true);
                                sepiaButton.setEnabled(true);
                                sepia2Button.setEnabled(true);
                                hideProgress();
                            }
                        }.execute();
                        return;
                    case R.id.pencil5:
                        Log.e(logTag, "onClick: 2");
                        // pencil5 maps to item 3, style2Panel and the third button layout, built
                        // with SketchFilter2.
                        item = 3;
                        pencil4Button.setEnabled(false);
                        pencil6Button.setEnabled(false);
                        pencil3Button.setEnabled(false);
                        pencil10Button.setEnabled(false);
                        pencil2Button.setEnabled(false);
                        color1Button.setEnabled(false);
                        color2Button.setEnabled(false);
                        sepiaButton.setEnabled(false);
                        sepia2Button.setEnabled(false);
                        style0Panel.setVisibility(View.GONE);
                        style1Panel.setVisibility(View.GONE);
                        style2Panel.setVisibility(View.VISIBLE);
                        style3Panel.setVisibility(View.GONE);
                        style4Panel.setVisibility(View.GONE);
                        style5Panel.setVisibility(View.GONE);
                        style6Panel.setVisibility(View.GONE);
                        styleButtonLayout1.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
                        styleButtonLayout2.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
                        styleButtonLayout3.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_border));
                        styleButtonLayout4.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
                        styleButtonLayout5.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
                        styleButtonLayout6.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
                        styleButtonLayout7.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
                        if (sketchFilter2Bitmap != null) {
                            mainImage.setImageBitmap(sketchFilter2Bitmap);
                            pencil5Button.setEnabled(true);
                            pencil6Button.setEnabled(true);
                            pencil3Button.setEnabled(true);
                            pencil10Button.setEnabled(true);
                            pencil2Button.setEnabled(true);
                            color1Button.setEnabled(true);
                            color2Button.setEnabled(true);
                            sepiaButton.setEnabled(true);
                            sepia2Button.setEnabled(true);
                            pencil4Button.setEnabled(true);
                            return;
                        }
                        final SketchFilter2 sketchFilter2Task = new SketchFilter2(this, activityHandler);
                        new AsyncTask() {
                            Bitmap sourceBitmap;

                            protected void onPreExecute() {
                                super.onPreExecute();

                                showProgress();
                                sourceBitmap = originalBitmap;
                            }

                            protected Object doInBackground(Object[] params) {
                                sketchFilter2Bitmap = sketchFilter2Task.getSketchFromBH(sourceBitmap);
                                return null;
                            }

                            protected void onPostExecute(Object obj) {
                                super.onPostExecute(obj);
                                pencil5Button.setEnabled(true);
                                pencil6Button.setEnabled(true);
                                pencil3Button.setEnabled(true);
                                pencil10Button.setEnabled(true);
                                pencil2Button.setEnabled(true);
                                color1Button.setEnabled(true);
                                color2Button.setEnabled(true);
                                sepiaButton.setEnabled(true);
                                sepia2Button.setEnabled(true);
                                pencil4Button.setEnabled(true);
                                Log.e(logTag, "onPostExecute: 2");
                                mainImage.setImageBitmap(sketchFilter2Bitmap);
                                hideProgress();
                            }
                        }.execute();
                        return;
                    case R.id.pencil6:
                        Log.e(logTag, "onClick: 3");
                        // pencil6 maps to item 4, style3Panel and the fourth button layout, built
                        // with CSketchFilter.
                        item = 4;
                        pencil4Button.setEnabled(false);
                        pencil5Button.setEnabled(false);
                        pencil3Button.setEnabled(false);
                        pencil10Button.setEnabled(false);
                        pencil2Button.setEnabled(false);
                        color1Button.setEnabled(false);
                        color2Button.setEnabled(false);
                        sepiaButton.setEnabled(false);
                        sepia2Button.setEnabled(false);
                        style0Panel.setVisibility(View.GONE);
                        style1Panel.setVisibility(View.GONE);
                        style2Panel.setVisibility(View.GONE);
                        style3Panel.setVisibility(View.VISIBLE);
                        style4Panel.setVisibility(View.GONE);
                        style5Panel.setVisibility(View.GONE);
                        style6Panel.setVisibility(View.GONE);
                        styleButtonLayout1.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
                        styleButtonLayout2.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
                        styleButtonLayout3.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
                        styleButtonLayout4.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_border));
                        styleButtonLayout5.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
                        styleButtonLayout6.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
                        styleButtonLayout7.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
                        if (csketchBitmap != null) {
                            mainImage.setImageBitmap(csketchBitmap);
                            pencil5Button.setEnabled(true);
                            pencil6Button.setEnabled(true);
                            pencil3Button.setEnabled(true);
                            pencil10Button.setEnabled(true);
                            pencil2Button.setEnabled(true);
                            color1Button.setEnabled(true);
                            color2Button.setEnabled(true);
                            sepiaButton.setEnabled(true);
                            sepia2Button.setEnabled(true);
                            pencil4Button.setEnabled(true);
                            return;
                        }
                        final CSketchFilter cSketchFilterTask = new CSketchFilter(this, activityHandler);
                        new AsyncTask() {
                            Bitmap sourceBitmap;

                            protected void onPreExecute() {
                                super.onPreExecute();
                                showProgress();
                                sourceBitmap = originalBitmap;
                            }

                            protected Object doInBackground(Object[] params) {
                                csketchBitmap = cSketchFilterTask.getSketchFromBH(sourceBitmap);
                                return null;
                            }

                            protected void onPostExecute(Object obj) {
                                super.onPostExecute(obj);
                                Log.e(logTag, "onPostExecute: 3");
                                pencil5Button.setEnabled(true);
                                pencil6Button.setEnabled(true);
                                pencil3Button.setEnabled(true);
                                pencil10Button.setEnabled(true);
                                pencil2Button.setEnabled(true);
                                color1Button.setEnabled(true);
                                color2Button.setEnabled(true);
                                sepiaButton.setEnabled(true);
                                sepia2Button.setEnabled(true);
                                pencil4Button.setEnabled(true);
                                mainImage.setImageBitmap(csketchBitmap);
                                hideProgress();
                            }
                        }.execute();
                        return;
                    default:
                        switch (view.getId()) {
                            case R.id.sepia:
                                style0Panel.setVisibility(View.GONE);
                                fifthOpacitySeekBar.setVisibility(View.GONE);
                                secondOpacitySeekBar.setVisibility(View.GONE);
                                opacitySeekBar.setVisibility(View.GONE);
                                thirdOpacitySeekBar.setVisibility(View.GONE);
                                firstOpacitySeekBar.setVisibility(View.GONE);
                                sixthOpacitySeekBar.setVisibility(View.GONE);



                                // Sepia is applied to the SecondSketchFilter result, the same base
                                // as pencil2. A new sepia copy is made on every click and is not
                                // cached.
                                if (secondSketchBitmap != null) {
                                    mainImage.setImageBitmap(ConvertToSepia(secondSketchBitmap));
                                    return;
                                }
                                new AsyncTask() {
                                    Bitmap resultBitmap;
                                    Bitmap sourceBitmap;

                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        showProgress();
                                        sourceBitmap = originalBitmap;
                                    }

                                    protected Object doInBackground(Object[] params) {
                                        // The task also stores the plain sketch in
                                        // secondSketchBitmap, so pencil2 and later sepia clicks
                                        // reuse it.
                                        secondSketchBitmap = new SecondSketchFilter().getSimpleSketch(sourceBitmap);
                                        resultBitmap = ConvertToSepia(secondSketchBitmap);
                                        return null;
                                    }

                                    protected void onPostExecute(Object obj) {
                                        super.onPostExecute(obj);
                                        pencil5Button.setEnabled(true);
                                        pencil6Button.setEnabled(true);
                                        pencil3Button.setEnabled(true);
                                        pencil10Button.setEnabled(true);
                                        pencil2Button.setEnabled(true);
                                        color1Button.setEnabled(true);
                                        color2Button.setEnabled(true);
                                        sepiaButton.setEnabled(true);
                                        sepia2Button.setEnabled(true);
                                        mainImage.setImageBitmap(resultBitmap);
                                        hideProgress();
                                    }
                                }.execute();
                                return;
                            case R.id.sepia2:
                                style0Panel.setVisibility(View.GONE);
                                secondOpacitySeekBar.setVisibility(View.GONE);
                                opacitySeekBar.setVisibility(View.GONE);
                                firstOpacitySeekBar.setVisibility(View.GONE);
                                thirdOpacitySeekBar.setVisibility(View.GONE);
                                // This branch makes the sixth slider visible, and
                                // fifthOpacitySeekBar keeps its current visibility. Releasing the
                                // sixth slider runs effect6, which shows the plain
                                // secondSketchBitmap.
                                sixthOpacitySeekBar.setVisibility(View.VISIBLE);

                                // Sepia over the MOFILTER result, the same base as pencil10. The
                                // task below also stores that base in pencil10Bitmap.
                                if (pencil10Bitmap != null) {
                                    mainImage.setImageBitmap(ConvertToSepia(pencil10Bitmap));
                                    return;
                                }
                                new AsyncTask() {
                                    Bitmap resultBitmap;
                                    Bitmap sourceBitmap;

                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        showProgress();
                                        sourceBitmap = originalBitmap;
                                    }

                                    protected Object doInBackground(Object[] params) {
                                        pencil10Bitmap = MOFILTER.getBitmapFilter(sourceBitmap);
                                        resultBitmap = ConvertToSepia(pencil10Bitmap);
                                        return null;
                                    }

                                    protected void onPostExecute(Object obj) {
                                        super.onPostExecute(obj);
                                        pencil5Button.setEnabled(true);
                                        pencil6Button.setEnabled(true);
                                        pencil3Button.setEnabled(true);
                                        pencil10Button.setEnabled(true);
                                        pencil2Button.setEnabled(true);
                                        color1Button.setEnabled(true);
                                        color2Button.setEnabled(true);
                                        sepiaButton.setEnabled(true);
                                        sepia2Button.setEnabled(true);
                                        mainImage.setImageBitmap(resultBitmap);
                                        hideProgress();
                                    }
                                }.execute();
                                return;
                            default:
                                return;
                        }
                }
        }
        // Reached only from none_effect. It resets item to 1, shows style0Panel, highlights the
        // first button and puts originalBitmap back, while cached styles are kept.
        item = 1;
        style0Panel.setVisibility(View.VISIBLE);
        style1Panel.setVisibility(View.GONE);
        style2Panel.setVisibility(View.GONE);
        style3Panel.setVisibility(View.GONE);
        style4Panel.setVisibility(View.GONE);
        style5Panel.setVisibility(View.GONE);
        style6Panel.setVisibility(View.GONE);


        styleButtonLayout1.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_border));
        styleButtonLayout2.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
        styleButtonLayout3.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
        styleButtonLayout4.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
        styleButtonLayout5.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
        styleButtonLayout6.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
        styleButtonLayout7.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_white_border));
        mainImage.setImageBitmap(originalBitmap);
    }

    /**
     * Share.RestartApp gates all setup. When it returns false, the layout is set but no view is
     * bound, no listener attached and activity stays unset.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_image_filter);
        if (Share.RestartApp(this)) {
            activity = this;
            findViews();
            initViews();
        }
    }

    /**
     * Only requests garbage collection; cached bitmaps and running threads are left alone.
     */
    public void onDestroy() {
        super.onDestroy();
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Asks MainApplication to load ads when none are loaded, under the same RestartApp gate as
     * onCreate.
     */
    public void onResume() {
        super.onResume();
        if (Share.RestartApp(this) && !MainApplication.getInstance().isLoaded()) {
            MainApplication.getInstance().LoadAds();
        }
    }

    /**
     * Cancels the save task, with interruption, whenever the screen stops while the task is held.
     * The saving dialog is dismissed unless the activity is finishing. A cancelled AsyncTask
     * doesn't run onPostExecute, so no toast or navigation follows.
     */
    public void onStop() {
        super.onStop();
        if (runningTask != null) {
            runningTask.cancel(true);
            if (!activity.isFinishing() && saveDialog != null && saveDialog.isShowing()) {
                saveDialog.dismiss();
            }
        }
    }

    /**
     * Shows the last saved capture in mainImage.
     */
    public void setImg() {
        mainImage.setImageBitmap(Share.SAVED_IMAGE);
    }

    /**
     * Creates a new non-cancelable dialog on each call and stores it in ringProgressDialog;
     * exceptions from show are logged and swallowed. It also clears progressHidden, so
     * GrayscaleBlendTask can display its result.
     */
    public void showProgress() {
        progressHidden = false;
        try {
            ringProgressDialog = new ProgressDialog(this);
            ringProgressDialog.setMessage("Please wait...");
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the input through a zero-saturation colour matrix into a new RGB_565 bitmap of the
     * same size. The result is grey and has no alpha channel, and the input is left unchanged.
     */
    public Bitmap toGrayscale(Bitmap bitmap) {
        Bitmap grayBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.RGB_565);
        Canvas canvas = new Canvas(grayBitmap);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0.0f);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        return grayBitmap;
    }

    /**
     * Picasso fallback used by initViews. On success it reruns the decode chain into
     * originalBitmap, after Picasso has set its own copy in mainImage. onError does nothing, so
     * originalBitmap keeps whatever it held.
     */
    class PicassoLoadCallback implements com.squareup.picasso.Callback {
        public void onError() {
        }

        public void onSuccess() {
            realPath = getRealPathFromURI(sourceUri);
            imageOrientation = getImageOrientation(realPath);
            getAspectRatio(realPath);
            originalBitmap = getResizedOriginalBitmap(realPath, imageOrientation);
        }
    }

    /**
     * Writes Share.SAVED_IMAGE as a PNG under Share.IMAGE_PATH and registers it with the media
     * scanner. Once the file is written it moves to ResultScreen, possibly after an interstitial;
     * otherwise it tells the user and stays.
     */
    public class saveImage extends AsyncTask<Void, Void, Void> {
        Bitmap bitmapToSave;
        boolean saved;

        protected void onPreExecute() {
            super.onPreExecute();
            // Share.SAVED_IMAGE is read here on the UI thread, so a later capture doesn't change
            // what this task writes.
            saveDialog = Share.showProgress(activity, "Saving...");
            saveDialog.show();
            bitmapToSave = Share.SAVED_IMAGE;
        }

        protected Void doInBackground(Void... params) {
            File folder = new File(Share.IMAGE_PATH);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // The file name is the local time formatted as yyyyMMdd_HHmmss plus .png, so two saves
            // within one second write to the same file.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File imageFile;
            try {
                // With nothing captured, the task ends with saved still false, and onPostExecute
                // reports that the image was not saved.
                if (bitmapToSave == null) {
                    Log.e("TAG", "Not Saved Image------------------------------------------------------->");
                    return null;
                }
                imageFile = new File(folder, timeStamp + ".png");
                Log.e("TAG", "imageFile=>" + imageFile);
                if (!imageFile.exists()) {
                    imageFile.createNewFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            FileOutputStream fileOutputStream = null;
            try {
                try {
                    fileOutputStream = new FileOutputStream(imageFile);
                    // saved takes compress's result. PNG is lossless, so the quality argument has
                    // no effect.
                    saved = bitmapToSave.compress(CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.close();
                    // The scan adds the new file to the media store. Both callbacks are empty, and
                    // the task doesn't wait for the scan to finish.
                    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{imageFile.getAbsolutePath()}, null, new MediaScannerConnectionClient() {
                        public void onMediaScannerConnected() {
                        }

                        public void onScanCompleted(String str, Uri uri) {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.flush();
                        }
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Acts only while the saving dialog still shows. If it was dismissed elsewhere,
            // nothing is reported and no navigation happens.
            if (saveDialog.isShowing()) {
                saveDialog.dismiss();
                if (!saved) {
                    Toast.makeText(activity, "Image not saved", Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(activity, "Image save sucessfully", Toast.LENGTH_LONG).show();
                // When requestNewInterstitial returns false, ResultScreen opens at once. When it
                // returns true, the listener reloads ads and opens ResultScreen after the ad
                // closes or fails to load.
                if (!MainApplication.getInstance().requestNewInterstitial()) {
                    ImageEditingScreen.this.nextActivity();
                } else {
                    MainApplication.getInstance().mInterstitialAd.setAdListener(new AdListener() {
                        public void onAdClosed() {
                            MainApplication.getInstance().LoadAds();
                            ImageEditingScreen.this.nextActivity();
                        }

                        public void onAdFailedToLoad(int errorCode) {
                            MainApplication.getInstance().LoadAds();
                            ImageEditingScreen.this.nextActivity();
                        }

                        public void onAdLeftApplication() {
                        }

                        public void onAdLoaded() {
                        }

                        public void onAdOpened() {
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds the pencil3 sketch with a fixed blur radius of 7. A grey copy is inverted, blurred,
     * colour-dodged onto the grey copy and turned grey again. Unlike effect4, it uses showProgress
     * and hideProgress and enables the style buttons when done.
     */
    class GrayscaleBlendTask extends AsyncTask {
        Bitmap sourceBitmap;

        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
            sourceBitmap = originalBitmap;
        }

        protected Object doInBackground(Object[] params) {
            Bitmap grayBitmap = toGrayscale(sourceBitmap);
            Bitmap blurredBitmap = FastBlur.doBlur(invert(grayBitmap), 7, false);
            pencil3Bitmap = toGrayscale(ColorDodgeBlend(blurredBitmap, grayBitmap));
            return null;
        }

        protected void onPostExecute(Object obj) {
            super.onPostExecute(obj);
            pencil5Button.setEnabled(true);
            pencil6Button.setEnabled(true);
            pencil3Button.setEnabled(true);
            pencil10Button.setEnabled(true);
            pencil2Button.setEnabled(true);
            color1Button.setEnabled(true);
            color2Button.setEnabled(true);
            sepiaButton.setEnabled(true);
            sepia2Button.setEnabled(true);
            pencil4Button.setEnabled(true);
            Log.e(logTag, "onPostExecute: 4");
            // If any hideProgress has run since the last showProgress, for instance from another
            // task finishing first, the result is only cached. It is not shown, and this task
            // doesn't touch the dialog.
            if (!progressHidden) {
                mainImage.setImageBitmap(pencil3Bitmap);
                hideProgress();
            }
        }
    }

    /**
     * Rebuilds sketchFilter2Bitmap from originalBitmap with a new SketchFilter2 after the second
     * slider is released. The dialog comes from Share.showProgress1 and is separate from
     * ringProgressDialog.
     */
    public class effect2 extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = Share.showProgress1(ImageEditingScreen.this, "");
            progressDialog.show();
        }

        protected Void doInBackground(Void... params) {
            Bitmap bitmap = originalBitmap;
            sketchFilter2Bitmap = new SketchFilter2(activity, activityHandler).getSketchFromBH(bitmap);
            return null;
        }

        protected void onPostExecute(Void result) {
            Log.e("Filter", "getEffectedBitmap ....onPostExecute.......");
            super.onPostExecute(result);
            // The image is swapped only while the dialog is still showing, but the cache field has
            // already been replaced either way.
            if (progressDialog.isShowing()) {
                mainImage.setImageBitmap(sketchFilter2Bitmap);
                progressDialog.dismiss();
                Log.e("effect", "dialoge end.....");
            }
        }
    }

    /**
     * Same pipeline as GrayscaleBlendTask, but with the fourth slider's blurRadius of 10 to 30.
     * The rebuilt sketch replaces the cached pencil3Bitmap, so the next pencil3 click shows it.
     */
    public class effect4 extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = Share.showProgress1(ImageEditingScreen.this, "");
            progressDialog.show();
        }

        protected Void doInBackground(Void... params) {
            Bitmap grayBitmap = toGrayscale(originalBitmap);
            Bitmap blurredBitmap = FastBlur.doBlur(invert(grayBitmap), blurRadius, false);
            pencil3Bitmap = toGrayscale(ColorDodgeBlend(blurredBitmap, grayBitmap));
            return null;
        }

        protected void onPostExecute(Void result) {
            Log.e("Filter", "getEffectedBitmap ....onPostExecute.......");
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                mainImage.setImageBitmap(pencil3Bitmap);
                Log.e("effect", "dialoge end.....");
            }
        }
    }

    /**
     * Rebuilds secondSketchBitmap with SecondSketchFilter after the sixth slider is released. The
     * sepia button then tints this rebuilt sketch.
     */
    public class effect6 extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = Share.showProgress1(ImageEditingScreen.this, "");

            progressDialog.show();
        }

        protected Void doInBackground(Void... params) {
            Bitmap bitmap = originalBitmap;
            secondSketchBitmap = new SecondSketchFilter().getSimpleSketch(bitmap);
            return null;
        }

        protected void onPostExecute(Void result) {
            Log.e("Filter", "getEffectedBitmap ....onPostExecute.......");
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                mainImage.setImageBitmap(secondSketchBitmap);
                progressDialog.dismiss();
                Log.e("effect", "dialoge end.....");
            }
        }
    }

    /**
     * Runs MOFILTER on originalBitmap after the fifth slider is released. The result stays in this
     * task and doesn't replace pencil10Bitmap, so pencil10 clicks keep showing the cached version.
     */
    public class effect5 extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;
        Bitmap resultBitmap;
        Bitmap sourceBitmap;

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = Share.showProgress1(ImageEditingScreen.this, "");
            progressDialog.show();
        }

        protected Void doInBackground(Void... params) {
            // originalBitmap is read here on the worker thread, whereas the click tasks read it in
            // onPreExecute.
            sourceBitmap = originalBitmap;
            resultBitmap = MOFILTER.getBitmapFilter(sourceBitmap);
            return null;
        }

        protected void onPostExecute(Void result) {
            Log.e("Filter", "getEffectedBitmap ....onPostExecute.......");
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                mainImage.setImageBitmap(resultBitmap);
                progressDialog.dismiss();
                Log.e("effect", "dialoge end.....");
            }
        }
    }

    /**
     * Rebuilds sketchFilterBitmap with a new SketchFilter after the first slider is released.
     * pencil4 clicks then show this rebuilt bitmap.
     */
    public class effect1 extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = Share.showProgress1(ImageEditingScreen.this, "");
            progressDialog.show();
        }

        protected Void doInBackground(Void... params) {
            SketchFilter sketchFilterTask = new SketchFilter(ImageEditingScreen.this, activityHandler);
            Bitmap bitmap = originalBitmap;
            sketchFilterBitmap = sketchFilterTask.getSketchFromBH(bitmap);
            return null;
        }

        protected void onPostExecute(Void result) {
            Log.e("Filter", "getEffectedBitmap ....onPostExecute.......");
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                mainImage.setImageBitmap(sketchFilterBitmap);
                progressDialog.dismiss();
                Log.e("effect", "dialoge end.....");
            }
        }
    }

    /**
     * Rebuilds csketchBitmap with CSketchFilter after the third slider is released, passing the
     * static activity as its Context. pencil6 clicks then show the rebuilt bitmap.
     */
    public class effect3 extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = Share.showProgress1(ImageEditingScreen.this, "");
            progressDialog.show();
        }

        protected Void doInBackground(Void... params) {
            Bitmap bitmap = originalBitmap;
            csketchBitmap = new CSketchFilter(activity, activityHandler).getSketchFromBH(bitmap);
            return null;
        }

        protected void onPostExecute(Void result) {
            Log.e("Filter", "getEffectedBitmap ....onPostExecute.......");
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                mainImage.setImageBitmap(csketchBitmap);
                progressDialog.dismiss();
                Log.e("effect", "dialoge end.....");
            }
        }
    }
}
