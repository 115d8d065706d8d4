/*
 * Describes one parameter by name, by type, and by whether it is a list and whether it is
 * required. Instances come from builder(): each builder setter returns the builder for chaining,
 * and build() copies the builder's four fields into a new Parameter, so later builder changes
 * leave it untouched. Equality and hashing both use those same four fields through Guava Objects.
 */
package com.torneno.rpa.model;

import com.google.common.base.Objects;

public final class Parameter {

    private String name;
    private String type;
    private boolean isList;
    private boolean isRequired;

    public String getName() {
        return this.name;
    }

    public String getType() {
        return this.type;
    }

    public boolean isList() {
        return this.isList;
    }

    public boolean isRequired() {
        return this.isRequired;
    }

    /**
     * Private, so builder() followed by build() is the only way to create one. Builder fields left
     * unset give a null name and type and false flags.
     */
    private Parameter(ParameterBuilder parameterBuilder) {
        this.name = parameterBuilder.name;
        this.type = parameterBuilder.type;
        this.isList = parameterBuilder.isList;
        this.isRequired = parameterBuilder.isRequired;
    }

    public static ParameterBuilder builder() {
        return new ParameterBuilder();
    }

    public static class ParameterBuilder {

        private String name;
        private String type;
        private boolean isList;
        private boolean isRequired;

        public ParameterBuilder name(String name) {
            this.name = name;
            return this;
        }

        public ParameterBuilder type(String type) {
            this.type = type;
            return this;
        }

        public ParameterBuilder list(boolean list) {
            this.isList = list;
            return this;
        }

        public ParameterBuilder required(boolean required) {
            this.isRequired = required;
            return this;
        }

        public Parameter build() {
            return new Parameter(this);
        }

    }

    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }

        // Compares the exact class rather than using instanceof, and the class is final, so only
        // Parameter instances can be equal.
        if (Parameter.class != obj.getClass()) {
            return false;
        }

        final Parameter other = (Parameter) obj;
        // Objects.equal treats two null names or two null types as equal. The booleans are boxed
        // for the comparison.
        return Objects.equal(this.name, other.name) &&
            Objects.equal(this.type, other.type) &&
            Objects.equal(this.isList, other.isList) &&
            Objects.equal(this.isRequired, other.isRequired);

    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal parameters always give equal hash
        // codes.
        return Objects.hashCode(name, type, isList, isRequired);
    }
}
