/*
 * Checks the log4j levels set by the logging manager bean taken from the test host. Adding a
 * logger sets its level once, and disabling it sets the level to OFF. A logger name in an
 * unrelated package such as org.example is refused with IllegalArgumentException.
 */
package com.k15t.scroll.runtime.confluence.logging;

import com.k15t.scroll.runtime.confluence.TestHost;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class LoggingManagerTest {

    @Test
    public void addsLoggerOnceAndDisablesIt() throws Exception {
        LoggingManager loggingManager = TestHost.get().getBean(LoggingManager.class);
        loggingManager.addLogger("com.k15t.test.logging", Level.DEBUG);
        assertEquals(Level.DEBUG, LogManager.getLogger("com.k15t.test.logging").getLevel());

        // A second add for the same name keeps the level from the first add, so DEBUG rather than
        // ERROR is expected.
        loggingManager.addLogger("com.k15t.test.logging", Level.ERROR);
        assertEquals(Level.DEBUG, LogManager.getLogger("com.k15t.test.logging").getLevel());

        loggingManager.disableLogger("com.k15t.test.logging");
        assertEquals(Level.OFF, LogManager.getLogger("com.k15t.test.logging").getLevel());
    }

    @Test
    public void refusesLoggersOutsideK15t() throws Exception {
        try {
            TestHost.get().getBean(LoggingManager.class).addLogger("org.example.Foo", Level.DEBUG);
            fail("a logger outside com.k15t was accepted");
        } catch (IllegalArgumentException expected) {
            // expected
        }
    }
}
