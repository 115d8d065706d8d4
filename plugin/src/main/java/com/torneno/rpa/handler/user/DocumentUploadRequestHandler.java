/*
 * Stores the request body as a new document in a folder, taking its name and target folder from
 * query parameters. The flow runs from query parsing, through folder resolution (by numeric id, or
 * by UUID via the content service), to streaming the body into a StreamDocumentWriter. It then
 * writes the new document id as JSON. Missing or invalid parameters, storage failures, oversize
 * content and virus detection each become a 400 through ErrorReporter, and any other IOException
 * is rethrown. Every helper that reports an error returns null, and the caller stops when it sees
 * it.
 */
package com.torneno.rpa.handler.user;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.documentwriting.DocumentWriterConfig;
import com.torneno.documentwriting.DocumentWriterSupplier;
import com.torneno.documentwriting.FileResolution;
import com.torneno.documentwriting.StreamDocumentWriter;
import com.torneno.documentwriting.exceptions.ContentTooLargeException;
import com.torneno.documentwriting.exceptions.DocumentStorageException;
import com.torneno.documentwriting.exceptions.VirusFoundIOException;
import com.torneno.rpa.constants.PathIndices;
import com.torneno.rpa.constants.PathParameters;
import com.torneno.rpa.conversion.JsonMapper;
import com.torneno.rpa.errors.ErrorReporter;
import com.torneno.rpa.facade.ContextFacade;
import com.torneno.rpa.handler.AbstractRequestHandler;
import com.torneno.rpa.model.DocumentUploadResponse;
import com.torneno.rpa.utils.PathParser;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.log4j.Logger;
import org.springframework.http.HttpStatus;

public class DocumentUploadRequestHandler extends AbstractRequestHandler {
	private static final Logger LOG = Logger.getLogger(DocumentUploadRequestHandler.class);

	/**
	 * Keys are lower case because parseQueryParameters lowercases incoming names before matching,
	 * so "DocName=x" also fills DOC_NAME.
	 */
	private static final String DOC_NAME = "docname";
	private static final String DOC_FOLDER_UUID = "docfolderuuid";
	private static final String DOC_FOLDER_ID = "docfolderid";
	private static final String TEMP_FILE_PREFIX = "rpa_upload";

	/**
	 * 200 * 1,000,000 = 200,000,000 bytes, passed to the writer as its byte limit and divided back
	 * to 200 for the too-large message.
	 */
	private static final int DOC_LIMIT_BYTES = 200 * 1_000_000;

	private final PathParser pathParser;
	private final JsonMapper jsonMapper;
	private final DocumentWriterSupplier documentWriterSupplier;
	private final LegacyServiceProvider legacyServiceProvider;
	private final ErrorReporter errorReporter;

	public DocumentUploadRequestHandler(final ContextFacade contextFacade, final PathParser pathParser, final JsonMapper jsonMapper,
			final DocumentWriterSupplier documentWriterSupplier, final LegacyServiceProvider legacyServiceProvider,
			final ErrorReporter errorReporter) {
		super(contextFacade);
		this.pathParser = pathParser;
		this.jsonMapper = jsonMapper;
		this.documentWriterSupplier = documentWriterSupplier;
		this.legacyServiceProvider = legacyServiceProvider;
		this.errorReporter = errorReporter;
	}

	@Override
	public void handleRequestInternal(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
		// Only the three known parameters are kept, so any others are logged and ignored.
		Map<String, String> paramMap = parseQueryParameters(request);
		String docName = paramMap.get(DOC_NAME);
		if (Strings.isNullOrEmpty(docName)) {
			errorReporter.reportErrorCurrentLocale(HttpStatus.BAD_REQUEST, request, response, ErrorCode.RPA_DOC_NAME_NOT_FOUND);
			LOG.error("Upload document request failed because no docName query parameter is provided.");
			return;
		}

		// A null result means an error response has already been written, so the method returns
		// without writing anything else.
		Long docFolderId = getDocFolderId(request, response, paramMap);
		if (docFolderId == null) {
			return;
		}

		// Splits the supplied name into base name and extension before the writer creates the
		// document.
		FileResolution fileName = resolveFileName(docName);

		DocumentUploadResponse documentUploadResponse;
		try {
			documentUploadResponse = saveDocument(request, fileName, docFolderId);
		} catch (IOException e) {
			LOG.debug("Rpa Servlet failed to upload document: docName: " + docName + ", docFolderId: " + docFolderId);
			if (e instanceof DocumentStorageException) {
				errorReporter.reportErrorUSLocale(HttpStatus.BAD_REQUEST, request, response, ErrorCode.RPA_DOC_SAVING_ERROR);
				LOG.error("Upload document error creating document because storage limit exceeded, you do not have privilege or the document name is not unique.", e);
				return;
			} else if (e instanceof ContentTooLargeException) {
				// Worked example: 200,000,000 / 1,000,000 = 200, so the message reports a limit of
				// 200 MB.
				int limitMB = DOC_LIMIT_BYTES / 1_000_000;
				errorReporter.reportErrorUSLocale(HttpStatus.BAD_REQUEST, request, response, ErrorCode.RPA_DOC_TOO_LARGE, limitMB);
				LOG.error("Upload document error creating document because the document size is too large.");
				return;
			} else if (e instanceof VirusFoundIOException) {
				errorReporter.reportErrorUSLocale(HttpStatus.BAD_REQUEST, request, response, ErrorCode.RPA_DOC_VIRUS_FOUND);
				LOG.error("Upload document error creating document because virus was detected in the document.");
				return;
			}
			// Any other IOException is logged and propagated to the caller without an error
			// response from this handler.
			LOG.error("Upload document received a RuntimeException: ", e);
			throw e;
		}

		// Runs only after a successful save and writes a JSON object built from the new document's
		// id.
		response.getWriter().write(jsonMapper.pojoToJson(documentUploadResponse));
	}

