/*
 * Classifies a path or URL as audio by its extension, matched case-insensitively against a fixed
 * list of ten suffixes.
 */
package evbevik.jcommon.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JMediaUtils {
	/**
	 * Each pattern must match the whole string, so the suffix has to end it: "a.MP3" matches but
	 * "a.mp3?x=1" does not.
	 */
	private static final Pattern[] AUDIO_FORMAT = { 
		Pattern.compile(".*\\.mp3$", Pattern.CASE_INSENSITIVE), // mp3
		Pattern.compile(".*\\.mp2$", Pattern.CASE_INSENSITIVE), // mp2
		Pattern.compile(".*\\.wma$", Pattern.CASE_INSENSITIVE), // wma
		Pattern.compile(".*\\.aac$", Pattern.CASE_INSENSITIVE), // aac
		Pattern.compile(".*\\.ogg$", Pattern.CASE_INSENSITIVE), // ogg
		Pattern.compile(".*\\.ra$", Pattern.CASE_INSENSITIVE), // ra
		Pattern.compile(".*\\.wav$", Pattern.CASE_INSENSITIVE), // wav
		Pattern.compile(".*\\.flac$", Pattern.CASE_INSENSITIVE), // flac
		Pattern.compile(".*\\.ape$", Pattern.CASE_INSENSITIVE), // ape
		Pattern.compile(".*\\.ac3$", Pattern.CASE_INSENSITIVE) // ac3
	};

	/**
	 * 判断是否为音频文件
	 * 
	 * @param mediaURL
	 */
	public static boolean isAudioResource(String mediaURL) {
		// Stops at the first matching pattern and returns false when none matches.
		boolean isAudio = false;
		for (Pattern p : AUDIO_FORMAT) {
			Matcher left = p.matcher(mediaURL);
			if (left.matches()) {
				isAudio = true;
				break;
			} // of if
		} // of for
		return isAudio;
	}

}
