/*
 * Builds byte frames for a printer from positions, text and images, and returns them for the
 * caller to send. Every frame starts with 0x1A and an opcode byte. Coordinates are mostly written
 * as 16-bit values, low byte first. Text frames copy the encoded string after an 11-byte header
 * and end with a zero byte. Image frames get a Bitmap by decoding a path, capturing a View or
 * taking one directly, then share buildBitmapCommand to scale, pad and pack it into one bit per
 * pixel. The only shared state is the static charset, which two of the text builders read on each
 * call.
 */
package com.welreno.imaging;

import android.graphics.Bitmap;
import android.view.View;

import com.welreno.codec.ByteArrayJoiner;

import java.io.UnsupportedEncodingException;

public final class PrintCommands {
    /**
     * Read on every call by buildStyledTextCommand and buildExtendedTextCommand, so changing it
     * affects later calls; the other text builders always use GBK or UTF-8.
     */
    public static String charset = "GBK";

    /**
     * Two three-byte frames back to back, each made of 0x1A, a letter opcode and a zero; they are
     * passed to ByteArrayJoiner.concat as its only part.
     */
    public static byte[] getStatusCommand() {
        byte[] touchCmd = {
                0x1A,
                (byte) ']',
                0x00,
                0x1A,
                (byte) 'O',
                0x00,
        };
        return ByteArrayJoiner.concat(new byte[][]{touchCmd});
    }

    // x,y 打印位置
    // xl 打印宽度
    // yl 打印高度
    // type 打印类型
    public static byte[] buildPositionCommand(int x, int y, int xl, int yl, int type) {
        byte[] touchCmd = {
                0x1A,
                (byte) '[',
                0x01,
                (byte) (x), (byte) (x >> 8),
                (byte) (y), (byte) (y >> 8),
                (byte) (xl), (byte) (xl >> 8),
                (byte) (yl), (byte) (yl >> 8),
                (byte) type
        };
        return touchCmd;
    }

