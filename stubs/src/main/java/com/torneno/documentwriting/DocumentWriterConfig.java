// Stand-in of the host platform's settings of a document writer, not the real thing.
package com.torneno.documentwriting;

public class DocumentWriterConfig {
    private final Long docFolder;
    private final long bytesLimit;
    private final boolean rollbackOnIOException;
    private final boolean attemptVirusScan;
    private final String tempFilePrefix;

    private DocumentWriterConfig(Builder builder) {
        this.docFolder = builder.docFolder;
        this.bytesLimit = builder.bytesLimit;
        this.rollbackOnIOException = builder.rollbackOnIOException;
        this.attemptVirusScan = builder.attemptVirusScan;
        this.tempFilePrefix = builder.tempFilePrefix;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Long getDocFolder() {
        return docFolder;
    }

    public long getBytesLimit() {
        return bytesLimit;
    }

    public boolean isRollbackOnIOException() {
        return rollbackOnIOException;
    }

    public boolean isAttemptVirusScan() {
        return attemptVirusScan;
    }

    public String getTempFilePrefix() {
        return tempFilePrefix;
    }

    public static class Builder {
        private Long docFolder;
        private long bytesLimit = Long.MAX_VALUE;
        private boolean rollbackOnIOException;
        private boolean attemptVirusScan;
        private String tempFilePrefix = "doc";

        public Builder docFolder(Long folderId) {
            this.docFolder = folderId;
            return this;
        }

        public Builder bytesLimit(long bytes) {
            this.bytesLimit = bytes;
            return this;
        }

        public Builder rollbackOnIOException(boolean rollback) {
            this.rollbackOnIOException = rollback;
            return this;
        }

        public Builder attemptVirusScan(boolean scan) {
            this.attemptVirusScan = scan;
            return this;
        }

        public Builder tempFilePrefix(String prefix) {
            this.tempFilePrefix = prefix;
            return this;
        }

        public DocumentWriterConfig build() {
            return new DocumentWriterConfig(this);
        }
    }
}
