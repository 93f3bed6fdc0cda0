package com.bralelio.splash;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * Turns a photo into a pencil sketch with OpenCV.
 */
public class OpenCV {
    static {
        // Runs once, when the class is first used, so the native library is loaded before any Mat
        // is made.
        nu.pattern.OpenCV.loadLocally();
    }

    /**
     * Takes the ARGB pixels of Bitmap.getPixels and returns a PNG of the same size: the grey of the
     * photo blended by colour dodge with its blurred inverted grey.
     */
    public byte[] convertSketch(int[] pixels, int width, int height) {
        // pixels.length must be width * height. The bytes are B, G, R, A, as COLOR_BGRA2GRAY
        // expects: 0xffd02020 becomes 0x20, 0x20, 0xd0, 0xff.
        byte[] bgra = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            bgra[4 * i] = (byte) pixels[i];
            bgra[4 * i + 1] = (byte) (pixels[i] >> 8);
            bgra[4 * i + 2] = (byte) (pixels[i] >> 16);
            bgra[4 * i + 3] = (byte) (pixels[i] >> 24);
        }
        Mat photo = new Mat(height, width, CvType.CV_8UC4);
        photo.put(0, 0, bgra);
        Mat grey = new Mat();
        Imgproc.cvtColor(photo, grey, Imgproc.COLOR_BGRA2GRAY);
        Mat blurred = new Mat();
        Core.bitwise_not(grey, blurred);
        // Sigma 0 makes OpenCV derive it from the 21 x 21 kernel.
        Imgproc.GaussianBlur(blurred, blurred, new Size(21, 21), 0);
        // Colour dodge: grey / (1 - blurred inverted grey), where 1 - inverted is the blurred grey.
        Core.bitwise_not(blurred, blurred);
        Mat sketch = new Mat();
        // grey * 256 / blurred, saturated to 0..255: grey 128 over blurred 200 gives about 164.
        // Flat areas, where grey equals blurred, come out white.
        Core.divide(grey, blurred, sketch, 256);
        Imgproc.cvtColor(sketch, sketch, Imgproc.COLOR_GRAY2BGR);
        MatOfByte png = new MatOfByte();
        Imgcodecs.imencode(".png", sketch, png);
        return png.toArray();
    }
}
