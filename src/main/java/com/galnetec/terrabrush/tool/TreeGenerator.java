package com.galnetec.terrabrush.tool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Procedural tree generator.
 * <p>
 * Builds a volumetric skeleton: a vertical trunk "spine" swayed by a random walk, smooth tapering branches, and a
 * species-shaped crown. Leaves fill the space around anchor points collected along the branches, shaped by a dome
 * envelope and value noise. Every stroke is written into a {@link BlockPos} to {@link BlockState} map; the caller
 * owns blending and filtering.
 * </p>
 *
 * @see TreeSpecies
 */
final class TreeGenerator {
	private TreeGenerator() {
	}

	/**
	 * Grow one tree.
	 *
	 * @param base      Block center of the trunk at ground level.
	 * @param species   Species shape and palette.
	 * @param height    Trunk length in blocks.
	 * @param trunkWidth Fixed trunk diameter in blocks, or {@code 0} to size the trunk from {@code height}.
	 * @param buttress  Root-flare strength, clamped to {@code [0, 1]} (thickened, exposed roots at thick trunk bases).
	 * @param random    Random source.
	 * @param out       Destination map for every placed position.
	 */
	static void grow(final BlockPos base, final TreeSpecies species, final int height, final int trunkWidth,
			final double buttress, final RandomSource random, final Map<BlockPos, BlockState> out) {
		// Buttress is clamped here so every later flare formula can assume a strength in [0, 1].
		new Tree(base, species, height, trunkWidth, Mth.clamp(buttress, 0.0, 1.0), random, out).build();
	}

	private static final class Tree {
		final BlockPos base;
		final TreeSpecies species;
		final int height;
		final double flare;
		final RandomSource random;
		final Map<BlockPos, BlockState> out;

		final BlockState log;

		final BlockState wood;

		final BlockState leaves;

		final double baseRadius;

		final double splitT;

		final double splitRadius;

		final double flareHeight;

		final double[] spineX;

		final double[] spineZ;

		final List<double[] /* { x, y, z } */> anchors = new ArrayList<>();

		final long seed;

		Tree(final BlockPos base, final TreeSpecies species, final int height, final int trunkWidth,
				final double flare, final RandomSource random, final Map<BlockPos, BlockState> out) {
			this.base = base;
			this.species = species;
			this.height = height;
			this.random = random;
			this.out = out;
			this.log = species.log.defaultBlockState()
					.trySetValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
			this.wood = species.wood.defaultBlockState();
			this.leaves = species.leaves.defaultBlockState().trySetValue(LeavesBlock.PERSISTENT, true);
			// A fixed trunkWidth of 3 gives radius 1.5. Height 20 with girth 1.0 gives (0.35 +
			// 0.9) = 1.25. The radius is never below 0.5, so there is always a one-block column.
			this.baseRadius = trunkWidth > 0 ? trunkWidth / 2.0 : Math.max(0.5, (0.35 + height * 0.045) * species.girth);

			// Flare fades in with trunk size. At radius 0.6 or less it is 0, and at 1.4 or more it
			// is full. For radius 1.25 the buttress is scaled by 0.8125, so thin trunks never
			// flare.
			final double widthSmooth = Mth.clamp((this.baseRadius - 0.6) / 0.8, 0.0, 1.0);
			this.flare = flare * widthSmooth;
			// splitT is the fraction of height where the trunk stops tapering toward splitRadius
			// and narrows to a leader. CONE at 1.0 tapers over the whole height.
			this.splitT = switch (species.shape) {
				case ROUND -> 0.40;
				case WIDE -> 0.35;
				case FLAT -> 0.60;
				case TALL -> 0.85;
				case CONE -> 1.00;
			};

			final boolean tapering = species.shape == TreeSpecies.Shape.CONE || species.shape == TreeSpecies.Shape.TALL;
			this.splitRadius = Math.max(0.5, this.baseRadius * (tapering ? 0.35 : 0.72));
			this.flareHeight = 0.80 + this.baseRadius * 0.70;
			// The spine holds height + 1 points, indexed 0..height, so the top point exists for
			// topX/topZ and for crown layers above the trunk.
			this.spineX = new double[height + 1];
			this.spineZ = new double[height + 1];
			// This is drawn once per tree so every noise lookup in this tree shares one lattice
			// and the canopy holes stay coherent.
			this.seed = random.nextLong();
		}

		void build() {
			this.buildSpine();
			this.buildTrunk();
			// Roots need a visible flare and a trunk at least two blocks across. Otherwise they
			// would only be stray balls at the base.
			if (this.flare > 0.05 && this.baseRadius >= 1.0) {
				this.buildRoots();
			}

			switch (this.species.shape) {
				case ROUND -> this.roundCrown(false);
				case WIDE -> this.roundCrown(true);
				case FLAT -> this.flatCrown();
				case TALL -> this.tallCrown();
				case CONE -> this.coneCrown();
			}
		}

