package dk.cyvatec.javatunes.audio.tags;

import dk.cyvatec.javatunes.media.meta.AudioFormat;
import dk.cyvatec.javatunes.media.meta.GenreList;
import dk.cyvatec.javatunes.media.meta.MediaItem;
import dk.cyvatec.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gagravarr.opus.OpusFile;
import org.gagravarr.opus.OpusTags;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.flac.metadatablock.MetadataBlockDataPicture;
import org.jaudiotagger.audio.mp4.EncoderType;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagField;
import org.jaudiotagger.tag.TagTextField;
import org.jaudiotagger.tag.id3.AbstractID3v1Tag;
import org.jaudiotagger.tag.id3.AbstractID3v2Frame;
import org.jaudiotagger.tag.id3.framebody.FrameBodyTXXX;
import org.jaudiotagger.tag.images.Artwork;

/**
 * Reads the tags of one audio file: jaudiotagger for mp3, Ogg Vorbis, FLAC and MP4, vorbis-java
 * for Opus. Other files give an item with location and format only.
 */
public class FileTagReader
{
	static
	{
		// jaudiotagger logs several lines for every file it reads
		Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
	}

	/** 0 when the last read went well, 1 when its tags could not be read. */
	public int status;
	/** With grab, the embedded picture of the last read file, else null. */
	public byte[] buffer;

	public MediaItem read(File file, boolean grab) throws FileNotFoundException
	{
		if (!file.isFile())
			throw new FileNotFoundException(file.getPath());

		MediaItem item = new MediaItem();
		item.location = file.getPath();
		item.format = AudioFormat.forPath(item.location);
		status = 0;
		buffer = null;
		try
		{
			if (item.format == AudioFormat.opus)
				readOpus(file, item, grab);
			else if (item.format != null && item.format != AudioFormat.wavpack)
				readTags(file, item, grab);
		}
		catch (Exception ex)
		{
			status = 1;
			Log.log("Cannot read tags of " + file + ": " + ex);
		}
		return item;
	}

	private void readTags(File file, MediaItem item, boolean grab) throws Exception
	{
		AudioFile audio = AudioFileIO.read(file);
		if (item.format == AudioFormat.aac
				&& EncoderType.APPLE_LOSSLESS.getDescription().equals(audio.getAudioHeader().getEncodingType()))
			item.format = AudioFormat.alac;

		Tag tag = audio.getTag();
		if (tag == null)
			return;
		item.title = get(tag, FieldKey.TITLE);
		addAll(item.artist, tag.getAll(FieldKey.ARTIST));
		item.albumName = get(tag, FieldKey.ALBUM);
		addAll(item.genre, tag.getAll(FieldKey.GENRE));
		item.year = number(get(tag, FieldKey.YEAR));
		item.track = number(get(tag, FieldKey.TRACK));
		item.disc = number(get(tag, FieldKey.DISC_NO));
		item.lyrics = get(tag, FieldKey.LYRICS);
		item.comment = get(tag, FieldKey.COMMENT);
		// Vorbis comments name it DESCRIPTION
		if (item.comment.length() == 0 && tag.hasField("DESCRIPTION"))
			item.comment = tag.getFirst("DESCRIPTION").trim();
		item.compilation = flag(get(tag, FieldKey.IS_COMPILATION));

		// Replay gain lives in user fields: TXXX in ID3v2, plain names in Vorbis comments, ---- atoms
		// in MP4. ID3v1 has none (and cannot list its fields).
		Iterator<TagField> it = tag instanceof AbstractID3v1Tag ? null : tag.getFields();
		while (it != null && it.hasNext())
		{
			TagField field = it.next();
			String name = field.getId();
			if (field instanceof AbstractID3v2Frame && ((AbstractID3v2Frame) field).getBody() instanceof FrameBodyTXXX)
				name = ((FrameBodyTXXX) ((AbstractID3v2Frame) field).getBody()).getDescription();
			if (!(field instanceof TagTextField) || name == null)
				continue;
			name = name.toLowerCase();
			String value = ((TagTextField) field).getContent();
			if (name.endsWith("replaygain_track_gain"))
				item.replayGainTrack = gain(value);
			else if (name.endsWith("replaygain_album_gain"))
				item.replayGainAlbum = gain(value);
		}

		Artwork art = tag.getFirstArtwork();
		if (art != null)
		{
			item.hasEmbeddedPicture = true;
			if (grab)
				buffer = art.getBinaryData();
		}
	}

