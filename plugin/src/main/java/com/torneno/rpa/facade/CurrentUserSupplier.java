/*
 * Supplies the current user's ServiceContext, from which ListParameterRequestHandler reads the
 * locale.
 */
package com.torneno.rpa.facade;

import com.torneno.services.ServiceContext;

@FunctionalInterface
public interface CurrentUserSupplier {

    ServiceContext get();
}
