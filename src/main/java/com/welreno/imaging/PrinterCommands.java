/*
 * Builds byte command sequences in the ESC/POS style for a receipt printer: text lines with size,
 * alignment, spacing and bold, four-field rows placed with position commands, barcodes, QR and
 * PDF417 symbols, and raster images. Most builders assemble small command arrays and join them
 * with ByteArrayJoiner.concat in the order the printer must receive them. Text is encoded with the
 * shared, mutable encoding field, QR and PDF417 data with UTF-8, and barcode data with the
 * platform default. Bitmaps, captured views and rendered text go through BitmapUtils for scaling,
 * grayscale and reduction to 0/1 pixels, and toRasterBytes then packs eight pixels per byte into
 * one raster command per pixel row. buildPdf417Command writes into static arrays of
 * Pdf417Commands, so that state is shared by every call.
 */
package com.welreno.imaging;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.welreno.codec.ByteArrayJoiner;

import java.io.UnsupportedEncodingException;

/**
 * All members are static, and no method sends anything itself; callers pass the returned arrays on
 * to the printer.
 */
public final class PrinterCommands 
{
    /**
     * ESC @, which resets the printer's settings; where it leads a sequence, size, alignment and
     * bold must come after it or the reset would clear them.
     */
    private static byte[] initCommand = new byte[]{0x1b, 0x40};
    /**
     * ESC $, absolute horizontal position; in the row builders it is always followed by the next
     * field's two bytes from toShortBytes.
     */
    private static byte[] setPositionCommand = new byte[]{0x1b, 0x24};
    /**
     * CR LF, which ends each text line and row.
     */
    private static byte[] lineFeedBytes = new byte[]{0x0d, 0x0a};
    /**
     * Charset for the text builders. Being public, static and non-final, a change applies to every
     * later call, and an unknown name makes those builders fail into their catch blocks.
     */
    public static String encoding = "GBK";

    /**
     * A single LF, unlike lineFeedBytes, which also carries CR.
     */
    public static byte[] newLine()
    {
        return new byte[] { 0x0A };
    }

    // 16-bit value, low byte first
    public static byte[] toShortBytes(int value) {
        // Keeps only the low 16 bits, low byte first: 384 gives {0x80, 0x01}, and 70000 (0x11170)
        // gives {0x70, 0x11}, with the top bits dropped.
        byte []a = new byte[2];
        a[0] = (byte) value;
        a[1] = (byte) (value >> 8);
        return a;
    }

    /*
     * set the print speed and density
     *
     * <param name="printSpeed">Print speed, clamped to 1-100</param>
     * <param name="density">Print density</param>
     * <param name="breathStage">Breath stage value</param>
    */
    public static byte[] setSpeedAndDensity(int printSpeed, int density, int breathStage)
    {
        // Speeds below 1 become 1 and speeds above 100 become 100, so 0 gives 1 and 150 gives 100;
        // density and breathStage are not clamped and are cut to 16 bits.
        if (printSpeed <= 0)
            printSpeed = 1;
        else if (printSpeed > 100)
            printSpeed = 100;

        // The result is 7 bytes: these 3, then two bytes each for density and breathStage.
        byte[] printSpeedCommand = new byte[] { 0x1B, 0x27, 0x01 };
        printSpeedCommand[2] = (byte)printSpeed;
        return ByteArrayJoiner.concat(new byte[][] { printSpeedCommand,
                toShortBytes(density), toShortBytes(breathStage)});
    }

