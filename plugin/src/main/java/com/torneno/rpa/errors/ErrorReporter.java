/*
 * Writes an HTTP status and a JSON error body for a failed request. The message comes from an
 * RpaServletException, an RpaServletRuntimeException, or an error code with format arguments. Each
 * public method sets the status, formats the message in a locale, and wraps it in an ErrorInfo
 * with the request's path info and the error code's text. It then writes that object's JSON to the
 * response writer. The US variants always use Locale.US, while the current-locale variants ask
 * CurrentUserSupplier for the caller's context and fall back to Locale.US if that lookup throws.
 */
package com.torneno.rpa.errors;

import com.torneno.exceptions.AppianErrorCode;
import com.torneno.rpa.facade.CurrentUserSupplier;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.exceptions.LocaleFormatter;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;

public class ErrorReporter {

    /**
     * Used only by currentLocale, so the US-locale methods never depend on a user context being
     * available.
     */
    private final CurrentUserSupplier currentUserSupplier;

    public ErrorReporter(CurrentUserSupplier currentUserSupplier){
        this.currentUserSupplier = currentUserSupplier;
    }

    /**
     * Report error to stream in response
     */
    public void reportErrorUSLocale(HttpStatus status,
                                    HttpServletRequest req,
                                    HttpServletResponse resp,
                                    RpaServletException exception) throws IOException {
        // The status is set before the body is written, because the status can no longer change
        // once the response is committed.
        resp.setStatus(status.value());
        Locale locale = Locale.US;

        // The exception formats its own message for the locale, and the error field carries its
        // error code's toString.
        String msg = exception.getLocalizedMessage(locale);

        ErrorInfo errorInfo = ErrorInfo.builder()
                .resource(req)
                .error(exception.getErrorCode().toString())
                .message(msg)
                .build();

        resp.getWriter().write(errorInfo.json());
    }

    public void reportErrorUSLocale(HttpStatus status,
                                    HttpServletRequest req,
                                    HttpServletResponse resp,
                                    AppianErrorCode errorCode,
                                    Object... args) throws IOException {
        resp.setStatus(status.value());
        Locale locale = Locale.US;

        // The args fill the placeholders of the code's message text. AppianRpaRequestHandler
        // passes e.getMessage() for RPA_UNKNOWN_ERROR and no arguments for RPA_NO_AUTHENTICATION.
        String msg = errorCode.getMessage(new LocaleFormatter(locale), args);

        ErrorInfo errorInfo = ErrorInfo.builder()
                .resource(req)
                .error(errorCode.toString())
                .message(msg)
                .build();

        resp.getWriter().write(errorInfo.json());
    }

    public void reportErrorCurrentLocale(HttpStatus status,
                                         HttpServletRequest req,
                                         HttpServletResponse resp,
                                         RpaServletException exception) throws IOException {
        // The locale comes from the current user's context, so the message can appear in the
        // caller's language.
        Locale locale = currentLocale();
        resp.setStatus(status.value());

        String msg = exception.getLocalizedMessage(locale);

        ErrorInfo errorInfo = ErrorInfo.builder()
                .resource(req)
                .error(exception.getErrorCode().toString())
                .message(msg)
                .build();

        resp.getWriter().write(errorInfo.json());
    }

    /**
     * Same steps as the checked-exception overload, for the unchecked RpaServletRuntimeException.
     */
    public void reportErrorCurrentLocale(HttpStatus status,
                                         HttpServletRequest req,
                                         HttpServletResponse resp,
                                         RpaServletRuntimeException exception) throws IOException {
        Locale locale = currentLocale();
        resp.setStatus(status.value());

        String msg = exception.getLocalizedMessage(locale);

        ErrorInfo errorInfo = ErrorInfo.builder()
                .resource(req)
                .error(exception.getErrorCode().toString())
                .message(msg)
                .build();

        resp.getWriter().write(errorInfo.json());
    }

    /**
     * Counterpart of the US error-code overload. The same code and args yield text in the user's
     * locale instead of US English.
     */
    public void reportErrorCurrentLocale(HttpStatus status,
                                         HttpServletRequest req,
                                         HttpServletResponse resp,
                                         AppianErrorCode errorCode,
                                         Object... args) throws IOException {
        Locale locale = currentLocale();
        resp.setStatus(status.value());

        String msg = errorCode.getMessage(new LocaleFormatter(locale), args);

        ErrorInfo errorInfo = ErrorInfo.builder()
                .resource(req)
                .error(errorCode.toString())
                .message(msg)
                .build();

        resp.getWriter().write(errorInfo.json());
    }

    /**
     * Because it catches Exception, any failure in the user lookup yields Locale.US rather than
     * interrupting the error report being written.
     */
    private Locale currentLocale() {
        ServiceContext sc;
        try {
            sc = this.currentUserSupplier.get();
        } catch (Exception e) {
            return Locale.US;
        }
        return sc.getLocale();
    }
}
