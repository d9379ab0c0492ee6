/*
 * Checks a WAV header by hand, then runs the jump3r LAME command line on the two file paths.
 * Callers go initialize, then encode, then cleanup. initialize leaves its input stream open just
 * past the format fields; encode does not read from it, and cleanup closes it.
 */
package com.client.ringdroid.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Encodes a 16-bit PCM WAV file to MP3 with LAME (jump3r). initialize checks the input's format
 * before anything is written.
 */
public class Encoder {
	private File mInput, mOutput;
	private DataInputStream mIn;
	private int mPreset = 4;

	public Encoder(File input, File output) {
		mInput = input;
		mOutput = output;
	}

	/**
	 * @throws FileNotFoundException the input is missing or the output cannot be created
	 * @throws IOException the input is no 16-bit PCM WAV
	 */
	public void initialize() throws FileNotFoundException, IOException {
		mIn = new DataInputStream(new FileInputStream(mInput));
		ByteBuffer header = read(12);
		if (header.getInt(0) != 0x46464952 || header.getInt(8) != 0x45564157) {// "RIFF", "WAVE"
			throw new IOException("not a WAV file");
		}
		ByteBuffer chunk = read(8);
		// chunks before "fmt " are skipped
		while (chunk.getInt(0) != 0x20746d66) {
			// The chunk size is at offset 4, little-endian. If the input ends before a fmt chunk
			// appears, read throws EOFException, which is an IOException.
			mIn.skipBytes(chunk.getInt(4));
			chunk = read(8);
		}
		ByteBuffer fmt = read(16);
		// In the standard fmt layout, offset 0 is the audio format (1 for PCM) and offset 14 is
		// bits per sample.
		if (fmt.getShort(0) != 1 || fmt.getShort(14) != 16) {
			throw new IOException("not 16-bit PCM");
		}
		// Creating and closing the output here makes an uncreatable path fail with
		// FileNotFoundException before any encoding starts. It also leaves the output empty.
		new FileOutputStream(mOutput).close();
	}

	private ByteBuffer read(int length) throws IOException {
		byte[] bytes = new byte[length];
		mIn.readFully(bytes);
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * LAME's VBR quality level, 0 best to 9 smallest.
	 */
	public void setPreset(int preset) {
		mPreset = preset;
	}

	public void encode() throws IOException {
		int result;
		try {
			result = new de.sciss.jump3r.Main().run(new String[] { "--silent", "-V",
					String.valueOf(mPreset), mInput.getPath(), mOutput.getPath() });
		} catch (RuntimeException e) {
			throw new IOException(e);
		}
		if (result != 0) {
			throw new IOException("LAME returned " + result);
		}
	}

	public void cleanup() {
		try {
			if (mIn != null) {
				mIn.close();
			}
		} catch (IOException e) {
		}
	}
}
