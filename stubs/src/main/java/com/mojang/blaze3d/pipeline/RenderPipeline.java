// Stand-in for Minecraft's RenderPipeline (host API; the host can't be had here).
package com.mojang.blaze3d.pipeline;

/** How a GUI draw is blended; the stand-in's Java2D drawing blends by alpha whatever the pipeline. */
public final class RenderPipeline {
    /**
     * Holds only a name; Minecraft's pipeline also holds its shaders and blend state.
     */
    private final String name;

    public RenderPipeline(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
