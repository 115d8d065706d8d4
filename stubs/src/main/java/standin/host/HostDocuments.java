// Stand-in of the host platform's document store (content in a folder from the settings) and its older content service; not the real thing.
package standin.host;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.documentwriting.DocumentWriterConfig;
import com.torneno.documentwriting.DocumentWriterSupplier;
import com.torneno.documentwriting.FileResolution;
import com.torneno.documentwriting.StreamDocumentWriter;
import com.torneno.documentwriting.exceptions.ContentTooLargeException;
import com.torneno.documentwriting.exceptions.DocumentStorageException;
import com.torneno.documentwriting.exceptions.VirusFoundIOException;
import com.torneno.suite.SuiteConfiguration;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/** Document d of folder f is stored as <base path>/documents/f/d/<name>. */
public class HostDocuments implements DocumentWriterSupplier, LegacyServiceProvider {
    private static final Logger LOG = Logger.getLogger(HostDocuments.class);
    /** The standard antivirus test signature (EICAR). */
    private static final String TEST_SIGNATURE = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
    private final File store;

    public HostDocuments(SuiteConfiguration suiteConfiguration) {
        this.store = new File(suiteConfiguration.getBasePath(), "documents");
    }

    @Override
    public StreamDocumentWriter getStreamDocWriter(DocumentWriterConfig config) {
        return new Writer(config);
    }

    @Override
    public ContentService getContentService() {
        return uuid -> HostDirectory.get().folders.stream().filter(f -> f.uuid.equals(uuid)).map(f -> f.id).findFirst().orElse(null);
    }

    /**
     * Document ids here come from the numbered directories on disk: the highest in any folder,
     * plus one. So folders 3 and 5 holding ids 1 and 4 make the next id 5, rather than an id taken
     * from the host's content records.
     */
    private synchronized File newDocument(Long folderId, String name) throws IOException {
        if (HostDirectory.get().folders.stream().noneMatch(f -> f.id.equals(folderId))) {
            throw new DocumentStorageException("No folder " + folderId);
        }
        File folder = new File(store, String.valueOf(folderId));
        Files.createDirectories(store.toPath());
        long id = 1;
        for (File f : store.listFiles(File::isDirectory)) {
            for (File d : f.listFiles(File::isDirectory)) {
                id = Math.max(id, Long.parseLong(d.getName()) + 1);
                if (f.equals(folder) && new File(d, name).exists()) {
                    throw new DocumentStorageException("Folder " + folderId + " already holds a document named " + name);
                }
            }
        }
        File document = new File(folder, id + "/" + name);
        Files.createDirectories(document.getParentFile().toPath());
        Files.createFile(document.toPath());
        return document;
    }

    private class Writer implements StreamDocumentWriter {
        private final DocumentWriterConfig config;
        private File document;

        Writer(DocumentWriterConfig config) {
            this.config = config;
        }

        @Override
        public void createDocument(FileResolution fileName) throws IOException {
            String extension = fileName.getExtension();
            document = newDocument(config.getDocFolder(), fileName.getBasename() + (extension == null || extension.isEmpty() ? "" : "." + extension));
        }

        @Override
        public void write(InputStream content) throws IOException {
            try (OutputStream out = Files.newOutputStream(document.toPath())) {
                byte[] buffer = new byte[8192];
                String tail = "";
                long total = 0;
                for (int n; (n = content.read(buffer)) > 0; ) {
                    total += n;
                    if (total > config.getBytesLimit()) {
                        throw new ContentTooLargeException("The content is over the limit of " + config.getBytesLimit() + " bytes");
                    }
                    String window = tail + new String(buffer, 0, n, StandardCharsets.ISO_8859_1);
                    // Only that test string counts as a virus here. No scanner runs, so content a
                    // real scan would reject is stored.
                    if (config.isAttemptVirusScan() && window.contains(TEST_SIGNATURE)) {
                        throw new VirusFoundIOException("The content holds the antivirus test signature");
                    }
                    tail = window.substring(Math.max(0, window.length() - TEST_SIGNATURE.length() + 1));
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                if (config.isRollbackOnIOException()) {
                    FileUtils.deleteDirectory(document.getParentFile());
                    document = null;
                }
                throw e;
            }
            LOG.info("Stored document " + getCurrentId() + " at " + document);
        }

        @Override
        public Long getCurrentId() {
            return document == null ? null : Long.valueOf(document.getParentFile().getName());
        }

        @Override
        public void close() {
        }
    }
}