		// region Trunk

		/**
		 * Trunk radius at height {@code y}: tapers from the base to a slender leader above the species'
		 * {@link #splitT split height}. Flare adds a spreading bulge just above ground.
		 */
		double radiusAt(final double y) {
			final double split = this.height * this.splitT;
			final double r;
			if (y <= split) {
				// This is a linear taper. For height 20, ROUND gives split 8, baseRadius 1.25 and
				// splitRadius 0.9, so y=0 yields 1.25 and y=8 yields 0.9.
				r = this.splitRadius + (this.baseRadius - this.splitRadius) * (1.0 - y / split);
			} else {
				// Above the split the radius runs from 0.55 × splitRadius toward 0.5 at the top.
				// The divisor is at least 1 so a split near the top does not blow up t.
				final double t = Mth.clamp((y - split) / Math.max(1.0, this.height - split), 0.0, 1.0);
				final double leader = this.splitRadius * 0.55;
				r = leader + (0.5 - leader) * t;
			}

			if (this.flare > 0.0) {
				// The bulge decays exponentially with flareHeight. With baseRadius 1.25 and flare
				// 0.8125 it adds 1.625 at y=0 and about 0.6 at y=flareHeight (1.675).
				return Math.max(0.5, r + this.flare * this.baseRadius * 1.6 * Math.exp(-Math.max(0.0, y) / this.flareHeight));
			}

			return Math.max(0.5, r);
		}

		/**
		 * Build the trunk centerline spine with a slow random-walk sway whose size follows the species' shape.
		 */
		void buildSpine() {
			// Even diameters centre the spine on a block corner and odd ones on a block centre.
			// This keeps the disc of block centres symmetric about the axis.
			final long diameter = Math.max(1L, Math.round(this.baseRadius * 2));
			final double offset = diameter % 2 == 0 ? 1.0 : 0.5;
			double x = this.base.getX() + offset;
			double z = this.base.getZ() + offset;
			double dx = 0.0;
			double dz = 0.0;
			final double maxDrift = switch (this.species.shape) {
				case FLAT -> 0.50;
				case TALL, CONE -> 0.03;
				default -> 0.12;
			};

			// Only the FLAT shape uses this lean, to push the upper trunk steadily to one side.
			final double leanAngle = this.random.nextDouble() * Math.PI * 2.0;
			for (int y = 0; y <= this.height; y++) {
				this.spineX[y] = x;
				this.spineZ[y] = z;
				// dx/dz are a drift velocity, not an offset. Small random kicks accumulate, and
				// the clamp below caps the per-block sway at maxDrift.
				dx += (this.random.nextDouble() - 0.5) * 0.06;
				dz += (this.random.nextDouble() - 0.5) * 0.06;
				if (this.species.shape == TreeSpecies.Shape.FLAT && y > this.height * 0.4) {
					dx += Math.cos(leanAngle) * 0.04;
					dz += Math.sin(leanAngle) * 0.04;
				}

				final double hLen = Math.sqrt(dx * dx + dz * dz);
				if (hLen > maxDrift) {
					dx *= maxDrift / hLen;
					dz *= maxDrift / hLen;
				}

				//Hold vertical through the flare so the roots stand on a plumb trunk, then wander freely upward.
				if (y > this.flareHeight) {
					x += dx;
					z += dz;
				}
			}
		}

		/**
		 * Fill the trunk as a stack of discs along the sway spine. The column dips two blocks below ground so
		 * it sinks out of sight on uneven terrain. Flare roots are built separately.
		 */
		void buildTrunk() {
			// The two buried layers reuse index 0 for position and radius. The loop stops below
			// height, so the top spine point carries crown anchors but no log.
			for (int y = -2; y < this.height; y++) {
				final int at = Math.max(0, y);
				this.disc(this.spineX[at], this.spineZ[at], this.base.getY() + y, this.radiusAt(at), this.log, false);
			}
		}

