/*
 * Runs a photo-to-sticker editor screen: the user erases parts of a cropped photo with a finger
 * brush, lays text and image overlays on top, and saves the composed frame as a 512 by 512 PNG.
 * The photo is decoded from AppState.cropResultPath and fitted to the screen width into
 * baseBitmap. Strokes are painted with transparent paint into editBitmap, which drawingImageView
 * shows, and redrawStrokes replays the undo stack over baseBitmap. Overlays are SingleFingerView
 * children of editorFrame, listed in the static stickerViews. When
 * MainActivity.isTextStickerChosen is set, no photo is loaded and editCanvas stays null. Done
 * hides the editing controls, and SaveStickerTask captures editorFrame, writes it to external
 * storage and returns to MainActivity.
 */
package minovan.textstickers.personalstickers.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.facebook.ads.Ad;
import com.facebook.ads.CacheFlag;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.Vector;

import minovan.textstickers.personalstickers.R;
import minovan.textstickers.personalstickers.ambil.ColorPickerDialog;
import minovan.textstickers.personalstickers.common.AdUnitIds;
import minovan.textstickers.personalstickers.common.AppState;
import minovan.textstickers.personalstickers.editor.BrushImageView;
import minovan.textstickers.personalstickers.editor.EditorSettings;
import minovan.textstickers.personalstickers.editor.SingleFingerView;
import minovan.textstickers.personalstickers.editor.StickerItem;
import minovan.textstickers.personalstickers.editor.TouchImageView;

/**
 * Receives taps on the sticker grid through onItemClick, and events for the com.facebook.ads
 * interstitial that onResume creates.
 */
public class BackgroundEraserActivity extends Activity implements AdapterView.OnItemClickListener, com.facebook.ads.AdListener, com.facebook.ads.InterstitialAdListener {
    /**
     * Gallery result from request code 2, copied into AppState.selectedImageUri before the crop
     * screen opens.
     */
    Uri pickedImageUri;
    String isNewExtra;
    ImageView eraserMenuButton;
    ImageView textMenuButton;
    ImageView emojiMenuButton;
    ImageView galleryMenuButton;


    TextView fontPreview1;
    TextView fontPreview2;
    TextView fontPreview3;
    TextView fontPreview4;
    TextView fontPreview5;
    TextView fontPreview6;
    TextView fontPreview7;
    TextView fontPreview8;
    TextView fontPreview9;
    TextView fontPreview10;
    TextView fontPreview11;
    TextView fontPreview12;

    RelativeLayout fontItem1;
    RelativeLayout fontItem2;
    RelativeLayout fontItem3;
    RelativeLayout fontItem4;
    RelativeLayout fontItem5;
    RelativeLayout fontItem6;
    RelativeLayout fontItem7;
    RelativeLayout fontItem8;
    RelativeLayout fontItem9;
    RelativeLayout fontItem10;
    RelativeLayout fontItem11;
    RelativeLayout fontItem12;
    /**
     * Circle that marks the brush. showBrushAt and OffsetChangeListener write its x, y, radius and
     * offset fields directly and then invalidate it.
     */
    BrushImageView brushView;
    MediaScannerConnection mediaScanner;
    /**
     * Shows editBitmap and handles zoom and pan. Its current zoom and translation turn screen
     * touches into bitmap pixels in CanvasTouchListener, and Done resets its zoom before the
     * capture.
     */
    TouchImageView drawingImageView;
    AdView adView;
    ImageView backButton;
    LinearLayout adContainer;
    StickerGridAdapter stickerAdapter;
    /**
     * originalBitmap is the full-size decoded crop. scaledBitmap is the screen-fitted version, or
     * originalBitmap itself when no shrinking was needed. baseBitmap is a mutable copy that takes
     * strokes pushed out of the undo stack. editBitmap is what the user sees and erases, and
     * resultBitmap is built from these on Done.
     */
    Bitmap originalBitmap;
    private Bitmap scaledBitmap;
    Bitmap editBitmap;
    private Bitmap baseBitmap;
    Bitmap resultBitmap;
    private Point screenSize;

    /**
     * Last move position in screen pixels, before textOffset is taken off.
     */
    private float touchX;
    private float touchY;
    /**
     * Counts move events in the current stroke, stopping at eraseThreshold. Once it gets there,
     * eraseThresholdReached keeps later multi-pointer events in erase mode instead of handing them
     * to zoom.
     */
    private int eraseCount;
    /**
     * Set once a point of the current stroke lands strictly inside editBitmap. Only such strokes
     * are pushed onto the undo stack when the finger lifts.
     */
    private boolean hasErasedInside;
    /**
     * True only when the photo was shrunk to fit the screen. Done then has to scale the erasure
     * back up to the original size.
     */
    boolean isScaledToFit;
    /**
     * Brush width in bitmap pixels, fixed at ACTION_DOWN as brushWidth divided by the zoom, so a
     * stroke looks as wide on screen as the brush circle.
     */
    private int brushSize;
    /**
     * Brush diameter in screen pixels, 20 plus the width seek bar progress, so it ranges from 20
     * to 170. It starts at 70, which is progress 50.
     */
    float brushWidth = 70;
    /**
     * Vertical gap in screen pixels between the finger and the point that is erased, taken from
     * the offset seek bar (0 to 350). The erase point sits this far above the touch, so the finger
     * does not hide it.
     */
    int textOffset = 0;

    private boolean eraseThresholdReached;
    private int eraseThreshold = 20;
    /**
     * Gesture state of CanvasTouchListener: 1 while erasing, 2 while zoom or pan has the events,
     * and 0 between gestures. Strokes are committed only when the finger lifts in state 1.
     */
    private int touchModeValue = 0;
    /**
     * Options for the sticker grid thumbnails. The asset option keeps images unscaled and the
     * other scales exactly, both decoded as ARGB_4444 and cached on disk.
     */
    DisplayImageOptions stickerDisplayOptions;
    DisplayImageOptions textDisplayOptions;
    private ImageLoader imageLoader;
    /**
     * Names of the subfolders under the assets folder "stickers".
     */
    String[] stickerAssetNames;
    /**
     * Paths on external storage when it is mounted, otherwise in the app files directory.
     * captureFile is the output the camera intent writes to.
     */
    File tempFile;
    File captureFile;
    private InterstitialAd interstitialAd;
    private com.facebook.ads.InterstitialAd fbInterstitialAd;
    FrameLayout editorFrame;
    /**
     * Folder under filesDir/Stickers whose files are listed after the asset stickers in the grid.
     */
    String stickerPackFolder;

    EditText textInput;
    /**
     * Text overlay state: the last entered text, its pixel size (150), colour and font name.
     * "default" means no asset font. The colour picker and the font rows re-render with these
     * values, so each change keeps the others.
     */
    Bitmap textBitmap;
    public String textContent = null;
    int textSize;
    int textColor;
    String fontName;
    Bitmap textPreviewBitmap = null;
    /**
     * Panels that the menu buttons show and hide. Eraser, text and sticker modes each switch a
     * different set of them, and the text mode shows one of font list, opacity bar or input at a
     * time.
     */
    RelativeLayout textPanel;
    LinearLayout seekBarPanel;
    LinearLayout enterTextPanel;
    LinearLayout eraserPanel;
    LinearLayout textButtonsPanel;
    LinearLayout textInputPanel;
    RelativeLayout framePanel;
    boolean shouldUpdateText;
    boolean isTextPending;
    /**
     * Stroke being drawn, in bitmap coordinates. When the finger lifts it moves onto undoPaths and
     * is replaced with a new Path, so committed strokes are never changed again.
     */
    private Path currentPath;
    ColorPickerDialog colorPicker;



