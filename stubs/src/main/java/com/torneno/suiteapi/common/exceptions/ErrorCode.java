// Stand-in of the host platform's error codes (the ones the plug-in uses), not the real thing.
package com.torneno.suiteapi.common.exceptions;

import com.torneno.exceptions.AppianErrorCode;

public enum ErrorCode implements AppianErrorCode {
    GROUP_NOT_SPECIFIED("No group was specified."),
    INVALID_GROUP("The group {0} does not exist."),
    INVALID_PROCESS_MODEL("The process model {0} does not exist."),
    INSUFFICIENT_PRIVILEGES("You do not have the privileges for this action."),
    RPA_DATATYPE_IDENTIFIER_NOT_FOUND("No data type identifier was given."),
    RPA_DATATYPE_NOT_FOUND("The data type {0} was not found."),
    RPA_DOC_FOLDER_ID_NOT_VALID("The document folder id {0} is not valid."),
    RPA_DOC_FOLDER_NOT_FOUND("No document folder was given."),
    RPA_DOC_FOLDER_UUID_NOT_FOUND("The document folder uuid was not found."),
    RPA_DOC_NAME_NOT_FOUND("No document name was given."),
    RPA_DOC_SAVING_ERROR("The document could not be saved."),
    RPA_DOC_TOO_LARGE("The document is larger than the limit of {0} MB."),
    RPA_DOC_VIRUS_FOUND("A virus was found in the document."),
    RPA_DOMAIN_NOT_VALID("The domain {0} is not valid."),
    RPA_DOMAIN_PV("Process variable bindings were given more than once."),
    RPA_EVALUATION_CONDITIONAL_MUST_CAST_TO_STRING("The result of a conditional evaluation must cast to text: {0}"),
    RPA_EVALUATION_EXPRESSION_EVALUATION_EXCEPTION("The expression could not be evaluated: {0}"),
    RPA_EVALUATION_EXPRESSION_SYNTAX_INVALID("The expression has invalid syntax: {0}"),
    RPA_EVALUATION_INVALID_ENDPOINT("The evaluation endpoint {0} is not valid."),
    RPA_EVALUATION_JSON_INVALID("The request body is not valid JSON."),
    RPA_EVALUATION_WORKFLOW_BINDINGS_DATATYPE_MISSING_UUID("A data type binding has no uuid."),
    RPA_EVALUATION_WORKFLOW_BINDINGS_MISSING_KEY("A binding is missing a required key."),
    RPA_EVALUATION_WORKFLOW_BINDINGS_NOT_DICTIONARY("A binding is not a dictionary."),
    RPA_EVALUATION_WORKFLOW_BINDINGS_NOT_VALID_TYPE("The bindings type must be one of {0}, but was {1}."),
    RPA_INSUFFICIENT_PRIVILEGE("You do not have sufficient privileges."),
    RPA_INVALID_JSON("The request JSON is not valid."),
    RPA_INVALID_OBJECT_TYPE("The object type is not valid."),
    RPA_INVALID_USER("The user {0} is not valid."),
    RPA_LIST_PARAM_PROCESS_NOT_FOUND("The process model {0} was not found."),
    RPA_LIST_PARAM_RULE_NOT_FOUND("The rule {0} was not found."),
    RPA_MALFORMED_JSON("The JSON is malformed."),
    RPA_NO_AUTHENTICATION("The request is not authenticated."),
    RPA_NO_PRIVILEGE_INITIATE_PROCESS("You do not have the privilege to start the process model {0}."),
    RPA_NO_PRIVILEGE_LIST_PARAMS_PM("You do not have the privilege to list the parameters of the process model {0}."),
    RPA_PARAM_NOT_FOUND_IN_JSON("No parameters were found in the JSON."),
    RPA_PROCESS_MODEL_NOT_FOUND("The process model {0} was not found."),
    RPA_PROCESS_PARAM_CAST_ERROR("A parameter of the process model {0} could not be cast: {1}"),
    RPA_REQUEST_NOT_SUPPORTED("The request is not supported."),
    RPA_REQUIRED_PARAM_NOT_FOUND("A required parameter of the process model {0} is missing."),
    RPA_SEARCH_PHRASE_NOT_FOUND("No search phrase was given."),
    RPA_SMART_SERVICE_DESIGN_INCORRECT_CS("The integration does not use an RPA connected system."),
    RPA_SMART_SERVICE_DESIGN_INCORRECT_INTEGRATION("The integration is not an RPA execute robot integration."),
    RPA_SMART_SERVICE_DESIGN_INTEGRATION_DNE("The integration does not exist."),
    RPA_SMART_SERVICE_RUNTIME_INCORRECT_CS("The integration does not use an RPA connected system."),
    RPA_SMART_SERVICE_RUNTIME_INCORRECT_INTEGRATION("The integration is not an RPA execute robot integration."),
    RPA_UNKNOWN_ERROR("An unknown error occurred: {0}"),
    RPA_USER_NOT_FOUND("The user was not found."),
    RPA_USER_UUID_HEADER_NOT_FOUND("The header {0} was not found."),
    RPA_UUID_NOT_FOUND("No uuid was given."),
    RPA_UUID_NOT_FOUND_IN_JSON("No uuid was found in the JSON.");

    private final String pattern;

    ErrorCode(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public String getMessage(LocaleFormatter formatter, Object... args) {
        return formatter.format(pattern, args);
    }
}
