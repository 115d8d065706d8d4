// Stand-in of the host platform's provider of its older services, not the real thing.
package com.torneno.common.config;

public interface LegacyServiceProvider {
    ContentService getContentService();

    interface ContentService {
        /** The id of the content with that uuid, or null when there is none. */
        Long getIdByUuid(String uuid);
    }
}
