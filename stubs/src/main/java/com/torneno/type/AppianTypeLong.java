// Stand-in of the host platform's type ids, not the real thing.
package com.torneno.type;

/**
 * Holds just sixteen type ids, where the host's own class defines many more.
 */
public final class AppianTypeLong {
    public static final Long NULL = 0L;
    public static final Long INTEGER = 1L;
    public static final Long DOUBLE = 2L;
    public static final Long STRING = 3L;
    public static final Long DATE = 7L;
    public static final Long TIMESTAMP = 9L;
    public static final Long USERNAME = 26L;
    public static final Long BOOLEAN = 38L;
    public static final Long DICTIONARY = 155L;
    public static final Long MAP = 199L;
    public static final Long VARIANT = 185L;
    public static final Long FOLDER = 10L;
    public static final Long PROCESS_MODEL = 21L;
    public static final Long CONTENT_FREEFORM_RULE = 205L;
    public static final Long DATATYPE = 58L;
    public static final Long LIST_OF_INTEGER = 101L;

    private AppianTypeLong() {
    }
}
