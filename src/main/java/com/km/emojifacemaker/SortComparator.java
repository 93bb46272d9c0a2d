package com.km.emojifacemaker;

import java.util.Comparator;

/**
 * Newest first by modified date; the gallery and the full view both sort with it.
 */
public class SortComparator implements Comparator<FileItem> {

	@Override
	public int compare(FileItem lhs, FileItem rhs) {
		return Long.compare(rhs.getModifiedDate(), lhs.getModifiedDate());
	}
}
