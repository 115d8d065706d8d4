/*
 * Execute response carrying the Long id of an uploaded document, fixed at construction.
 */
package com.torneno.rpa.model;

public class DocumentUploadResponse implements ExecuteResponse {

    private Long docId;

    public DocumentUploadResponse(Long docId) {
        this.docId = docId;
    }

    public Long getDocId() { return this.docId; };
}