		/**
		 * Grow a handful of exposed roots from the buttress flare: arched tubes that start up on the trunk,
		 * then spread and dip to the ground, tapering as they go. Each is a small {@link #ball ball-chain} tube.
		 */
		void buildRoots() {
			// With baseRadius 1.25 this gives 4 or 5 roots. The clamp keeps the count between 3
			// and 10 for any trunk.
			final int count = Mth.clamp(3 + (int) (this.baseRadius * 1.5) + this.random.nextInt(2), 3, 10);
			final double cx = this.spineX[0];
			final double cz = this.spineZ[0];
			for (int i = 0; i < count; i++) {
				// Roots are spaced evenly around the trunk with ±0.35 rad jitter so they neither
				// bunch up nor look regular.
				final double angle = Math.PI * 2.0 * i / count + (this.random.nextDouble() - 0.5) * 0.7;
				final double length = this.baseRadius * (1.6 + this.random.nextDouble() * 1.2) * (0.5 + this.flare);
				final double startDist = this.baseRadius * 0.7;
				final double startY = this.baseRadius * this.flare * (0.8 + this.random.nextDouble() * 0.6);
				final double thick = Math.max(0.5, this.baseRadius * 0.45 * (0.6 + this.flare * 0.6));
				final int steps = Math.max(2, (int) Math.ceil(length * 2.0));
				for (int s = 0; s <= steps; s++) {
					final double f = (double) s / steps;
					final double dist = startDist + f * length;
					final double px = cx + Math.cos(angle) * dist;
					final double pz = cz + Math.sin(angle) * dist;
					// The root arches from startY above the base down to 1.5 blocks below it at
					// the tip, so it sinks into the ground.
					final double py = this.base.getY() + startY * (1.0 - f) * (1.0 - f) - f * 1.5;
					this.ball(px, py, pz, thick * (1.0 - f) + 0.5 * f, this.wood);
				}
			}
		}

		/**
		 * Grow one organic branch, tapering from {@code radius} at the attachment to a thin tip. The direction is
		 * steered each step by yaw wobble and a gradual vertical bend, so the branch sweeps like a limb.
		 * Past its midpoint it may fork once into one or two child branches, up to {@code maxDepth} levels deep.
		 * The outer part and the tip add canopy anchors and twigs.
		 *
		 * @param heading  Initial horizontal heading, in radians.
		 * @param slope    Initial vertical direction.
		 * @param bend     Per-step change of the vertical direction.
		 * @param depth    Current fork depth.
		 * @param maxDepth Maximum fork depth for this branch.
		 */
		void branch(double x, double y, double z, final double heading, final double length, final double radius,
				double slope, final double bend, final int depth, final int maxDepth) {
			double dx = Math.cos(heading);
			double dz = Math.sin(heading);
			double dy = slope;
			// Each step advances half a block, so consecutive balls overlap with no gaps. There
			// are always at least 2 steps.
			final int steps = Math.max(2, (int) Math.ceil(length * 2.0));
			boolean forked = false;
			for (int s = 1; s <= steps; s++) {
				final double f = (double) s / steps;
				// The direction is normalised on every step because bend keeps growing dy. Without
				// it, steep branches would take longer strides and leave holes.
				final double norm = Math.sqrt(dx * dx + dy * dy + dz * dz);
				x += dx / norm * 0.5;
				y += dy / norm * 0.5;
				z += dz / norm * 0.5;
				dy += bend;
				// This is a rotation in the horizontal plane by up to ±0.075 rad. It keeps the
				// horizontal length of (dx, dz) and changes only the heading.
				final double yaw = (this.random.nextDouble() - 0.5) * 0.15;
				final double cos = Math.cos(yaw);
				final double sin = Math.sin(yaw);
				final double ndx = dx * cos - dz * sin;
				dz = dx * sin + dz * cos;
				dx = ndx;
				final double r = radius * (1.0 - f) + 0.5 * f;
				this.ball(x, y, z, r, this.wood);
				// Terminal branches, at maxDepth, collect anchors from a quarter of their length.
				// Others collect them only on the outer 45%, leaving forked limbs bare near the
				// trunk.
				final boolean outer = depth >= maxDepth ? f > 0.25 : f > 0.55;
				if (outer) {
					this.anchors.add(new double[]{ x, y + 0.5, z });

					if (s % 2 == 0 && this.random.nextDouble() < 0.6) {
						this.twig(x, y, z, Math.atan2(dz, dx));
					}
				}

				// A branch forks at most once, at a point between 50% and 65% of its length.
				// Recursion ends because depth grows by one per level.
				if (!forked && depth < maxDepth && f >= 0.5 + this.random.nextDouble() * 0.15) {
					forked = true;
					final double forkHeading = Math.atan2(dz, dx);
					final int children = 1 + this.random.nextInt(2);
					for (int c = 0; c < children; c++) {
						// The first child swings one way and the second the other, so a two-way
						// fork spreads on both sides of the parent heading.
						final double spread = (0.4 + this.random.nextDouble() * 0.4) * (c == 0 ? 1 : -1);
						// A child inherits the remaining length plus 10% plus one block, so even
						// late forks get a visible stub.
						this.branch(x, y, z, forkHeading + spread, length * (1.0 - f) * 1.1 + 1.0,
								Math.max(0.5, r * 0.7), slope + 0.15, bend, depth + 1, maxDepth);
					}
				}
			}

			// The tip always adds an anchor and a twig, even when the outer check never passed, so
			// short branches still carry leaves.
			this.anchors.add(new double[]{ x, y + 0.5, z });
			this.twig(x, y, z, Math.atan2(dz, dx));
		}

