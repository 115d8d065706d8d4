package com.torneno.rpa.user;

import com.torneno.common.config.ApplicationContextHolder;
import com.torneno.suite.SuiteConfiguration;
import com.google.common.annotations.VisibleForTesting;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.stream.Stream;

import org.apache.log4j.Logger;

/**
 * Claims the user sync through a shared lock file. Any failure to read or write
 * the file results in the claim not being made.
 */
public class FileLockClaimSyncStrategy implements ClaimSyncStrategy{

    private static final Logger LOG = Logger.getLogger(FileLockClaimSyncStrategy.class);
    /**
     * Appended to the suite base path's absolute path.
     */
    private static final String SYNC_LOCK_FILE_PATH = "/shared/sync-rpa-users.lock";

    @Override
    @SuppressFBWarnings("PATH_TRAVERSAL_IN")
    public boolean claim(){
        SuiteConfiguration suiteConfig = ApplicationContextHolder.getBean(SuiteConfiguration.class);
        final File lockFile = new File(suiteConfig.getBasePath()
            .getAbsolutePath() + SYNC_LOCK_FILE_PATH);
        return claimSyncJob(lockFile);
    }

    /**
     * A file-based locking mechanism: the claim succeeds only if the key written
     * by this caller is the first content of the lock file.
     */
    @VisibleForTesting
    boolean claimSyncJob(File lockFile){
        // The file is never created here, so a missing file means no claim.
        if (!lockFile.exists()) {
            // If the file was not written to disc by the time this is called
            return false;
        }
        if (!lockFile.canRead() || !lockFile.canWrite()) {
            LOG.error("Lock file was found at " + lockFile.getAbsolutePath() + " but was not readable / writeable");
            return false;
        }
        // Append mode keeps earlier content, so a key written by another caller stays in front of
        // ours.
        try (FileOutputStream outStream = new FileOutputStream(lockFile, true)) {
            // Write our unique key to the file.
            final String myKey = UUID.randomUUID().toString();
            outStream.write(myKey.getBytes(StandardCharsets.UTF_8));
            outStream.flush();

            // Check if the value in the lock file matches the key we wrote.
            Stream<String> lines = Files.lines(lockFile.toPath());
            // Keys are written without line separators, so the first line holds every appended
            // key; it equals myKey only if the file was empty before this write. After a
            // successful claim the file is no longer empty, so later claims fail.
            boolean match = lines.findFirst().orElse("").equals(myKey);
            lines.close();
            return match;
        } catch (Exception e) {
            // Any exception, including I/O errors, means no claim.
            LOG.error(e);
        }
        return false;
    }
}
