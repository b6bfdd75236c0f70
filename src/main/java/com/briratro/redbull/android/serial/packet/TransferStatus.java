/*
 * Lists the results a status packet can carry, each with an int code sent as one byte.
 */
package com.briratro.redbull.android.serial.packet;

public enum TransferStatus {
  Success(0),
  CRCError(1),
  NoTransferInProgress(2),
  TransferNotAllowed(3),
  UnsupportedFileType(4);

  private int code;
  private TransferStatus(int code) {
    this.code = code;
  }

  /**
   * Codes outside 0 to 4 return null instead of throwing, so callers decoding a received byte must
   * handle a null status.
   */
  public static TransferStatus fromCode(int code) {
    TransferStatus status = null;

    switch (code) {
    case 0:
      status = Success;
      break;
    case 1:
      status = CRCError;
      break;
    case 2:
      status = NoTransferInProgress;
      break;
    case 3:
      status = TransferNotAllowed;
      break;
    case 4:
      status = UnsupportedFileType;
      break;
    }

    return status;
  }

  public final int getCode() {
    return code;
  }
}