    private String logTag = BackgroundEraserActivity.class.getSimpleName();
    String[] stickerAssetList;
    /**
     * Full asset paths of the first sticker folder. They fill the first entries of stickerItems in
     * the same order, so a grid position indexes this array directly.
     */
    String[] stickerAssetPaths;
    GridView stickerGrid;
    int selectedPosition;

    ArrayList<StickerItem> stickerItems;

    private SeekBar widthSeekBar;
    private SeekBar offsetSeekBar;
    SeekBar opacitySeekBar;
    ImageView undoButton;
    ImageView redoButton;
    private ImageView doneIcon;
    private ImageView doneTextButton;
    private Canvas editCanvas;

    /**
     * Most strokes kept for undo. The next commit at this size draws the oldest stroke permanently
     * into baseBitmap.
     */
    private int undoLimit = 10;
    /**
     * Parallel stacks: index i of a path list goes with index i of the matching width list, and
     * every push and pop touches both, so redrawStrokes can pair them.
     */
    ArrayList<Path> undoPaths = new ArrayList<Path>();
    ArrayList<Path> redoPaths = new ArrayList<Path>();
    Vector<Integer> undoWidths = new Vector<Integer>();
    Vector<Integer> redoWidths = new Vector<Integer>();
    /**
     * Every overlay added on this screen, emptied when the screen is destroyed. Sticker tags are
     * indexes into this list.
     */
    public static ArrayList<SingleFingerView> stickerViews = new ArrayList<SingleFingerView>();
    ImageView setColorButton;
    ImageView setFontButton;
    ImageView opacityButton;
    ImageView opacityMenuButton;
    /**
     * Most recently added overlay, text or image. The opacity seek bar acts on it.
     */
    SingleFingerView currentSticker;
    /**
     * Most recent text overlay. Colour and font changes redraw this one, even when an image
     * overlay was added after it.
     */
    SingleFingerView textSticker;
    /**
     * Index in stickerViews of the overlay added last, which is also that overlay's tag.
     */
    public static int lastStickerIndex;
    /**
     * Decoded image of the last asset sticker that was picked.
     */
    public static Bitmap stickerBitmap;
    /**
     * Capture of editorFrame, handed from SaveStickerTask.onPreExecute on the UI thread to
     * saveStickerToFile on the background thread.
     */
    public static Bitmap erasedBitmap;


    /**
     * Sets the text defaults: 150 px, red, default typeface, no text yet.
     */
    public BackgroundEraserActivity() {
        textContent = null;
        textSize = 150;
        textColor = Color.RED;
        fontName = "default";
        shouldUpdateText = true;
        isTextPending = false;
        selectedPosition = 0;
        stickerItems = new ArrayList<StickerItem>();
    }