		/**
		 * Grow a single twig: a short outward-and-up run that adds canopy anchors along it, laid in wood on trees
		 * at least 16 blocks tall.
		 */
		void twig(double x, double y, double z, final double heading) {
			final double angle = heading + (this.random.nextDouble() - 0.5) * 2.4;
			final double rise = 0.3 + this.random.nextDouble() * 0.6;
			final double length = 1.0 + this.random.nextDouble() * Math.max(1.0, this.height * 0.05);
			final boolean solid = this.height >= 16;
			// Anchors are added every half block even when the twig is not laid in wood, so short
			// trees still get leaf tufts along it.
			for (double d = 0.5; d <= length; d += 0.5) {
				final double tx = x + Math.cos(angle) * d;
				final double ty = y + rise * d;
				final double tz = z + Math.sin(angle) * d;
				if (solid) {
					// This goes through place, so the twig wood can replace leaves but never the
					// trunk log.
					this.place(BlockPos.containing(tx, ty, tz), this.wood);
				}

				this.anchors.add(new double[]{ tx, ty + 0.5, tz });
			}
		}

		/**
		 * Grow {@code count} major limbs from the trunk column between fractional heights {@code [fromT, toT]},
		 * spreading them golden-angle around the spine.
		 */
		void limbs(final int count, final double fromT, final double toT, final double minLen,
				final double maxLen, final double minSlope, final double maxSlope, final double bend,
				final int maxDepth, final double thickness) {
			double angle = this.random.nextDouble() * Math.PI * 2.0;
			for (int i = 0; i < count; i++) {
				// 2.39996 rad is the golden angle. With ±0.2 rad jitter, successive limbs never
				// line up vertically.
				angle += 2.39996 + (this.random.nextDouble() - 0.5) * 0.4;
				// Limb i falls inside its own slice of [fromT, toT], so heights are stratified
				// instead of clustering.
				final double t = fromT + (toT - fromT) * (i + this.random.nextDouble()) / count;
				// The clamp keeps the index inside the trunk and below the top point even when toT
				// reaches 1.
				final int y = Mth.clamp((int) (t * this.height), 0, this.height - 1);
				final double length = this.height * (minLen + this.random.nextDouble() * (maxLen - minLen));
				// Heights above the split are capped so high limbs take the split radius, not the
				// thin leader radius.
				final double radius = Math.max(0.5, this.radiusAt(Math.min(y, this.height * this.splitT)) * thickness);
				final double slope = minSlope + this.random.nextDouble() * (maxSlope - minSlope);
				this.branch(this.spineX[y], this.base.getY() + y + 0.5, this.spineZ[y], angle, length, radius, slope, bend, 0, maxDepth);
			}
		}

		double topX() {
			return this.spineX[this.height];
		}

		double topZ() {
			return this.spineZ[this.height];
		}

		// endregion
		// region Crowns

		/**
		 * Round/wide crown: grow major limbs from the mid-trunk then fill the silhouette with {@link #canopy}.
		 * @param wide Use the wide variant: wider, lower, heavier limbs.
		 */
		void roundCrown(final boolean wide) {
			// Trees under 10 blocks skip limb growth entirely.
			if (this.height < 10) {
				this.smallCrown(wide ? 0.42 : 0.32, 1.0);
				return;
			}

			final int depth = this.height >= 40 ? 3 : this.height >= 24 ? 2 : this.height >= 14 ? 1 : 0;
			// Height 30 gives 4 major limbs and 3 minor ones. Minor limbs fork one level less than
			// major ones.
			final int major = Mth.clamp(3 + this.height / 20, 3, 5);
			final int minor = Mth.clamp(this.height / 8, 2, 8);
			final double split = this.splitT;
			if (wide) {
				//Heavier, lower, wider-sweeping boughs.
				this.limbs(major, split - 0.03, split + 0.05, 0.42, 0.58, 0.15, 0.40, 0.012, depth, 0.75);
				this.limbs(minor, split + 0.10, 0.90, 0.22, 0.35, 0.20, 0.50, 0.010, Math.max(0, depth - 1), 0.50);
			} else {
				this.limbs(major, split - 0.03, split + 0.05, 0.38, 0.52, 0.45, 0.85, 0.000, depth, 0.75);
				this.limbs(minor, split + 0.12, 0.90, 0.20, 0.32, 0.35, 0.75, 0.015, Math.max(0, depth - 1), 0.50);
			}

			this.topAnchors(0.10);
			this.canopy(this.leafReach(), wide ? 1.1 : 1.0, wide ? 1.4 : 1.2, wide ? 0.85 : 1.0);
		}

