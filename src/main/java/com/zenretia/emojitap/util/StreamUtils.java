/*
 * Reads a whole stream into memory, as bytes or as text, in 1024-unit chunks until read returns
 * -1; neither method closes the stream, so the caller still owns it.
 */
package com.zenretia.emojitap.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamUtils {

    public static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        // read bytes from stream, and store them in buffer
        for (int len = 0; (len = inputStream.read(buffer)) != -1; ) {
            byteBuffer.write(buffer, 0, len);
        }

        return byteBuffer.toByteArray();
    }

    public static String readText(InputStream inputStream) throws IOException {
        StringBuilder builder = new StringBuilder();

        // No charset is given, so bytes decode with the platform default, UTF-8 on Android.
        InputStreamReader in = new InputStreamReader(inputStream);
        int bufferSize = 1024;
        char[] buffer = new char[bufferSize];

        // read chars from stream, and store them in buffer
        for (int len = 0; (len = in.read(buffer)) != -1; ) {
            builder.append(buffer, 0, len);
        }

        return builder.toString();
    }
}
