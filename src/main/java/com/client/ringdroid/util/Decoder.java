/*
 * Wraps JLayer in an initialize, decode, cleanup sequence. initialize opens the MP3 and reads one
 * frame as a format check. decode lets Converter reopen the file by its path and write the WAV.
 * cleanup closes only the stream that initialize opened and ignores close errors.
 */
package com.client.ringdroid.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javazoom.jl.converter.Converter;
import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.JavaLayerException;

/**
 * Decodes an MP3 file to a 16-bit PCM WAV with the MP3's sample rate and channels (JLayer).
 */
public class Decoder {
	private File mInput, mOutput;
	private Bitstream mBitstream;

	public Decoder(File input, File output) {
		mInput = input;
		mOutput = output;
	}

	/**
	 * Throws when the input is missing or holds no MPEG audio frame.
	 */
	public void initialize() throws IOException, JavaLayerException {
		mBitstream = new Bitstream(new BufferedInputStream(new FileInputStream(mInput)));
		// readFrame gives null when no frame is found, as with an empty file or a text file.
		if (mBitstream.readFrame() == null) {
			throw new IOException("no MPEG audio frame");
		}
	}

	public void decode() throws JavaLayerException {
		new Converter().convert(mInput.getPath(), mOutput.getPath());
	}

	public void cleanup() {
		try {
			if (mBitstream != null) {
				mBitstream.close();
			}
		} catch (JavaLayerException e) {
		}
	}
}
