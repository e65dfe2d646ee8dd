package com.welreno.imaging;

public class ByteArrayHolder
{
  public byte[] data = null;
  
  /**
   * Copies the first length bytes. A length larger than bytes.length throws
   * ArrayIndexOutOfBoundsException.
   */
  public ByteArrayHolder(byte[] bytes, int length)
  {
    this.data = new byte[length];
    for (int i = 0;; i++)
    {
      if (i >= length) {
        return;
      }
      this.data[i] = bytes[i];
    }
  }
  
  /**
   * Two uppercase hex digits per byte for count bytes from offset, separated by spaces. For
   * example, {0x0A, 0xFF} with offset 0 and count 2 gives "0A FF".
   */
  public static String toHexString(byte[] bytes, int offset, int count)
  {
    StringBuffer buffer = new StringBuffer(bytes.length << 1);
    for (int i = 0;; i++)
    {
      if (i >= count) {
        return buffer.toString().toUpperCase();
      }
      // Pads values below 16 so every byte takes two digits.
      if ((bytes[offset + i] & 0xFF) < 16) {
        buffer.append("0");
      }
      buffer.append(Long.toString(0xFF & bytes[offset + i], 16));
      if (i < -1 + count) {
        buffer.append(" ");
      }
    }
  }
}
