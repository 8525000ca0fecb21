// Stand-in for Minecraft's ProblemReporter (host API; the host can't be had here).
package net.minecraft.util;

/** Where problems met while reading or writing saved data go. */
public interface ProblemReporter {
    /** Drops every problem. */
    ProblemReporter DISCARDING = new ProblemReporter() {
    };
}
