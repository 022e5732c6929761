// Host stand-in for the device's media decoders: reads a file's tags with jaudiotagger and hands
// its length, tags and embedded picture to Robolectric's ShadowMediaPlayer and
// ShadowMediaMetadataRetriever, so the app's MediaPlayer and MediaMetadataRetriever work on it.
package host.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class HostPlayer {
    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");

    static {
        TAGGER_LOG.setLevel(Level.OFF);
    }

    /** What the tags say; a missing tag is null. */
    public record Tags(String title, String artist, String album, String genre, long durationMs, byte[] art) {
    }

    private HostPlayer() {
    }

    /** The file's tags, or null when it is not an audio file jaudiotagger reads. */
    public static Tags read(File file) {
        try {
            AudioFile audio = AudioFileIO.read(file);
            Tag tag = audio.getTag();
            Artwork art = tag == null ? null : tag.getFirstArtwork();
            return new Tags(field(tag, FieldKey.TITLE), field(tag, FieldKey.ARTIST), field(tag, FieldKey.ALBUM),
                    field(tag, FieldKey.GENRE), Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000),
                    art == null ? null : art.getBinaryData());
        } catch (Exception e) {
            return null;
        }
    }

    private static String field(Tag tag, FieldKey key) {
        String value = tag == null ? null : tag.getFirst(key);
        return value == null || value.isEmpty() ? null : value;
    }

    /** Reads the file and makes it playable under its absolute path; null when it is not audio. */
    public static Tags register(File file) {
        Tags tags = read(file);
        if (tags == null)
            return null;
        String path = file.getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo((int) tags.durationMs(), 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(tags.durationMs()));
        // Only these tags and the duration are stored, so any other metadata key gives null here.
        // A device's retriever reads such keys from the file.
        put(path, MediaMetadataRetriever.METADATA_KEY_TITLE, tags.title());
        put(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, tags.artist());
        put(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, tags.album());
        put(path, MediaMetadataRetriever.METADATA_KEY_GENRE, tags.genre());
        if (tags.art() != null) {
            // The host has no getEmbeddedPicture(); the app then asks getFrameAtTime(), which the
            // shadow answers from the frame stored at time 1.
            Bitmap picture = BitmapFactory.decodeByteArray(tags.art(), 0, tags.art().length);
            if (picture != null)
                ShadowMediaMetadataRetriever.addFrame(path, 1, picture);
        }
        return tags;
    }

    private static void put(String path, int key, String value) {
        if (value != null)
            ShadowMediaMetadataRetriever.addMetadata(path, key, value);
    }
}
