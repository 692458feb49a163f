package com.hzy.libp7zip;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.utils.MultiReadOnlySeekableByteChannel;

/**
 * Stand-in for libp7zip (a native 7-Zip, not served). executeCommand runs the extract command
 * "7z x 'archive' '-oOUT' ..." by handing the work to commons-compress; an archive named *.001 is
 * read together with its following volumes (.002, .003, ...). Returns 0 on success, 2 on a fatal
 * error, 7 on a command it does not know (7-Zip's exit codes).
 */
public final class P7ZipApi {
    private static final Pattern EXTRACT = Pattern.compile("^7z x '([^']+)' '-o([^']+)'.*$");

    private P7ZipApi() {
    }

    public static int executeCommand(String command) {
        Matcher m = EXTRACT.matcher(command.trim());
        if (!m.matches()) return 7;
        File archive = new File(m.group(1));
        List<File> volumes = new ArrayList<>();
        volumes.add(archive);
        String name = archive.getName();
        if (name.endsWith(".001")) {
            String base = name.substring(0, name.length() - 4);
            for (int i = 2; ; i++) {
                File next = new File(archive.getParentFile(), String.format("%s.%03d", base, i));
                if (!next.exists()) break;
                volumes.add(next);
            }
        }
        try (SeekableByteChannel channel = MultiReadOnlySeekableByteChannel.forFiles(volumes.toArray(new File[0]));
             SevenZFile sevenZ = SevenZFile.builder().setSeekableByteChannel(channel).get()) {
            File out = new File(m.group(2));
            byte[] buffer = new byte[64 * 1024];
            for (SevenZArchiveEntry entry; (entry = sevenZ.getNextEntry()) != null; ) {
                File target = new File(out, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream os = Files.newOutputStream(target.toPath())) {
                    for (int n; (n = sevenZ.read(buffer)) > 0; ) os.write(buffer, 0, n);
                }
            }
            return 0;
        } catch (IOException e) {
            return 2;
        }
    }
}
