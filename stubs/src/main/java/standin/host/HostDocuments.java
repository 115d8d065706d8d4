// Stand-in of the host platform's document store (content in a folder from the settings) and its older content service; not the real thing.
package standin.host;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.documentwriting.DocumentWriterConfig;
import com.torneno.documentwriting.DocumentWriterSupplier;
import com.torneno.documentwriting.StreamDocumentWriter;
import com.torneno.suite.SuiteConfiguration;
import java.io.File;

public class HostDocuments implements DocumentWriterSupplier, LegacyServiceProvider {
    private final File store;

    public HostDocuments(SuiteConfiguration suiteConfiguration) {
        this.store = new File(suiteConfiguration.getBasePath(), "documents");
    }

    @Override
    public StreamDocumentWriter getStreamDocWriter(DocumentWriterConfig config) {
        throw new UnsupportedOperationException("process issue");
    }

    @Override
    public ContentService getContentService() {
        throw new UnsupportedOperationException("process issue");
    }
}
