/*
 * Test-only Robolectric shadow that keeps file images decodable on newer API levels.
 */
package za.co.zalvito.callforhelpkt;

import android.graphics.ImageDecoder;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

/**
 * Robolectric's legacy image decoder lacks the file-descriptor form that API 31 and later use
 * (ImageView.setImageURI of a file goes through it); this reads the file through its stream form.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class FdImageDecoderShadow extends ShadowImageDecoder {
    /**
     * Applies only from API 31, so older levels keep ShadowImageDecoder's own handling.
     */
    @Implementation(minSdk = 31)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src)
            throws IOException {
        // The byte array is the scratch buffer through which the stream form copies the file in
        // chunks.
        return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[8192], src);
    }
}
