package com.prisario.music.model.glvisualizer;

// Stand-in for the GL renderer's manager: the Canvas visualizer holds no GL resources, so release frees nothing.
public class GlVisualizerManager {
    private static final GlVisualizerManager INSTANCE = new GlVisualizerManager();

    public static GlVisualizerManager getInstance() {
        return INSTANCE;
    }

    public void release() {
    }
}
