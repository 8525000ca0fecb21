/*
 * Tests the mobs brush: a MobPayload either places mobs of the chosen kinds on the ground within a
 * circle, or removes the mobs inside it. Placement and removal are checked right after sending,
 * without settling, while undo and redo go through HistoryPayload and are settled. Undo and redo
 * must take away placed mobs, put them back, and bring removed mobs back with the same UUID and
 * block. Each change is also checked by the label of the newest undo entry and, for removal, the
 * overlay message.
 */
package com.galnetec.terrabrush.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;

/** The mobs brush: {@link MobPayload} as {@code ClientEditor.dab} sends it, placing or removing, and undo. */
class MobBrushTest extends DabHost {
    /**
     * The generated ground at (54, 14); every test works around this block.
     */
    private static final BlockPos AT = ground(54, 14);
    private static final Identifier PIG = BuiltInRegistries.ENTITY_TYPE.getKey(EntityType.PIG);

    private List<Entity> mobsNear(BlockPos center, int radius) {
        // The box reaches one block past the radius on x and z and 20 up and down, and accepts any
        // entity.
        return level.getEntities((Entity) null, new AABB(center).inflate(radius + 1, 20, radius + 1), e -> true);
    }

    private void undo() {
        send(game.player(), new HistoryPayload(false));
        settle();
    }

    @Test
    void placedMobsStandOnTheGroundInTheCircleAndUndoTakesThemAway() {
        // Radius 8 at full strength makes 1 + 8/4 = 3 tries.
        send(game.player(), new MobPayload(AT, 8, 1.0F, false, List.of(PIG), 1));
        List<Entity> pigs = mobsNear(AT, 8);
        assertEquals(3, pigs.size());
        for (Entity pig : pigs) {
            assertEquals(EntityType.PIG, pig.getType());
            // Distances are measured from the centre of the clicked block, hence the 0.5.
            double dx = pig.getX() - AT.getX() - 0.5, dz = pig.getZ() - AT.getZ() - 0.5;
            // 8.5 allows half a block past the radius of 8.
            assertTrue(dx * dx + dz * dz <= 8.5 * 8.5, "in the circle");
            BlockPos feet = pig.blockPosition();
            // Feet one above the top solid block means the pig stands on the ground, not in it or
            // above it.
            assertEquals(top(feet.getX(), feet.getZ()) + 1, feet.getY(), "on the ground");
        }
        HistoryListPayload.Entry step = last(game.player(), HistoryListPayload.class).undo().get(0);
        assertEquals("Mobs", step.label());

        undo();
        // After undo the box is empty again.
        assertEquals(List.of(), mobsNear(AT, 8));
        send(game.player(), new HistoryPayload(true));
        settle();
        assertEquals(3, mobsNear(AT, 8).size(), "redo places them again");
    }

    @Test
    void removalTakesTheMobsInTheCircleAndUndoBringsThemBack() {
        Entity cow = EntityType.COW.spawn(level, AT.above(), EntitySpawnReason.COMMAND);
        Entity sheep = EntityType.SHEEP.spawn(level, AT.offset(2, 1, 1), EntitySpawnReason.COMMAND);
        // In a corner of the box round the circle, out of the circle.
        Entity away = EntityType.PIG.spawn(level, AT.offset(3, 1, 3), EntitySpawnReason.COMMAND);
        // Kept because get by UUID must find the same mobs again after undo.
        UUID cowId = cow.getUUID(), sheepId = sheep.getUUID();

        // Cow at distance 0 and sheep at about 2.24 are both inside radius 3.
        send(game.player(), new MobPayload(AT, 3, 1.0F, true, List.of(), 1)); // no kinds: any mob
        assertNull(level.getEntity(cowId));
        assertNull(level.getEntity(sheepId));
        assertNotNull(level.getEntity(away.getUUID()), "outside the circle");
        assertEquals(1, printed("[Dev overlay] Removed 2 mobs"));
        assertEquals("Remove mobs", last(game.player(), HistoryListPayload.class).undo().get(0).label());

        undo();
        Entity back = level.getEntity(cowId);
        assertNotNull(back, "the cow is back");
        assertEquals(EntityType.COW, back.getType());
        // The cow returns to the block it was removed from.
        assertEquals(AT.above(), back.blockPosition());
        assertNotNull(level.getEntity(sheepId));

        // With only pigs chosen the cow is left alone.
        send(game.player(), new MobPayload(AT, 3, 1.0F, true, List.of(PIG), 2)); // pigs only
        assertNotNull(level.getEntity(cowId));
    }

    @Test
    void placingNeedsAPlaceableKind() {
        Identifier stand = BuiltInRegistries.ENTITY_TYPE.getKey(EntityType.ARMOR_STAND);
        // An armor stand is an entity type but is not accepted as a mob kind, so nothing is
        // placed.
        send(game.player(), new MobPayload(AT, 8, 1.0F, false, List.of(stand), 1));
        assertEquals(1, printed("[Dev overlay] Pick at least one kind of mob first"));
        assertEquals(List.of(), mobsNear(AT, 8));
    }
}
