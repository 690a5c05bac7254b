/*
 * Checks Z7Extractor.extractArchive against a sample .7z copied from the test resources into a
 * temporary folder. A good archive returns 0 and its entries, including nested ones, appear under
 * an output folder that did not exist beforehand. An empty or missing archive path, or an output
 * path that is empty or an existing file, returns 999. A file that is not a 7z archive returns
 * some other nonzero code.
 */
package com.talvenix.un7z;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class Z7ExtractorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File sample() throws Exception {
        File archive = new File(tmp.getRoot(), "sample.7z");
        // The resource is copied to a real file because the extractor takes paths;
        // REPLACE_EXISTING lets sample() overwrite an earlier copy.
        try (InputStream in = getClass().getResourceAsStream("sample.7z")) {
            Files.copy(in, archive.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return archive;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void extractsEveryEntryIntoANewFolder() throws Exception {
        // out/deep does not exist yet, so the extractor must create both levels of folders.
        File out = new File(tmp.getRoot(), "out/deep");
        assertEquals(0, Z7Extractor.extractArchive(sample().getPath(), out.getPath()));
        assertEquals("hello 7z\n", read(new File(out, "readme.txt")));
        assertEquals("second file\n", read(new File(out, "docs/notes.txt")));
    }

    @Test
    public void badPathsGive999AndABrokenArchiveAnError() throws Exception {
        File archive = sample();
        File plainFile = tmp.newFile("taken");
        assertEquals(999, Z7Extractor.extractArchive("", tmp.getRoot().getPath()));
        assertEquals(999, Z7Extractor.extractArchive(new File(tmp.getRoot(), "none.7z").getPath(), tmp.getRoot().getPath()));
        assertEquals(999, Z7Extractor.extractArchive(archive.getPath(), ""));
        // An existing plain file cannot serve as the output folder.
        assertEquals(999, Z7Extractor.extractArchive(archive.getPath(), plainFile.getPath()));

        File broken = tmp.newFile("broken.7z");
        Files.write(broken.toPath(), "7z? no".getBytes(StandardCharsets.UTF_8));
        // A new folder is used here so that only the archive content is at fault.
        assertNotEquals(0, Z7Extractor.extractArchive(broken.getPath(), tmp.newFolder("b").getPath()));
    }
}
