/*
 * Stand-in for a gallery app's content provider, for the example and the tests alone. It serves
 * the files in its own files/gallery folder as content://host.gallery/<type>/<subtype>/<name>:
 * the MIME type is the first two path segments, the display name the last one.
 */
package host

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import java.io.File

class HostGalleryProvider : ContentProvider() {

    companion object {
        const val AUTHORITY = "host.gallery"

        fun uri(mime: String, name: String): Uri =
            Uri.Builder().scheme("content").authority(AUTHORITY).path(mime).appendPath(name).build()
    }

    /** Where the gallery keeps the file behind [uri]. */
    private fun file(uri: Uri): File = File(context!!.filesDir, "gallery/${uri.lastPathSegment}")

    /** Puts a file into the gallery and gives the URI that the gallery hands back for it. */
    fun add(mime: String, name: String, bytes: ByteArray): Uri =
        uri(mime, name).also { file(it).apply { parentFile!!.mkdirs() }.writeBytes(bytes) }

    override fun onCreate(): Boolean = true

    override fun getType(uri: Uri): String = uri.pathSegments.take(2).joinToString("/")

    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?
    ): Cursor = MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY)

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0
}
