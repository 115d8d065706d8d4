// Stand-in of the host platform's query builder tools, not the real thing.
package com.torneno.common.query;

import java.util.Arrays;
import java.util.Locale;

public final class QueryBuilderTools {
    public static final String NAME = "name";

    private QueryBuilderTools() {
    }

    public static final class SearchOp {
        private SearchOp() {
        }

        /** Phrase search on the name: every word of the phrase occurs in it, ignoring case; a blank phrase matches all. */
        public static Criteria searchQuery(String phrase, String alias) {
            String[] words = phrase.trim().toLowerCase(Locale.ROOT).split("\\s+");
            return properties -> {
                String name = String.valueOf(properties.get(alias.isEmpty() ? NAME : alias + "." + NAME)).toLowerCase(Locale.ROOT);
                return Arrays.stream(words).allMatch(name::contains);
            };
        }
    }
}