		/**
		 * Tall crown: slender side-growing boughs above the split, then a narrow plume canopy rather than a low
		 * spreading umbrella.
		 */
		void tallCrown() {
			if (this.height < 10) {
				this.smallCrown(0.22, 0.85);
				return;
			}

			this.limbs(Math.max(3, this.height / 4), 0.45, 0.92, 0.10, 0.18, 0.60, 0.90, 0.020, this.height >= 24 ? 1 : 0, 0.50);
			this.topAnchors(0.50);
			this.canopy(this.leafReach() * 0.85, 0.85, 1.15, 1.0);
		}

		/**
		 * Anchors along the upper trunk plus a few scattered around the top, then a small canopy, for trees too
		 * short for full limb growth.
		 */
		void smallCrown(final double spread, final double squash) {
			this.topAnchors(0.35);
			final int extra = 4 + this.random.nextInt(3);
			final double reach = this.height * spread;
			for (int i = 0; i < extra; i++) {
				final double angle = this.random.nextDouble() * Math.PI * 2.0;
				final double d = reach * (0.4 + this.random.nextDouble() * 0.6);
				this.anchors.add(new double[]{ this.topX() + Math.cos(angle) * d, this.base.getY() + this.height * (0.75 + this.random.nextDouble() * 0.2), this.topZ() + Math.sin(angle) * d });
			}

			this.canopy(Math.max(1.8, this.height * 0.25), squash, squash * 1.3, 1.0);
		}

		/**
		 * Add the trunk centerline points as canopy anchors, covering the top {@code topFraction} of the trunk.
		 *
		 * @param topFraction Fraction of trunk height (upward) to contribute anchors from.
		 */
		void topAnchors(final double topFraction) {
			// Height 20 with topFraction 0.1 adds spine points 18, 19 and 20.
			final int from = (int) (this.height * (1.0 - topFraction));
			for (int y = from; y <= this.height; y++) {
				this.anchors.add(new double[]{ this.spineX[y], this.base.getY() + y + 0.5, this.spineZ[y] });
			}
		}

		/**
		 * Leaf reach around the anchors, scaled with height and clamped.
		 */
		double leafReach() {
			return Mth.clamp(this.height * 0.10, 2.4, 6.5);
		}

		/**
		 * Conifer crown: on trees at least 20 blocks tall, thin wood boughs every other block up the lower crown,
		 * then stacked leaf whorls narrowing from the bottom to the tip.
		 */
		void coneCrown() {
			final int bottom = (int) (this.height * 0.20);
			final double radius = Math.max(2.0, this.height * 0.22 + this.baseRadius);

			//Thin boughs tapering from a fraction of the trunk radius to the tip.
			if (this.height >= 20) {
				// Boughs go every second block and stop 3 blocks under the top, where the whorls
				// alone form the tip.
				for (int y = bottom; y < this.height - 3; y += 2) {
					final double t = (double) (y - bottom) / (this.height - bottom);
					// Reach shrinks linearly with height, and boughs shorter than 1.5 blocks are
					// skipped.
					final double reach = radius * (1.0 - t) * 0.80;
					if (reach < 1.5) {
						continue;
					}

					final double angle = this.random.nextDouble() * Math.PI * 2.0;
					final double r = Math.max(0.5, this.radiusAt(y) * 0.4);
					final double sx = this.spineX[y];
					final double sz = this.spineZ[y];
					for (double d = 0.0; d <= reach; d += 0.5) {
						// Each bough droops 0.15 blocks per block outward and thins to 0.5 at its
						// end.
						this.ball(sx + Math.cos(angle) * d, this.base.getY() + y - d * 0.15, sz + Math.sin(angle) * d, r * (1.0 - d / reach) + 0.5 * d / reach, this.wood);
					}
				}
			}

			//Stacked whorls narrowing from base to tip, every third one pulled inward.
			final int span = this.height + 1 - bottom;
			for (int y = bottom; y <= this.height + 1; y++) {
				final double t = (double) (y - bottom) / span;
				double r = radius * (1.0 - t) + 0.5;
				if ((y - bottom) % 3 == 2) {
					r *= 0.65;
				}

				// Layers above the trunk top reuse the last spine point, since the spine ends at
				// index height.
				final int at = Math.min(y, this.height);
				this.disc(this.spineX[at], this.spineZ[at], this.base.getY() + y, r, this.leaves, true);
			}

			this.leaf(BlockPos.containing(this.topX(), this.base.getY() + this.height + 2, this.topZ()));
		}

