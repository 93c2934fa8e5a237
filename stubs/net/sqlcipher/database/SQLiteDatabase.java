/*
 * Stand-in for net.sqlcipher.database.SQLiteDatabase (android-database-sqlcipher; see
 * SupportFactory): only getBytes, which turns a passphrase into its UTF-8 bytes.
 */
package net.sqlcipher.database;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class SQLiteDatabase {

    private SQLiteDatabase() {
    }

    public static byte[] getBytes(char[] data) {
        if (data == null) {
            return null;
        }
        ByteBuffer buffer = StandardCharsets.UTF_8.encode(CharBuffer.wrap(data));
        return Arrays.copyOf(buffer.array(), buffer.limit());
    }
}
