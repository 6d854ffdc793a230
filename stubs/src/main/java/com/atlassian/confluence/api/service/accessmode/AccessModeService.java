// Stand-in for Confluence's AccessModeService: read-only mode from a host setting (stubs/, no part of the app).
package com.atlassian.confluence.api.service.accessmode;

import java.util.concurrent.Callable;

public class AccessModeService {

    private static final ThreadLocal<Boolean> exempt = ThreadLocal.withInitial(() -> false);
    private volatile boolean readOnly;

    public AccessModeService(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isReadOnlyAccessModeEnabled() {
        return readOnly && !exempt.get();
    }

    public void setReadOnlyAccessModeEnabled(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public <T> T withReadOnlyAccessExemption(Callable<T> callable) {
        boolean previous = exempt.get();
        exempt.set(true);
        try {
            return callable.call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            exempt.set(previous);
        }
    }
}
