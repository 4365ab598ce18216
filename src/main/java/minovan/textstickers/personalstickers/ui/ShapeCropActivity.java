/*
 * Lets the user cut a shape out of a picture before moving on to background erasing. onCreate
 * loads the picture from one of two sources. With AppState.selectedImageUri set, it is downsampled
 * against the screen height and rotated by its MediaStore orientation; otherwise it comes from a
 * temp.jpg file through BitmapLoader. It is then scaled to fit a square of side screenWidth and
 * handed to the CropView. The horizontal shape list feeds selectCropShape, which replaces the
 * CropView's current shape, and updateButtons refreshes the undo, redo, close and crop icons after
 * each change. Cropping writes result.png to the cache directory, records its path in AppState and
 * opens BackgroundEraserActivity.
 */
package minovan.textstickers.personalstickers.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import minovan.textstickers.personalstickers.R;
import minovan.textstickers.personalstickers.common.AppState;
import minovan.textstickers.personalstickers.common.AdUnitIds;
import minovan.textstickers.personalstickers.common.CropShapeAdapter;
import minovan.textstickers.personalstickers.editor.BitmapLoader;
import minovan.textstickers.personalstickers.shapecrop.util.BitmapRecycler;
import minovan.textstickers.personalstickers.shapecrop.view.CropView;
import minovan.textstickers.personalstickers.shapecrop.view.DotCropShape;
import minovan.textstickers.personalstickers.shapecrop.view.ManualCropShape;
import minovan.textstickers.personalstickers.shapecrop.view.TemplateCropShape;

public class ShapeCropActivity extends Activity {
    CropView cropView;
    CropShapeAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Holds 27 ids aligned by position with the adapter's two icon lists; selectCropShape reads it
     * only for positions 2 and up, where the id goes to TemplateCropShape.
     */
    List<Integer> cropIcons;
    Uri imageUri;
    Bitmap bitmap;
    /**
     * Read once from the display metrics in onCreate: screenHeight caps the decoded picture's
     * sides and screenWidth is the side of the square the picture is scaled into.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Set only on the path without a selected image URI: temp.jpg on external storage when it is
     * mounted, otherwise temp.jpg in the app's files directory.
     */
    private File tempFile;
    ImageView undoButton;
    ImageView redoButton;
    ImageView closeButton;
    ImageView cropButton;
    /** Runs the delayed default shape; emptied when the user picks a shape or the screen goes. */
    private final Handler handler = new Handler();
    /**
     * Runs after every shape change, undo, redo and CropView action, and once at the end of
     * onCreate, so cropView and all four buttons must already be set; each button shows its first
     * icon when the matching CropView check is true.
     */
    private void updateButtons() {
        undoButton.setImageResource(cropView.canUndo()
                ? R.drawable.chexiao1
                : R.drawable.chexiao2);
        redoButton.setImageResource(cropView.canRedo()
                ? R.drawable.chongzuo1
                : R.drawable.chongzuo2);
        cropButton.setImageResource(cropView.canCrop()
                ? R.drawable.selector_crop_finish
                : R.drawable.crop_quxiao);
        closeButton.setImageResource(cropView.canGoBack()
                ? R.drawable.selector_crop_back
                : R.drawable.selector_crop_cancel);
    }

    /**
     * pos indexes the shape list: 0 builds a DotCropShape, 1 a ManualCropShape, and 2 or higher a
     * TemplateCropShape from cropIcons.get(pos), so pos 2 uses crop_1. Each new shape is sized to
     * the CropView's width and height at the moment of the call.
     */
    public final void selectCropShape(int pos) {
        Log.e("ResPos", String.valueOf(pos));
        if (pos == 0) {
            cropView.saveHistory();
            if (cropView.cropShape != null) {
                // The old shape is released before the field is cleared and replaced; on the first
                // selection the field is null and this is skipped.
                cropView.cropShape.release();
                cropView.cropShape = null;
            }
            cropView.cropShape = new DotCropShape(cropView.getContext(),
                    cropView.getWidth(),
                    cropView.getHeight());
            cropView.invalidate();

        } else if (pos == 1) {
            cropView.saveHistory();
            if (cropView.cropShape != null) {
                cropView.cropShape.release();
                cropView.cropShape = null;
            }
            cropView.cropShape = new ManualCropShape(cropView.getContext(),
                    cropView.getWidth(),
                    cropView.getHeight());
            cropView.invalidate();

        } else {
            // An index past the last of the 27 entries throws IndexOutOfBoundsException here.
            Integer resId = cropIcons.get(pos);
            cropView.saveHistory();
            if (cropView.cropShape != null) {
                cropView.cropShape.release();
                cropView.cropShape = null;
            }
            cropView.cropShape = new TemplateCropShape(cropView.getContext(),
                    cropView.getWidth(),
                    cropView.getHeight(),
                    resId);
            cropView.invalidate();
        }
        updateButtons();
    }

