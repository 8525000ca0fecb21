/*
 * Erodes a square grid of height samples in place. In RAIN mode, erode scatters droplets over a
 * disc and traces each with rainDrop, then runs one weathering pass; WEATHER mode runs six
 * weathering passes and nothing else. rainDrop reads heights by bilinear interpolation over the
 * four corners of its current cell and moves one unit per step along a blend of its previous
 * heading and the downhill gradient. It erodes or deposits through add, which spreads an amount
 * over those same four corners with the same weights. cellOk guards every corner read, so a NaN
 * sample or the grid edge ends a droplet.
 */
package com.galnetec.terrabrush.tool;

import net.minecraft.util.RandomSource;

/** Hydraulic erosion: droplets that carry sediment downhill, and talus weathering. */
public final class ErosionTools {
    public static final int RAIN = 0;
    public static final int WEATHER = 1;

    private ErosionTools() {}

    private static final double INERTIA = 0.3;
    private static final double CAPACITY = 4.0;
    private static final double MIN_SLOPE = 0.05;
    private static final double DEPOSIT_RATE = 0.1;
    private static final double ERODE_RATE = 0.1;
    private static final double GRAVITY = 4.0;
    private static final double EVAPORATE = 0.03;
    private static final double MAX_ERODE_STEP = 0.6;
    private static final double TALUS = 1.0;

    /** Mutable square grid of height samples; NaN marks missing samples. */
    public static final class Grid {
        final int n;
        final double[] h;

        public Grid(int n) {
            this.n = n;
            this.h = new double[n * n];
        }

        public double get(int i, int j) {
            return h[i * n + j];
        }

        public void set(int i, int j, double y) {
            h[i * n + j] = y;
        }

        boolean valid(int i, int j) {
            return i >= 0 && j >= 0 && i < n && j < n && !Double.isNaN(h[i * n + j]);
        }

        /** Independent copy of the samples. */
        public Grid copy() {
            Grid g = new Grid(n);
            System.arraycopy(h, 0, g.h, 0, h.length);
            return g;
        }
    }

    /**
     * Erodes the grid in place. Droplets start in a disc of the given radius around the center
     * cell but may wander past it. @param mode RAIN simulates droplets followed by one weathering
     * pass; WEATHER only relaxes steep slopes.
     */
    public static void erode(Grid grid, int center, int radius, int mode, RandomSource random) {
        if (mode == WEATHER) {
            weather(grid, 6);
            return;
        }
        // A quarter of the disc area, at least 16; radius 10 gives (int) 78.5 = 78 drops, each
        // limited to 32 steps.
        int drops = Math.max(16, (int) (Math.PI * radius * radius * 0.25));
        int maxSteps = radius * 2 + 12;
        for (int d = 0; d < drops; d++) {
            double angle = random.nextDouble() * Math.PI * 2;
            // Taking the square root of the uniform value spreads start points evenly over the
            // disc area instead of bunching them near the center; the +0.5 puts the disc center in
            // the middle of the center cell.
            double dist = Math.sqrt(random.nextDouble()) * radius;
            rainDrop(grid, center + 0.5 + Math.cos(angle) * dist, center + 0.5 + Math.sin(angle) * dist, maxSteps, random);
        }
        weather(grid, 1);
    }