    // Lists an asset folder and prefixes every entry with the folder path.
    private String[] listAssetFiles(String parentPath) {
        String[] fileNames = null;
        try {
            fileNames = getAssets().list(parentPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int ii = 0; ii < fileNames.length; ++ii) {
            fileNames[ii] = parentPath + "/" + fileNames[ii];
        }
        return fileNames;
    }

    /**
     * Draws text onto a transparent bitmap sized to fit it exactly. Any font other than null or
     * "default" is loaded from font/<name>.ttf in assets. The result is stored in
     * textPreviewBitmap as well as returned.
     */
    public final Bitmap renderText(String text, float textSize, int textColor, String fontName) {
        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.LEFT);
        if (fontName != null && !fontName.equals("default")) {
            Typeface tf = Typeface.createFromAsset(this.getAssets(), "font/" + fontName + ".ttf");
            textPaint.setTypeface(tf);
        }
        // The baseline sits at minus ascent, so the tops of the glyphs touch y = 0. If ascent is
        // -139 and descent is 37, the baseline is at 139 and the bitmap is 139 + 37 - 2 = 174
        // pixels high. The width is the measured advance plus one pixel.
        float baseline = (int) (-textPaint.ascent());
        int width = (int) (textPaint.measureText(text) + 1.0);
        int height = (int) (baseline + textPaint.descent()) - 2;
        Bitmap tempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Bitmap textBitmap = Bitmap.createBitmap(tempBitmap.getWidth(), tempBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasTextBitmap = new Canvas(textBitmap);
        canvasTextBitmap.drawARGB(0, 0, 0, 0);
        Paint tempBitmapPaint = new Paint();
        tempBitmapPaint.setAlpha(0);
        canvasTextBitmap.drawBitmap(tempBitmap, 0, 0, tempBitmapPaint);

        Canvas canvas = new Canvas(textBitmap);
        canvas.drawText(text, 0, baseline, textPaint);
        textPreviewBitmap = textBitmap;
        return textBitmap;
    }

    /**
     * Positions the brush circle at a screen point with a radius of half of brushWidth, for
     * example 35 for the starting width of 70. The current textOffset is passed so the view knows
     * the gap.
     */
    public final void showBrushAt(float x, float y) {
        brushView.offset = textOffset;
        brushView.x = x;
        brushView.y = y;
        brushView.radius = brushWidth / 2f;
        brushView.invalidate();
    }


    // Rebuilds the edited bitmap from the base bitmap and the strokes that can still be undone.
    public final void redrawStrokes() {
        // The canvas is cleared first because drawing baseBitmap over it with normal blending
        // could not bring back pixels that an undone stroke had made transparent.
        editCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        editCanvas.drawBitmap(baseBitmap, 0, 0, null);

        for (int idx = 0; idx < undoPaths.size(); idx++) {
            int strokeWidth = undoWidths.get(idx);
            // A transparent colour with SRC mode writes zero alpha along the stroke, so it removes
            // pixels rather than painting. The live strokes in CanvasTouchListener use the same
            // settings, so a replay looks the same as the first draw.
            Paint strokePaint = new Paint();
            strokePaint.setColor(Color.TRANSPARENT);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setAntiAlias(true);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            strokePaint.setStrokeWidth(strokeWidth);
            editCanvas.drawPath(undoPaths.get(idx), strokePaint);
        }
        drawingImageView.invalidate();
    }







    /**
     * Results other than RESULT_OK are ignored. Both the camera (1) and the gallery (2) hand over
     * to ShapeCropActivity and close this screen. The camera case clears AppState.selectedImageUri, and
     * the gallery case stores the picked URI there. Both leave text-sticker mode, so that the editor
     * opened after the crop shows the photo.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case 1:
                    MainActivity.isTextStickerChosen = false;
                    AppState.selectedImageUri = null;
                    Intent intent = new Intent(BackgroundEraserActivity.this, ShapeCropActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("isFromMain", true);
                    startActivity(intent);
                    finish();
                    break;
                case 2:
                    MainActivity.isTextStickerChosen = false;
                    pickedImageUri = data.getData();
                    AppState.selectedImageUri = pickedImageUri;
                    intent = new Intent(BackgroundEraserActivity.this, ShapeCropActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("isFromMain", true);
                    startActivity(intent);
                    finish();

                    break;
            }
    }


    /**
     * Asks for confirmation before leaving. Yes opens MainActivity with CLEAR_TOP and NEW_TASK and
     * finishes this screen, and Cancel only closes the dialog.
     */
    public void onBackPressed() {

        AlertDialog dialog = new android.app.AlertDialog.Builder(this)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(BackgroundEraserActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.setTitle("Sure to go back ???");
        dialog.setMessage("if you go back, all editing progress will be lost.!!!");
        dialog.show();
    }

    /**
     * Binds the views and their listeners, builds the font list and the sticker grid, then loads
     * the photo unless the screen is in text-sticker mode. The listeners only read fields when
     * they fire, so the order of binding here does not matter for them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bg_erase);


        drawingImageView = (TouchImageView) findViewById(R.id.drawingImageView);
        brushView = (BrushImageView) findViewById(R.id.brushContainingView);
        undoButton = (ImageView) findViewById(R.id.iv_undo);

        galleryMenuButton = (ImageView) findViewById(R.id.galleryMenu);
        eraserMenuButton = (ImageView) findViewById(R.id.eraserMenu);
        textMenuButton = (ImageView) findViewById(R.id.textMenu);
        emojiMenuButton = (ImageView) findViewById(R.id.emojiMenu);
        opacityMenuButton = (ImageView) findViewById(R.id.btnoppacity);

        redoButton = (ImageView) findViewById(R.id.iv_redo);
        doneIcon = (ImageView) findViewById(R.id.iv_done);
        offsetSeekBar = (SeekBar) findViewById(R.id.sb_offset);
        widthSeekBar = (SeekBar) findViewById(R.id.sb_width);
        textInput = (EditText) findViewById(R.id.edittxt);
        textPanel = (RelativeLayout) findViewById(R.id.text);
        opacityButton = (ImageView) findViewById(R.id.btnoppacity);
        doneTextButton = (ImageView) findViewById(R.id.btndone);
        opacitySeekBar = (SeekBar) findViewById(R.id.seekBar1);
        enterTextPanel = (LinearLayout) findViewById(R.id.entertext);
        eraserPanel = (LinearLayout) findViewById(R.id.eraserFunction);
        textInputPanel = (LinearLayout) findViewById(R.id.textInput);
        textButtonsPanel = (LinearLayout) findViewById(R.id.textbtns);
        seekBarPanel = (LinearLayout) findViewById(R.id.llseekbar);
        // The eraser panel is visible when the screen opens; the other menu buttons switch it off.
        eraserPanel.setVisibility(View.VISIBLE);
        framePanel = (RelativeLayout) findViewById(R.id.frme);


        setColorButton = (ImageView) findViewById(R.id.btnsetcolor);
        setFontButton = (ImageView) findViewById(R.id.btnsetfont);


        // Undo moves the newest stroke to the redo stacks and rebuilds the image without it. An
        // empty stack does nothing.
        undoButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                int listSize = undoPaths.size();
                if (listSize != 0) {
                    // With one stroke left this pop empties the stack, so undo is turned off in
                    // advance. A commit in CanvasTouchListener turns it back on.
                    if (listSize == 1) {
                        undoButton.setEnabled(false);
                    }
                    redoPaths.add(undoPaths.remove(listSize - 1));
                    redoWidths.add(undoWidths.remove(listSize - 1));
                    if (!redoButton.isEnabled()) {
                        redoButton.setEnabled(true);
                    }
                    redrawStrokes();
                }
            }
        });

        // Offers camera, gallery or clearing the image. Camera and gallery results arrive in
        // onActivityResult with request codes 1 and 2.
        galleryMenuButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                CharSequence[] items = new CharSequence[3];
                items[0] = "Capture Photo";
                items[1] = "Choose from Gallery";
                items[2] = "Remove Current Image";
                AlertDialog.Builder builder = new AlertDialog.Builder(BackgroundEraserActivity.this);
                builder.setTitle("Select Image From...!");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int item) {
                        if (items[item].equals("Capture Photo")) {
                            try {
                                Thread.sleep(500L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // The camera app writes through a FileProvider URI for captureFile.
                            // The authority is the package name plus ".provider", which has to
                            // match the provider declared for the app.
                            Uri uri = FileProvider.getUriForFile(BackgroundEraserActivity.this,
                                    getApplicationContext().getPackageName() + ".provider", captureFile);
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            startActivityForResult(intent, 1);
                        } else if (items[item].equals("Choose from Gallery")) {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, 2);
                        } else {
                            // Only the view's bitmap is cleared; editBitmap and the undo stacks
                            // are left as they are.
                            drawingImageView.setImageBitmap(null);
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();
            }
        });

        // Eraser mode shows the brush and its panel and hides the text and sticker panels.
        eraserMenuButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                brushView.setVisibility(View.VISIBLE);
                eraserPanel.setVisibility(View.VISIBLE);
                enterTextPanel.setVisibility(View.GONE);
                textButtonsPanel.setVisibility(View.GONE);
                framePanel.setVisibility(View.GONE);

            }
        });
        // Text mode hides the brush and shows the input row, with the font list and opacity bar
        // closed.
        textMenuButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                brushView.setVisibility(View.GONE);
                eraserPanel.setVisibility(View.GONE);
                framePanel.setVisibility(View.GONE);
                enterTextPanel.setVisibility(View.VISIBLE);
                textButtonsPanel.setVisibility(View.VISIBLE);
                textInputPanel.setVisibility(View.VISIBLE);
                textPanel.setVisibility(View.GONE);
                seekBarPanel.setVisibility(View.GONE);
            }
        });
        // Sticker mode shows framePanel, which onItemClick hides again once a sticker is placed.
        emojiMenuButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                brushView.setVisibility(View.GONE);
                eraserPanel.setVisibility(View.GONE);
                textButtonsPanel.setVisibility(View.GONE);
                enterTextPanel.setVisibility(View.GONE);
                framePanel.setVisibility(View.VISIBLE);
            }
        });

        // Redo is the mirror of undo: it pops the newest undone stroke back onto the undo stacks
        // and redraws. It is turned off when its last entry goes, and a new stroke clears it.
        redoButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                int listSize = redoPaths.size();
                if (listSize != 0) {
                    if (listSize == 1) {
                        redoButton.setEnabled(false);
                    }
                    undoPaths.add(redoPaths.remove(listSize - 1));
                    undoWidths.add(redoWidths.remove(listSize - 1));
                    if (!undoButton.isEnabled()) {
                        undoButton.setEnabled(true);
                    }
                    redrawStrokes();
                }
            }
        });

        doneIcon.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // The zoom is reset and the background made transparent before SaveStickerTask
                // captures editorFrame in onPreExecute, so erased areas come out transparent in
                // the capture.
                drawingImageView.resetZoom();
                editorFrame.setBackground(new ColorDrawable(Color.TRANSPARENT));


                try {
                    // Overlay handles are hidden so they do not appear in the captured image.
                    // Exceptions here are ignored, so the save still goes ahead.
                    for (int i = 0; i < stickerViews.size(); i++) {
                        stickerViews.get(i).hideControls();

                        currentSticker.hideControls();

                    }
                } catch (Exception e) {

                }

                brushView.setVisibility(View.GONE);
                // resultBitmap is built only in photo mode; in text-sticker mode there is no
                // editBitmap.
                if (!MainActivity.isTextStickerChosen) {
                    if (isScaledToFit) {
                        // For a 2000 by 1000 original edited at 1080 by 540, the edit bitmap is
                        // drawn stretched from its own bounds to the full 2000 by 1000 rectangle.
                        // Each erased edit pixel then covers about 1.85 by 1.85 original pixels of
                        // the mask.
                        Bitmap resizedBitmaskBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
                        Canvas resizedCanvas = new Canvas(resizedBitmaskBitmap);
                        Paint resizedCanvasPaint = new Paint();
// Mask Bitmap Maximum Value for A R G B
                        resizedCanvasPaint.setColor(Color.argb(255, 255, 255, 255));
                        Rect currentBitmapBounds = new Rect(0, 0, editBitmap.getWidth(), editBitmap.getHeight());
                        Rect resizeRect = new Rect(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
                        resizedCanvas.drawRect(resizeRect, resizedCanvasPaint);
                        resizedCanvasPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
// the kept pixels are cut out of the white mask, leaving only the erased area
                        resizedCanvas.drawBitmap(editBitmap, currentBitmapBounds, resizeRect, resizedCanvasPaint);

                        resultBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
                        resizedCanvas = new Canvas(resultBitmap);
                        resizedCanvas.drawBitmap(originalBitmap, 0f, 0f, null);
                        resizedCanvasPaint = new Paint();
                        resizedCanvasPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
// the erased area is removed from the full-size original
                        resizedCanvas.drawBitmap(resizedBitmaskBitmap, 0, 0, resizedCanvasPaint);
                        if (resizedBitmaskBitmap != null && !resizedBitmaskBitmap.isRecycled()) {
                            resizedBitmaskBitmap.recycle();
                        }
                    } else {
                        // Without scaling, editBitmap already has the original's size, so a
                        // mutable copy is the result.
                        resultBitmap = editBitmap.copy(editBitmap.getConfig(), true);
                    }
                }
                new SaveStickerTask().execute();
            }
        });
        doneTextButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {

                // Empty input shows a toast and adds nothing.
                if (textInput.getText().toString() != null && !textInput.getText().toString().equals("")) {
                    // Colour and font buttons become active once there is text for them to
                    // re-render.
                    setColorButton.setClickable(true);
                    setFontButton.setClickable(true);
                    textContent = textInput.getText().toString();
                    textPanel.setVisibility(View.VISIBLE);
                    seekBarPanel.setVisibility(View.GONE);

                    textBitmap = renderText(textContent, textSize, textColor, fontName);
                    // The keyboard is hidden so the new overlay is not covered.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);

                    LayoutInflater inflater1 = LayoutInflater.from(BackgroundEraserActivity.this);
                    // inflate with a root attaches the layout to editorFrame and returns
                    // editorFrame itself, so the new overlay is its last child.
                    FrameLayout frlayout = (FrameLayout) inflater1.inflate(R.layout.image_sticker, editorFrame);
                    currentSticker = (SingleFingerView) frlayout.getChildAt(frlayout.getChildCount() - 1);
                    textSticker = currentSticker;
                    // The tag is the index the overlay is about to take in stickerViews, so tags
                    // run 0, 1, 2 in the order overlays are added.
                    currentSticker.setTag(stickerViews.size());
                    stickerViews.add(currentSticker);
                    lastStickerIndex = stickerViews.size() - 1;
                    Log.e("sticker", "" + lastStickerIndex);

                    currentSticker.setDrawable(new BitmapDrawable(textBitmap));
                    currentSticker.setStickerAlpha(EditorSettings.defaultOpacity);

                    // All handles are hidden first and then shown on the new overlay, so only the
                    // newest one shows its controls.
                    for (int i = 0; i < stickerViews.size(); i++) {
                        stickerViews.get(i).hideControls();
                    }
                    if (currentSticker != null) {
                        currentSticker.hideControls();
                    }
                    currentSticker.showControls();
                    setResult(RESULT_OK);

                    // The input is cleared, so the next Done adds a fresh overlay instead of
                    // changing this one.
                    textInput.setText("");

                } else {
                    Toast.makeText(getApplicationContext(), "Please Enter Text!", Toast.LENGTH_SHORT).show();


                }
            }
        });

        opacitySeekBar = (SeekBar) findViewById(R.id.seekBar1);
        // The default maximum is already 100, so progress 70 holds before setMax runs.
        opacitySeekBar.setProgress(70);
        opacitySeekBar.setMax(100);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (currentSticker != null) {
                    // Progress 70 gives alpha 0.7. EditorSettings.opacity keeps the 0 to 100
                    // value. Nothing changes before the first overlay exists.
                    currentSticker.setStickerAlpha((float) progress / 100);
                    EditorSettings.opacity = progress;
                }
            }
        });

        setColorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.e("color", "abc");
                // Re-renders the stored text in the chosen colour and puts it on textSticker, the
                // text sticker added last. textColor is saved so later font changes keep the
                // colour.
                colorPicker = new ColorPickerDialog(BackgroundEraserActivity.this, new ColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        textBitmap = renderText(textContent, textSize, color, fontName);
                        textSticker.setDrawable(new BitmapDrawable(textBitmap));
                        textColor = color;
                    }
                });
                colorPicker.dialog.show();
            }
        });
        // setOnClickListener makes a view clickable, so this has to come after it for the button
        // to start disabled.
        setColorButton.setClickable(false);

        // Shows the font list in place of the opacity bar and text input.
        setFontButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                textPanel.setVisibility(View.VISIBLE);
                seekBarPanel.setVisibility(View.GONE);
                textInputPanel.setVisibility(View.GONE);

            }
        });
        // Shows the opacity bar in place of the font list and text input.
        opacityMenuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                textPanel.setVisibility(View.GONE);
                seekBarPanel.setVisibility(View.VISIBLE);
                textInputPanel.setVisibility(View.GONE);

            }
        });

        // Every touch on the photo goes through CanvasTouchListener, which decides between erasing
        // and passing the event on for zoom.
        drawingImageView.setOnTouchListener(new CanvasTouchListener());


        // Progress 0 to 150 maps to a brush of 20 to 170 pixels, and the initial progress of 50
        // matches the starting width of 70.
        widthSeekBar.setMax(150);
        widthSeekBar.setProgress((int) (brushWidth - 20));
        widthSeekBar.setOnSeekBarChangeListener(new WidthChangeListener());

        // Offset range is 0 to 350 screen pixels, starting at 0.
        offsetSeekBar.setMax(350);
        offsetSeekBar.setProgress(textOffset);
        offsetSeekBar.setOnSeekBarChangeListener(new OffsetChangeListener());


        fontItem1 = (RelativeLayout) findViewById(R.id.txtrl1);
        // Each font row re-renders the current text in its font, font/1.ttf here, and replaces the
        // text sticker's drawable. textSize and textColor carry over. "" + null is the string
        // "null", so before any text is entered that word is rendered. Exceptions, such as no
        // sticker yet, are ignored.
        fontItem1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                        Log.e("text1", "yes");
                    if (textContent == null) {
                        textContent = "" + textContent;
                    }
                    if (shouldUpdateText) {
                        fontName = "1";
                        if (textContent != null) {
                            textBitmap = renderText(textContent, textSize, textColor, fontName);
                        }
                        textSticker.setDrawable(new BitmapDrawable(textBitmap));
                    }
                    shouldUpdateText = true;
                } catch (Exception e) {

                }
            }
        });

        fontItem2 = (RelativeLayout) findViewById(R.id.txtrl2);
        fontItem2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Log.e("text1", "yes");
                    if (textContent == null) {
                        textContent = "" + textContent;
                    }
                    if (shouldUpdateText) {
                        fontName = "2";

                        if (textContent != null) {
                            textBitmap = renderText(textContent, textSize, textColor, fontName);
                        }
                        textSticker.setDrawable(new BitmapDrawable(textBitmap));
                    }
                    shouldUpdateText = true;
                } catch (Exception e) {

                }


            }
        });

        fontItem3 = (RelativeLayout) findViewById(R.id.txtrl3);
        fontItem3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Log.e("text1", "yes");
                    if (textContent == null) {
                        textContent = "" + textContent;
                    }
                    if (shouldUpdateText) {
                        fontName = "3";

                        if (textContent != null) {
                            textBitmap = renderText(textContent, textSize, textColor, fontName);
                        }
                        textSticker.setDrawable(new BitmapDrawable(textBitmap));
                    }
                    shouldUpdateText = true;
                } catch (Exception e) {

                }

            }
        });

        fontItem4 = (RelativeLayout) findViewById(R.id.txtrl4);
        fontItem4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Log.e("text1", "yes");
                    if (textContent == null) {
                        textContent = "" + textContent;
                    }
                    if (shouldUpdateText) {
                        fontName = "4";

                        if (textContent != null) {
                            textBitmap = renderText(textContent, textSize, textColor, fontName);
                        }
                        textSticker.setDrawable(new BitmapDrawable(textBitmap));
                    }
                    shouldUpdateText = true;
                } catch (Exception e) {

                }

            }
        });

        fontItem5 = (RelativeLayout) findViewById(R.id.txtrl5);
        fontItem5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Log.e("text1", "yes");
                    if (textContent == null) {
                        textContent = "" + textContent;
                    }
                    if (shouldUpdateText) {
                        fontName = "5";

                        if (textContent != null) {
                            textBitmap = renderText(textContent, textSize, textColor, fontName);
                        }
                        textSticker.setDrawable(new BitmapDrawable(textBitmap));
                    }
                    shouldUpdateText = true;
                } catch (Exception e) {

                }

            }
        });

        fontItem6 = (RelativeLayout) findViewById(R.id.txtrl6);
        fontItem6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {

                    if (textContent == null) {
                        textContent = "" + textContent;
                    }
                    if (shouldUpdateText) {
                        fontName = "6";

                        if (textContent != null) {
                            textBitmap = renderText(textContent, textSize, textColor, fontName);
                        }
                        textSticker.setDrawable(new BitmapDrawable(textBitmap));
                    }
                    shouldUpdateText = true;
                } catch (Exception e) {

                }

            }
        });

        fontItem7 = (RelativeLayout) findViewById(R.id.txtrl7);
        fontItem7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {

                    if (textContent == null) {
                        textContent = "" + textContent;
                    }
                    if (shouldUpdateText) {
                        fontName = "7";

                        if (textContent != null) {
                            textBitmap = renderText(textContent, textSize, textColor, fontName);
                        }
                        textSticker.setDrawable(new BitmapDrawable(textBitmap));
                    }
                    shouldUpdateText = true;
                } catch (Exception e) {

                }

            }
        });

        fontItem8 = (RelativeLayout) findViewById(R.id.txtrl8);
        fontItem8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {

                    if (textContent == null) {
                        textContent = "" + textContent;
                    }
                    if (shouldUpdateText) {
                        fontName = "8";

                        if (textContent != null) {
                            textBitmap = renderText(textContent, textSize, textColor, fontName);
                        }
                        textSticker.setDrawable(new BitmapDrawable(textBitmap));
                    }
                    shouldUpdateText = true;
                } catch (Exception e) {

                }
            }
        });

        fontItem9 = (RelativeLayout) findViewById(R.id.txtrl9);
        fontItem9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {

                    if (textContent == null) {
                        textContent = "" + textContent;
                    }
                    if (shouldUpdateText) {
                        fontName = "9";

                        if (textContent != null) {
                            textBitmap = renderText(textContent, textSize, textColor, fontName);
                        }
                        textSticker.setDrawable(new BitmapDrawable(textBitmap));
                    }
                    shouldUpdateText = true;
                } catch (Exception e) {

                }

            }
        });

        fontItem10 = (RelativeLayout) findViewById(R.id.txtrl10);
        fontItem10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {

                    if (textContent == null) {
                        textContent = "" + textContent;
                    }
                    if (shouldUpdateText) {
                        fontName = "10";

                        if (textContent != null) {
                            textBitmap = renderText(textContent, textSize, textColor, fontName);
                        }
                        textSticker.setDrawable(new BitmapDrawable(textBitmap));
                    }
                    shouldUpdateText = true;
                } catch (Exception e) {

                }

            }
        });

        fontItem11 = (RelativeLayout) findViewById(R.id.txtrl11);
        fontItem11.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {

                    if (textContent == null) {
                        textContent = "" + textContent;
                    }
                    if (shouldUpdateText) {
                        fontName = "11";

                        if (textContent != null) {
                            textBitmap = renderText(textContent, textSize, textColor, fontName);
                        }

                        textSticker.setDrawable(new BitmapDrawable(textBitmap));
                    }
                    shouldUpdateText = true;
                } catch (Exception e) {

                }

            }
        });

        fontItem12 = (RelativeLayout) findViewById(R.id.txtrl12);
        fontItem12.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {


                    if (textContent == null) {
                        textContent = "" + textContent;
                    }
                    if (shouldUpdateText) {
                        fontName = "12";

                        if (textContent != null) {
                            textBitmap = renderText(textContent, textSize, textColor, fontName);
                        }

                        textSticker.setDrawable(new BitmapDrawable(textBitmap));
                    }
                    shouldUpdateText = true;
                } catch (Exception e) {

                }

            }
        });

        // Each font row's preview text uses the font that row applies, font/1.ttf through
        // font/12.ttf in order.
        fontPreview1 = (TextView) findViewById(R.id.txt1);
        fontPreview2 = (TextView) findViewById(R.id.txt2);
        fontPreview3 = (TextView) findViewById(R.id.txt3);
        fontPreview4 = (TextView) findViewById(R.id.txt4);
        fontPreview5 = (TextView) findViewById(R.id.txt5);
        fontPreview6 = (TextView) findViewById(R.id.txt6);
        fontPreview7 = (TextView) findViewById(R.id.txt7);
        fontPreview8 = (TextView) findViewById(R.id.txt8);
        fontPreview9 = (TextView) findViewById(R.id.txt9);
        fontPreview10 = (TextView) findViewById(R.id.txt10);
        fontPreview11 = (TextView) findViewById(R.id.txt11);
        fontPreview12 = (TextView) findViewById(R.id.txt12);

        Typeface type = Typeface.createFromAsset(getAssets(), "font/1.ttf");
        Typeface type1 = Typeface.createFromAsset(getAssets(), "font/2.ttf");
        Typeface type2 = Typeface.createFromAsset(getAssets(), "font/3.ttf");
        Typeface type3 = Typeface.createFromAsset(getAssets(), "font/4.ttf");
        Typeface type4 = Typeface.createFromAsset(getAssets(), "font/5.ttf");
        Typeface type5 = Typeface.createFromAsset(getAssets(), "font/6.ttf");
        Typeface type6 = Typeface.createFromAsset(getAssets(), "font/7.ttf");
        Typeface type7 = Typeface.createFromAsset(getAssets(), "font/8.ttf");
        Typeface type8 = Typeface.createFromAsset(getAssets(), "font/9.ttf");
        Typeface type9 = Typeface.createFromAsset(getAssets(), "font/10.ttf");
        Typeface type10 = Typeface.createFromAsset(getAssets(), "font/11.ttf");
        Typeface type11 = Typeface.createFromAsset(getAssets(), "font/12.ttf");

        fontPreview1.setTypeface(type);
        fontPreview2.setTypeface(type1);
        fontPreview3.setTypeface(type2);
        fontPreview4.setTypeface(type3);
        fontPreview5.setTypeface(type4);
        fontPreview6.setTypeface(type5);
        fontPreview7.setTypeface(type6);
        fontPreview8.setTypeface(type7);
        fontPreview9.setTypeface(type8);
        fontPreview10.setTypeface(type9);
        fontPreview11.setTypeface(type10);
        fontPreview12.setTypeface(type11);


        adContainer = (LinearLayout) findViewById(R.id.last);
        adContainer.setOrientation(LinearLayout.VERTICAL);

        try {
            // Reads the "isnew" extra. When the intent carries no extras, getExtras returns null
            // and the exception gives "1".
            isNewExtra = getIntent().getExtras().getString("isnew");
        } catch (Exception e) {

            isNewExtra = "1";
        }
        Log.e("oWidth00Get", "" + isNewExtra);

        // The back icon opens the same confirmation dialog as the system back key.
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            tempFile = new File(Environment.getExternalStorageDirectory(), "temp2.jpg");
        } else {
            tempFile = new File(getFilesDir(), "temp2.jpg");
        }

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            captureFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        } else {
            captureFile = new File(getFilesDir(), "temp.jpg");
        }
        currentPath = new Path();
        // The screen size is used only to place the brush at the centre when the screen opens.
        Display display = getWindowManager().getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);


        try {
            stickerAssetNames = getAssets().list("stickers");
        } catch (IOException e1) {
        }

        try {
            stickerAssetList = getAssets().list("stickers");
        } catch (IOException e1) {

        }

        stickerPackFolder = "punjabi_turbuns";
        stickerItems.clear();
        // Takes the first folder returned by the asset listing, so which pack is shown depends on
        // that listing's order.
        stickerAssetPaths = listAssetFiles("stickers/" + stickerAssetList[0]);
        for (String path : stickerAssetPaths) {
            stickerItems.add(new StickerItem("assets://" + path));
        }
        // The folder is created when missing, so listFiles returns an empty array rather than
        // nothing on first use.
        File stickerDir = new File(getFilesDir() + "/Stickers/" + stickerPackFolder);
        if (!stickerDir.exists()) {
            stickerDir.mkdirs();
        }
        File[] lFiles = stickerDir.listFiles();
        for (File lFile : lFiles) {
            stickerItems.add(new StickerItem("file://" + lFile.getAbsolutePath()));
        }

        stickerDisplayOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
                .showImageOnLoading(0).bitmapConfig(Bitmap.Config.ARGB_4444).build();
        textDisplayOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_4444).build();
        // Sets the shared ImageLoader's defaults to the file-sticker options with a weak-reference
        // memory cache; the grid passes options per image in any case.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(textDisplayOptions).memoryCache(new WeakMemoryCache()).build());
        imageLoader = ImageLoader.getInstance();
        stickerGrid = (GridView) findViewById(R.id.horizontal_gridView);
        stickerAdapter = new StickerGridAdapter(this);
        stickerGrid.setAdapter(stickerAdapter);
        stickerGrid.setOnItemClickListener(this);

        // Result code 4 stands until a text or asset sticker is added, which sets RESULT_OK.
        setResult(4, new Intent());


        editorFrame = (FrameLayout) findViewById(R.id.flEditor);
        // Photo mode: decode the crop, fit it to the screen and set up the bitmaps the eraser
        // draws on.
        if (!MainActivity.isTextStickerChosen) {
            originalBitmap = BitmapFactory.decodeFile(AppState.cropResultPath);
            isScaledToFit = false;
            Bitmap resizedBitmap = null;
            // Bitmaps left from an earlier load are recycled before they are replaced.
            if (scaledBitmap != null) {
                scaledBitmap.recycle();
                scaledBitmap = null;
            }
            if (editBitmap != null) {
                editBitmap.recycle();
                editBitmap = null;
            }
            editCanvas = null;
            float photoWidth = originalBitmap.getWidth();
            float photoHeight = originalBitmap.getHeight();

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;

            // fit the photo into a square of the screen width
            float newWidth;
            float newHeight;
            // A 2000 by 1000 photo on a 1080-pixel-wide screen becomes 1080 by 540; a 1000 by 2000
            // photo becomes 540 by 1080. The longer side always gets the screen width.
            if (photoWidth > photoHeight) {
                newWidth = screenWidth;
                newHeight = newWidth * photoHeight / photoWidth;
            } else {
                newHeight = screenWidth;
                newWidth = newHeight * photoWidth / photoHeight;
            }
            // Smaller photos are never enlarged. An 800 by 600 photo on a 1080-wide screen is used
            // as decoded and isScaledToFit stays false.
            if (newWidth > photoWidth || newHeight > photoHeight) {
                resizedBitmap = originalBitmap;
            } else {

                resizedBitmap = Bitmap.createBitmap((int) newWidth, (int) newHeight, Bitmap.Config.ARGB_8888);
                Canvas resizedCanvas = new Canvas(resizedBitmap);
                float scale = newWidth / photoWidth;
                Matrix scaledMatrix = new Matrix();
                // With the height taken from the same ratio, this works out to zero for either
                // orientation (1080 by 540 from 2000 by 1000 gives 540 - 1000 * 0.54 = 0), apart
                // from float rounding.
                float deltaY = (newHeight - (photoHeight * scale)) / 2;
                scaledMatrix.postTranslate(0, deltaY);
                // preScale after postTranslate makes the matrix scale first and then translate, so
                // the offset is in output pixels.
                scaledMatrix.preScale(scale, scale);
                Paint bitmapPaint = new Paint();
                bitmapPaint.setFilterBitmap(true);
                resizedCanvas.drawBitmap(originalBitmap, scaledMatrix, bitmapPaint);
                isScaledToFit = true;
            }
            scaledBitmap = resizedBitmap;
            // baseBitmap is a mutable copy because strokes past the undo limit are drawn into it,
            // while editBitmap is rebuilt from it on every undo, redo or cancelled stroke.
            baseBitmap = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
            editBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            editCanvas = new Canvas(editBitmap);
            editCanvas.drawBitmap(baseBitmap, 0, 0, null);
            drawingImageView.setImageBitmap(editBitmap);

            // A newly loaded photo starts with empty undo and redo stacks and both buttons off.
            undoButton.setEnabled(false);
            redoButton.setEnabled(false);
            undoPaths.clear();
            undoWidths.clear();
            redoPaths.clear();
            redoWidths.clear();
            drawingImageView.setPan(false);
            brushView.invalidate();
        }

        // The brush circle starts at the screen centre, before any touch.
        showBrushAt(screenSize.x / 2, screenSize.y / 2);
    }

    /**
     * Destroys the banner, empties the static overlay list so a later editor starts with no
     * overlays, and recycles the bitmaps when a photo was loaded.
     */
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        Log.e("Banner", "Destroy");
        super.onDestroy();
        stickerViews.clear();

        // editCanvas is set only in photo mode, so in text-sticker mode the bitmaps are left
        // alone.
        if (editCanvas != null) {
            redrawStrokes();

            if (baseBitmap != null) {
                baseBitmap.recycle();
                baseBitmap = null;
            }
            if (originalBitmap != null) {
                originalBitmap.recycle();
                originalBitmap = null;
            }
            if (scaledBitmap != null) {
                scaledBitmap.recycle();
                scaledBitmap = null;
            }
            if (editBitmap != null) {
                editBitmap.recycle();
                editBitmap = null;
            }
            if (resultBitmap != null) {
                resultBitmap.recycle();
                resultBitmap = null;
            }

        }
    }

    /**
     * Marks the tapped cell as selected and refreshes the grid. For asset entries it decodes the
     * image and adds it as a new overlay the same way as text. Other entries change only the
     * selection.
     */
    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
        StickerItem item = stickerItems.get(position);
        selectedPosition = position;
        stickerAdapter.notifyDataSetChanged();
        if (item.isAsset) {

            try {
                // Indexing stickerAssetPaths by grid position works because asset entries fill the
                // start of stickerItems in the same order.
                InputStream stickerStream = getAssets().open(stickerAssetPaths[position]);
                stickerBitmap = BitmapFactory.decodeStream(stickerStream);
                stickerStream.close();

                LayoutInflater inflater1 = LayoutInflater.from(this);
                framePanel.setVisibility(View.GONE);
                // Image stickers use raw_image_sticker, while text uses image_sticker; both are
                // attached to editorFrame and picked up as its last child.
                FrameLayout frlayout = (FrameLayout) inflater1.inflate(R.layout.raw_image_sticker, editorFrame);
                currentSticker = (SingleFingerView) frlayout.getChildAt(frlayout.getChildCount() - 1);
                currentSticker.setTag(stickerViews.size());
                stickerViews.add(currentSticker);
                lastStickerIndex = stickerViews.size() - 1;
                Log.e("sticker", "" + lastStickerIndex);

                currentSticker.setDrawable(new BitmapDrawable(stickerBitmap));
                currentSticker.setStickerAlpha(EditorSettings.defaultOpacity);

                for (int i = 0; i < stickerViews.size(); i++) {
                    stickerViews.get(i).hideControls();
                }
                if (currentSticker != null) {
                    currentSticker.hideControls();
                }
                currentSticker.showControls();
            } catch (Exception e) {
                stickerBitmap = BitmapFactory.decodeFile(item.path.replace("file://", ""));
            }
            setResult(RESULT_OK);
        }
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * The banner is rebuilt on every resume and the old one destroyed first, so the container
     * never holds more than one. Both interstitials are requested again, ready for the end of
     * SaveStickerTask.
     */
    protected void onResume() {
        super.onResume();

        adContainer.removeAllViews();
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        adView = new AdView(this);
        adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        adView.setAdUnitId(AdUnitIds.bannerAdUnitId);

        AdRequest adRequest = new AdRequest.Builder().build();

        adContainer.addView(adView);
        adView.loadAd(adRequest);


        // A new interstitial object is created each time, so the isLoading and isLoaded check
        // passes and a load is always requested.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AdUnitIds.interstitialAdUnitId);
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest1 = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest1);
        }

