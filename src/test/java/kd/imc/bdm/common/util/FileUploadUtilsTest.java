/*
 * Checks the file store behind FileUploadUtils. A bdm_config row of type invoicefile_config with
 * key file_store_dir sets the root folder, and uploads land under it. The URL that uploadBytes
 * returns reads the same bytes back through DownLoadCenterHelper, and delete makes that URL
 * unreadable. Without the row, paths resolve under java.io.tmpdir/imc-files. Each test starts from
 * TestSupport.reset, so a config row saved by one test is gone in the next.
 */
package kd.imc.bdm.common.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.common.io.ByteStreams;

import kd.bos.exception.KDBizException;
import kd.imc.bdm.common.helper.DownLoadCenterHelper;
import kd.imc.sim.common.TestSupport;

class FileUploadUtilsTest {

    @BeforeEach
    void setUp() {
        TestSupport.reset();
    }

    @Test
    void storedFileComesBackByTheUrlUploadReturnedUntilDeleted(@TempDir Path store) throws IOException {
        // Points the store at the JUnit temporary folder, so the written file can be checked on
        // disk and is thrown away with the folder.
        TestSupport.save("bdm_config", "configtype", "invoicefile_config", "configkey", "file_store_dir",
                "configvalue", store.toString());
        byte[] bytes = "<EInvoice/>".getBytes(StandardCharsets.UTF_8);

        // The file name is appended straight onto getInvoiceDir, so the directory string must end
        // with a separator; the assertion below expects the file at simeinv/1.xml under the store.
        String url = FileUploadUtils.uploadBytes(FileUploadUtils.getInvoiceDir("simeinv") + "1.xml", "1.xml", bytes);

        assertTrue(Files.exists(store.resolve("simeinv/1.xml")));
        try (InputStream in = DownLoadCenterHelper.getInputStream(url)) {
            assertArrayEquals(bytes, ByteStreams.toByteArray(in));
        }
        // Deletion goes by the URL, not by the stored path.
        FileUploadUtils.delete(url);
        // After delete, reading the same URL must fail with KDBizException rather than yield an
        // empty stream.
        assertThrows(KDBizException.class, () -> DownLoadCenterHelper.getInputStream(url));
    }

    @Test
    void withoutSettingFilesAreKeptUnderTheTempDir() {
        // With no file_store_dir row saved, getFile resolves the relative path under
        // tmpdir/imc-files.
        assertEquals(Paths.get(System.getProperty("java.io.tmpdir"), "imc-files", "simeinv", "1.pdf"),
                FileUploadUtils.getFile("simeinv/1.pdf"));
    }
}
