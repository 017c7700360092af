// Stand-in for FLameUtils (com.pocketdigi.utils.FLameUtils), a LAME wrapper that no registry serves.
// It hands on to de.sciss:jump3r (LAME in Java): raw PCM, 16-bit signed big-endian as
// util.AudioRecorder writes it (DataOutputStream.writeShort), to MP3.
package com.pocketdigi.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

public class FLameUtils {

	private final int numChannels;
	private final int sampleRate;
	private final int bitRate;

	/** bitRate in kbit/s. */
	public FLameUtils(int numChannels, int sampleRate, int bitRate) {
		this.numChannels = numChannels;
		this.sampleRate = sampleRate;
		this.bitRate = bitRate;
	}

	/** Encodes the raw file into the MP3 file; false when either can't be read or written. */
	public boolean raw2mp3(String rawPath, String mp3Path) {
		AudioFormat source = new AudioFormat(sampleRate, 16, numChannels, true, true);
		LameEncoder encoder = new LameEncoder(source, bitRate,
				numChannels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
				LameEncoder.QUALITY_MIDDLE, false);
		try (InputStream in = new BufferedInputStream(new FileInputStream(rawPath));
				OutputStream out = new BufferedOutputStream(new FileOutputStream(mp3Path))) {
			byte[] pcm = new byte[encoder.getPCMBufferSize()];
			byte[] mp3 = new byte[encoder.getMP3BufferSize()];
			int frameBytes = 2 * numChannels;
			int filled = 0;
			int read;
			while ((read = in.read(pcm, filled, pcm.length - filled)) > 0) {
				filled += read;
				if (filled == pcm.length) {
					out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, filled, mp3));
					filled = 0;
				}
			}
			filled -= filled % frameBytes;
			if (filled > 0) {
				out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, filled, mp3));
			}
			out.write(mp3, 0, encoder.encodeFinish(mp3));
			return true;
		} catch (IOException e) {
			Log.w("FLameUtils", "raw2mp3 failed: " + e);
			return false;
		} finally {
			encoder.close();
		}
	}
}
