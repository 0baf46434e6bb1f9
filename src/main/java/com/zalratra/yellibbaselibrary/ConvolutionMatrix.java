/*
 * Applies a 3x3 kernel to an Android Bitmap. Callers fill Matrix through setAll or applyConfig and
 * set Factor and Offset, then pass the instance to the static computeConvolution3x3, which builds
 * a new bitmap. Each output channel is the weighted sum of the 3x3 neighbourhood, divided by
 * Factor, plus Offset, clamped to 0..255. The one-pixel border of the result is never written.
 */
package com.zalratra.yellibbaselibrary;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.lang.reflect.Array;

/**
 * Base of the 3x3 convolution effects.
 * <p>
 * The alpha of each source pixel is kept, so transparent images
 * stay transparent.
 */
public class ConvolutionMatrix {

    public static final int SIZE = 3;
    public double Factor = 1;
    /**
     * Both defaults are 1, so unless Offset is changed every channel gets 1 added after the
     * division.
     */
    public double Offset = 1;
    public double[][] Matrix;

    /**
     * The size only sets the allocation; every loop indexes 3x3 through SIZE, so size must be at
     * least 3.
     */
    public ConvolutionMatrix(int size) {
        Matrix = new double[size][size];
    }

    public void setAll(double value) {
        for (int x = 0; x < SIZE; ++x) {
            for (int y = 0; y < SIZE; ++y) {
                Matrix[x][y] = value;
            }
        }
    }

    /**
     * Copies the values rather than the array, so config needs at least 3x3 entries and later
     * edits to it don't reach Matrix.
     */
    public void applyConfig(double[][] config) {
        for (int x = 0; x < SIZE; ++x) {
            for (int y = 0; y < SIZE; ++y) {
                Matrix[x][y] = config[x][y];
            }
        }
    }

    public static Bitmap computeConvolution3x3(Bitmap src, ConvolutionMatrix matrix) {
        int A, R, G, B;
        int sumR, sumG, sumB;
        int[][] pixels = new int[SIZE][SIZE];

        int width = src.getWidth();
        int height = src.getHeight();
        // Only the interior is written below, so the border pixels keep whatever createBitmap
        // starts with.
        Bitmap result = Bitmap.createBitmap(width, height, src.getConfig());

        // Both loops stop two short of the edge so the window x..x+2, y..y+2 stays inside; a
        // bitmap narrower or shorter than 3 gets no output pixels.
        for (int y = 0; y < height - 2; ++y) {
            for (int x = 0; x < width - 2; ++x) {

                // get pixel matrix
                for (int i = 0; i < SIZE; ++i) {
                    for (int j = 0; j < SIZE; ++j) {
                        // The first index is the column offset and the second the row offset,
                        // matching how Matrix[i][j] is read below.
                        pixels[i][j] = src.getPixel(x + i, y + j);
                    }
                }

                // get alpha of center pixel
                A = Color.alpha(pixels[1][1]);

                // init color sum
                sumR = sumG = sumB = 0;

                // get sum of RGB on matrix
                for (int i = 0; i < SIZE; ++i) {
                    for (int j = 0; j < SIZE; ++j) {
                        // The compound assignment truncates the running total to int at each step:
                        // with sumR at 0, adding 1.5 gives 1, and adding 1.5 again gives (int)2.5
                        // = 2.
                        sumR += (Color.red(pixels[i][j]) * matrix.Matrix[i][j]);
                        sumG += (Color.green(pixels[i][j]) * matrix.Matrix[i][j]);
                        sumB += (Color.blue(pixels[i][j]) * matrix.Matrix[i][j]);
                    }
                }

                // get final Red
                R = (int) (sumR / matrix.Factor + matrix.Offset);
                // Worked example: a box blur of all ones over a uniform red of 100 gives 900 / 9 +
                // 1 = 101, which needs no clamping.
                if (R < 0) {
                    R = 0;
                } else if (R > 255) {
                    R = 255;
                }

                // get final Green
                G = (int) (sumG / matrix.Factor + matrix.Offset);
                if (G < 0) {
                    G = 0;
                } else if (G > 255) {
                    G = 255;
                }

                // get final Blue
                B = (int) (sumB / matrix.Factor + matrix.Offset);
                if (B < 0) {
                    B = 0;
                } else if (B > 255) {
                    B = 255;
                }

                // apply new pixel
                result.setPixel(x + 1, y + 1, Color.argb(A, R, G, B));
            }
        }

        // return final image
        return result;
    }
}
