package com.prisario.music.model.glvisualizer;

// Keeps the band levels (0..1) so a reopened screen goes on from the last look; release drops them.
public class GlVisualizerManager {
    private static final GlVisualizerManager INSTANCE = new GlVisualizerManager();
    private float[] levels;

    public static GlVisualizerManager getInstance() {
        return INSTANCE;
    }

    float[] getLevels() {
        if (levels == null) {
            levels = new float[32];
        }
        return levels;
    }

    public void release() {
        levels = null;
    }
}
