// Stand-in for Minecraft's WeatheringCopper (host API; the host can't be had here).
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/** Copper blocks age one step at a time: exposed, weathered, oxidized. */
public interface WeatheringCopper {
    Map<Block, Block> NEXT = new HashMap<>();

    static Optional<Block> getNext(Block block) {
        return Optional.ofNullable(NEXT.get(block));
    }
}
