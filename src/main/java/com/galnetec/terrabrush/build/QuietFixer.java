package com.galnetec.terrabrush.build;

import com.galnetec.terrabrush.TerraBrush;

import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.filter.AbstractFilter;

/**
 * Silences the data fixer's "Unsupported key" log lines while a piece of work
 * runs, counting them instead and logging one summary line at the end.
 *
 * <p>A log4j filter on the DFU logger, installed once; it only acts on threads
 * currently inside {@link #run}, whose count is kept per thread.
 */
public final class QuietFixer {
    private static final String LOGGER = "com.mojang.datafixers.DataFixerUpper";
    /**
     * Set only while the thread is inside run; the filter counts into this array.
     */
    private static final ThreadLocal<int[]> COUNT = new ThreadLocal<>();
    private static boolean installed;

    private QuietFixer() {
    }

    /** Runs {@code work} and, in the log, summarises the failed updates it caused. */
    public static <T> T run(String what, Supplier<T> work) {
        install();
        int[] count = new int[1];
        // A nested run replaces this array, and its finally clears the slot, so the outer call
        // stops counting once the nested one returns.
        COUNT.set(count);
        try {
            return work.get();
        } finally {
            // Cleared even when work throws, so the filter stops counting on this thread.
            COUNT.remove();
            if (count[0] > 0) {
                TerraBrush.LOGGER.info(
                        "{}: {} old block entities couldn't be updated by the data fixer and were kept as they were",
                        what, count[0]);
            }
        }
    }

    /** Adds the filter to the DFU logger's configuration once. */
    private static synchronized void install() {
        if (installed) {
            return;
        }
        // Set before trying, so a failure isn't retried on every run.
        installed = true;
        try {
            // Only a log4j-core context can take a filter; other logging setups are left alone.
            if (LogManager.getContext(false) instanceof LoggerContext ctx) {
                // getLoggerConfig falls back to the nearest configured ancestor, possibly root,
                // which is why the filter checks the logger name itself.
                LoggerConfig logger = ctx.getConfiguration().getLoggerConfig(LOGGER);
                // NEUTRAL on both sides, so lines the filter doesn't claim pass on to the other
                // filters.
                logger.addFilter(new AbstractFilter(Filter.Result.NEUTRAL, Filter.Result.NEUTRAL) {
                    @Override
                    public Filter.Result filter(LogEvent event) {
                        int[] count = COUNT.get();
                        if (count != null && LOGGER.equals(event.getLoggerName())
                                && event.getMessage() != null
                                && event.getMessage().getFormattedMessage().startsWith("Unsupported key")) {
                            count[0]++;
                            return Filter.Result.DENY;
                        }
                        return Filter.Result.NEUTRAL;
                    }
                });
                // Pushes the changed configuration to the live loggers.
                ctx.updateLoggers();
            }
        } catch (RuntimeException | LinkageError e) {
            // If the logger API ever shifts, the only cost is the log lines returning.
            TerraBrush.LOGGER.debug("Couldn't quiet the data fixer's log", e);
        }
    }
}
