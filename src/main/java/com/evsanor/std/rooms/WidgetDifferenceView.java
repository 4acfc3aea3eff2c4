/*
 * Shows a level picture scaled to fit the view and stamps hit, miss and hint sprites onto it at
 * touch points. setImageResource must run before the first size change. The next onSizeChanged
 * then fixes the scale, shrinks the measured size to the image and builds every bitmap. Hits and
 * hints are drawn into bmpDefault for good. A miss is drawn into bmpTemp, which is shown until
 * clearDraw switches drawAction back after MISS_DELAY.
 */
package com.evsanor.std.rooms;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class WidgetDifferenceView extends View {
    /**
     * The sprite is sized as if it were 50 px on a 480 x 300 image, then scaled to the real image
     * size.
     */
    private static final int SPRITE_TARGET_SIZE = 50;
    private static final int SPRITE_TARGET_W = 480;
    private static final int SPRITE_TARGET_H = 300;
    private static final int MISS_DELAY = 1500;

    private Bitmap bmpDefault;
    private Bitmap bmpTemp;
    private Bitmap bmpHit;
    private Bitmap bmpMiss;
    private Bitmap bmpHint;

    /**
     * 0 draws bmpDefault and 1 draws bmpTemp, the miss overlay.
     */
    private int drawAction;
    private boolean loadedFlag;
    private boolean resizeFlag;
    private int imageId;
    private int rawW;
    private int rawH;
    private double scale;
    private int imageWidth;
    private int imageHeight;
    private int viewWidth;
    private int viewHeight;

    private int spriteSize;

    private Handler delayHandler;

    public WidgetDifferenceView(Context context) {
        super(context);
        init();
    }

    public WidgetDifferenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        drawAction = 0;
        loadedFlag = false;
        resizeFlag = false;
        imageId = 0;
        scale = 1d;
        imageWidth = 0;
        imageHeight = 0;
        viewWidth = 0;
        viewHeight = 0;

        spriteSize = 0;

        delayHandler = new Handler();
    }

    /**
     * Ids of 0 or below are ignored, which leaves loadedFlag false so nothing is drawn or sized.
     */
    public void setImageResource(int id, int w, int h) {
        if (id > 0) {
            loadedFlag = true;
            imageId = id;
            rawW = w;
            rawH = h;
        }
    }

    public double getScale() {
        return this.scale;
    }

    public int getViewWidth() {
        return this.viewWidth;
    }

    public int getViewHeight() {
        return this.viewHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (loadedFlag) {
            switch (drawAction) {
                case 0:
                    canvas.drawBitmap(bmpDefault, 0, 0, null);
                    break;

                case 1:
                    canvas.drawBitmap(bmpTemp, 0, 0, null);
                    break;

            }
        }
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);

        // resizeFlag makes this run only once after loading; later size changes keep the first
        // scale and bitmaps.
        if (loadedFlag && !resizeFlag) {
            resizeFlag = true;

            int pW = xNew;
            int pH = yNew;
            double hRatio = (double) pH / (double) rawH;
            double wRatio = (double) pW / (double) rawW;
            double tRatio;

            // Taking the smaller ratio fits the whole image. Example: a 960 x 600 image in a 1080
            // x 1920 view gives ratios 3.2 and 1.125, so scale 1.125 and an image of 1080 x 675.
            if (hRatio < wRatio) {
                tRatio = hRatio;
            } else {
                tRatio = wRatio;
            }
            scale = tRatio;
            imageWidth = (int) (rawW * scale);
            imageHeight = (int) (rawH * scale);

            // In portrait, the sprite scales with width: 1080 * 50 / 480 = 112. In a 1920 x 1080
            // view the scale is 1.8, the image 1728 x 1080, and the sprite 1080 * 50 / 300 = 180.
            if (pW < pH) {
                spriteSize = imageWidth * SPRITE_TARGET_SIZE / SPRITE_TARGET_W;
            } else {
                spriteSize = imageHeight * SPRITE_TARGET_SIZE / SPRITE_TARGET_H;
            }

            prepareBitmaps();

            viewWidth = imageWidth;
            viewHeight = imageHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Once sized, the view reports the scaled image size, so it wraps the picture instead of
        // filling its parent.
        if (resizeFlag) {
            setMeasuredDimension(viewWidth, viewHeight);
        }
    }

    final Runnable clearDraw = new Runnable() {
        @Override
        public void run() {
            drawAction = 0;
            invalidate();
        }
    };

    /**
     * x and y are view pixels and the sprite is centred on them. A miss redraws bmpTemp from
     * bmpDefault each time, so only the latest miss mark shows.
     */
    public void touchView(boolean hited, float x, float y) {
        if (hited) {
            drawAction = 0;
            Canvas canvasTemp = new Canvas(bmpDefault);
            canvasTemp.drawBitmap(bmpHit, x - bmpHit.getWidth() / 2, y - bmpHit.getHeight() / 2, null);
        } else {
            drawAction = 1;
            Canvas canvasTemp = new Canvas(bmpTemp);
            canvasTemp.drawBitmap(bmpDefault, 0, 0, null);
            canvasTemp.drawBitmap(bmpMiss, x - bmpMiss.getWidth() / 2, y - bmpMiss.getHeight() / 2, null);
            // Removing the pending callback first restarts the 1500 ms timer on repeated misses
            // instead of stacking clears.
            delayHandler.removeCallbacks(clearDraw);
            delayHandler.postDelayed(clearDraw, MISS_DELAY);
        }
        invalidate();
    }

    /**
     * Setting drawAction to 0 hides any miss overlay at once; the hint mark stays in bmpDefault.
     */
    public void drawHint(float x, float y) {
        drawAction = 0;
        Canvas canvasTemp = new Canvas(bmpDefault);
        canvasTemp.drawBitmap(bmpHint, x - bmpHint.getWidth() / 2, y - bmpHint.getHeight() / 2, null);
        invalidate();
    }

    private void prepareBitmaps() {
        Bitmap tmpDefault;

        tmpDefault = BitmapFactory.decodeResource(getResources(), imageId, null);
        tmpDefault = Bitmap.createScaledBitmap(tmpDefault, imageWidth, imageHeight, true);
        // The mutable ARGB_8888 copy is needed because new Canvas(bmpDefault) draws straight into
        // it.
        bmpDefault = tmpDefault.copy(Bitmap.Config.ARGB_8888, true);
        // bmpTemp matches bmpDefault in size and config, so the full copy in touchView covers it.
        bmpTemp = Bitmap.createBitmap(imageWidth, imageHeight, bmpDefault.getConfig());

        tmpDefault = BitmapFactory.decodeResource(getResources(), R.drawable.sprite_hit, null);
        bmpHit = Bitmap.createScaledBitmap(tmpDefault, spriteSize, spriteSize, true);
        tmpDefault = BitmapFactory.decodeResource(getResources(), R.drawable.sprite_miss, null);
        bmpMiss = Bitmap.createScaledBitmap(tmpDefault, spriteSize, spriteSize, true);
        tmpDefault = BitmapFactory.decodeResource(getResources(), R.drawable.sprite_hint, null);
        bmpHint = Bitmap.createScaledBitmap(tmpDefault, spriteSize, spriteSize, true);
    }

}
