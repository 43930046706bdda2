package app.writer;

/** The barcode formats a code writer is asked for; the QR encoder takes QR_CODE only. */
public enum CodeFormat {
  AZTEC,
  CODE_128,
  DATA_MATRIX,
  EAN_13,
  PDF_417,
  QR_CODE
}
