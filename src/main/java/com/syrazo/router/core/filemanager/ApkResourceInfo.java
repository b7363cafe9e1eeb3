/*
 * Wraps an APK file on the phone and fixes its display name once, at construction, from the
 * archive's app label or else the file name.
 */
package com.syrazo.router.core.filemanager;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;

/**
 * An installable APK on the phone, named by the app's label when the package can be read.
 */
public class ApkResourceInfo extends ResourceInfo {

	private final String label;

	public ApkResourceInfo(Context context, File file) {
		super(file);
		String name = file.getName();
		// Returns null for files the package manager cannot read, which leaves the file name as
		// the label.
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
		if (info != null && info.applicationInfo != null) {
			// Pointing both source paths at the APK lets loadLabel resolve the label from the
			// archive's own resources.
			info.applicationInfo.sourceDir = file.getPath();
			info.applicationInfo.publicSourceDir = file.getPath();
			name = String.valueOf(info.applicationInfo.loadLabel(context.getPackageManager()));
		}
		label = name;
	}

	@Override
	public String getName() {
		return label;
	}
}