        if (fbInterstitialAd != null) {
            fbInterstitialAd.destroy();
            fbInterstitialAd = null;
        }
        // Any earlier com.facebook.ads interstitial is destroyed before a new one is made. This
        // activity is its listener, so onInterstitialDismissed can release it.
        fbInterstitialAd = new com.facebook.ads.InterstitialAd(this, AdUnitIds.facebookInterstitialPlacementId);
        fbInterstitialAd.setAdListener(this);
        fbInterstitialAd.loadAd(EnumSet.of(CacheFlag.VIDEO));


    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    protected void onStop() {
        super.onStop();
    }


    /**
     * Releases the interstitial once it has been closed.
     */
    public final void onInterstitialDismissed(Ad ad) {
        fbInterstitialAd.destroy();
        fbInterstitialAd = null;
    }








    /**
     * Decides per event between erasing and zooming. One finger erases, and an extra finger before
     * eraseThreshold moves cancels the partial stroke and hands the gesture to drawingImageView.
     * It always returns true, so the view gets only the events forwarded here.
     */
    final class CanvasTouchListener implements View.OnTouchListener {
        public final boolean onTouch(View v, MotionEvent event) {

            int action = event.getAction();
            // Once eraseThresholdReached is set, a second finger no longer switches to zoom, and
            // the events keep going through the erase branch.
            if (event.getPointerCount() == 1 || eraseThresholdReached) {
                if (action == MotionEvent.ACTION_DOWN) {
                    hasErasedInside = false;
                    // The down event is also forwarded so the zoom view sees the start of any
                    // gesture that becomes a pinch.
                    drawingImageView.onTouchEvent(event);
                    touchModeValue = 1;
                    eraseCount = 0;
                    eraseThresholdReached = false;
                    float currentX = event.getX();
                    float currentY = event.getY();
                    float currentZoom = drawingImageView.getCurrentZoom();
                    // Taking the offset off Y makes the stroke start textOffset pixels above the
                    // finger, matching where the brush circle shows the gap.
                    currentY -= textOffset;
                    // Starting a new stroke throws away the redo history, as redo cannot follow a
                    // new change.
                    if (redoPaths.size() > 0) {
                        redoButton.setEnabled(false);
                        redoPaths.clear();
                        redoWidths.clear();
                    }
                    PointF transform = drawingImageView.getTransForm();
                    // Screen to bitmap: with a touch at x 500, a translation of 100 and a zoom of
                    // 2, the bitmap column is (500 - 100) / 2 = 200.
                    int imageX = (int) ((currentX - transform.x) / currentZoom);
                    int imageY = (int) ((currentY - transform.y) / currentZoom);
                    currentPath.moveTo(imageX, imageY);
                    // At the starting width of 70 and zoom 2, the stroke is 35 bitmap pixels wide,
                    // which looks 70 pixels wide on screen.
                    brushSize = (int) (brushWidth / currentZoom);
                    showBrushAt(event.getX(), event.getY());
                } else if (action == MotionEvent.ACTION_MOVE) {
                    // Text-sticker mode has no photo to erase, so editCanvas stays null there.
                    if (touchModeValue == 1 && editCanvas != null) {
                        touchX = event.getX();
                        touchY = event.getY();
                        showBrushAt(touchX, touchY);
                        // The counter stops at eraseThreshold, so it cannot overflow on long
                        // strokes.
                        if (eraseCount < eraseThreshold) {
                            eraseCount++;
                            if (eraseCount == eraseThreshold) {
                                eraseThresholdReached = true;
                            }
                        }
                        float imageZoom = drawingImageView.getCurrentZoom();
                        float imageCoordY = touchY - textOffset;
                        PointF transform = drawingImageView.getTransForm();
                        int imageX = (int) ((touchX - transform.x) / imageZoom);
                        int imageY = (int) ((imageCoordY - transform.y) / imageZoom);
                        if (!hasErasedInside) {
                            // The strict bounds leave out row and column 0, so a stroke touching
                            // only those edges is not committed.
                            if (imageX > 0 && imageX < editBitmap.getWidth()
                                    && imageY > 0 && imageY < editBitmap.getHeight()) {
                                hasErasedInside = true;
                            }
                        }
                        // The whole path so far is drawn again on each move. With round joins and
                        // caps, repeated drawing of the same transparent pixels changes nothing.
                        currentPath.lineTo(imageX, imageY);

                        Paint paint = new Paint();
                        paint.setStrokeWidth(brushSize);
                        paint.setColor(Color.TRANSPARENT);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setAntiAlias(true);
                        paint.setStrokeJoin(Paint.Join.ROUND);
                        paint.setStrokeCap(Paint.Cap.ROUND);
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                        editCanvas.drawPath(currentPath, paint);
                        drawingImageView.invalidate();
                    }
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                    // Commits the stroke only if the finger was erasing and touched the bitmap; a
                    // zoom gesture or a stroke entirely outside leaves the stacks alone.
                    if (touchModeValue == 1 && hasErasedInside) {
                        // past the undo limit the oldest stroke is burned into the base bitmap
                        if (undoPaths.size() >= undoLimit) {
                            Canvas baseCanvas = new Canvas(baseBitmap);
                            int strokeWidth = undoWidths.get(0);
                            Paint paint = new Paint();
                            paint.setColor(Color.TRANSPARENT);
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setAntiAlias(true);
                            paint.setStrokeJoin(Paint.Join.ROUND);
                            paint.setStrokeCap(Paint.Cap.ROUND);
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                            paint.setStrokeWidth(strokeWidth);
                            baseCanvas.drawPath(undoPaths.get(0), paint);
                            undoPaths.remove(0);
                            undoWidths.remove(0);
                        }
                        // Pushing onto an empty stack turns undo on, because the undo listener
                        // turned it off when the stack emptied.
                        if (undoPaths.size() == 0) {
                            undoButton.setEnabled(true);
                            redoButton.setEnabled(false);
                        }
                        undoWidths.add(brushSize);
                        undoPaths.add(currentPath);
                        currentPath = new Path();
                    }
                    // Counters are reset so the next touch starts in single-finger mode.
                    eraseThresholdReached = false;
                    eraseCount = 0;
                    touchModeValue = 0;
                }
            } else {
                // A second finger arrived before the threshold. The partial stroke already painted
                // into editBitmap is wiped by replaying the committed strokes, so the first finger
                // of a pinch leaves no mark.
                if (eraseCount > 0) {
                    redrawStrokes();
                    currentPath.reset();
                    eraseCount = 0;
                }
                drawingImageView.onTouchEvent(event);
                // Mode 2 means the lift that ends this gesture cannot commit anything.
                touchModeValue = 2;
            }

            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                touchModeValue = 0;
            }

