// Stand-in for Atlassian Events' EventPublisher: logs each event and hands it to the registered listeners (stubs/, no part of the app).
package com.atlassian.event.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventPublisher {

    private static final Logger logger = LoggerFactory.getLogger(EventPublisher.class);

    private final List<Consumer<Object>> listeners = new CopyOnWriteArrayList<>();

    public void publish(Object event) {
        logger.info("Event published: {}", event);
        listeners.forEach(listener -> listener.accept(event));
    }

    public void register(Consumer<Object> listener) {
        listeners.add(listener);
    }

    public void unregister(Consumer<Object> listener) {
        listeners.remove(listener);
    }
}
