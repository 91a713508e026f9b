package com.talnotra.stub.host;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * Stand-in for the device's recorder (camera and microphone): Robolectric's MediaRecorder keeps its state but writes
 * nothing. Here, when recording stops, the output file the app gave holds a clip whose length grows with the time
 * recorded. Stopped before any time has passed, it throws as a recorder that got no data does, and writes nothing.
 * Registered for every Robolectric run in robolectric.properties.
 */
@Implements(MediaRecorder.class)
public class DeviceRecorder extends ShadowMediaRecorder {
	/** Bytes one second of recording takes (16 kbit/s). */
	private static final int BYTES_PER_SECOND = 2000;
	private long startedAt;

	@Override
	@Implementation
	protected void start() {
		super.start();
		startedAt = SystemClock.uptimeMillis();
	}

	@Override
	@Implementation
	protected void stop() {
		long recorded = SystemClock.uptimeMillis() - startedAt;
		super.stop();
		if (recorded <= 0) {
			throw new IllegalStateException("stop failed: nothing was recorded");
		}
		try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
			out.write(new byte[(int) Math.max(1, recorded * BYTES_PER_SECOND / 1000)]);
		} catch (IOException e) {
			throw new IllegalStateException("stop failed: " + e.getMessage(), e);
		}
	}
}
