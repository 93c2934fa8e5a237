package com.google.common.io;

import com.google.common.annotations.GwtIncompatible;

import java.io.IOException;

/**
 * A readable source of bytes, such as a file, input stream, a URL, or an array of bytes.
 */
@GwtIncompatible
public abstract class ByteSource {

  /** Constructor for use by subclasses. */
  protected ByteSource() {}

  /**
   * Reads the full contents of this byte source as a byte array.
   *
   * @throws IOException if an I/O error occurs
   */
  public abstract byte[] read() throws IOException;

}
