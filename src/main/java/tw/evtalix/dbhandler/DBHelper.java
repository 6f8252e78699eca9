/*
 * Opens the app's read-only SQLite database, first unpacking the bundled zip resource into the
 * database folder when the zip copy is not yet on disk. The copy under zip_file_path marks that
 * unpacking was done: it is written before unpacking and deleted again if unpacking throws. The
 * open handle and the folder and file names live in static fields. newInstance must run before
 * getInstance or reload, which rely on the path and dbName it sets.
 */
package tw.evtalix.dbhandler;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import zenlero.tbroc.gov.tw.R;

public class DBHelper {
    /**
     * One handle shared by the whole process; getInstance opens it only when it is null, and
     * reload always replaces it.
     */
    static SQLiteDatabase sqldb = null;
    static String path,dbName;

    public static SQLiteDatabase newInstance(Context context) {
        path = context.getResources().getString(R.string.db_file_path);
        dbName = context.getResources().getString(R.string.db_name);

        try {
            // A fixed name: whether this file exists alone decides whether the bundled database is
            // unpacked on this call.
            File zipFile = new File(context.getResources().getString(R.string.zip_file_path) + "tour_mobile.zip");

            if (!zipFile.exists()) {
                zipFile.getParentFile().mkdirs();

                InputStream is = context.getResources().openRawResource(R.raw.tour_mobile);
                OutputStream os = new FileOutputStream(context.getResources().getString(R.string.zip_file_path) + "tour_mobile.zip");

                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) != -1) {
                    os.write(buffer, 0, length);
                }

                // Flushed and closed before the same file is reopened for reading below.
                os.flush();
                os.close();
                is.close();

                Log.i("path", "DB copy OK");

                String zipPath = context.getResources().getString(R.string.db_file_path);
                ZipInputStream zin;

                try {
                    File unzipPath = new File(zipPath);
                    if (!unzipPath.isDirectory()) unzipPath.mkdirs();
                    zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
                    try {
                        byte[] buffer2 = new byte[1024];
                        int size;
                        int total = 0;
                        ZipEntry ze;
                        while ((ze = zin.getNextEntry()) != null) {
                            // Joined without a separator, so db_file_path needs a trailing one, or
                            // every entry lands beside the folder and is skipped.
                            String entryPath = zipPath + ze.getName();
                            File unzipFile = new File(entryPath);
                            // Uses the same canonical-prefix test as the downloader; entries that
                            // resolve outside the folder are logged and not written.
                            if (!isInsideFolder(zipPath, unzipFile)) {
                                Log.e("Zip", "Skipped entry outside target folder:" + ze.getName());
                                zin.closeEntry();
                                continue;
                            }

                            if (!unzipFile.getParentFile().exists()) {
                                unzipFile.getParentFile().mkdirs();
                            }
                            FileOutputStream fout = new FileOutputStream(entryPath);

                            try {
                                while ((size = zin.read(buffer2)) != -1) {
                                    fout.write(buffer2, 0, size);
                                    total += size;
                                }
                                zin.closeEntry();
                            } finally {
                                fout.close();
                            }
                        }
                    } finally {
                        zin.close();
                    }
                } catch (Exception e) {
                    // Unzip errors are caught here, so the method still goes on to open the
                    // database from whatever files exist.
                    Log.e("Zip", "Unzip Exception:" + e.getMessage(), e);
                    // Without the copy the next start unpacks the database again.
                    zipFile.delete();
                }
            } else {
                Log.i("path", "DB is exist");
            }
        }catch(IOException e){
            // An error while copying the resource is only printed; the open below still runs.
            e.printStackTrace();
        }
        // Opens the file read-only without localized collators; if the open fails, the exception
        // propagates out of newInstance.
        sqldb = SQLiteDatabase.openDatabase(path + dbName, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
        Log.i("DBTest", sqldb.toString());
        return sqldb;
    }

    private static boolean isInsideFolder(String folder, File file) throws IOException {
        String base = new File(folder).getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Lazily opens read-only with the names newInstance stored; unlike newInstance, it passes no
     * NO_LOCALIZED_COLLATORS flag.
     */
    public static SQLiteDatabase getInstance() {
        if (sqldb == null)
            sqldb = SQLiteDatabase.openDatabase(path + dbName, null,
                    SQLiteDatabase.OPEN_READONLY);
        Log.i("path", "Read DB Success");
        return sqldb;
    }

    /**
     * Opens a fresh handle unconditionally and swaps it into the shared field, so later
     * getInstance calls see the files as they are now.
     */
    public static void reload(){
        sqldb = SQLiteDatabase.openDatabase(path+dbName,null,SQLiteDatabase.OPEN_READONLY);
    }
}
