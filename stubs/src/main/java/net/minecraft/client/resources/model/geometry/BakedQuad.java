// Stand-in for Minecraft's BakedQuad (host API; the host can't be had here).
package net.minecraft.client.resources.model.geometry;

/** One face of a block model, with how it is tinted. */
public record BakedQuad(MaterialInfo materialInfo) {
    /** {@code tintIndex} -1: drawn as it is, else coloured by the block's tint source of that index. */
    public record MaterialInfo(int tintIndex) {
        public boolean isTinted() {
            return tintIndex != -1;
        }
    }
}
