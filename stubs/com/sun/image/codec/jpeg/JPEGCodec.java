/*
 * Stand-in for the JDK's former com.sun.image.codec.jpeg.JPEGCodec, which left the JDK: only the
 * member this project calls, handing the work to javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {

    public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
        return new JPEGImageEncoder(out);
    }
}
