package net.lorrodor.cyneria

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.util.Log

import java.io.FileNotFoundException
import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PdfBitmapConverter(private val context: Context) {
    /**
     * Set only while pdfToBitmaps is rendering and cleared in its finally block, so it is null
     * between calls.
     */
    private var renderer: PdfRenderer? = null

    /**
     * Converts the given URI (either an image or a PDF) into a list of bitmaps.
     * If it's an image, the list contains one bitmap.
     * If it's a PDF, each page is converted into a bitmap.
     *
     * @param uri The URI of the file (image or PDF).
     * @return A list of [Bitmap] objects.
     */
    suspend fun uriToBitmaps(uri: Uri): List<Bitmap> = withContext(Dispatchers.IO) {
        // Try to read as an image
        readImage(uri)?.let { return@withContext listOf(it) }
        // If it's not an image, assume it's a PDF
        return@withContext pdfToBitmaps(uri)
    }

    /**
     * Converts a PDF file into a list of bitmaps, one for each page.
     *
     * @param contentUri The URI of the PDF file.
     * @return A list of [Bitmap] objects, or an empty list if the PDF cannot be read.
     */
    suspend fun pdfToBitmaps(contentUri: Uri): List<Bitmap> = withContext(Dispatchers.IO) {
        // Every failure returns an empty list. FileNotFoundException must be caught before
        // IOException because it is an IOException and would otherwise land in that branch.
        try {
            renderer?.close() // Close any existing renderer

            // Open a ParcelFileDescriptor for the content URI
            val parcelFileDescriptor: ParcelFileDescriptor? = context.contentResolver.openFileDescriptor(contentUri, "r")

            // Return empty list if file descriptor cannot be opened
            if (parcelFileDescriptor == null) return@withContext emptyList()

            // Create a new PdfRenderer
            PdfRenderer(parcelFileDescriptor).use { renderer ->
                this@PdfBitmapConverter.renderer = renderer

                // A PdfRenderer allows one open page at a time, so the pages render one after
                // another in page order; any page that fails makes the whole call return an
                // empty list.
                try {
                    (0 until renderer.pageCount).map { index ->
                        // Open the page at the specified index
                        renderer.openPage(index).use { page ->
                            // Create a new bitmap with the page's dimensions
                            val bitmap = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888)
                            // Create a new Canvas tied to the bitmap
                            val canvas = Canvas(bitmap)

                            // Fill the canvas with white
                            canvas.drawColor(Color.WHITE)

                            // Render the page onto the given bitmap
                            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)

                            bitmap
                        }
                    }
                } finally {
                    // The renderer is closed by use, so it must not be closed again on the next call
                    this@PdfBitmapConverter.renderer = null
                }
            }
        } catch (e: FileNotFoundException) {
            Log.e("PdfBitmapConverter", "File not found: ${e.message}")
            emptyList()
        } catch (e: SecurityException) {
            Log.e("PdfBitmapConverter", "Security exception: ${e.message}")
            emptyList()
        } catch (e: IOException) {
            Log.e("PdfBitmapConverter", "IO error reading PDF: ${e.message}")
            emptyList()
        } catch (e: Exception) {
            Log.e("PdfBitmapConverter", "Invalid PDF format or error: ${e.message}")
            emptyList()
        }
    }

    /**
     * Attempts to read the given URI as an image.
     *
     * @param uri The URI of the file to read.
     * @return A [Bitmap] if the URI is a valid image, null otherwise.
     */
    private fun readImage(uri: Uri): Bitmap? {
        // Any exception, or a stream that cannot be opened, gives null, so uriToBitmaps falls back
        // to the PDF path.
        try {
            // Open an InputStream to read from the URI
            val inputStream = context.contentResolver.openInputStream(uri) ?: return null

            // Decode the InputStream into a Bitmap
            val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
            // decodeStream returns null for data it cannot decode, such as a PDF.
            return bitmap
        } catch (e: Exception) {
            return null
        }
    }
}