		/**
		 * Flat crown: a few limbs around the split height carry a broad, flattened canopy.
		 */
		void flatCrown() {
			if (this.height >= 10) {
				this.limbs(Mth.clamp(2 + this.height / 10, 2, 6), this.splitT - 0.05, this.splitT + 0.15, 0.30, 0.45,
						0.50, 0.90, -0.010, this.height >= 24 ? 1 : 0, 0.70);
			}

			//Flat leaf pad anchors scattered around the trunk top.
			final double pad = Math.max(2.5, this.height * 0.25);
			this.topAnchors(0.06);
			for (int i = 0; i < 6; i++) {
				final double angle = this.random.nextDouble() * Math.PI * 2.0;
				final double d = pad * this.random.nextDouble();
				this.anchors.add(new double[]{ this.topX() + Math.cos(angle) * d, this.base.getY() + this.height + 0.5, this.topZ() + Math.sin(angle) * d });
			}

			this.canopy(this.leafReach(), 1.9, 2.4, 0.60);
		}

		/**
		 * Fill leaves around the anchors: a block becomes a leaf when it lies within a noise-varied reach of its
		 * nearest anchor (vertical distance squashed) and inside a lumpy dome over all anchors, with noise holes
		 * toward the outer part of the reach.
		 */
		void canopy(final double reach, final double squashUp, final double squashDown, final double domeVertical) {
			// With no anchors there is nothing to measure distance to, and the dome centroid would
			// divide by zero.
			if (this.anchors.isEmpty()) {
				return;
			}

			//Crown envelope: an ellipsoid around the anchors' centroid.
			double sumX = 0.0;
			double sumZ = 0.0;
			double lowY = Double.MAX_VALUE;
			double highY = -Double.MAX_VALUE;
			for (final double[] a : this.anchors) {
				sumX += a[0];
				sumZ += a[2];
				lowY = Math.min(lowY, a[1]);
				highY = Math.max(highY, a[1]);
			}

			final double domeX = sumX / this.anchors.size();
			final double domeZ = sumZ / this.anchors.size();
			final double[] spread = new double[this.anchors.size()];
			for (int i = 0; i < spread.length; i++) {
				final double[] a = this.anchors.get(i);
				spread[i] = Math.sqrt(sq(a[0] - domeX) + sq(a[2] - domeZ));
			}

			Arrays.sort(spread);
			// The dome uses the 99th-percentile spread, so a few far-flung twig anchors do not
			// inflate the crown envelope.
			final double domeRadius = spread[Math.min(spread.length - 1, (int) (spread.length * 0.99))] + reach * 0.7;
			final double domeY = (lowY + highY) / 2.0 + reach * 0.25;
			final double domeHalfHeight = ((highY - lowY) / 2.0 + reach * 0.8) * domeVertical;

			//Bucket anchors into a hash grid so the per-block proximity search stays cheap.
			final int cell = (int) Math.ceil(reach * 2.0) + 1;
			final Map<Long, List<double[]>> grid = new HashMap<>();
			int minX = Integer.MAX_VALUE;
			int minY = Integer.MAX_VALUE;
			int minZ = Integer.MAX_VALUE;
			int maxX = Integer.MIN_VALUE;
			int maxY = Integer.MIN_VALUE;
			int maxZ = Integer.MIN_VALUE;
			for (final double[] a : this.anchors) {
				grid.computeIfAbsent(cellKey(Mth.floor(a[0] / cell), Mth.floor(a[1] / cell), Mth.floor(a[2] / cell)), k -> new ArrayList<>()).add(a);
				// The scan box is padded by 2 × reach + 1 around every anchor to cover the widest
				// leaf limit.
				minX = Math.min(minX, Mth.floor(a[0] - reach * 2.0 - 1.0));
				minY = Math.min(minY, Mth.floor(a[1] - reach * 2.0 - 1.0));
				minZ = Math.min(minZ, Mth.floor(a[2] - reach * 2.0 - 1.0));
				maxX = Math.max(maxX, Mth.ceil(a[0] + reach * 2.0 + 1.0));
				maxY = Math.max(maxY, Mth.ceil(a[1] + reach * 2.0 + 1.0));
				maxZ = Math.max(maxZ, Mth.ceil(a[2] + reach * 2.0 + 1.0));
			}

			//Sample the noise at two scales and layers for the ragged silhouette.
			for (int x = minX; x <= maxX; x++) {
				for (int z = minZ; z <= maxZ; z++) {
					for (int y = minY; y <= maxY; y++) {
						final double px = x + 0.5;
						final double py = y + 0.5;
						final double pz = z + 0.5;
						final double best = this.nearest(grid, cell, px, py, pz, squashUp, squashDown);
						// MAX_VALUE means no anchor lies in the neighbouring cells, so this block
						// cannot be a leaf.
						if (best == Double.MAX_VALUE) {
							continue;
						}

						final double distance = Math.sqrt(best);
						//Ragged outer boundary; the vertical axis of the dome is scaled by domeVertical.
						final double lump = this.noise(x, y, z, 4.5, 0);
						// Noise varies the reach between 0.7 and 1.3 times its base value.
						double limit = reach * (0.7 + 0.6 * lump);
						final double dome = sq((px - domeX) / domeRadius) + sq((pz - domeZ) / domeRadius) + sq((py - domeY) / domeHalfHeight);
						// The dome edge wobbles by ±0.175 with the same noise, so the envelope is
						// lumpy and not a clean ellipsoid.
						if (dome > 1.0 + (lump - 0.5) * 0.35) {
							continue;
						}

						if (dome < 0.55) {
							//Deep interior: reach further so the core stays filled.
							limit *= 1.5;
						}

						// Holes appear only in the outer 40% of the limit, where a second noise
						// layer falls below 0.12.
						if (distance > limit || (distance > limit * 0.6 && this.noise(x, y, z, 2.2, 1) < 0.12)) {
							continue;
						}

						// This goes through leaf, so it never replaces wood or log already placed.
						this.leaf(new BlockPos(x, y, z));
					}
				}
			}
		}

