/*
 * Packs the app database, a small text manifest and everything under the app's files directory
 * into one timestamped zip in the cache directory, and unpacks such a zip again. createBackup
 * writes entries through the two writeEntry overloads and the recursive addDirectory. restore
 * streams the archive once: the database and manifest go to a scratch "restore" folder in the
 * cache, while attachments go straight into the files directory. Only after the stream ends does
 * it require both the database and the manifest, keep a copy of the live database, and overwrite
 * it. copy is the shared 8 KB loop for both directions.
 */
package in.taldeza.dlineaccounting;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class BackupUtil {
    private BackupUtil () {
    }

    public static File createBackup (Context context) throws Exception {
        File cache = context.getCacheDir();
        // The stamp has one-second resolution, so two backups in the same second get the same
        // name, and the second FileOutputStream truncates the first.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File output = new File(cache, "AcmeLedger_Backup_" + stamp + ".zip");
        // Closing the ZipOutputStream writes the archive's central directory, so the file is
        // returned only after the try block has closed it. An exception, such as a missing
        // database file, propagates after the stream is closed.
        try (ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(output)))) {
            writeEntry(zip, "dline_accounting.db", context.getDatabasePath(AppDatabase.DB_NAME));
            // restore only checks that this entry exists, never its text.
            writeEntry(zip, "manifest.txt", ("Acme Ledger backup\nAppVersion=1.0\nDate=" + stamp + "\n").getBytes("UTF-8"));
            File files = context.getFilesDir();
            if (files.exists()) {
                // Files are stored under the "attachments/" prefix that restore looks for, with
                // one path segment added per directory level; files/a/b.png becomes
                // attachments/a/b.png.
                addDirectory(zip, files, "attachments/");
            }
        }
        return output;
    }

    private static void writeEntry (ZipOutputStream zip, String name, File file) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                zip.write(buffer, 0, count);
            }
        }
        zip.closeEntry();
    }

    private static void writeEntry (ZipOutputStream zip, String name, byte[] bytes) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(bytes);
        zip.closeEntry();
    }

    private static void addDirectory (ZipOutputStream zip, File directory, String prefix) throws Exception {
        // listFiles returns null when the path cannot be listed, and that directory is then
        // skipped silently. An empty directory yields no entry at all.
        File[] children = directory.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                addDirectory(zip, child, prefix + child.getName() + "/");
            } else {
                writeEntry(zip, prefix + child.getName(), child);
            }
        }
    }

    /**
     * Closing the ZipInputStream also closes source. Attachments are written into the files
     * directory as they are met, before the database and manifest check below, so a rejected
     * archive can still leave attachments written.
     */
    public static void restore (Context context, InputStream source) throws Exception {
        File extract = new File(context.getCacheDir(), "restore");
        // The scratch folder is emptied first, so files from an earlier restore never mix with
        // this one.
        if (extract.exists()) {
            deleteRecursively(extract);
        }
        extract.mkdirs();
        boolean manifest = false;
        File database = null;
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(source))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Backslashes are turned into slashes so the checks and exact name matches below
                // also catch Windows-style names.
                String name = entry.getName().replace('\\', '/');
                // Reject entries that could escape the extraction directories.
                if (name.contains("../") || name.startsWith("/")) {
                    throw new Exception("Unsafe backup archive.");
                }
                // Names must match exactly at the archive root. Any other entry is never read, and
                // getNextEntry skips its bytes.
                if ("dline_accounting.db".equals(name)) {
                    database = new File(extract, name);
                    try (OutputStream out = new BufferedOutputStream(new FileOutputStream(database))) {
                        // copy stops at -1, which ZipInputStream returns at the end of the current
                        // entry, not of the whole archive.
                        copy(zip, out);
                    }
                } else if ("manifest.txt".equals(name)) {
                    manifest = true;
                    try (OutputStream out = new BufferedOutputStream(new FileOutputStream(new File(extract, name)))) {
                        copy(zip, out);
                    }
                } else if (name.startsWith("attachments/") && !entry.isDirectory()) {
                    // The prefix is stripped, so "attachments/a/b.png" lands at files/a/b.png.
                    File target = new File(context.getFilesDir(), name.substring("attachments/".length()));
                    // This second check compares normalized paths, so any name that resolves
                    // outside the files directory is rejected.
                    if (!target.toPath().normalize().startsWith(context.getFilesDir().toPath().normalize())) {
                        throw new Exception("Unsafe attachment path.");
                    }
                    target.getParentFile().mkdirs();
                    try (OutputStream out = new BufferedOutputStream(new FileOutputStream(target))) {
                        copy(zip, out);
                    }
                }
            }
        }
        // If the database entry appears twice, the later one has overwritten the same extracted
        // file, so the last copy wins.
        if (!manifest || database == null) {
            throw new Exception("Invalid Acme Ledger backup.");
        }
        File current = context.getDatabasePath(AppDatabase.DB_NAME);
        current.getParentFile().mkdirs();
        if (current.exists()) {
            // Keep a copy of the current database before it is overwritten.
            File safety = new File(context.getCacheDir(), "pre_restore_" + System.currentTimeMillis() + ".db");
            copyFile(current, safety);
        }
        // A copy rather than a move, so the extracted file stays in the scratch folder until the
        // next restore clears it.
        copyFile(database, current);
    }

    private static void copy (InputStream input, OutputStream output) throws Exception {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }
    }

    private static void copyFile (File source, File target) throws Exception {
        try (InputStream in = new BufferedInputStream(new FileInputStream(source));
             OutputStream out = new BufferedOutputStream(new FileOutputStream(target))) {
            copy(in, out);
        }
    }

    /**
     * Depth-first, so children are gone before their parent is deleted. A failed delete is
     * ignored.
     */
    private static void deleteRecursively (File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
