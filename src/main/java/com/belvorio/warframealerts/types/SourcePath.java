/*
 * Records where an alert came from; fromString maps an exact constant name back, and null or
 * unmatched text gives UNKNOWN.
 */
package com.belvorio.warframealerts.types;

public enum SourcePath {
	UNKNOWN, DOWNLOAD, CM;

	public static SourcePath fromString(String source) {
		SourcePath sourcePath = UNKNOWN;
		if (source != null) {
			for (SourcePath path : SourcePath.values()) {
				if (path.toString().contentEquals(source)) {
					sourcePath = path;
					break;
				}
			}
		}
		return sourcePath;
	}
}
