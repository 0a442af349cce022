package pl.draralia.leaflets.utils;

/**
 * Receives the progress that Util.extractBZIPFile reports while unpacking.
 */
public interface OnProgressListener<TYPE> {
	void setProgress(TYPE progress);
}
