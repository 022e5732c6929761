/*
 * Builds the WAV bytes in memory, writes them to disk, then reopens the file with jaudiotagger to
 * add text tags and an optional cover before committing the changes to the same file. png() makes
 * cover bytes that are solid colour images.
 */
package host.media;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.imageio.ImageIO;

/** Writes small tagged audio files for tests: 8 kHz 8-bit mono WAV of silence, ID3 tags. */
public final class TaggedWav {
    /**
     * The logger is kept in a static field because LogManager holds loggers weakly, and the OFF
     * level would be lost if it were collected.
     */
    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");

    static {
        TAGGER_LOG.setLevel(Level.OFF);
    }

    private TaggedWav() {
    }

    /** A null tag is left out; art is image bytes or null. */
    public static File write(File file, int seconds, String title, String artist, String album, String genre,
                             byte[] art) throws Exception {
        // One byte per sample at 8000 samples per second, so 2 seconds gives 16000 data bytes.
        int rate = 8000, size = rate * seconds;
        // A 44-byte header is followed by the samples, and RIFF stores its numbers little-endian.
        ByteBuffer b = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length minus 8. The fmt chunk gives PCM format 1, 1 channel,
        // the rate, a byte rate equal to the rate, block align 1 and 8 bits per sample.
        b.put("RIFF".getBytes()).putInt(36 + size).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(size);
        // 8-bit PCM is unsigned, so 128 is the midpoint and gives silence.
        for (int i = 0; i < size; i++)
            b.put((byte) 128);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), b.array());
        // The file has to be on disk before jaudiotagger can read it and attach a tag.
        AudioFile audio = AudioFileIO.read(file);
        Tag tag = audio.getTagOrCreateAndSetDefault();
        set(tag, FieldKey.TITLE, title);
        set(tag, FieldKey.ARTIST, artist);
        set(tag, FieldKey.ALBUM, album);
        set(tag, FieldKey.GENRE, genre);
        if (art != null) {
            Artwork artwork = ArtworkFactory.getNew();
            artwork.setBinaryData(art);
            // The PNG MIME type matches the bytes that png() produces.
            artwork.setMimeType("image/png");
            artwork.setPictureType(3);
            tag.setField(artwork);
        }
        // commit() writes the tag into the file that was read.
        audio.commit();
        return file;
    }

    private static void set(Tag tag, FieldKey key, String value) throws Exception {
        if (value != null)
            tag.setField(key, value);
    }

    /** A solid square PNG of the given colour (0xRRGGBB). */
    public static byte[] png(int size, int rgb) throws Exception {
        // Every pixel is set to the same RGB value, and the image is then encoded as PNG in
        // memory.
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < size; x++)
            for (int y = 0; y < size; y++)
                image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
