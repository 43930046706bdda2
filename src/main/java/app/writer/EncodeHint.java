package app.writer;

/**
 * Hint keys for barcode writers; each key's comment says which formats it applies to.
 */
public enum EncodeHint {
  /**
   * 指定纠错等级。
   * 不同的条形码类型有不同的纠错等级。
   */
  ERROR_CORRECTION,

  /**
   * 指定文本编码格式，例如“GB2312”, “UTF-8” 等。
   */
  CHARACTER_SET,

  /**
   * 只用于Data Matrix格式。
   */
  DATA_MATRIX_SHAPE,

  @Deprecated
  MIN_SIZE,

  @Deprecated
  MAX_SIZE,

  /**
   * 指定添加边框宽度。
   */
  MARGIN,

  PDF417_COMPACT,

  PDF417_COMPACTION,

  PDF417_DIMENSIONS,

  /**
   * 指定用于Aztec格式，有多少层。
   */
  AZTEC_LAYERS,

  QR_VERSION,

  /**
   * 指定是否启用GS1编码。
   */
  GS1_FORMAT;

}