	/**
	 * docfolderid takes precedence; docfolderuuid is looked up only when the id is missing or
	 * empty. A value such as "12a" fails parseLong and is reported as an invalid id. Every failure
	 * reports the error itself and returns null.
	 */
	private Long getDocFolderId(final HttpServletRequest request, final HttpServletResponse response, final Map<String, String> paramMap) throws IOException {
		String docFolderIdParam = paramMap.get(DOC_FOLDER_ID);
		Long docFolderId;
		if (Strings.isNullOrEmpty(docFolderIdParam)) {
			String docFolderUuid = paramMap.get(DOC_FOLDER_UUID);
			if (Strings.isNullOrEmpty(docFolderUuid)) {
				errorReporter.reportErrorCurrentLocale(HttpStatus.BAD_REQUEST, request, response, ErrorCode.RPA_DOC_FOLDER_UUID_NOT_FOUND);
				LOG.error("Upload document request failed because no docFolderUuid query parameter is provided");
				return null;
			}

			// The content service turns the UUID into a local id, and a null result is treated as
			// an unknown folder.
			docFolderId = getDocFolderIdByUuid(docFolderUuid);
			if (docFolderId == null) {
				errorReporter.reportErrorUSLocale(HttpStatus.BAD_REQUEST, request, response, ErrorCode.RPA_DOC_FOLDER_NOT_FOUND);
				LOG.error("Upload document request failed because the provided docFolderUuid cannot be converted to a local id: " + docFolderUuid);
				return null;
			}
		} else {
			try {
				docFolderId = Long.parseLong(docFolderIdParam);
			} catch (NumberFormatException e) {
				errorReporter.reportErrorCurrentLocale(HttpStatus.BAD_REQUEST, request, response, ErrorCode.RPA_DOC_FOLDER_ID_NOT_VALID, docFolderIdParam);
				LOG.error("Upload document request failed because docFolderId query parameter was not an integer");
				return null;
			}
		}
		return docFolderId;
	}

	@Override
	public boolean supports(final HttpServletRequest request) {
		return pathParser.requestV1ContainsPathAtIndex(request, PathParameters.DOC_UPLOAD_PATH_PARAM, PathIndices.DOC_UPLOAD_REQUEST_TYPE_INDEX);
	}

	/**
	 * Names are matched case-insensitively against the three keys, and for a repeated name the
	 * last occurrence wins because put overwrites. The query string is decoded as UTF-8.
	 */
	private Map<String, String> parseQueryParameters(HttpServletRequest request) {
		Map<String, String> paramMap = Maps.newHashMap();
		List<NameValuePair> parameters = URLEncodedUtils.parse(request.getQueryString(), StandardCharsets.UTF_8);
		for (NameValuePair nameValuePair : parameters) {
			switch (nameValuePair.getName().toLowerCase()) {
				case DOC_NAME:
					paramMap.put(DOC_NAME, nameValuePair.getValue());
					break;
				case DOC_FOLDER_UUID:
					paramMap.put(DOC_FOLDER_UUID, nameValuePair.getValue());
					break;
				case DOC_FOLDER_ID:
					paramMap.put(DOC_FOLDER_ID, nameValuePair.getValue());
					break;
				default:
					LOG.warn("Upload document unknown query parameter: " + nameValuePair.getName());
			}
		}
		return paramMap;
	}

	/**
	 * For example, "report.final.pdf" gives base name "report.final" and extension "pdf", and
	 * "notes" gives extension "". Directory parts of the name are dropped by getBaseName.
	 */
	private FileResolution resolveFileName(final String docName) {
		return FileResolution.builder()
				.basename(FilenameUtils.getBaseName(docName))
				.extension(FilenameUtils.getExtension(docName))
				.build();
	}

	private Long getDocFolderIdByUuid(final String docFolderUuid) {
		return legacyServiceProvider.getContentService().getIdByUuid(docFolderUuid);
	}

	/**
	 * The writer is configured with the folder, the 200,000,000-byte limit, rollback on
	 * IOException, a virus scan and a temp-file prefix. Failures surface as the IOException
	 * subclasses handled by the caller.
	 */
	private DocumentUploadResponse saveDocument(final HttpServletRequest request, final FileResolution fileName, final Long docFolderId) throws IOException {
		DocumentWriterConfig config = DocumentWriterConfig.builder()
				.docFolder(docFolderId)
				.bytesLimit(DOC_LIMIT_BYTES)
				.rollbackOnIOException(true)
				.attemptVirusScan(true)
				.tempFilePrefix(TEMP_FILE_PREFIX)
				.build();

		// try-with-resources closes the writer whether the write succeeds or throws. The id is
		// read after write, once the body has been streamed into the created document.
		try (StreamDocumentWriter documentWriter = documentWriterSupplier.getStreamDocWriter(config)) {
			documentWriter.createDocument(fileName);
			documentWriter.write(request.getInputStream());
			Long docId = documentWriter.getCurrentId();
			LOG.debug("Document uploaded: " + docId);
			return new DocumentUploadResponse(docId);
		}
	}
}
