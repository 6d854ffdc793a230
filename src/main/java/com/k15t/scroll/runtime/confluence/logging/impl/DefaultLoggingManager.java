/*
 * Configures log4j loggers by name at runtime, accepting only names that start with com.k15t.
 * addLogger sets a level and additivity only if the logger has no level of its own yet, so an
 * existing setup is never overwritten. disableLogger forces the level to OFF after validation. The
 * list and class variants delegate to addLogger(String, Level).
 */
package com.k15t.scroll.runtime.confluence.logging.impl;

import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.k15t.scroll.runtime.confluence.logging.LoggingManager;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@ExportAsService
@Component
public class DefaultLoggingManager implements LoggingManager {

    private static final Logger logger = LoggerFactory.getLogger(DefaultLoggingManager.class);

    @Override
    public void addLogger(String name, Level logLevel) throws IllegalArgumentException {
        logger.debug("Update logger {} and set logger level to {}", name, logLevel);

        validateName(name);

        // A logger counts as already set up only when it exists and carries its own level. An
        // existing logger with a null level, which inherits from its parent, is configured here.
        if (LogManager.exists(name) != null && LogManager.exists(name).getLevel() != null) {
            // only set up once
            logger.debug("Ignore setup logger for name {} because it already exists in the hierarchy.", name);
        } else {
            org.apache.log4j.Logger logger = LogManager.getLogger(name);
            logger.setLevel(logLevel);
            logger.setAdditivity(true);
        }
    }

    @Override
    public void addLoggers(List<Pair<String, Level>> loggers) throws IllegalArgumentException {
        if (logger != null) {
            for (Pair<String, Level> logger : loggers) {
                addLogger(logger.getKey(), logger.getValue());
            }
        }
    }

    @Override
    public void addLogger(Class loggingClass, Level logLevel) throws IllegalArgumentException {
        // getCanonicalName returns null for anonymous and local classes, and validateName then
        // rejects that null.
        addLogger(loggingClass.getCanonicalName(), logLevel);
    }

    @Override
    public void disableLogger(String name) throws IllegalArgumentException {
        logger.debug("Disable logger {}", name);

        validateName(name);

        // disables logging for the given logger name
        LogManager.getLogger(name).setLevel(Level.OFF);
    }

    private static void validateName(String name) throws IllegalArgumentException {
        // For example, com.k15t.scroll passes, while org.apache or null throws.
        if (name == null || !StringUtils.startsWith(name, "com.k15t")) {
            throw new IllegalArgumentException(
                    String.format("The given name %s is invalid. The name must not be null and must start with 'com.k15t'.", name));
        }
    }
}
