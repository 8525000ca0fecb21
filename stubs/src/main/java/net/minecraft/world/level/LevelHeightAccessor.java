// Stand-in for Minecraft's LevelHeightAccessor (host API; the host can't be had here).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** The build height: getMinY() up to getMaxY(), both inclusive. */
public interface LevelHeightAccessor {
    int getMinY();

    int getHeight();

    default int getMaxY() {
        return getMinY() + getHeight() - 1;
    }

    default boolean isOutsideBuildHeight(int y) {
        return y < getMinY() || y > getMaxY();
    }

    default boolean isOutsideBuildHeight(BlockPos pos) {
        return isOutsideBuildHeight(pos.getY());
    }

    default int getSectionsCount() {
        return getHeight() >> 4;
    }

    default int getSectionIndex(int y) {
        return (y >> 4) - (getMinY() >> 4);
    }
}
