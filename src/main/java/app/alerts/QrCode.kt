/*
 * Renders text as a QR code bitmap with ZXing and reads text back from a bitmap. encodeQrCode
 * copies the BitMatrix into a pixel array row by row and returns null when the writer rejects its
 * arguments. decodeQrCode copies the bitmap's pixels into a luminance source, binarises it and
 * runs MultiFormatReader. It returns an empty string when no code can be read.
 */
package app.alerts

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.ChecksumException
import com.google.zxing.FormatException
import com.google.zxing.MultiFormatReader
import com.google.zxing.MultiFormatWriter
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.common.HybridBinarizer

/**
 * A WriterException from the encoder reaches the caller. Only an IllegalArgumentException is
 * turned into null.
 */
@Throws(WriterException::class)
fun encodeQrCode(str: String, width: Int, height: Int): Bitmap? {
    val hintMap = null
    val codeWriter = MultiFormatWriter()
    val bitMatrix: BitMatrix = try {
        codeWriter.encode(
            str, BarcodeFormat.QR_CODE,
            width, height, hintMap
        )
    } catch (e: IllegalArgumentException) {
        return null
    }

    val bitMatrixWidth: Int = bitMatrix.width
    val bitMatrixHeight: Int = bitMatrix.height
    // Pixels are stored row by row at y * width + x. With a width of 200, pixel (3, 2) is at index
    // 403.
    val pixels = IntArray(bitMatrixWidth * bitMatrixHeight)
    // This is opaque black in ARGB. The -1 below is opaque white.
    val blackColor = -0x1000000
    for (y in 0 until bitMatrixHeight) {
        val offset = y * bitMatrixWidth
        for (x in 0 until bitMatrixWidth) {
            pixels[offset + x] = if (bitMatrix.get(x, y)) blackColor else -1
        }
    }

    val bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888)
    // The stride equals the width because the array has no padding between rows.
    bitmap.setPixels(pixels, 0, bitMatrixWidth, 0, 0, bitMatrixWidth, bitMatrixHeight)
    return bitmap
}

fun decodeQrCode(generatedQRCode: Bitmap): String {
    val intArray =
        IntArray(generatedQRCode.width * generatedQRCode.height)
    //copy pixel data from the Bitmap into the 'intArray' array
    generatedQRCode.getPixels(
        intArray,
        0,
        generatedQRCode.width,
        0,
        0,
        generatedQRCode.width,
        generatedQRCode.height
    )

    // The ARGB ints are reduced to luminance values, which the HybridBinarizer then thresholds
    // into black and white.
    val source = RGBLuminanceSource(
        generatedQRCode.width, generatedQRCode.height,
        intArray
    )
    val bitmap = BinaryBitmap(HybridBinarizer(source))

    val reader = MultiFormatReader()

    var result: Result? = null

    try {
        result = reader.decode(bitmap)
    } catch (e: NotFoundException) {
        e.printStackTrace()
    } catch (e: ChecksumException) {
        e.printStackTrace()
    } catch (e: FormatException) {
        e.printStackTrace()
    }

    // A failed read and an empty payload both return "", so callers cannot tell them apart.
    return result?.text ?: ""
}