    private static void rainDrop(Grid g, double x, double z, int maxSteps, RandomSource random) {
        double dirX = 0, dirZ = 0, speed = 1, water = 1, sediment = 0;
        for (int step = 0; step < maxSteps; step++) {
            int i = (int) Math.floor(x), j = (int) Math.floor(z);
            // All four corners must be inside the grid and not NaN; a j + 1 equal to n would
            // otherwise index into the next row of the flat array.
            if (!cellOk(g, i, j)) return;
            double fx = x - i, fz = z - j;
            double h00 = g.get(i, j), h10 = g.get(i + 1, j), h01 = g.get(i, j + 1), h11 = g.get(i + 1, j + 1);
            double height = bilinear(h00, h10, h01, h11, fx, fz);
            // These are the partial derivatives of the bilinear surface along x and z at the
            // droplet's position.
            double gradX = (h10 - h00) * (1 - fz) + (h11 - h01) * fz;
            double gradZ = (h01 - h00) * (1 - fx) + (h11 - h10) * fx;
            // The droplet keeps 30% of its old heading and steers 70% downhill.
            dirX = dirX * INERTIA - gradX * (1 - INERTIA);
            dirZ = dirZ * INERTIA - gradZ * (1 - INERTIA);
            double len = Math.sqrt(dirX * dirX + dirZ * dirZ);
            // On flat ground the gradient vanishes, so a random heading keeps the droplet moving.
            if (len < 1e-6) {
                double angle = random.nextDouble() * Math.PI * 2;
                dirX = Math.cos(angle);
                dirZ = Math.sin(angle);
            } else {
                dirX /= len;
                dirZ /= len;
            }
            double nx = x + dirX, nz = z + dirZ;
            int ni = (int) Math.floor(nx), nj = (int) Math.floor(nz);
            if (!cellOk(g, ni, nj)) {
                add(g, i, j, fx, fz, sediment); // off the grid: drop everything carried
                return;
            }
            double newHeight = bilinear(g.get(ni, nj), g.get(ni + 1, nj), g.get(ni, nj + 1), g.get(ni + 1, nj + 1), nx - ni, nz - nj);
            double dh = newHeight - height;
            // Downhill drops raise capacity; for example, dh = -0.5 with speed 1 and water 1 gives
            // 0.5 * 4 = 2. Uphill or flat steps fall back to the 0.05 slope, giving 0.2.
            double capacity = Math.max(-dh, MIN_SLOPE) * speed * water * CAPACITY;
            if (sediment > capacity || dh > 0) {
                // Going uphill fills the rise with at most the carried sediment; otherwise 10% of
                // the surplus over capacity settles.
                double deposit = dh > 0 ? Math.min(dh, sediment) : (sediment - capacity) * DEPOSIT_RATE;
                sediment -= deposit;
                add(g, i, j, fx, fz, deposit);
            } else {
                // With capacity 2, no sediment and dh = -0.5, this takes min(0.2, 0.5, 0.6) = 0.2,
                // so a step never digs deeper than the drop it just made.
                double take = Math.min(Math.min((capacity - sediment) * ERODE_RATE, -dh), MAX_ERODE_STEP);
                sediment += take;
                add(g, i, j, fx, fz, -take);
            }
            // A descent speeds the droplet up: speed 1 with dh = -0.5 gives sqrt(3) ≈ 1.73. The
            // 0.01 floor keeps the root real after a climb.
            speed = Math.sqrt(Math.max(0.01, speed * speed - dh * GRAVITY));
            water *= 1 - EVAPORATE;
            x = nx;
            z = nz;
        }
        // A droplet that runs out of steps leaves its remaining sediment where it stopped.
        int i = (int) Math.floor(x), j = (int) Math.floor(z);
        if (cellOk(g, i, j)) add(g, i, j, x - i, z - j, sediment);
    }

    private static boolean cellOk(Grid g, int i, int j) {
        return g.valid(i, j) && g.valid(i + 1, j) && g.valid(i, j + 1) && g.valid(i + 1, j + 1);
    }

    private static double bilinear(double h00, double h10, double h01, double h11, double fx, double fz) {
        return h00 * (1 - fx) * (1 - fz) + h10 * fx * (1 - fz) + h01 * (1 - fx) * fz + h11 * fx * fz;
    }

    private static void add(Grid g, int i, int j, double fx, double fz, double amount) {
        if (amount == 0) return;
        g.set(i, j, g.get(i, j) + amount * (1 - fx) * (1 - fz));
        g.set(i + 1, j, g.get(i + 1, j) + amount * fx * (1 - fz));
        g.set(i, j + 1, g.get(i, j + 1) + amount * (1 - fx) * fz);
        g.set(i + 1, j + 1, g.get(i + 1, j + 1) + amount * fx * fz);
    }

    /** Talus angle of repose: material slides to the lowest neighbor beyond the slope limit. */
    private static void weather(Grid g, int passes) {
        int[][] neighbors = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}};
        for (int pass = 0; pass < passes; pass++) {
            for (int i = 0; i < g.n; i++) {
                for (int j = 0; j < g.n; j++) {
                    if (!g.valid(i, j)) continue;
                    double h = g.get(i, j);
                    int li = -1, lj = -1;
                    double drop = 0;
                    for (int[] d : neighbors) {
                        int ni = i + d[0], nj = j + d[1];
                        if (!g.valid(ni, nj)) continue;
                        // Diagonal neighbors are about sqrt(2) away, so their height difference is
                        // divided by 1.414 to get a slope.
                        double slope = (h - g.get(ni, nj)) / (d[0] != 0 && d[1] != 0 ? 1.414 : 1);
                        if (slope > drop) {
                            drop = slope;
                            li = ni;
                            lj = nj;
                        }
                    }
                    if (li >= 0 && drop > TALUS) {
                        // Moves 40% of the excess over the talus limit; a slope of 2 moves 0.4.
                        // Updates land in place, so later cells in the same pass already see the
                        // new heights.
                        double move = (drop - TALUS) * 0.4;
                        g.set(i, j, h - move);
                        g.set(li, lj, g.get(li, lj) + move);
                    }
                }
            }
        }
    }
}