    /// <summary>
    /// Build a 4-column line command.
    /// </summary>
    /// <param name="bold">1:Bold 0:NOT Bold</param>
    /// <param name="fontStyle">Font style,[1-Normal font(default);2-Big font;3-Medium font;4-Small font]</param>
    /// <param name="c1Text">1st column text</param>
    /// <param name="c1Width">Column One width</param>
    /// <param name="c2Text">2nd column text</param>
    /// <param name="c2Width">Column Two width</param>
    /// <param name="c3Text">3nd column text</param>
    /// <param name="c3Width">Column Three width</param>
    /// <param name="c4Text">4th column text</param>
    /// <param name="c4Width">Column Four width</param>
    public static byte[] buildFourColumnLine(int bold, int fontStyle,
        String c1Text, int c1Width, String c2Text, int c2Width,
        String c3Text, int c3Width, String c4Text, int c4Width)
    {
        byte[] fontStyleCommand;
        try
        {
            // The default size command, kept for fontStyle 1 and for any value other than 2, 3 or
            // 4.
            fontStyleCommand = new byte[] { 0X1D, 0X21, 0x00 };
            /*
            * font size
            * // 1:normal font (default)
            * // 2:big font
            * // 3:medium font
            * // 4:small font
            */
            byte[] bigFont = new byte[] { 0X1D, 0X21, 0x11 };
            byte[] mediumFont = new byte[] { 0X1D, 0X21, 0x10 };
            byte[] smallFont = new byte[] { 0X1D, 0X21, 0x01 };

            byte[] fontBold = new byte[] { 0x1B, 0x21, 0x08 };
            if (fontStyle == 2)
                fontStyleCommand = bigFont;
            else if (fontStyle == 3)
                fontStyleCommand = mediumFont;
            else if (fontStyle == 4)
                fontStyleCommand = smallFont;

            // The line starts with the reset; with bold == 1 the bold command is placed after it,
            // because bold sent before the reset would be cleared.
            byte[] lineInitCommand = PrinterCommands.initCommand;
            if (bold == 1)
                lineInitCommand = ByteArrayJoiner.concat(new byte[][] { initCommand, fontBold });

            // Each value is cut to 16 bits, low byte first. From the second column on, the pair
            // lands right after setPositionCommand as its two position bytes.
            byte[] c1WidthBytes = PrinterCommands.toShortBytes(c1Width);
            byte[] c2WidthBytes = PrinterCommands.toShortBytes(c2Width);
            byte[] c3WidthBytes = PrinterCommands.toShortBytes(c3Width);
            byte[] c4WidthBytes = PrinterCommands.toShortBytes(c4Width);

            // Characters the charset cannot map become its replacement bytes rather than failing,
            // and a null text throws NullPointerException.
            byte[] c1bytes = c1Text.getBytes(PrinterCommands.encoding);
            byte[] c2bytes = c2Text.getBytes(PrinterCommands.encoding);
            byte[] c3bytes = c3Text.getBytes(PrinterCommands.encoding);
            byte[] c4bytes = c4Text.getBytes(PrinterCommands.encoding);

            // Stream order: reset and bold, size, then each column's value and text, with
            // setPositionCommand between columns and CR LF at the end.
            return ByteArrayJoiner.concat(new byte[][]{ lineInitCommand, fontStyleCommand, c1WidthBytes, c1bytes, PrinterCommands.setPositionCommand,
              c2WidthBytes, c2bytes,  PrinterCommands.setPositionCommand, c3WidthBytes,c3bytes,
              PrinterCommands.setPositionCommand,c4WidthBytes, c4bytes, PrinterCommands.lineFeedBytes});
        }
        catch (UnsupportedEncodingException ex)
        {
            // Only an unknown charset name in encoding reaches this point, and the caller then
            // receives an empty array.
            ex.printStackTrace();
        }

        return new byte[0];
    }    

    public static byte[] bitmapToBytes(Bitmap bitmap, int pageWidth, int mode)
    {
        // The width is rounded up to a multiple of 8 and the height is scaled to keep the aspect
        // ratio and rounded up too. With pageWidth 380 and a 300x110 bitmap, width is 384 and
        // height is 110*384/300 = 140, which rounds to 144. A bitmap of width 0 throws
        // ArithmeticException.
        int width = (pageWidth + 7) / 8 * 8;
        int height = bitmap.getHeight() * width / bitmap.getWidth();
        height = (height + 7) / 8 * 8;

        // When the width already matches, the original bitmap and its own height are kept.
        // toRasterBytes derives the row count from the array length, so that height need not be a
        // multiple of 8.
        Bitmap rszBitmap = bitmap;
        if (bitmap.getWidth() != width)
            rszBitmap = BitmapUtils.scaleBitmap(bitmap, width, height);

        Bitmap grayBitmap = BitmapUtils.toGrayscale(rszBitmap);

        // Both arrays hold one entry per pixel in row-major order. toRasterBytes indexes two-entry
        // tables with binPixels, so any value there other than 0 or 1 would throw.
        int[] pixels = new int[grayBitmap.getWidth() * grayBitmap.getHeight()];
        byte[] binPixels = new byte[grayBitmap.getWidth() * grayBitmap.getHeight()];
        grayBitmap.getPixels(pixels, 0, grayBitmap.getWidth(), 0, 0, grayBitmap.getWidth(), grayBitmap.getHeight());
        BitmapUtils.thresholdByAverage(pixels, grayBitmap.getWidth(), grayBitmap.getHeight(), binPixels);
        int k = 0;
        // Paints grayBitmap black where binPixels is nonzero; k walks binPixels in the same
        // row-major order that getPixels used.
        for (int i = 0; i < grayBitmap.getHeight(); i++)
        {
            for (int j = 0; j < grayBitmap.getWidth(); j++)
            {
                grayBitmap.setPixel(j, i, binPixels[k] == 0 ? Color.WHITE : Color.BLACK);
                k++;
            }
        }

        return toRasterBytes(binPixels, width, 0);
    }

