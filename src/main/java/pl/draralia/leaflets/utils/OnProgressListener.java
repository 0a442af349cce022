package pl.draralia.leaflets.utils;

/**
 * Declares no methods; Util.extractBZIPFile casts instances to a concrete type to report progress.
 */
public interface OnProgressListener<TYPE> {
}
