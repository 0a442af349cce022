/*
 * Hides the preview fragment's loading spinner once PDFView reports that the leaflet has loaded,
 * by reading the fragment's public progressBarLoader field.
 */
package pl.draralia.leaflets.fragments.details_fragments;

import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

public final class LeafPreviewLoadCompleteListener implements OnLoadCompleteListener {

    /**
     * Kept so loadComplete, which runs after the asynchronous load, can reach the fragment's
     * loader.
     */
    private final LeafPreviewFragment fragment;

    public LeafPreviewLoadCompleteListener(LeafPreviewFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void loadComplete(int nbPages) {
        // The document is shown, so the loader is no longer needed
        if (fragment.progressBarLoader != null) {
            fragment.progressBarLoader.setVisibility(View.GONE);
        }
    }

}