    @Override
    public void onBackPressed() {
        // Back does not just pop this screen: it starts MainActivity with CLEAR_TOP and NEW_TASK
        // and then finishes. The close button and the unreadable-picture path leave the same way.
        Intent intent = new Intent(ShapeCropActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    LinearLayout adContainer;
    AdView adView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shapecrop);

        DisplayMetrics metric = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;

        adContainer = (LinearLayout) findViewById(R.id.last);
        adContainer.setOrientation(LinearLayout.VERTICAL);

        undoButton = (ImageView) findViewById(R.id.iv_pre);
        redoButton = (ImageView) findViewById(R.id.iv_pro);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);//显示水平列表,默认是垂直显示
        // The three lists line up by index, 27 entries each: entries 0 and 1 are the dot and
        // manual tools in all three, and from 2 on each template id in cropIcons pairs with a
        // normal and a highlighted icon in the adapter.
        List<Integer> lists = new ArrayList<>();
        lists.add(R.drawable.dian);
        lists.add(R.drawable.shoudong);
        lists.add(R.drawable.crop_1);
        lists.add(R.drawable.crop_2);
        lists.add(R.drawable.crop_3);
        lists.add(R.drawable.crop_4);
        lists.add(R.drawable.crop_5);
        lists.add(R.drawable.crop_6);
        lists.add(R.drawable.crop_7);
        lists.add(R.drawable.crop_8);
        lists.add(R.drawable.crop_9);
        lists.add(R.drawable.crop_10);
        lists.add(R.drawable.crop_11);
        lists.add(R.drawable.crop_12);
        lists.add(R.drawable.crop_13);
        lists.add(R.drawable.crop_14);
        lists.add(R.drawable.crop_15);
        lists.add(R.drawable.crop_16);
        lists.add(R.drawable.crop_17);
        lists.add(R.drawable.crop_18);
        lists.add(R.drawable.crop_19);
        lists.add(R.drawable.crop_20);
        lists.add(R.drawable.crop_21);
        lists.add(R.drawable.crop_22);
        lists.add(R.drawable.crop_23);
        lists.add(R.drawable.crop_24);
        lists.add(R.drawable.crop_25);
        this.cropIcons = lists;
        List<Integer> normlist = new ArrayList<>();
        normlist.add(R.drawable.dian);
        normlist.add(R.drawable.shoudong);
        normlist.add(R.drawable.fangxing);
        normlist.add(R.drawable.yuanjiao);
        normlist.add(R.drawable.yuan);
        normlist.add(R.drawable.sanjiaoxing);
        normlist.add(R.drawable.lingxing);
        normlist.add(R.drawable.liaan82);
        normlist.add(R.drawable.huabian);
        normlist.add(R.drawable.zuanshi);
        normlist.add(R.drawable.wojiaoxing);
        normlist.add(R.drawable.duojiao);
        normlist.add(R.drawable.tixing);
        normlist.add(R.drawable.qipaokuang);
        normlist.add(R.drawable.duihuakuang);
        normlist.add(R.drawable.yun);
        normlist.add(R.drawable.hua);
        normlist.add(R.drawable.lian1);
        normlist.add(R.drawable.lian2);
        normlist.add(R.drawable.lian3);
        normlist.add(R.drawable.lian4);
        normlist.add(R.drawable.lian5);
        normlist.add(R.drawable.lian6);
        normlist.add(R.drawable.lian7);
        normlist.add(R.drawable.lian8);
        normlist.add(R.drawable.lian9);
        normlist.add(R.drawable.lian10);
        List<Integer> highlightlist = new ArrayList<>();
        highlightlist.add(R.drawable.dian2);
        highlightlist.add(R.drawable.shoudong2);
        highlightlist.add(R.drawable.fangxin2);
        highlightlist.add(R.drawable.yunajiao2);
        highlightlist.add(R.drawable.yuan2);
        highlightlist.add(R.drawable.sanjiao2);
        highlightlist.add(R.drawable.lingxing2);
        highlightlist.add(R.drawable.lian2222);
        highlightlist.add(R.drawable.huabian2);
        highlightlist.add(R.drawable.zusnhi2);
        highlightlist.add(R.drawable.wujiaoxing2);
        highlightlist.add(R.drawable.duojiao2);
        highlightlist.add(R.drawable.tixing2);
        highlightlist.add(R.drawable.qipaokuang2);
        highlightlist.add(R.drawable.duihuakuang2);
        highlightlist.add(R.drawable.yun2);
        highlightlist.add(R.drawable.hua2);
        highlightlist.add(R.drawable.lian12);
        highlightlist.add(R.drawable.lian22);
        highlightlist.add(R.drawable.lain32);
        highlightlist.add(R.drawable.lain42);
        highlightlist.add(R.drawable.lian52);
        highlightlist.add(R.drawable.lian62);
        highlightlist.add(R.drawable.lian72);
        highlightlist.add(R.drawable.lian82);
        highlightlist.add(R.drawable.lian92);
        highlightlist.add(R.drawable.lian102);

