package com.k15t.scroll.runtime.confluence.logging;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.log4j.Level;

/**
 * This defines the main Scroll logging manager interface. This manager
 * can enable or disable certain loggers.
 */
public interface LoggingManager {

    /**
     * @param logLevel                  Log level as defined in {@link Level}
     * @throws IllegalArgumentException if the given logger name is not acceptable.
     */
    void addLogger(String loggerName, Level logLevel) throws IllegalArgumentException;

    /**
     * Adds a logger for the given class.
     *
     * @param loggingClass the class used to create the logger instance.
     * @param logLevel     Log level as defined in {@link Level}
     * @throws IllegalArgumentException if the given class is not acceptable
     */
    void addLogger(Class loggingClass, Level logLevel) throws IllegalArgumentException;

    /**
     * Simple list variant of the {@link #addLogger(String, Level)} signature.
     *
     * @throws IllegalArgumentException If any logger name is not acceptable.
     */
    void addLoggers(List<Pair<String, Level>> loggers) throws IllegalArgumentException;

    /**
     * Disables the logger with the given name.
     */
    void disableLogger(String loggerName) throws IllegalArgumentException;
}
