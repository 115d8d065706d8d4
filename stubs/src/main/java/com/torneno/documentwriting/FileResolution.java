// Stand-in of the host platform's file name (base name and extension) of a document, not the real thing.
package com.torneno.documentwriting;

public class FileResolution {
    private final String basename;
    private final String extension;

    private FileResolution(Builder builder) {
        this.basename = builder.basename;
        this.extension = builder.extension;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getBasename() {
        return basename;
    }

    public String getExtension() {
        return extension;
    }

    public static class Builder {
        private String basename;
        private String extension;

        public Builder basename(String basename) {
            this.basename = basename;
            return this;
        }

        public Builder extension(String extension) {
            this.extension = extension;
            return this;
        }

        public FileResolution build() {
            return new FileResolution(this);
        }
    }
}
