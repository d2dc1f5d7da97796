// Stand-in for libVLC's Media (the served AAR's native engine can't load here): it decodes
// nothing. It reads the container header of a file path or an http URL (ISO/MP4 with
// org.mp4parser) for the length and the tracks; a container it can't read gives none.
package org.videolan.libvlc;

import android.net.Uri;

import org.mp4parser.Box;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.apple.PixelAspectRationAtom;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.boxes.sampleentry.VisualSampleEntry;
import org.mp4parser.support.Matrix;
import org.videolan.libvlc.interfaces.IMedia;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Media implements IMedia {
    /** Sample entry types and VLC's names for their codecs; other types are named by themselves. */
    static final Map<String, String> CODECS = new HashMap<>();

    static {
        String[] names = {"avc1", "H264", "avc3", "H264", "hvc1", "HEVC", "hev1", "HEVC", "mp4v", "MP4V",
                "s263", "H263", "vp08", "VP8", "vp09", "VP9", "av01", "AV1", "mp4a", "AAC", ".mp3", "MP3",
                "ac-3", "A52", "ec-3", "EAC3", "Opus", "Opus", "fLaC", "FLAC", "samr", "AMR", "tx3g", "TX3G"};
        for (int i = 0; i < names.length; i += 2) CODECS.put(names[i], names[i + 1]);
    }

    interface BufferingListener {
        void onBuffering(float percent);
    }

    final Uri uri;
    final List<Track> tracks = new ArrayList<>();
    /** In ms, 0 when unknown. */
    long length;
    boolean hwDecoderEnabled;

    /**
     * libVLC is not kept and the uri is only read later, by parse; libVLC's Media creates its
     * native media from both when it is constructed.
     */
    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public int getTrackCount() {
        return tracks.size();
    }

    @Override
    public Track getTrack(int idx) {
        // An idx outside 0 to getTrackCount() - 1 throws IndexOutOfBoundsException here, where
        // libVLC's Media returns null.
        return tracks.get(idx);
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
        // force is ignored and only enabled is kept, as a flag; libVLC's Media turns both
        // arguments into decoder options for the media.
        hwDecoderEnabled = enabled;
    }

    /** The player that was given this media keeps it; nothing is held outside it. */
    @Override
    public void release() {
    }

    /**
     * Opens the input and reads its header, telling listener how much of the header has arrived.
     * False when the input can't be opened.
     */
    boolean parse(BufferingListener listener) {
        InputStream in;
        long total;
        try {
            String scheme = uri.getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                if (connection.getResponseCode() >= 400) return false;
                total = connection.getContentLength();
                in = connection.getInputStream();
            } else {
                File file = new File(uri.getPath());
                total = file.length();
                in = new FileInputStream(file);
            }
        } catch (IOException | RuntimeException e) {
            return false;
        }
        tracks.clear();
        length = 0;
        try {
            readHeader(new DataInputStream(in), total, listener);
        } catch (IOException | RuntimeException e) {
            // not an ISO container, or it ends early: no tracks
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        return true;
    }

    /** Skips the top-level boxes up to the movie box and reads that. */
    void readHeader(DataInputStream in, long total, BufferingListener listener) throws IOException {
        long offset = 0;
        int reported = 0;
        byte[] chunk = new byte[8192];
        while (true) {
            long size = in.readInt() & 0xffffffffL;
            byte[] type = new byte[4];
            in.readFully(type);
            String fourcc = new String(type, "ISO-8859-1");
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            }
            if (!fourcc.matches("[\\x20-\\x7e]{4}") || size < header) return;
            offset += header;
            boolean movie = fourcc.equals("moov");
            long end = offset + size - header;
            ByteBuffer box = movie ? ByteBuffer.allocate((int) (size - header + 8)) : null;
            if (movie) box.putInt(box.capacity()).put(type);
            while (offset < end) {
                long n = movie ? in.read(chunk, 0, (int) Math.min(chunk.length, end - offset))
                        : in.skip(Math.min(1 << 20, end - offset));
                if (n == 0) n = in.read() < 0 ? -1 : 1;
                if (n < 0) return;
                if (movie) box.put(chunk, 0, (int) n);
                offset += n;
                long needed = movie ? end : total;
                int percent = needed > 0 ? (int) (100 * offset / needed) : 0;
                if (percent > reported && percent < 100) listener.onBuffering(reported = percent);
            }
            if (movie) {
                readMovie(new IsoFile(Channels.newChannel(new ByteArrayInputStream(box.array()))).getMovieBox());
                return;
            }
        }
    }

    void readMovie(MovieBox movie) {
        MovieHeaderBox header = movie.getMovieHeaderBox();
        length = header.getDuration() * 1000 / header.getTimescale();
        for (TrackBox track : movie.getBoxes(TrackBox.class)) {
            Box entry = track.getSampleTableBox().getSampleDescriptionBox().getBoxes().get(0);
            String codec = CODECS.containsKey(entry.getType()) ? CODECS.get(entry.getType()) : entry.getType().trim().toUpperCase();
            String handler = track.getMediaBox().getHandlerBox().getHandlerType();
            if (entry instanceof VisualSampleEntry) {
                VisualSampleEntry visual = (VisualSampleEntry) entry;
                List<PixelAspectRationAtom> pasp = visual.getBoxes(PixelAspectRationAtom.class);
                Matrix matrix = track.getTrackHeaderBox().getMatrix();
                int orientation = Matrix.ROTATE_90.equals(matrix) ? 6 : Matrix.ROTATE_270.equals(matrix) ? 5
                        : Matrix.ROTATE_180.equals(matrix) ? 3 : 0;
                tracks.add(new VideoTrack(codec, visual.getWidth(), visual.getHeight(),
                        pasp.isEmpty() ? 1 : pasp.get(0).gethSpacing(), pasp.isEmpty() ? 1 : pasp.get(0).getvSpacing(), orientation));
            } else {
                tracks.add(new Track(handler.equals("soun") ? Track.Type.Audio
                        : handler.equals("text") || handler.equals("sbtl") || handler.equals("subt") ? Track.Type.Text
                        : Track.Type.Unknown, codec));
            }
        }
    }
}