            return true;
        }
    }

    /**
     * Moves the brush circle when the offset changes, so it follows the new gap without a touch.
     * Going from offset 0 to 100 adds 100 to the circle's y.
     */
    final class OffsetChangeListener
            implements SeekBar.OnSeekBarChangeListener {
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            textOffset = progress;
            float yChange = textOffset - brushView.offset;
            brushView.y += yChange;
            brushView.offset = textOffset;
            brushView.invalidate();
        }

        public final void onStartTrackingTouch(SeekBar seekBar) {
        }

        public final void onStopTrackingTouch(SeekBar seekBar) {
        }
    }


    /**
     * Converts seek bar progress into brush width: progress 50 gives 20 + 50 = 70 pixels and a
     * radius of 35. brushSize is worked out again at the next ACTION_DOWN.
     */
    final class WidthChangeListener
            implements SeekBar.OnSeekBarChangeListener {
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            brushWidth = 20 + progress;
            brushView.radius = brushWidth / 2;
            brushView.invalidate();

        }

        public final void onStartTrackingTouch(SeekBar seekBar) {

        }

        public final void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Feeds stickerItems to the grid. Each cell is a 90 dp square with a thumbnail loaded by
     * ImageLoader.
     */
    final class StickerGridAdapter extends BaseAdapter {
        int itemSize;
        public Activity activity;
        private LayoutInflater inflater = null;

        public StickerGridAdapter(Activity a) {
            this.activity = a;
            this.inflater = a.getLayoutInflater();
            this.itemSize = (this.activity.getResources().getDisplayMetrics().widthPixels / 4) - 14;
        }

        public final int getCount() {
            return stickerItems.size();
        }

        public final Object getItem(int position) {
            return stickerItems.get(position);
        }

        public final long getItemId(int position) {
            return position;
        }

        public final View getView(int position, View convertView, ViewGroup parent) {
            StickerViewHolder holder;
            // New cells are inflated once and keep an ImageView holder in their tag; recycled
            // cells reuse the holder.
            if (convertView == null) {
                holder = new StickerViewHolder();
                int cellSize = 90;
                // 90 dp converted with the system display metrics, for example 270 pixels at a
                // density of 3.
                cellSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cellSize, Resources.getSystem().getDisplayMetrics());
                convertView = inflater.inflate(R.layout.sub_sticker_img_raw, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.ivpip_tiny);
                holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                convertView.setTag(holder);
            } else {
                holder = (StickerViewHolder) convertView.getTag();
            }
            StickerItem item = stickerItems.get(position);
            // Asset thumbnails load unscaled and file thumbnails scale exactly, both through the
            // options built in onCreate.
            if (item.isAsset) {
                imageLoader.displayImage(item.path, holder.thumbnail, stickerDisplayOptions);
            } else {
                imageLoader.displayImage(item.path, holder.thumbnail, textDisplayOptions);
            }
            return convertView;
        }

        public final class StickerViewHolder {
            ImageView thumbnail;
        }
    }

    /**
     * Adds one saved file to the media index. The scan starts once the connection is up and the
     * connection closes when the scan reports back, using the shared mediaScanner field.
     */
    final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {

        final String filePath;

        MediaScanClient(String fp) {
            this.filePath = fp;
        }


        public final void onMediaScannerConnected() {
            mediaScanner.scanFile(filePath, null);
        }


        public final void onScanCompleted(String path, Uri uri) {
            mediaScanner.disconnect();
        }
    }

    /**
     * Saves the captured frame. onPreExecute takes the capture on the UI thread, doInBackground
     * writes the file, and onPostExecute leaves the screen.
     */
    final class SaveStickerTask extends AsyncTask {
        private SaveStickerTask() {
        }

        /**
         * Writes erasedBitmap as a PNG in a folder named after the app on external storage and
         * starts a media scan of it. It returns false when writing fails or any other exception is
         * thrown.
         */
        private Boolean saveStickerToFile() {
            try {
                File file = new File(Environment.getExternalStorageDirectory(), getApplicationContext().getResources().getString(R.string.app_name));
                file.mkdir();
                Calendar calendar = Calendar.getInstance();
                StringBuilder nameSB = new StringBuilder();
                // The name joins month, day, year, hour, minute and second with no separators;
                // Calendar.MONTH counts from 0.
                nameSB.append(String.valueOf(calendar.get(Calendar.MONTH))).append(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH))).append(String.valueOf(calendar.get(Calendar.YEAR))).append(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY))).append(String.valueOf(calendar.get(Calendar.MINUTE))).append(String.valueOf(calendar.get(Calendar.SECOND)));
                String imageName = nameSB.toString();

                Bitmap bitmap = BackgroundEraserActivity.erasedBitmap;
                // The capture is forced to 512 by 512 whatever its aspect ratio, with filtering
                // on.
                Bitmap resized = Bitmap.createScaledBitmap(bitmap, 512, 512, true);

                File stickerFile = new File(file, imageName + ".png");
                try {
                    FileOutputStream outputStream = new FileOutputStream(stickerFile);
                    // PNG is lossless, so Bitmap.compress ignores the quality value of 50 for it.
                    resized.compress(Bitmap.CompressFormat.PNG, 50, outputStream);
                    outputStream.flush();
                    outputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return false;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }

                // The scaled copy is recycled once written; erasedBitmap itself is kept.
                if (resized != null && !resized.isRecycled()) {
                    resized.recycle();
                }

                mediaScanner = new MediaScannerConnection(BackgroundEraserActivity.this, new MediaScanClient(stickerFile.toString()));
                mediaScanner.connect();
                return true;
            } catch (Exception e) {
                return false;
            }
        }


        /**
         * Runs the save off the UI thread and passes its Boolean to onPostExecute.
         */
        protected final Object doInBackground(Object[] params) {
            return saveStickerToFile();
        }


        /**
         * Runs on the UI thread after the save, whatever its result. It opens MainActivity, shows
         * at most one interstitial with the Facebook one checked first, toasts whether the sticker
         * was written, then closes this screen.
         */
        protected final void onPostExecute(Object result) {
            Intent intent = new Intent(BackgroundEraserActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                fbInterstitialAd.show();
            } else if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();

            }

            Toast.makeText(BackgroundEraserActivity.this, Boolean.TRUE.equals(result) ? "Sticker Created...\n" + "Now Create Sticker Pack and Add Sticker in it."
                    : "Sticker could not be saved!", Toast.LENGTH_SHORT).show();
            finish();
        }


        /**
         * Captures editorFrame into erasedBitmap here on the UI thread, since views may only be
         * drawn there; the background work scales and writes the capture.
         */
        protected final void onPreExecute() {
            // Touches are blocked for the rest of the save, so the overlays cannot change while it
            // runs; finish then closes the window.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            // The drawing cache is built, copied into a Bitmap, then destroyed and turned off
            // again, so editorFrame is left without an active cache.
            editorFrame.getDrawingCache();
            editorFrame.setDrawingCacheEnabled(true);
            editorFrame.buildDrawingCache();

            editorFrame.getDrawingCache();
            Bitmap bitmap = Bitmap.createBitmap(editorFrame.getDrawingCache());
            editorFrame.destroyDrawingCache();
            editorFrame.setDrawingCacheEnabled(false);
            BackgroundEraserActivity.erasedBitmap = bitmap;
        }
    }

}
