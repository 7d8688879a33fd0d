/*
 * Encode and decode contract that writes its output bytes to a stream, reading either a slice of a
 * byte array or a String.
 */
package com.veltanor.babypass.util;

import java.io.IOException;
import java.io.OutputStream;

public interface Encoder {
    public int encode(byte[] infile, int poffset, int pinSize, OutputStream out) throws IOException;

    public int decode(String in, OutputStream out) throws IOException;

    public int decode(byte[] infile, int poffset, int pinSize, OutputStream out) throws IOException;
}
