package com.talnotra.stub.host;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaStore;

/**
 * Stand-in for the device's media scanner, which Android asks about a file: address that goes to the camera from an
 * app targeting an SDK below 30. Robolectric has no media provider to answer; here the scan indexes nothing and the
 * file's own address goes out. Registered for every Robolectric run in robolectric.properties.
 */
@Implements(MediaStore.class)
public class DeviceMediaScanner extends ShadowMediaStore {

	@Implementation
	protected static Uri scanFile(ContentResolver resolver, File file) {
		return Uri.fromFile(file);
	}
}