    // x,y 打印位置
    // align 对齐
    // typesetting  打印编排
    // content  内容
    public static byte[] buildGbkTextCommand(int x, int y, int xl, int yl, int align, int typesetting, String content) {
        byte[] contentByte = null;

        try {
            contentByte = content.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Length is 11 header bytes, then the encoded text, then one terminating zero; for
        // example, "AB" in GBK is 2 bytes, giving a 14-byte frame.
        int cmdLen = 11 + contentByte.length + 1;
        byte[] touchCmd = new byte[cmdLen];

        touchCmd[0] = 0x1A;
        touchCmd[1] = 0x30;
        touchCmd[2] = 0x00;
        touchCmd[3] = (byte) (x);
        touchCmd[4] = (byte) (x >> 8);
        touchCmd[5] = (byte) (y);
        touchCmd[6] = (byte) (y >> 8);
        // Unlike x and y, width and height each get one byte here, which keeps the header at
        // exactly 11 bytes.
        touchCmd[7] = (byte) (xl);
        touchCmd[8] = (byte) yl;
        touchCmd[9] = (byte) align;
        touchCmd[10] = (byte) typesetting;

        ByteArrayJoiner.copyBytes(contentByte, 0, touchCmd, 11, contentByte.length);

        // Writes the zero terminator that ends the text payload.
        touchCmd[cmdLen - 1] = 0;

        return touchCmd;
    }

    // x,y 打印位置
    // align 对齐
    // size 字体大小，大于 9 时取 5
    // content  内容
    public static byte[] buildUtf8TextCommand(int x, int y, int align, int size, int typesetting, String content) {
        byte[] contentByte = null;

        int fontSize = size;

        // Sizes above 9 fall back to 5, so 12 is sent as 5 while 9 or below is sent unchanged.
        if (size > 9) {
            fontSize = 5;
        }

        try {
            contentByte = content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        int cmdLen = 11 + contentByte.length + 1;
        byte[] touchCmd = new byte[cmdLen];

        touchCmd[0] = 0x1A;
        touchCmd[1] = 0x31;
        touchCmd[2] = 0x00;
        // This header orders its fields differently from the GBK frame: alignment and an encoding
        // code (2 for UTF-8) come before the coordinates, and byte 10 stays zero.
        touchCmd[3] = (byte) align;
        touchCmd[4] = (byte) 2; //utf-8
        touchCmd[5] = (byte) (x);
        touchCmd[6] = (byte) (x >> 8);
        touchCmd[7] = (byte) (y);
        touchCmd[8] = (byte) (y >> 8);
        touchCmd[9] = (byte) fontSize;
        touchCmd[10] = 0x00;

        ByteArrayJoiner.copyBytes(contentByte, 0, touchCmd, 11, contentByte.length);

        touchCmd[cmdLen - 1] = 0;

        return touchCmd;
    }

    // x,y 打印位置
    // fontSize 字体大小
    // bold 加粗 1
    // content  内容
    public static byte[] buildStyledTextCommand(int x, int y, int fontSize, int bold, String content) {
        byte[] contentByte = null;

        try {
            contentByte = content.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        int cmdLen = 11 + contentByte.length + 1;
        byte[] touchCmd = new byte[cmdLen];

        touchCmd[0] = 0x1A;
        touchCmd[1] = 0x54;
        touchCmd[2] = 0x01;
        touchCmd[3] = (byte) (x);
        touchCmd[4] = (byte) (x >> 8);
        touchCmd[5] = (byte) (y);
        touchCmd[6] = (byte) (y >> 8);
        touchCmd[7] = 0x00;
        touchCmd[8] = 0x60;
        // Byte 9 is the style byte, where 0x10 turns on bold; bytes 7 and 8 are always 0x00 and
        // 0x60.
        if (bold == 1) {
            touchCmd[9] = 0x10;
        } else {
            touchCmd[9] = 0x00;
        }

        // Sizes 2 to 6 repeat the digit in both nibbles (3 becomes 0x33), 12 becomes 0x12 and 11
        // becomes 0x20; any other value, including 1, sends 0x11.
        if (fontSize == 2) {
            touchCmd[10] = 0x22;
        } else if (fontSize == 3) {
            touchCmd[10] = 0x33;
        } else if (fontSize == 4) {
            touchCmd[10] = 0x44;
        } else if (fontSize == 5) {
            touchCmd[10] = 0x55;
        } else if (fontSize == 6) {
            touchCmd[10] = 0x66;
        } else if (fontSize == 12) {
            touchCmd[10] = 0x12;
        } else if (fontSize == 11) {
            touchCmd[10] = 0x20;
        } else {
            touchCmd[10] = 0x11;
        }

        ByteArrayJoiner.copyBytes(contentByte, 0, touchCmd, 11, contentByte.length);

        touchCmd[cmdLen - 1] = 0;

        return touchCmd;
    }

    // x,y 打印位置
    // xl 打印宽度
    // bitmap 打印的图片
    public static byte[] buildBitmapCommand(int x, int y, int xl, Bitmap bitmap) {
        // 宽高按 8 像素对齐
        xl = ((xl + 7) / 8) * 8;
        // Width is rounded up to a multiple of 8, and height keeps the aspect ratio before
        // rounding up the same way. For example, a 300x200 bitmap with xl = 100 gives xl = 104;
        // then 200*104/300 = 69, which rounds up to 72.
        int yl = ((bitmap.getHeight() * xl / bitmap.getWidth()) + 7) / 8 * 8;

        // Scales only when the width differs, so a bitmap that is already 104 wide keeps its own
        // height instead of yl.
        if (bitmap.getWidth() != xl) {
            bitmap = BitmapUtils.scaleBitmap(bitmap, xl, yl);
        }

        // Gets a fill colour of 0xFFFFFFFF, which is opaque white in Android ARGB.
        bitmap = BitmapUtils.padWidthToMultipleOf8(bitmap, 8, 1, 0xFFFFFFFF);

        // The header takes its sizes from the final bitmap rather than the computed values,
        // because padding may have changed them.
        xl = bitmap.getWidth();
        yl = bitmap.getHeight();

        byte[] byteArray = BitmapUtils.toPackedBits(bitmap);

        // Stores one bit per pixel, so 104x72 gives 936 data bytes plus the 11-byte header. The
        // arraycopy below throws if the packed array is longer than this.
        int len = 11 + (xl * yl / 8);
        byte[] touchCmd = new byte[len];

        touchCmd[0] = 0x1A;
        touchCmd[1] = 0x21;
        touchCmd[2] = 0x00;
        touchCmd[3] = (byte) x;
        touchCmd[4] = (byte) (x >> 8);
        touchCmd[5] = (byte) y;
        touchCmd[6] = (byte) (y >> 8);
        touchCmd[7] = (byte) (xl);
        touchCmd[8] = (byte) (xl >> 8);
        touchCmd[9] = (byte) yl;
        touchCmd[10] = (byte) (yl >> 8);

        // Image frames have no trailing zero, unlike the text frames.
        System.arraycopy(byteArray, 0, touchCmd, 11, byteArray.length);

        return touchCmd;
    }

    // x,y 打印位置
    // xl 打印宽度
    // view 图片视图
    public static byte[] buildViewBitmapCommand(int x, int y, int xl, View view) {

        Bitmap bitmap = null;
        bitmap = BitmapUtils.captureView(view);

        // A failed capture returns an empty array instead of throwing, so the caller gets no
        // bytes.
        if (bitmap != null) {
            return buildBitmapCommand(x, y, xl, bitmap);
        } else {
            return new byte[]{};
        }
    }

    // x,y 打印位置
    // fontSize 字体大小
    // bold 加粗 1
    // underline 下划线 1
    // content  内容
    public static byte[] buildExtendedTextCommand(int x, int y, int fontSize, int bold, int underline, String content) {
        byte[] contentByte = null;

        try {
            contentByte = content.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        int cmdLen = 11 + contentByte.length + 1;
        byte[] touchCmd = new byte[cmdLen];

        touchCmd[0] = 0x1A;
        touchCmd[1] = 0x54;
        touchCmd[2] = 0x01;
        touchCmd[3] = (byte) (x);
        touchCmd[4] = (byte) (x >> 8);
        touchCmd[5] = (byte) (y);
        touchCmd[6] = (byte) (y >> 8);
        touchCmd[7] = 0x00;
        touchCmd[8] = 0x60;

        if (bold == 1) {
            touchCmd[9] = 0x10;
        } else {
            touchCmd[9] = 0x00;
        }

        // Underline alone sets 0x01 and overwrites the bold value; the next check restores both
        // bits as 0x11 when bold and underline are both 1.
        if (underline == 1) {
            touchCmd[9] = 0x01;
        }

        if (bold == 1 && underline == 1) {
            touchCmd[9] = 0x11;
        }

        // Same mapping as buildStyledTextCommand, except that 20, not 11, becomes 0x20.
        if (fontSize == 2) {
            touchCmd[10] = 0x22;
        } else if (fontSize == 3) {
            touchCmd[10] = 0x33;
        } else if (fontSize == 4) {
            touchCmd[10] = 0x44;
        } else if (fontSize == 5) {
            touchCmd[10] = 0x55;
        } else if (fontSize == 6) {
            touchCmd[10] = 0x66;
        } else if (fontSize == 12) {
            touchCmd[10] = 0x12;
        } else if (fontSize == 20) {
            touchCmd[10] = 0x20;
        } else {
            touchCmd[10] = 0x11;
        }

        ByteArrayJoiner.copyBytes(contentByte, 0, touchCmd, 11, contentByte.length);

        touchCmd[cmdLen - 1] = 0;

        return touchCmd;
    }

    // x,y 打印位置
    // xl 打印宽度
    // yl 打印高度
    // path 图片路径
    public static byte[] buildBitmapFromPathCommand(int x, int y, int xl, int yl, String path) {
        Bitmap bitmap = null;

        // yl is used only while loading; buildBitmapCommand gets just xl and works out the height
        // again from the aspect ratio.
        bitmap = BitmapUtils.loadBitmap(path, xl, yl);

        // If decoding fails, the result is an empty array rather than an exception.
        if (bitmap != null) {
            return buildBitmapCommand(x, y, xl, bitmap);
        } else {
            return new byte[]{};
        }

    }
}
