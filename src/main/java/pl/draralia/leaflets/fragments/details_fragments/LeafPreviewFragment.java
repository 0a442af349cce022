/*
 * Shows one leaflet as a PDF. onCreateView builds an address from the LEAFLET argument and, when
 * it ends in .pdf, downloads it with a GetFile task. The task's onPostExecute stores the file and
 * feeds it to pdfView, and LeafPreviewLoadCompleteListener hides progressBarLoader when PDFView
 * finishes loading. Any other ending hides pdfView instead. onResume asks the host activity to
 * show its navigation as an arrow.
 */
package pl.draralia.leaflets.fragments.details_fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.barteksc.pdfviewer.PDFView;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.db.UpdateUtils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;

import java.io.File;

import pl.draralia.leaflets.R;
import pl.draralia.leaflets.model.GetFile;

public class LeafPreviewFragment extends BaseFragment {
    public PDFView pdfView;

    /**
     * Set by the download callback to whatever the task returned, which may be null.
     */
    public File file;

    /**
     * Public because LeafPreviewLoadCompleteListener reads it to hide the loader once the document
     * has loaded.
     */
    public ProgressBar progressBarLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public void onCreateOptionsMenu(@NonNull final Menu menu, @NonNull final MenuInflater inflater) {
        inflater.inflate(R.menu.emptymenu, menu);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.leaf_preview, container, false);



        pdfView = view.findViewById(R.id.pdfView);
        progressBarLoader = view.findViewById(R.id.progressBarLoader);

        if(getArguments() != null && getArguments().containsKey("LEAFLET"))
        {
            String linkURL = "";
            if (getArguments() != null && getArguments().containsKey("LEAFLET"))
            {
                // The LEAFLET value is appended to the API base and each backslash becomes a
                // slash, so docs\a.pdf turns into docs/a.pdf. The result then goes through
                // UpdateUtils.resolveAddress.
                linkURL = UpdateUtils.resolveAddress(String.format("https://api.leaflets.example/%s", getArguments().getString("LEAFLET")).replaceAll("\\\\", "/"));

                Log.d("LEAF_URL", linkURL);
            }

            // endsWith is case-sensitive, so only addresses ending exactly in .pdf are downloaded.
            // Anything else goes to the branch that hides pdfView.
            if (linkURL!= null && linkURL.endsWith(".pdf")) {

                // The download runs in the background and the leaflet is shown when it ends, so
                // the screen never waits for it. Without a downloaded file nothing is rendered.
                new GetFile(getActivity()) {
                    @Override
                    public void onPostExecute(Object object) {
                        super.onPostExecute(object);
                        file = (File) object;
                        // Rendering needs a file, a view that still exists and a success token
                        // from the task. Otherwise pdfView keeps its layout visibility and the
                        // loader stays shown.
                        if(file!=null && pdfView!=null && responseType == ApiTokenValues.SUCCESS_TOKEN) {
                            pdfView.setVisibility(View.VISIBLE);
                            // Vertical scrolling from page 0 with double-tap enabled and
                            // annotation rendering off; no password is supplied.
                            pdfView.fromFile(file)
                                    .enableSwipe(true)
                                    .swipeHorizontal(false)
                                    .enableDoubletap(true)

                                    .defaultPage(0)
                                    .onLoad(new LeafPreviewLoadCompleteListener(LeafPreviewFragment.this))
                                    .enableAnnotationRendering(false)
                                    .password(null)
                                    .load();
                        }
                    }
                }.execute(new String[]{linkURL});
            }
            else
            {
                if(linkURL!=null)
                {
                    pdfView.setVisibility(View.GONE);
                }
            }
        }

        return view;
    }


    @Override
    public void onPause() {
        super.onPause();
        onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host must be a com.weldanor.libadmob.NavigateActivity or this cast throws
        // ClassCastException; a null activity just skips the arrow.
        NavigateActivity activity = ((com.weldanor.libadmob.NavigateActivity) getActivity());
        if(activity != null)
        activity.showNavigationAsArrow(true);
    }
}
