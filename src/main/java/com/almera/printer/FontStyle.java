/*
 * Style flag constants for printed text; each non-zero value is a separate single bit.
 */
package com.almera.printer;

public class FontStyle {

  public final static int Normal = 0;
  public final static int Bold = 8;
  public final static int NUnderLine = 128;// 普通下划线
  public final static int BUnderLine = 256;// 粗下划线
}