        // The adapter subclass clears the pending default-shape callback before applying the
        // user's pick, so the delayed selectCropShape(2) cannot override it.
        adapter = new CropShapeAdapter(this, normlist, highlightlist){
            @Override
            public final void onItemSelected(int position) {
                handler.removeCallbacksAndMessages(null);
                super.onItemSelected(position);
                selectCropShape(position);//抠图形状选择
            }
        };
        recyclerView.setAdapter(adapter);//初始化recyclerView

        if (AppState.selectedImageUri != null) {
            imageUri = AppState.selectedImageUri;
            try {
                Context context = getApplicationContext();
                Uri imageUri = this.imageUri;
                // The screen height is the limit for both sides of the picture.
                int max = this.screenHeight;
                InputStream imageStream = context.getContentResolver().openInputStream(imageUri);
                BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
                // A bounds-only decode reads just the size, which is why the stream is closed and
                // reopened below for the real decode.
                onlyBoundsOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(imageStream, null, onlyBoundsOptions);
                imageStream.close();
                // The MediaStore orientation column gives the rotation in degrees. It stays -1
                // when the query returns no cursor or not exactly one row, which also skips the
                // rotation below.
                Cursor cursor = context.getContentResolver().query(imageUri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
                int outOrientation = -1;
                if (cursor != null) {
                    if (cursor.getCount() == 1) {
                        cursor.moveToFirst();
                        outOrientation = cursor.getInt(0);
                    }
                    cursor.close();
                }
                int swap;
                // The sides start crossed and are swapped back unless the orientation is 90 or
                // 270, so width and height match the picture after rotation; a 4000x3000 picture
                // at 90 degrees ends with width 3000 and height 4000.
                int height = onlyBoundsOptions.outWidth;
                int width = onlyBoundsOptions.outHeight;
                if (!(outOrientation == 90 || outOrientation == 270)) {//宽高原来正好
                    swap = height;
                    height = width;
                    width = swap;
                }
                imageStream = context.getContentResolver().openInputStream(imageUri);
                if ((width > max) || (height > max)) {
                    float widthRatio = (float) width / max;
                    float heightRatio = (float) height / max;
                    float maxRatio = Math.max(widthRatio, heightRatio);
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    // The sample size is the larger side ratio, truncated. With max 1920, a
                    // 4000x3000 picture gives ratios of about 2.08 and 1.56, so inSampleSize is 2
                    // and about 2000x1500 is decoded. A ratio between 1 and 2 truncates to 1 and
                    // decodes at full size.
                    bitmapOptions.inSampleSize = (int) maxRatio;
                    bitmap = BitmapFactory.decodeStream(imageStream, null, bitmapOptions);
                } else {
                    bitmap = BitmapFactory.decodeStream(imageStream);
                }
                imageStream.close();
                if (outOrientation > 0) {//按照方向旋转图片
                    Matrix matrix = new Matrix();
                    // createBitmap with this matrix builds a new upright bitmap whose width and
                    // height follow the rotation.
                    matrix.postRotate(outOrientation);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);//复制得到可编辑位图


            } catch (IOException | SecurityException e) {
                e.printStackTrace();
            }

        } else {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File storageDirectory = Environment.getExternalStorageDirectory();
                tempFile = new File(storageDirectory, "temp.jpg");
            } else {
                tempFile = new File(getFilesDir(), "temp.jpg");
            }
            // Screen height and width are passed to BitmapLoader as the decode limits for
            // temp.jpg, and adjustBitmap then takes the same file together with the decoded
            // bitmap.
            bitmap = BitmapLoader.decodeBitmap(tempFile, screenHeight, screenWidth);
            bitmap = BitmapLoader.adjustBitmap(tempFile, bitmap);


            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);//复制得到可编辑位图
        }
        // A picture that could not be read leaves nothing to crop, so the screen goes back home.
        if (bitmap == null) {
            Toast.makeText(this, "Could not open the picture!", Toast.LENGTH_SHORT).show();
            onBackPressed();
            return;
        }
        //按比例，将位图宽高某两边缩放
        float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
        int scaledWidth = screenWidth;
        int scaledHeight;
        if (ratio > 1.0F) {
            scaledHeight = (int) (screenWidth / ratio);
        } else {
            scaledHeight = screenWidth;
            scaledWidth = (int) (screenWidth * ratio);
        }
        bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);



        // The first template is applied 1500 ms later, after onCreate has set cropView, and only
        // if the user has not picked a shape first; onDestroy also removes this callback.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                selectCropShape(2);
            }
        }, 1500);

        closeButton = (ImageView) findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        cropButton = (ImageView) findViewById(R.id.iv_crop);
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //保存抠图
                if (!cropView.canCrop()) {
                    return;
                }
                // A tap while canCrop is false does nothing. Otherwise the result goes to
                // result.png in the cache directory, and its absolute path in
                // AppState.cropResultPath is handed on for the next screen.
                File storeImg = new File(getCacheDir(), "result.png");
                Log.e("filePath", storeImg.getAbsolutePath());

                cropView.saveResult(storeImg);
                AppState.cropResultPath = storeImg.getAbsolutePath();

                //抠图完成，立即跳入抠图编辑页面
                Intent intent = new Intent(ShapeCropActivity.this, BackgroundEraserActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();

            }
        });

        // cropView is assigned only here, after the bitmap is final, so updateButtons and every
        // handler that reads cropView must run after this point.
        cropView = (CropView) findViewById(R.id.mask_view);
        cropView.setBitmap(bitmap);
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undo goes to the current shape; with no shape yet, only the button icons are
                // refreshed.
                if (cropView.cropShape != null) {
                    cropView.cropShape.undo();
                    cropView.invalidate();
                }
                updateButtons();
            }
        });
        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cropView.cropShape != null) {
                    cropView.cropShape.redo();
                    cropView.invalidate();
                }
                updateButtons();
            }
        });
        updateButtons();
        // The CropView reports each user action through this listener, so the icons follow its
        // undo, redo and crop state.
        cropView.setOnActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateButtons();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing callbacks keeps the delayed default shape from running on a destroyed screen
        // whose bitmaps are about to be recycled.
        handler.removeCallbacksAndMessages(null);
        CropView cropView = this.cropView;
        // The view's three bitmaps are recycled here, and the current shape is released. cropView
        // is still null when onCreate went back home on a picture that could not be read.
        if (cropView != null) {
            BitmapRecycler.recycle(new Bitmap[]{cropView.sourceBitmap, cropView.maskBitmap, cropView.resultBitmap});
            if (cropView.cropShape != null) {
                cropView.cropShape.release();
            }
        }
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume replaces the banner: the container is emptied and any earlier AdView
        // destroyed before a new smart banner is added and loaded, so the container holds one
        // banner.
        adContainer.removeAllViews();
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(AdUnitIds.bannerAdUnitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        adContainer.addView(adView);
        adView.loadAd(adRequest);
    }
}
