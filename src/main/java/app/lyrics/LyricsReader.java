package app.lyrics;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;

/**
 * Reads the lyrics stored in a song file's own tag (ID3 USLT, Vorbis LYRICS, MP4 ©lyr ...).
 */
public class LyricsReader {

    /**
     * @return the lyrics of the file's tag, or null when the file has none or cannot be read.
     */
    public static String readEmbedded(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            AudioFile audioFile = AudioFileIO.read(file);
            Tag tag = audioFile.getTag();
            if (tag == null) {
                return null;
            }
            String lyrics = tag.getFirst(FieldKey.LYRICS);
            // Blank lyrics count as none, so callers get either null or text with something in it.
            return lyrics == null || lyrics.trim().isEmpty() ? null : lyrics;
        } catch (Exception e) {
            // Any failure to read the file or its tag is reported as null, the same as having no
            // lyrics.
            return null;
        }
    }
}