		/**
		 * Smallest anchor-to-point distance (squared, with axis-squashed vertical) within adjacent grid cells.
		 */
		double nearest(final Map<Long, List<double[]>> grid, final int cell, final double px, final double py,
				final double pz, final double squashUp, final double squashDown) {
			final int cx = Mth.floor(px / cell);
			final int cy = Mth.floor(py / cell);
			final int cz = Mth.floor(pz / cell);
			double best = Double.MAX_VALUE;
			for (int dx = -1; dx <= 1; dx++) {
				for (int dy = -1; dy <= 1; dy++) {
					for (int dz = -1; dz <= 1; dz++) {
						final List<double[]> list = grid.get(cellKey(cx + dx, cy + dy, cz + dz));
						if (list == null) {
							continue;
						}

						for (final double[] a : list) {
							final double vy = py - a[1];
							// A larger squash factor shortens leaf reach on that side. With
							// squashDown 1.2, leaves hang only reach/1.2 below an anchor.
							final double d = sq(px - a[0]) + sq(vy * (vy > 0 ? squashUp : squashDown)) + sq(pz - a[2]);
							if (d < best) {
								best = d;
							}
						}
					}
				}
			}

			return best;
		}

		/**
		 * Pack three integer cell coordinates into one 63-bit key for the anchor grid (21 bits per axis).
		 */
		static long cellKey(final int x, final int y, final int z) {
			// Each axis is masked to 21 bits, so negative cells wrap in two's complement. Cells
			// exactly 2^21 apart would share a key.
			return (x & 0x1FFFFFL) | ((y & 0x1FFFFFL) << 21) | ((z & 0x1FFFFFL) << 42);
		}

		/**
		 * 3D value noise in {@code [0, 1]}: trilinearly interpolated integer-lattice hashes. Used to lump up
		 * the canopy silhouette. The {@code layer} decorrelates independent noise fields.
		 *
		 * @param x     X position.
		 * @param y     Y position.
		 * @param z     Z position.
		 * @param scale Feature size in blocks.
		 * @param layer Seed decorrelation index.
		 */
		double noise(final int x, final int y, final int z, final double scale, final int layer) {
			final double fx = x / scale;
			final double fy = y / scale;
			final double fz = z / scale;
			final int ix = Mth.floor(fx);
			final int iy = Mth.floor(fy);
			final int iz = Mth.floor(fz);
			final double tx = smooth(fx - ix);
			final double ty = smooth(fy - iy);
			final double tz = smooth(fz - iz);
			final double c000 = this.hash(ix, iy, iz, layer);
			final double c100 = this.hash(ix + 1, iy, iz, layer);
			final double c010 = this.hash(ix, iy + 1, iz, layer);
			final double c110 = this.hash(ix + 1, iy + 1, iz, layer);
			final double c001 = this.hash(ix, iy, iz + 1, layer);
			final double c101 = this.hash(ix + 1, iy, iz + 1, layer);
			final double c011 = this.hash(ix, iy + 1, iz + 1, layer);
			final double c111 = this.hash(ix + 1, iy + 1, iz + 1, layer);
			final double x00 = Mth.lerp(tx, c000, c100);
			final double x10 = Mth.lerp(tx, c010, c110);
			final double x01 = Mth.lerp(tx, c001, c101);
			final double x11 = Mth.lerp(tx, c011, c111);
			return Mth.lerp(tz, Mth.lerp(ty, x00, x10), Mth.lerp(ty, x01, x11));
		}

		/**
		 * Cubic Hermite ease of one interpolation weight, so the noise is smooth rather than faceted.
		 */
		static double smooth(final double t) {
			return t * t * (3.0 - 2.0 * t);
		}

