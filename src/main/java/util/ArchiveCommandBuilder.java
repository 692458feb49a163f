package util;

/**
 * Builds the 7-Zip command lines that P7ZipApi runs.
 */
public final class ArchiveCommandBuilder {
    private ArchiveCommandBuilder() {
    }

    /** Extract with full paths into outDir, overwriting what is there: 7z x 'archive' '-oOUT' -aoa. */
    public static String extractCommand(String archive, String outDir) {
        return "7z x '" + archive + "' '-o" + outDir + "' -aoa";
    }
}
