/*
 * Converts Android bitmaps into one-bit data and prepares images for that step: it loads and
 * scales pictures, makes grayscale copies, renders text onto white bitmaps and snapshots views.
 * toPackedBits reads a bitmap's pixels, turns each into 0 or 1 through thresholdByAverage and
 * packs eight per byte. It uses every pixel only when width times height is a multiple of 8, which
 * padWidthToMultipleOf8 guarantees by widening each row to whole bytes. ditherOrdered offers a
 * second way to produce the same 0/1 array from a 16x16 threshold table.
 */
package com.welreno.imaging;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public final class BitmapUtils {

    /**
     * Draws the original through a zero-saturation color matrix onto a new RGB_565 bitmap of the
     * same size; RGB_565 has no alpha channel, so any transparency in the source is dropped.
     */
    public static Bitmap toGrayscale(Bitmap bmpOriginal) {
        int height = bmpOriginal.getHeight();

        Bitmap bmpGrayscale = Bitmap.createBitmap(bmpOriginal.getWidth(), height, Config.RGB_565);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }

    /**
     * Scales to exactly width by height using separate x and y ratios, so aspect ratio is not
     * kept: a 200x100 source scaled to 100x100 uses ratios 0.5 and 1.0, with filtering turned on.
     */
    public static Bitmap scaleBitmap(Bitmap original, int width, int height) {
        int localWidth = original.getWidth();
        int localHeight = original.getHeight();
        Matrix m = new Matrix();
        m.postScale(width / (float) (localWidth), height / (float) (localHeight));//長寬縮放比
        Bitmap bitmap = Bitmap.createBitmap(original, 0, 0, localWidth, localHeight, m, true);
        return bitmap;
    }

    /**
     * Loads the picture file scaled to width x height; null when it cannot be decoded.
     */
    public static Bitmap loadBitmap(String path, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        return scaleBitmap(bitmap, width, height);
    }


    /**
     * Returns the input object itself when its width is already a multiple of 8; otherwise it
     * copies the pixels into a new ARGB_8888 bitmap whose added right-hand columns are -1, which
     * is 0xFFFFFFFF, opaque white. The new size comes only from the input bitmap.
     */
    public static Bitmap padWidthToMultipleOf8(Bitmap input, int width, int height, int limit) {
        int iWidth = input.getWidth();
        int iHeight = input.getHeight();

        if (iWidth % 8 == 0) {
            limit = limit < iHeight ? limit : iHeight;
            return input;
        }

        int[] pixels = new int[iWidth * iHeight];
        input.getPixels(pixels, 0, iWidth, 0, 0, iWidth, iHeight);

        // round the bitmap's width up to the next multiple of 8
        int s = (iWidth + 8 - 1) / 8;

        // For an input width of 203, s is (203 + 7) / 8 = 26, so the new width is 208 and five
        // white columns are added to each row.
        int new_width = s * 8;
        height = iHeight;

        int[] new_pixels = new int[new_width * height];

        Bitmap ret = Bitmap.createBitmap(new_width, height, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < new_width; j++) {

                if ((i >= iHeight) || (j >= iWidth)) {
                    new_pixels[(i * new_width + j)] = -1;
                } else {
                    new_pixels[(i * new_width + j)] = pixels[(i * iWidth + j)];
                }
            }
        }
        ret.setPixels(new_pixels, 0, new_width, 0, 0, new_width, height);
        new_pixels = null;
        pixels = null;
        return ret;
    }

    /**
     * Renders the view through its drawing cache, then round-trips that cache through PNG bytes so
     * the result is a separate bitmap that survives destroyDrawingCache below. It returns null
     * when no cache can be built or when any exception is thrown.
     */
    public static Bitmap captureView(View v) {
        try {
            v.clearFocus();
            v.setPressed(false);
            boolean willNotCache = v.willNotCacheDrawing();
            v.setWillNotCacheDrawing(false);

            int color = v.getDrawingCacheBackgroundColor();
            // A transparent cache background leaves unpainted areas transparent in the snapshot; a
            // cache built earlier with another color is destroyed so that buildDrawingCache makes
            // a fresh one.
            v.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
            if (color != Color.TRANSPARENT)
                v.destroyDrawingCache();

            v.buildDrawingCache();

            Bitmap cacheBitmap = v.getDrawingCache();

            if (cacheBitmap == null) {
                v.setWillNotCacheDrawing(willNotCache);
                v.setDrawingCacheBackgroundColor(color);
                return null;
            }

            ByteArrayOutputStream os=new ByteArrayOutputStream();
            cacheBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            ByteArrayInputStream istr_png = new ByteArrayInputStream(os.toByteArray());
            Bitmap bitmap = BitmapFactory.decodeStream(istr_png, null, null);

            v.destroyDrawingCache();
            v.setWillNotCacheDrawing(willNotCache);
            v.setDrawingCacheBackgroundColor(color);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Makes a white bitmap 3 pixels taller than height, plus 5 more when height is under 48, and
     * draws black text whose size equals height. For height 30 the bitmap is 38 tall with the
     * baseline at 30; for height 60 it is 63 tall with the baseline at 48. Text wider than width
     * is cut off at the edge.
     */
    public static Bitmap createTextBitmap(String text, int width , int height){
        Bitmap bitmap = Bitmap.createBitmap(width, height+3+ (height < 48 ? 5 : 0), Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Typeface typeface = Typeface.create("仿宋",Typeface.NORMAL);
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(true);
        paint.setTextSize(height);
        paint.setColor(Color.BLACK);
        if (height > 48) {
            canvas.drawText(text, 0, (int) (height * 0.8), paint);
        } else {
            canvas.drawText(text, 0, height, paint);
        }
        canvas.save();
        canvas.restore();
        return bitmap;
    }

    /**
     * Builds the same text image as createTextBitmap, then rotates it by rotation degrees;
     * createBitmap with a rotating matrix sizes the result to the rotated bounds, so 90 degrees
     * swaps width and height.
     */
    public static Bitmap createRotatedTextBitmap(String text, int width , int height, int rotation){
        Bitmap bitmap = Bitmap.createBitmap(width, height+3+ (height < 48 ? 5 : 0), Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Typeface typeface = Typeface.create("仿宋",Typeface.NORMAL);
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(true);
        paint.setTextSize(height);
        paint.setColor(Color.BLACK);
        if (height > 48) {
            canvas.drawText(text, 0, (int) (height * 0.8), paint);
        } else {
            canvas.drawText(text, 0, height, paint);
        }
        canvas.save();
        canvas.restore();

        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap rotated =  Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return rotated;
    }

    /**
     * Threshold table read by ditherOrdered; its entries run from 0 to 254 and are compared
     * directly with each pixel's low byte.
     */
    private static int[][] DITHER_MATRIX = new int[][]{
            {0, 128, 32, 160, 8, 136, 40, 168, 2, 130, 34, 162, 10, 138, 42, 170},
            {192, 64, 224, 96, 200, 72, 232, 104, 194, 66, 226, 98, 202, 74, 234, 106},
            {48, 176, 16, 144, 56, 184, 24, 152, 50, 178, 18, 146, 58, 186 , 26, 154},
            {240,112, 208,80, 248,120, 216, 88, 242, 114, 210, 82, 250, 122, 218 , 90},
            {12, 140, 44, 172, 4, 132, 36, 164, 14, 142, 46, 174, 6, 134, 38 , 166},
            {204, 76, 236, 108, 196, 68, 228, 100, 206, 78, 238, 110, 198, 70, 230 , 102},
            {60, 188, 28, 156, 52, 180, 20, 148, 62, 190, 30, 158, 54, 182, 22 , 150},
            {252, 124, 220, 92, 244, 116, 212, 84, 254, 126, 222, 94, 246, 118, 214, 86},
            {3, 131, 35, 163, 11, 139, 43, 171, 1, 129, 33, 161, 9, 137, 41, 169},
            {195, 67, 227, 99, 203, 75, 235, 107, 193, 65, 225, 97, 201, 73, 233 , 105},
            {51, 179, 19, 147, 59, 187, 27, 155, 49, 177, 17, 145, 57, 185, 25 , 153},
            {243, 115, 211, 83, 251, 123, 219, 91, 241, 113,209, 81, 249, 121, 217 , 89},
            {15, 143, 47, 175, 7, 135, 39, 167, 13, 141, 45, 173, 5, 133, 37 , 165},
            {207, 79, 239, 111, 199, 71, 231, 103, 205, 77, 237, 109, 197, 69, 229 , 101},
            {63, 191, 31, 159, 55, 183, 23, 151, 61, 189, 29, 157, 53, 181, 21 , 149},
            {254, 127, 223, 95, 247, 119, 215, 87, 253, 125, 221, 93, 245, 117, 213 , 85},
    };

    private static int[][] DITHER_MATRIX8 
    = new int[][]{
        {0, 32, 8, 40, 2, 34, 10, 42},
        {48, 16, 56, 24, 50, 18, 58, 26},
        {12, 44, 4, 36, 14, 46, 6, 38},
        {60, 28, 52, 20, 62, 30, 54, 22},
        {3, 35, 11, 43, 1, 33, 9, 41},
        {51, 19, 59, 27, 49, 17, 57, 25},
        {15, 47, 7, 39, 13, 45, 5, 37},
        {63, 31, 55, 23, 61, 29, 53, 21}
        };

    private static int DITHER_MATRIX4 [][] = 
    new int[][] {
        {0, 8, 2, 10},
        {12, 4, 14, 6},
        {3, 11, 1, 9},
        {15, 7, 13, 5} };

    /**
     * Walks the pixels row by row, tracking x and y, and sets dest to 1 when a pixel's low byte is
     * at or below the table entry at [x & 0xF][y & 0xF], and to 0 otherwise. For example, a value
     * of 100 at x 1, y 0 meets threshold 128 and becomes 1. Only the low byte, which is the blue
     * channel of an ARGB int, is read, so a colored pixel is judged by its blue alone. dest must
     * hold at least width times height entries.
     */
    public static void ditherOrdered(int[] array, int iWidth, int iHeight, byte[] dest) {

        int size = iWidth * iHeight;
        for (int i = 0, x = 0, y = 0; i < size; i++) {
            int val = array[i] & 0xFF;
            if (val > DITHER_MATRIX[(x) & 0xF][(y) & 0xF]) {
                dest[i] = 0; //白色
            } else {
                dest[i] = 1; //黑色
            }
            x++;
            if (x >= iWidth) {
                x = 0;
                y++;
            }
        }
    }

    /**
     * Finds the mean of the pixels' low bytes, dividing by height and then by width with integer
     * truncation, then marks pixels above the mean 0 and the rest 1. For a 2x2 image with values
     * 10, 20, 200 and 210, the sum 440 becomes 220 and then 110, so the two darker pixels become
     * 1. The int sum can overflow past about 8.4 million pixels, and a width or height of 0 throws
     * ArithmeticException.
     */
    public static void thresholdByAverage(int[] array, int iWidth, int iHeight, byte[] dest) {

        int size = iWidth * iHeight;
        int sum = 0;

        for (int i = 0; i < size; ) {
            sum += array[i] & 0xFF;
            i++;
        }

        sum = sum / iHeight;
        sum = sum / iWidth;

        for (int i = 0; i < size; i++) {
            int val = array[i] & 0xFF;
            if (val > sum) {
                dest[i] = 0; //白色
            } else {
                dest[i] = 1; //黑色
            }
        }
    }

    /**
     * Thresholds the whole bitmap to 0/1 values, then packs each run of eight into one byte with
     * the first pixel in the top bit, so 1,0,0,0,0,0,0,1 becomes 0x81, which is -127 as a Java
     * byte. The weight tables work only because every value from thresholdByAverage is exactly 0
     * or 1.
     */
    public static byte[] toPackedBits(Bitmap bitmap) {
        int[] tempBuffer = new int[(bitmap.getWidth() * bitmap.getHeight())];
        byte[] bitCData = new byte[(bitmap.getWidth() * bitmap.getHeight())];
        bitmap.getPixels(tempBuffer, 0, bitmap.getWidth(),0, 0, bitmap.getWidth(),bitmap.getHeight());
        thresholdByAverage(tempBuffer, bitmap.getWidth(), bitmap.getHeight(), bitCData);

        int[] weight128 = new int[]{0, 128};
        int[] weight64 = new int[]{0, 64};
        int[] weight32 = new int[]{0, 32};
        int[] weight16 = new int[]{0, 16};
        int[] weight8 = new int[]{0, 8};
        int[] weight4 = new int[]{0, 4};
        int[] weight2 = new int[]{0, 2};

        // Integer division drops up to seven trailing pixels when the pixel count is not a
        // multiple of 8. Because rows are packed end to end, a width that is not a multiple of 8
        // also makes bytes span two rows.
        byte[] bitsByte = new byte[bitCData.length / 8];
        int iRaw = 0;

        for (int i = 0; i < bitsByte.length; i++) {
            bitsByte[i] = (byte) (
                    0
                            + weight128[bitCData[iRaw]]
                            + weight64[bitCData[iRaw + 1]]
                            + weight32[bitCData[iRaw + 2]]
                            + weight16[bitCData[iRaw + 3]]
                            + weight8[bitCData[iRaw + 4]]
                            + weight4[bitCData[iRaw + 5]]
                            + weight2[bitCData[iRaw + 6]]
                            + bitCData[iRaw + 7]
            );

            iRaw = iRaw + 8;
        }
        return bitsByte;
    }

}