    public static byte[] bitmapToEscBytes(Bitmap bitmap, int pageWidth, int mode, int align)
    {
        // ESC a n: n = 0 left aligned; 1 centered; 2 right aligned
        byte[] alignCommand = new byte[] { 0x1B, 0x61, 0x00 };

        // An align of 3 is right and 2 is centred; anything else, including 1, stays left.
        if (align == 3) //right aligned
            alignCommand = new byte[] { alignCommand[0], alignCommand[1], 0x02 };
        else if (align == 2)//centered
            alignCommand = new byte[] { alignCommand[0], alignCommand[1], 0x01 };

        int width = (pageWidth + 7) / 8 * 8;
        int height = bitmap.getHeight() * width / bitmap.getWidth();
        height = (height + 7) / 8 * 8;

        // Unlike bitmapToBytes, this always scales, even when the width already matches, so the
        // height is always a multiple of 8.
        Bitmap rszBitmap = BitmapUtils.scaleBitmap(bitmap, width, height);

        Bitmap grayBitmap = BitmapUtils.toGrayscale(rszBitmap);

        int[] pixels = new int[grayBitmap.getWidth() * grayBitmap.getHeight()];
        byte[] binPixels = new byte[grayBitmap.getWidth() * grayBitmap.getHeight()];
        grayBitmap.getPixels(pixels, 0, grayBitmap.getWidth(), 0, 0, grayBitmap.getWidth(), grayBitmap.getHeight());
        // Binarises with ditherOrdered instead of the thresholdByAverage used by the other image
        // builders.
        BitmapUtils.ditherOrdered(pixels, grayBitmap.getWidth(), grayBitmap.getHeight(), binPixels);

        // Alignment comes first so that it applies to the raster rows; unlike buildBitmapPrint, no
        // reset precedes it.
        return ByteArrayJoiner.concat(new byte[][] { alignCommand, toRasterBytes(binPixels, width, 0) });
    }

    public static byte[] viewToBytes(View view, int pageWidth, int alignment)
    {
        // A null capture yields an empty array; otherwise the view is printed with raster mode 0
        // through buildBitmapPrint.
        Bitmap bitmap = BitmapUtils.captureView(view);
        if (bitmap != null)
            return buildBitmapPrint(bitmap, pageWidth, 0, alignment);

        return new byte[0];
    }

