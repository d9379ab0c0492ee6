/*
 * Runs the real encode and decode tasks on temporary files, checking both what they report to a
 * handler and the warnings they show. Each success should post one message whose what names the
 * task and whose obj is the output's absolute path. Each failure should show a titled warning and
 * post nothing.
 */
package com.client.ringdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConversionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private List<Message> messages = new ArrayList<Message>();
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Copies the message, because the looper recycles the original once handleMessage
			// returns.
			messages.add(Message.obtain(msg));
		}
	};

	private void run(AsyncTask<String, Void, Void> task, File in, File out) throws Exception {
		// get waits up to 60 seconds for the background work. Idling the main looper then delivers
		// the completion and the handler message.
		task.execute(in.getPath(), out.getPath()).get(60, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void wavEncodesToMp3AndDecodesBack() throws Exception {
		for (int channels = 1; channels <= 2; channels++) {
			// One pass per channel count, so mono and stereo each go WAV to MP3 and back to WAV.
			File wav = folder.newFile("tone" + channels + ".wav"), mp3 = folder.newFile("tone" + channels + ".mp3");
			File back = new File(folder.getRoot(), "back" + channels + ".wav");
			Wav.write(wav, channels);
			run(new LameEncodeTask(handler, activity, "正在转换.."), wav, mp3);
			run(new LameDecodeTask(handler, activity, "正在转换.."), mp3, back);
			// Messages accumulate across passes: after the stereo pass there are four, and that
			// pass's pair sits at indexes 2 and 3.
			assertEquals(2 * channels, messages.size());
			assertEquals(LameEncodeTask.LameEncode, messages.get(2 * channels - 2).what);
			assertEquals(mp3.getAbsolutePath(), messages.get(2 * channels - 2).obj);
			assertEquals(LameDecodeTask.LameDecode, messages.get(2 * channels - 1).what);
			assertEquals(back.getAbsolutePath(), messages.get(2 * channels - 1).obj);

			ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(back.toPath())).order(ByteOrder.LITTLE_ENDIAN);
			// In the canonical 44-byte WAV header, offset 22 holds the channel count, 24 the
			// sample rate and 34 the bits per sample. Samples start at offset 44.
			assertEquals(channels, b.getShort(22));
			assertEquals(Wav.RATE, b.getInt(24));
			assertEquals(16, b.getShort(34));
			// Each sample takes 2 bytes per channel, so the data length gives the duration. The
			// 1.9 to 2.3 s range allows for extra samples added by the MP3 round trip.
			double seconds = (b.capacity() - 44) / (2.0 * channels * Wav.RATE);
			assertTrue(seconds + " s", seconds > 1.9 && seconds < 2.3);
			int loudest = 0;
			for (int i = 44; i < b.capacity(); i += 2) {
				loudest = Math.max(loudest, Math.abs(b.getShort(i)));
			}
			// A peak above 4000 shows that audible signal survived, not silence.
			assertTrue(loudest > 4000);
		}
	}

	private void assertWarning(int title, int message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(title), shadowOf(dialog).getTitle());
		assertEquals(activity.getString(message), shadowOf(dialog).getMessage());
		assertTrue(messages.isEmpty());
	}

	@Test
	public void failuresShowWarnings() throws Exception {
		File text = folder.newFile("x.wav"), textMp3 = folder.newFile("x.mp3");
		Files.write(text.toPath(), "no sound here".getBytes());
		Files.write(textMp3.toPath(), "no sound here".getBytes());
		// A missing input cannot be opened, so it is reported under the file-create warning.
		run(new LameEncodeTask(handler, activity, ""), new File(folder.getRoot(), "missing.wav"), folder.newFile("a.mp3"));
		assertWarning(R.string.lame_encode_error_file_create_title, R.string.lame_encode_error_file_create_msg);
		// Text without the RIFF/WAVE header fails the header check and gets the file-type warning.
		run(new LameEncodeTask(handler, activity, ""), text, folder.newFile("b.mp3"));
		assertWarning(R.string.lame_encode_error_file_type_title, R.string.lame_encode_error_file_type_msg);
		run(new LameDecodeTask(handler, activity, ""), textMp3, folder.newFile("c.wav"));
		assertWarning(R.string.lame_decode_error_init_decoder_title, R.string.lame_decode_error_init_decoder_msg);
	}
}
