/*
 * Lays out the 44-byte RIFF header and a 440 Hz sine in one little-endian buffer, then writes it
 * in one call.
 */
package com.client.ringdroid;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * A 2-second 16-bit PCM tone at 44100 Hz, written as a WAV file.
 */
public class Wav {
	public static final int RATE = 44100;

	public static void write(File file, int channels) throws IOException {
		// For stereo: 88200 frames and 88200 × 2 × 2 = 352800 data bytes.
		int frames = 2 * RATE, size = frames * channels * 2;
		ByteBuffer b = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16);
		b.putShort((short) 1).putShort((short) channels).putInt(RATE).putInt(RATE * channels * 2);
		b.putShort((short) (channels * 2)).putShort((short) 16).put("data".getBytes()).putInt(size);
		for (int i = 0; i < frames * channels; i++) {
			// i / channels is integer division, so every channel of a frame gets the same sample;
			// 8000 keeps the peak well under 32767.
			b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * (i / channels) / RATE)));
		}
		Files.write(file.toPath(), b.array());
	}
}