    // Parses space-separated hex text into bytes
    private static byte[] hexStringToBytes(String hexString)
    {
        // Spaces are removed first, so "1D 28 6B 08" becomes "1D286B08", and each two-character
        // pair then becomes one byte: 0x1D, 0x28, 0x6B, 0x08. With an odd count, the last
        // character is dropped by the integer division.
        String[] tmp = hexString.split(" ");
        String str = "";
        for (int i = 0; i < tmp.length; i++)
            str += tmp[i];
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < bytes.length; i++)
        {
            // High and low nibbles are decoded separately, each from one hex digit (0 to 15), so
            // (bb << 4) | ff stays within 0 to 255 before the cast. A non-hex character throws
            // NumberFormatException.
            String subStr = str.substring(i * 2, i * 2 + 1);
            String ffhex = str.substring(i * 2 + 1, i * 2 + 2);
            byte bb = Byte.decode("0x" + subStr);
            byte ff = Byte.decode("0x" + ffhex);
            bytes[i] = (byte)((bb << 4) | ff);
        }
        return bytes;
    }

    /// <summary>
    /// build a QrCode,返回QrCode打印数据
    /// </summary>
    /// <param name="text">待打印数据</param>
    /// <param name="moduleSize">图块模块大小,2-8</param>
    /// <param name="align">2-Centered; 3-Right aligned; other-Left aligned</param>        
    public static byte[] buildQrCode(String text, int moduleSize, int align) {
        // An align of 3 is right and 2 is centred; anything else stays left.
        byte[] alignCommand = new byte[] { 0x1B, 0x61, 0x00 };

        if (align == 3) //right aligned
            alignCommand = new byte[] { alignCommand[0], alignCommand[1], 0x02 };
        else if (align == 2) //centered
            alignCommand = new byte[] { alignCommand[0], alignCommand[1], 0x01 };

        /*
         * GS ( k pL pH cn fn ...
         * cn = 49: QR Code
         * fn = 67: set the size of the module
         * fn = 69: set the error correction level
         * fn = 80: store the data in the symbol storage area
         * fn = 81: print the stored symbol
         * fn = 82: transmit the size information of the stored symbol
         */

        byte[] modelCommand;
        // Sizes 2 and 4 to 8 map directly, while 3 and any other value, such as 1 or 9, fall back
        // to 3.
        if (moduleSize == 2)
            modelCommand = new byte[] { 0x1D, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x43, 0x02 };
        else if (moduleSize == 4)
            modelCommand = new byte[] { 0x1D, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x43, 0x04 };
        else if (moduleSize == 5)
            modelCommand = new byte[] { 0x1D, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x43, 0x05 };
        else if (moduleSize == 6)
            modelCommand = new byte[] { 0x1D, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x43, 0x06 };
        else if (moduleSize == 7)
            modelCommand = new byte[] { 0x1D, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x43, 0x07 };
        else if (moduleSize == 8)
            modelCommand = new byte[] { 0x1D, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x43, 0x08 };
        else
            modelCommand = new byte[] { 0x1D, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x43, 0x03 };

        /*
        * Command required for QR code error correction level
        *
        */
        byte[] errorCorrectionLevel = new byte[] { 0x1D, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x45, 0x30 };

        byte[] bytes = null;
        try
        {
            // UTF-8 is a charset that every Java platform must support, so this catch is not
            // expected to run.
            bytes = text.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException ex)
        {
            ex.printStackTrace();
        }

        // The GS ( k header; its pL byte is appended below as hex text, and the whole is turned
        // back into bytes by hexStringToBytes.
        byte[] storeString = new byte[] { 0x1D, 0x28, 0x6B };
        String hexString = ByteArrayHolder.toHexString(storeString, 0, storeString.length);
        // Low bytes of 15 or less give one hex digit, so the leading 0 keeps the pair two digits
        // wide for hexStringToBytes.
        if (((bytes.length + 3) & 0xFF) > 15)
            hexString += " ";
        else
            hexString += " 0";
        // pL pH count cn, fn and m plus the data, hence length + 3: 5 data bytes give 0x08, 0x00
        // and 300 give 0x2F, 0x01. pL, the low byte, goes here.
        hexString += Integer.toHexString((bytes.length + 3) & 0xFF);
        storeString = hexStringToBytes(hexString);

        // The leading byte is pH of the store command; 0x50 is fn 80 from the list above.
        byte[] storeFunction = new byte[] { (byte) ((bytes.length + 3) >> 8), 0x31, 0x50, 0x30 };
        // fn 82 and then fn 81 (the decimal 81 in printCommand): the size information is requested
        // after the data is stored and before the stored symbol is printed.
        byte[] sizeInfoCommand = new byte[] { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x52, 0x30 };
        byte[] printCommand = new byte[] { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 81, 0x30 };
        // The reset comes first, the module size and error level are set before the data is
        // stored, and the alignment comes just before printing so that it applies to the printed
        // symbol.
        return ByteArrayJoiner.concat(new byte[][] {
				initCommand, modelCommand, errorCorrectionLevel, storeString, storeFunction, bytes,
				alignCommand, sizeInfoCommand, printCommand });
    }

    public static byte[] buildTextWithLineSpacing(String text, int textAlign, int textSize, int lineSpace) {
        // Size 2, 3 or 4 picks another GS ! value; 1 and any other value keep this default.
        byte[] command = new byte[]{0x1D, 0x21, 0x00};
        switch (textSize) {
            case 2:
                command = new byte[]{0X1D, 0X21, 0x11};
                break;
            case 3:
                command = new byte[]{0X1D, 0X21, 0x10};
                break;
            case 4:
                command = new byte[]{0X1D, 0X21, 0x01};
                break;
        }
        // Each choice starts with ESC @, so earlier settings are cleared before the spacing, size
        // and alignment are set. Only 10, 20, 30, 40, 50 and 60 are recognised; any other value,
        // such as 15, takes the default branch.
        byte[] lineSpaceCommand = new byte[5];
        switch (lineSpace) {
            case 10:
                lineSpaceCommand = new byte[]{0x1B, 0x40, 0x1B, 0x33, 0x10};
                break;
            case 20:
                lineSpaceCommand = new byte[]{0x1B, 0x40, 0x1B, 0x33, 0x20};
                break;
            case 30:
                lineSpaceCommand = new byte[]{0x1B, 0x40, 0x1B, 0x33, 0x30};
                break;
            case 40:
                lineSpaceCommand = new byte[]{0x1B, 0x40, 0x1B, 0x33, 0x40};
                break;
            case 50:
                lineSpaceCommand = new byte[]{0x1B, 0x40, 0x1B, 0x33, 0x50};
                break;
            case 60:
                lineSpaceCommand = new byte[]{0x1B, 0x40, 0x1B, 0x33, 0x60};
                break;
            default:
                lineSpaceCommand = new byte[]{0x1B, 0x40, 0x1B, 0x33, 0x00};
                break;
        }
        // A textAlign of 2 is centred and 3 is right; anything else is left.
        byte[] commandAlign = new byte[5];
        switch (textAlign) {
            case 2:
                commandAlign = new byte[]{0x1B, 0x61, 0X01};
                break;
            case 3:
                commandAlign = new byte[]{0x1B, 0x61, 0X02};
                break;
            default:
                commandAlign = new byte[]{0x1B, 0x61, 0x00};
                break;

        }
        byte[] bytes = null;
        try {
            bytes = text.getBytes(encoding);
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        // The reset and spacing come first so that the size and alignment sent after them are not
        // cleared; the text follows, then CR LF.
        return ByteArrayJoiner.concat(new byte[][]{lineSpaceCommand, command, commandAlign, bytes, lineFeedBytes});
    }

    public static byte[] buildPdf417Block(String text, int width, int errorCorrect, int columns, int align) {
        byte[] alignCommand = new byte[]{0x1B, 0x61, 0x00};

        if (align == 3) //right aligned
            alignCommand = new byte[]{alignCommand[0], alignCommand[1], 0x02};
        else if (align == 2)//centered
            alignCommand = new byte[]{alignCommand[0], alignCommand[1], 0x01};

        // Clamps into the ranges that buildPdf417Command accepts: a width of 1 becomes 2 and 9
        // becomes 6, errorCorrect goes to 2..15 and columns to 1..4.
        if(width < 2)
            width = 2;
        else if(width > 6)
            width = 6;

        if (errorCorrect < 2)
            errorCorrect = 2;
        else if (errorCorrect > 15)
            errorCorrect = 15;

        if(columns > 4)
            columns = 4;
        else if(columns < 1)
            columns = 1;

        // With the clamps above, this returns null only if UTF-8 encoding fails.
        byte[] pdfBarCommand = buildPdf417Command(text, width, errorCorrect, columns);

        // The reset comes first so that it does not clear the alignment set after it.
        return ByteArrayJoiner.concat(new byte[][]{initCommand, alignCommand, pdfBarCommand});
    }

    /**
     * Works like buildTextWithLineSpacing, with an optional bold command added after the reset.
     */
    public static byte[] buildTextLineWithSpacing(String text, int textAlign, int textSize, int lineSpace, int bold, int textType) {
        byte[] command = new byte[]{0x1D, 0x21, 0x00};
        switch (textSize) {
            case 2:
                command = new byte[]{0X1D, 0X21, 0x11};
                break;
            case 3:
                command = new byte[]{0X1D, 0X21, 0x10};
                break;
            case 4:
                command = new byte[]{0X1D, 0X21, 0x01};
                break;
        }
        byte[] lineSpaceCommand = new byte[5];
        switch (lineSpace) {
            case 10:
                lineSpaceCommand = new byte[]{0x1B, 0x40, 0x1B, 0x33, 0x10};
                break;
            case 20:
                lineSpaceCommand = new byte[]{0x1B, 0x40, 0x1B, 0x33, 0x20};
                break;
            case 30:
                lineSpaceCommand = new byte[]{0x1B, 0x40, 0x1B, 0x33, 0x30};
                break;
            case 40:
                lineSpaceCommand = new byte[]{0x1B, 0x40, 0x1B, 0x33, 0x40};
                break;
            case 50:
                lineSpaceCommand = new byte[]{0x1B, 0x40, 0x1B, 0x33, 0x50};
                break;
            case 60:
                lineSpaceCommand = new byte[]{0x1B, 0x40, 0x1B, 0x33, 0x60};
                break;
            default:
                lineSpaceCommand = new byte[]{0x1B, 0x40, 0x1B, 0x33, 0x00};
                break;
        }
        byte[] commandAlign = new byte[5];
        switch (textAlign) {
            case 2:
                commandAlign = new byte[]{0x1B, 0x61, 0X01};
                break;
            case 3:
                commandAlign = new byte[]{0x1B, 0x61, 0X02};
                break;
            default:
                commandAlign = new byte[]{0x1B, 0x61, 0x00};
                break;

        }
        byte[] fontBold = new byte[]{0x1B, 0x21, 0x08};
        byte[] textType_Central = new byte[]{0x1D, 0x42, 1};
        // Bold is appended after the reset inside lineSpaceCommand, so the reset at the start does
        // not clear it.
        if (bold == 1) {
            lineSpaceCommand = ByteArrayJoiner.concat(new byte[][]{lineSpaceCommand, fontBold});
        }
        byte[] bytes = null;
        try {
            bytes = text.getBytes(encoding);
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return ByteArrayJoiner.concat(new byte[][]{lineSpaceCommand, command, commandAlign, bytes, lineFeedBytes});
    }

    public static byte[] buildFourItemRow(
            String item1, int item1Width,
            String item2, int item2Width,
            String item3, int item3Width,
            String item4, int item4Width) {
        // Same layout as buildFourColumnLine, but with no size or bold command, only the reset.
        try {
            byte[] i1Width = PrinterCommands.toShortBytes(item1Width);
            byte[] i2Width = PrinterCommands.toShortBytes(item2Width);
            byte[] i3Width = PrinterCommands.toShortBytes(item3Width);
            byte[] i4Width = PrinterCommands.toShortBytes(item4Width);
            byte[] i1bytes = item1.getBytes(PrinterCommands.encoding);
            byte[] i2bytes = item2.getBytes(PrinterCommands.encoding);
            byte[] i3bytes = item3.getBytes(PrinterCommands.encoding);
            byte[] i4bytes = item4.getBytes(PrinterCommands.encoding);

            return ByteArrayJoiner.concat(new byte[][]{ PrinterCommands.initCommand,
                     i1Width, i1bytes, PrinterCommands.setPositionCommand,
                    i2Width, i2bytes, PrinterCommands.setPositionCommand,
                    i3Width, i3bytes, PrinterCommands.setPositionCommand,
                    i4Width, i4bytes, PrinterCommands.lineFeedBytes});
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return new byte[0];
    }

	/**
	 * Build a 4-item row command.
	 * @param item1 first item text
	 * @param item1Width first item width
	 * @param item2 second item text
	 * @param item2Width second item width
	 * @param item3 third item text
	 * @param item3Width third item width
	 * @param item4 fourth item text
	 * @param item4Width fourth item width
	 * @param rightAlignWidth remaining width; above 13, item4 is padded on the left with one space per 13 units left over
	 * @return the command bytes
	 */
    public static byte[] buildFourItemRowWithWrap(
            String item1, int item1Width,
            String item2, int item2Width,
            String item3, int item3Width,
            String item4, int item4Width, int rightAlignWidth) {
        try {
            byte[] i1Width = PrinterCommands.toShortBytes(item1Width);
            byte[] i2Width = PrinterCommands.toShortBytes(item2Width);
            byte[] i3Width = PrinterCommands.toShortBytes(item3Width);
            byte[] i4Width = PrinterCommands.toShortBytes(item4Width);
            byte[] i1bytes = item1.getBytes(PrinterCommands.encoding);
            byte[] i2bytes = item2.getBytes(PrinterCommands.encoding);
            byte[] i3bytes = item3.getBytes(PrinterCommands.encoding);
            // Padding happens only when rightAlignWidth and the width left after item4 both exceed
            // 13: with rightAlignWidth 30 and "12", width is 4, so no space is added.
            if (rightAlignWidth > 13)
			{
				// Each character of item4 is reckoned as 13 units: with rightAlignWidth 100 and item4
				// "12", width is 100 - 26 = 74, giving 5 leading spaces. length() counts chars,
				// not encoded GBK bytes.
				int width = rightAlignWidth - item4.length() * 13;
				String temp = item4;
				int spaces = 0;
				if (width > 13)
					spaces = width / 13;
				for (int i = 0; i < spaces; i++)
				{
					temp = " " + temp;
				}
				item4 = temp;
			}
            // Encodes the padded item4, so the spaces count as printed characters.
            byte[] i4bytes = item4.getBytes(PrinterCommands.encoding);

            return ByteArrayJoiner.concat(new byte[][]{ PrinterCommands.initCommand,
                    i1Width, i1bytes, PrinterCommands.setPositionCommand,
                    i2Width, i2bytes, PrinterCommands.setPositionCommand,
                    i3Width, i3bytes, PrinterCommands.setPositionCommand,
                    i4Width, i4bytes, PrinterCommands.lineFeedBytes});
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return new byte[0];
    }

    /**
     * Packs 0/1 pixels into GS v 0 raster commands, each one pixel row high, with the high bit
     * holding the leftmost pixel.
     */
    private static byte[] toRasterBytes(byte[] pixels, int imageWidth, int mode)
    {
        // Two-entry tables: index 0 adds nothing and index 1 adds the bit's weight. The eighth
        // pixel of each group is added as is, giving it weight 1.
        int[] weight128 = new int[2];
        weight128[1] = 128;
        int[] weight64 = new int[2];
        weight64[1] = 64;
        int[] weight32 = new int[2];
        weight32[1] = 32;
        int[] weight16 = new int[2];
        weight16[1] = 16;
        int[] weight8 = new int[2];
        weight8[1] = 8;
        int[] weight4 = new int[2];
        weight4[1] = 4;
        int[] weight2 = new int[2];
        weight2[1] = 2;

        // Rows are the pixel count divided by the width. A width of 384 gives wSize 48 data bytes
        // per row, and each row command is 56 bytes: an 8-byte header plus 48 data bytes.
        int hSize = pixels.length / imageWidth;
        int wSize = imageWidth / 8;
        int height = hSize;
        int width = wSize + 8;
        byte[] bs = new byte[height * width];
        // i runs across all rows without resetting, which lines up only because each row is
        // exactly wSize * 8 pixels; imageWidth must therefore be a multiple of 8.
        int i = 0;
        // one GS v 0 raster command per pixel row
        for (int k = 0; k < hSize; k ++) {
            int s = k * width;
            bs[s] = 0x1D;
            bs[s + 1] = 0x76;
            bs[s + 2] = 0x30;//48
            // Only the low bit of mode is used. xL and xH give the row width in bytes, and yL = 1
            // with yH = 0 makes each command one dot row high.
            bs[s + 3] = (byte)(mode & 0x01);
            bs[s + 4] = (byte)(wSize % 256);
            bs[s + 5] = (byte)(wSize / 256);
            bs[s + 6] = 1;
            bs[s + 7] = 0;
            for (int j = 0; j < wSize; j ++) {
                // For example, pixels 1,0,1,1,0,0,0,1 give 128 + 32 + 16 + 1 = 177 (0xB1).
                int packed = weight128[pixels[i]] + weight64[pixels[i + 1]] + weight32[pixels[i + 2]] + weight16[pixels[i + 3]] +
                        weight8[pixels[i + 4]] + weight4[pixels[i + 5]] + weight2[pixels[i + 6]] + pixels[i + 7];
                bs[s + 8 + j] = (byte)(packed);
                i += 8;
            }
        }

        return bs;
    }

    public static byte[] buildBitmapPrint(Bitmap bitmap, int pageWidth, int mode, int alignment) {

        // Each choice starts with ESC @, so the image prints after a reset with the chosen
        // alignment; 3 is right, 2 is centred, and anything else is left.
        byte[] alignCommand = new byte[]{0x1B, 0x40, 0x1B, 0x61, 0x00};
        byte[] alignCommand1 = new byte[]{0x1B, 0x40, 0x1B, 0x61, 0x01};
        byte[] alignCommand2 = new byte[]{0x1B, 0x40, 0x1B, 0x61, 0x02};
        if (alignment == 3) //right aligned
            alignCommand = alignCommand2;
        else if (alignment == 2)//centered
            alignCommand = alignCommand1;

        // Same sizing as bitmapToBytes: pageWidth 380 with a 300x110 bitmap gives 384x144.
        int width = (pageWidth + 7) / 8 * 8;
        int height = bitmap.getHeight() * width / bitmap.getWidth();
        height = (height + 7) / 8 * 8;

        Bitmap rszBitmap = bitmap;
        if (bitmap.getWidth() != width)
            rszBitmap = BitmapUtils.scaleBitmap(bitmap, width, height);

        Bitmap grayBitmap = BitmapUtils.toGrayscale(rszBitmap);

        int[] pixels = new int[grayBitmap.getWidth() * grayBitmap.getHeight()];
        byte[] binPixels = new byte[grayBitmap.getWidth() * grayBitmap.getHeight()];
        grayBitmap.getPixels(pixels, 0, grayBitmap.getWidth(), 0, 0, grayBitmap.getWidth(), grayBitmap.getHeight());
        // Binarises by thresholdByAverage, giving the 0/1 values that toRasterBytes requires.
        BitmapUtils.thresholdByAverage(pixels, grayBitmap.getWidth(), grayBitmap.getHeight(), binPixels);

        // Unlike bitmapToBytes, this forwards mode, and toRasterBytes keeps only its low bit.
        return ByteArrayJoiner.concat(new byte[][]{ alignCommand, toRasterBytes(binPixels, width, mode) });

    }

    public static byte[] buildTextBitmap(String text, int pageWidth, int textSize, int textAlign)
    {
        // A null bitmap from the text renderer yields an empty array instead of raster data.
        Bitmap bitmap = BitmapUtils.createTextBitmap(text, pageWidth, textSize);
        if (bitmap != null)
            return buildBitmapPrint(bitmap, pageWidth, 0, textAlign);

        return new byte[0];
    }

    public static byte[] buildRotatedTextBitmap(String text, int pageWidth, int textSize, int textAlign, int rotation)
    {
        // Same as buildTextBitmap, but the text is rendered with the given rotation first.
        Bitmap bitmap = BitmapUtils.createRotatedTextBitmap(text, pageWidth, textSize, rotation);
        if (bitmap != null)
            return buildBitmapPrint(bitmap, pageWidth, 0, textAlign);

        return new byte[0];
    }

    public static byte[] buildBarcodeCommand(String text, int width, int height, int codeType, int posType, int textAlign)
    {
        // The default stays ESC @ ESC a 0, because align[4] is zero from allocation, so values
        // other than 2 or 3 print left.
        byte[] align = new byte[5];
        align[0] = 27;
        align[1] = 64;
        align[2] = 27;
        align[3] = 97;     // ESC a n
        byte[] center = new byte[]{0x1B, 0x40, 0x1B, 0x61, 0X01};//center
        byte[] right = new byte[]{0x1B, 0x40, 0x1B, 0x61, 0X02};//right
        if (textAlign == 3) //right aligned
            align = right;
        else if (textAlign == 2) //centered
            align = center;

        // GS h; the two bytes from toShortBytes(height) follow it in the joined output.
        byte[] heightCommand = new byte[2];
        heightCommand[0] = 29;
        heightCommand[1] = 104;  //GS h n
        // GS w; the two bytes from toShortBytes(width) follow it in the joined output.
        byte[] widthCommand = new byte[2];
        widthCommand[0] = 29;
        widthCommand[1] = 119; //GS w n,设置bar-code的宽度
        // For posType values other than 1, 2 or 3, the third byte stays zero from allocation.
        byte[] HRI = new byte[3];

        if (posType == 1)
            HRI = new byte[]{0x1D, 0x48, 0x01};
        else if (posType == 2)
            HRI = new byte[]{0x1D, 0x48, 0x02};
        else if (posType == 3)
            HRI = new byte[]{0x1D, 0x48, 0x03};
        else
        {
            HRI[0] = 29;
            HRI[1] = 72; // GS H 选择Human Readable Interpretation字符的打印位置
        }

        // getBytes() uses the platform's default charset, not the encoding field.
        byte[] barcode = text.getBytes();
        byte[] barcodeLength = new byte[1];

        /*
        * <[A >65: UPC-A
        * <[B >: UPC-E
        * <[C >: EAN13
        * <[D >: EAN8
        * <[E >: CODE39
        * <[F >: ITF
        * <[G >: CODABAR（NW7）
        * <[H >: CODE93
        * <[I >: CODE128
         */
        barcodeLength[0] = (byte)barcode.length;
        // Any codeType outside 1 to 8 selects CODE128. This GS k form sends a length byte before the
        // data; its cast keeps only the low 8 bits, so data must stay under 256 bytes.
        byte[] barcodeType = new byte[]{0x1D, 0x6B, 0x49}; //default: I-→CODE128
        // codeType values 1 to 8 select the letters A to H in order.
        if (codeType == 1)   //A-→UPC-A
            barcodeType = new byte[]{0x1D, 0x6B, 0x41};
        else if (codeType == 2)//B-→UPC-E
            barcodeType = new byte[]{0x1D, 0x6B, 0x42};
        else if (codeType == 3)//C-→EAN13
            barcodeType = new byte[]{0x1D, 0x6B, 0x43};
        else if (codeType == 4)//D-→EAN8
            barcodeType = new byte[]{0x1D, 0x6B, 0x44};
        else if (codeType == 5)//E-→CODE39
            barcodeType = new byte[]{0x1D, 0x6B, 0x45};
        else if (codeType == 6)//F-→ITF
            barcodeType = new byte[]{0x1D, 0x6B, 0x46};
        else if (codeType == 7)//G-→Codabar（NW7）
            barcodeType = new byte[]{0x1D, 0x6B, 0x47};
        else if (codeType == 8)//H-→CODE93
            barcodeType = new byte[]{0x1D, 0x6B, 0x48};

        // Reset and alignment come first, then the HRI position, height and width; the symbol
        // type, length byte and data close the sequence, so every setting precedes GS k.
        return ByteArrayJoiner.concat(new byte[][] { align, HRI, heightCommand, toShortBytes(height), widthCommand, toShortBytes(width), barcodeType, barcodeLength, barcode });
    }

    /*
    * PDF417: fills the shared module width and data commands with the given values
    * and appends the UTF-8 text. Returns null when a value is out of range.
    */
    private static byte[] buildPdf417Command(String text, int width, int errorLevel, int columns) {

        // Uses the non-short-circuit | so all four comparisons run; a width outside 2..6 or
        // columns outside 1..4 returns null.
        if (width < 2 | width > 6 | columns <= 0 | columns > 4)
            return null;

        // Accepts errorLevel 0..16 here, a wider range than the 2..15 clamp in buildPdf417Block.
        if (errorLevel >= 0  && errorLevel <= 16) {

            byte[] bytes;
            try {
                bytes = text.getBytes("UTF-8");
            }
            catch (UnsupportedEncodingException ex)
            {
                return null;
            }

            // These writes change the static arrays in Pdf417Commands, which every caller shares,
            // so the values sent are those set by the latest call.
            Pdf417Commands.moduleWidthCommand[2] = (byte)width;
            Pdf417Commands.dataCommand[3] = (byte)errorLevel;
            Pdf417Commands.dataCommand[4] = (byte)columns;

            // The data length, low byte then high byte: 300 bytes give 0x2C and 0x01.
            Pdf417Commands.dataCommand[5] = (byte)(bytes.length & 0xff);
            Pdf417Commands.dataCommand[6] = (byte)((bytes.length >> 8) & 0xff);

            return ByteArrayJoiner.concat(new byte[][] { Pdf417Commands.moduleWidthCommand, Pdf417Commands.dataCommand, bytes });
        }

        // Reached for an errorLevel below 0 or above 16.
        return null;
    }
}
