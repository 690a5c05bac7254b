/*
 * Copies a 7z archive from the classpath into a temporary folder, extracts it with Z7Extractor,
 * and prints the return value and each extracted file's text. It then prints the return values for
 * four bad inputs: an empty archive path, a path that does not exist, a target that is the archive
 * file itself, and a file whose bytes are not a 7z archive. JUnit's TemporaryFolder gives each run
 * a fresh folder and deletes it afterwards.
 */
package examples;

import com.talvenix.un7z.Z7Extractor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/** mvn -q test -Dtest=Z7ExtractorExample: a 7z archive extracted through the native library, and the 999 paths. */
@RunWith(RobolectricTestRunner.class)
public class Z7ExtractorExample {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void run() throws Exception {
        File work = tmp.getRoot();
        File archive = new File(work, "sample.7z");
        // A relative resource name is resolved against Z7Extractor's package. If the resource is
        // absent, in is null and the copy fails with a NullPointerException.
        try (InputStream in = Z7Extractor.class.getResourceAsStream("sample.7z")) {
            Files.copy(in, archive.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        File out = new File(work, "out");
        System.out.println("extractArchive(sample.7z, out) = " + Z7Extractor.extractArchive(archive.getPath(), out.getPath()));
        // Files.walk throws if out does not exist, so this step relies on the extraction having
        // created it. try-with-resources closes the directory handles the stream holds.
        try (Stream<Path> files = Files.walk(out.toPath())) {
            // Sorting the paths keeps the printed order the same from run to run.
            files.filter(Files::isRegularFile).sorted().forEach(file -> {
                try {
                    System.out.println("  " + out.toPath().relativize(file) + ": "
                            + new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim());
                } catch (Exception e) {
                    // Checked exceptions cannot leave the lambda, so the read failure is wrapped.
                    throw new RuntimeException(e);
                }
            });
        }
        System.out.println("no archive path      = " + Z7Extractor.extractArchive("", out.getPath()));
        System.out.println("missing archive      = " + Z7Extractor.extractArchive(new File(work, "none.7z").getPath(), out.getPath()));
        System.out.println("target is a file     = " + Z7Extractor.extractArchive(archive.getPath(), archive.getPath()));
        File broken = new File(work, "broken.7z");
        // The file exists but holds plain text, so the next call sees a real file that is not an
        // archive.
        Files.write(broken.toPath(), "7z? no".getBytes(StandardCharsets.UTF_8));
        System.out.println("not a 7z archive     = " + Z7Extractor.extractArchive(broken.getPath(), new File(work, "b").getPath()));
    }
}
