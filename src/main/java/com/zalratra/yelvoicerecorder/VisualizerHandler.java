/*
 * Turns each incoming dB reading into one of four fixed levels and writes it into the first slot
 * of both level arrays. stop() winds rendering down and ignores any exception it raises.
 */
package com.zalratra.yelvoicerecorder;

import com.cleveroad.audiovisualization.DbmHandler;

public class VisualizerHandler extends DbmHandler<Float> {
    @Override
    protected void onDataReceivedImpl(Float db, int maxLevel, float[] levels, float[] gradientLevels) {
        // Readings are scaled by 100 and bucketed: 0.5 or less draws 0, up to 0.6 draws 0.2, up to
        // 0.7 draws 0.6, above that 1. For example, 65 becomes 0.65 and is drawn as 0.6.
        Float f =  (db / 100.0f);
        if(f <= 0.5)
            f = 0f;
        else if (f > 0.5f && f <= 0.6f)
            f = 0.2f;
        else if (f > 0.6f && f <= 0.7f)
            f = 0.6f;
        else if (f > 0.7f)
            f = 1f;
        // An empty array makes index 0 throw, and that exception is swallowed here.
        try {
            levels[0] = f;
            gradientLevels[0] = f;
        } catch (Exception e){

        }
    }

    public void stop() {
        try {
            calmDownAndStopRendering();
        } catch (Exception e){

        }

    }
}
