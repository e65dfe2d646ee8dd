package com.welreno.imaging;

/**
 * The two PDF417 command arrays that PrinterCommands fills before each symbol.
 */
final class Pdf417Commands {
    /**
     * GS w n: module width; [2] is set to the width (2 to 6).
     */
    static byte[] moduleWidthCommand = new byte[]{0x1D, 0x77, 0x02};
    /**
     * GS k m, then [3] error level, [4] columns, [5] [6] data length low and high byte; the
     * UTF-8 data follows.
     */
    static byte[] dataCommand = new byte[]{0x1D, 0x6B, 0x4C, 0x00, 0x00, 0x00, 0x00};
}
