// Stand-in for Atlassian Bandana's BandanaManager: values kept in memory per context; writes refused in read-only mode (stubs/, no part of the app).
package com.atlassian.bandana;

import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.api.service.exceptions.ReadOnlyException;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BandanaManager {

    private final Map<String, Object> values = new ConcurrentHashMap<>();
    private final AccessModeService accessModeService;

    public BandanaManager(AccessModeService accessModeService) {
        this.accessModeService = accessModeService;
    }

    /**
     * lookUp is ignored in this stub; in Bandana, true lets a missing key fall back to the parent
     * context's value.
     */
    public Object getValue(ConfluenceBandanaContext context, String key, boolean lookUp) {
        return values.get(context.getContextKey() + "/" + key);
    }

    public void setValue(ConfluenceBandanaContext context, String key, Object value) {
        checkWritable();
        values.put(context.getContextKey() + "/" + key, value);
    }

    public void removeValue(ConfluenceBandanaContext context, String key) {
        checkWritable();
        values.remove(context.getContextKey() + "/" + key);
    }

    private void checkWritable() {
        if (accessModeService.isReadOnlyAccessModeEnabled()) {
            throw new ReadOnlyException("Confluence is in read-only mode.");
        }
    }
}
