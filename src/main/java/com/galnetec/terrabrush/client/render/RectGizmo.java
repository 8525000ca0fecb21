package com.galnetec.terrabrush.client.render;

import net.minecraft.world.phys.Vec3;

/** Coplanar quad (3D) in winding order {@code a-b-c-d}. */
public record RectGizmo(Vec3 a, Vec3 b, Vec3 c, Vec3 d, GizmoStyle style) {}