		/**
		 * Pseudo-random value in {@code [0, 1)} for a lattice corner, seeded per tree and layer.
		 */
		double hash(final int x, final int y, final int z, final int layer) {
			// The layer is multiplied by a large odd constant so each layer starts from an
			// unrelated seed.
			long h = this.seed + layer * 7146057691288625177L;
			h ^= x * 0x9E37_79B9_7F4A_7C15L;
			h ^= y * 0xC2B2_AE3D_27D4_EB4FL;
			h ^= z * 0x1656_67B1_9E37_79F9L;
			// These xor-shift and multiply rounds spread every input bit over the whole word, so
			// neighbouring lattice points get unrelated values.
			h ^= h >>> 33;
			h *= 0xFF51_AFD7_ED55_8CCDL;
			h ^= h >>> 33;
			h *= 0xC4CE_B9FE_1A85_EC53L;
			h ^= h >>> 33;
			// The top 53 bits fill a double mantissa, giving a uniform value in [0, 1).
			return (h >>> 11) * (1.0 / (1L << 53));
		}

		// endregion
		// region Placement

		/**
		 * Fill a horizontal circular cross-section in a single plane. If no block center falls inside, the block
		 * at the center is placed instead.
		 *
		 * @param cx     Center X.
		 * @param cz     Center Z.
		 * @param y      Plane Y.
		 * @param radius Disc radius in blocks.
		 * @param state  Block the cross-section becomes.
		 * @param ragged Randomly erode the rim.
		 */
		void disc(final double cx, final double cz, final int y, final double radius, final BlockState state,
				final boolean ragged) {
			// The extra ring covers blocks whose centres lie within the radius when the centre is
			// off-grid.
			final int r = (int) Math.ceil(radius) + 1;
			final int bx = (int) Math.floor(cx);
			final int bz = (int) Math.floor(cz);
			boolean any = false;
			for (int dx = -r; dx <= r; dx++) {
				for (int dz = -r; dz <= r; dz++) {
					final double d = Math.sqrt(sq(bx + dx + 0.5 - cx) + sq(bz + dz + 0.5 - cz));
					// Ragged discs shrink the rim by up to 0.6 blocks per position. Solid discs
					// get a 0.01 tolerance so exact-radius centres are kept.
					final double limit = ragged ? radius - this.random.nextDouble() * 0.6 : radius + 0.01;
					if (d <= limit) {
						this.place(new BlockPos(bx + dx, y, bz + dz), state);
						any = true;
					}
				}
			}

			// A radius under half a block can miss every block centre, and this fallback keeps the
			// stroke continuous.
			if (!any) {
				this.place(BlockPos.containing(cx, y, cz), state);
			}
		}

		/**
		 * Fill a solid sphere of the given state (branches, roots and boughs).
		 */
		void ball(final double cx, final double cy, final double cz, final double radius, final BlockState state) {
			final int r = (int) Math.ceil(radius);
			final int bx = (int) Math.floor(cx);
			final int by = (int) Math.floor(cy);
			final int bz = (int) Math.floor(cz);
			boolean any = false;
			for (int dx = -r; dx <= r; dx++) {
				for (int dy = -r; dy <= r; dy++) {
					for (int dz = -r; dz <= r; dz++) {
						final double d = sq(bx + dx + 0.5 - cx) + sq(by + dy + 0.5 - cy) + sq(bz + dz + 0.5 - cz);
						if (d <= radius * radius + 0.01) {
							this.place(new BlockPos(bx + dx, by + dy, bz + dz), state);
							any = true;
						}
					}
				}
			}

			// This fallback is the same one disc uses: tiny or off-centre balls still place at
			// least one block.
			if (!any) {
				this.place(BlockPos.containing(cx, cy, cz), state);
			}
		}

		/**
		 * Store one block: leaves only fill empty positions (putIfAbsent), wood fills empty positions or replaces
		 * a leaf, and any other state overwrites unconditionally.
		 *
		 * @param pos   Integer block position.
		 * @param state State to store.
		 */
		void place(final BlockPos pos, final BlockState state) {
			// States are compared by reference against the shared field instances. The trunk log
			// falls to the last branch and overwrites anything. Wood never replaces log. Leaves
			// never replace anything.
			if (state == this.leaves) {
				this.leaf(pos);
			} else if (state == this.wood) {
				final BlockState existing = this.out.get(pos);
				if (existing == null || existing == this.leaves) {
					this.out.put(pos, this.wood);
				}
			} else {
				this.out.put(pos, state);
			}
		}

		/**
		 * Store a leaf only where nothing has been placed yet.
		 */
		void leaf(final BlockPos pos) {
			this.out.putIfAbsent(pos, this.leaves);
		}

		// endregion

		static double sq(final double v) {
			return v * v;
		}
	}
}