	private void readOpus(File file, MediaItem item, boolean grab) throws Exception
	{
		OpusFile opus = new OpusFile(file);
		try
		{
			OpusTags tags = opus.getTags();
			item.title = first(tags.getComments("TITLE"));
			addAll(item.artist, tags.getComments("ARTIST"));
			item.albumName = first(tags.getComments("ALBUM"));
			addAll(item.genre, tags.getComments("GENRE"));
			item.year = number(first(tags.getComments("DATE")));
			item.track = number(first(tags.getComments("TRACKNUMBER")));
			item.disc = number(first(tags.getComments("DISCNUMBER")));
			item.lyrics = first(tags.getComments("LYRICS"));
			item.comment = first(tags.getComments("COMMENT"));
			if (item.comment.length() == 0)
				item.comment = first(tags.getComments("DESCRIPTION"));
			item.compilation = flag(first(tags.getComments("COMPILATION")));
			item.replayGainTrack = opusGain(tags, "TRACK");
			item.replayGainAlbum = opusGain(tags, "ALBUM");

			// A picture is a base64 FLAC picture block
			List<String> pictures = tags.getComments("METADATA_BLOCK_PICTURE");
			if (!pictures.isEmpty())
			{
				item.hasEmbeddedPicture = true;
				if (grab)
					buffer = new MetadataBlockDataPicture(ByteBuffer.wrap(Base64.getDecoder().decode(pictures.get(0).trim())))
							.getImageData();
			}
		}
		finally
		{
			opus.close();
		}
	}

	/** REPLAYGAIN_x_GAIN, else R128_x_GAIN (1/256 dB against -23 LUFS, ReplayGain is 5 dB louder). */
	private static double opusGain(OpusTags tags, String kind)
	{
		String value = first(tags.getComments("REPLAYGAIN_" + kind + "_GAIN"));
		if (value.length() > 0)
			return gain(value);
		value = first(tags.getComments("R128_" + kind + "_GAIN"));
		if (value.length() > 0)
			return Integer.parseInt(value.trim()) / 256.0 + 5;
		return MediaItem.UNSET;
	}

	/** A field's first value, "" when the tag type has no such field. */
	private static String get(Tag tag, FieldKey key)
	{
		try
		{
			return tag.getFirst(key).trim();
		}
		catch (RuntimeException ex)
		{
			return "";
		}
	}

	private static String first(List<String> values)
	{
		return values.isEmpty() ? "" : values.get(0).trim();
	}

	private static void addAll(GenreList list, List<String> values)
	{
		for (String value : values)
			if (value.trim().length() > 0 && !list.contains(value.trim()))
				list.add(value.trim());
	}

	/** The leading digits of "2001-05-03" or "3/12", 0 when none. */
	private static int number(String text)
	{
		int end = 0;
		while (end < text.length() && end < 9 && Character.isDigit(text.charAt(end)))
			end++;
		return end == 0 ? 0 : Integer.parseInt(text.substring(0, end));
	}

	private static boolean flag(String text)
	{
		return text.equals("1") || text.equalsIgnoreCase("true");
	}

	/** "-6.50 dB" or "-6.50dB" → -6.5 */
	private static double gain(String text)
	{
		try
		{
			return Double.parseDouble(text.trim().replaceAll("[^0-9.+-].*", ""));
		}
		catch (NumberFormatException ex)
		{
			return MediaItem.UNSET;
		}
	}
}
