/*
 * Lists the versions of one drug group and lets the user mark the group as a favourite or pin it
 * as a launcher shortcut. newInstance puts the gid and name into the arguments, onCreateView
 * copies them into groupId and groupName and finds the views, and onActivityCreated attaches a
 * DrugVersionAdapter. doInBackground queries the versions of groupId, and onPostExecute casts that
 * list back, hands it to the adapter and wires both checkboxes. groupId must be read from the
 * arguments before doInBackground runs, or the query filters on gid 0, and drugAdapter must exist
 * before onPostExecute.
 */
package pl.draralia.leaflets.fragments.details_fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.weldanor.utils.AppUtils;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.db.UpdateUtils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import pl.draralia.leaflets.R;
import pl.draralia.leaflets.adapters.DrugListAdapter;
import pl.draralia.leaflets.adapters.DrugVersionAdapter;
import pl.draralia.leaflets.db.DB;
import pl.draralia.leaflets.db.InternalDBHelper;
import pl.draralia.leaflets.entity.DrugGroup;
import pl.draralia.leaflets.entity.DrugVersion;
import pl.draralia.leaflets.entity.Indication;
import pl.draralia.leaflets.new_api.MainActivity;
import pl.draralia.leaflets.utils.Util;

public class VersionsListFragment extends BaseFragment {
    /**
     * Filled from GID_KEY in onCreateView and used as the query filter, the favourite and pinned
     * key and the shortcut id suffix.
     */
    public int groupId;
    public String groupName;
    public ListView drugsListView;
    public DrugVersionAdapter drugAdapter = null;

    public View view;

    public CheckBox favourites;
    public CheckBox shortcuted;
    /**
     * Set from outside this class. On tablets, unticking the favourite removes this group from its
     * list and re-ticking puts it back; when it is null the list is left alone.
     */
    public DrugListAdapter groupAdapter;
    /**
     * The group last taken out of groupAdapter's list, kept so that re-ticking the favourite can
     * reinsert that same object.
     */
    public DrugGroup removedDrug = null;

    @Override
    public Object doInBackground() {
        DB db = DB.getInstance(getActivity());
        FragmentActivity activity = getActivity();
        ArrayList<DrugVersion> versions = new ArrayList<>();
        StringBuilder query = new StringBuilder();
        // Column 0 is v.vid, which the loop below reads. IFNULL turns missing indication and xp
        // values into empty strings.
        query.append("SELECT v.vid, v.name, v.dose, v.box, v.kind, g.inn, v.company, v.prices, IFNULL(i.descr, ''), g.atc, IFNULL(xp.name, ''), IFNULL(xp.descr, ''), ");
        query.append("a.descr, v.warns, r.name, vd.dosage_short, vd.dosage_long, GROUP_CONCAT(w.name) as 'warnings', xp.id ");
        // The leaflet column is selected only when the database has it, so it is the last column
        // when present.
        if (db.hasLeafletsColumnInDB()) {
            query.append(", leaflet ");
        }
        // All joins are LEFT, so versions without r, i, xp, a, vd or w rows still appear. The a
        // join drops spaces from a.code first, so code A 01 matches atc A01. The w join pairs a
        // version with each warning whose id occurs in its warns text, or with every warning when
        // warns is null or empty. GROUP BY v.vid then folds those names into one comma-separated
        // warnings column, and rows are sorted by upper-cased name.
        query.append(" FROM v AS v LEFT JOIN g as g on v.gid = g.gid ")
                .append("LEFT JOIN r ON r.id = v.rid ")
                .append("LEFT JOIN i as i on i.id = v.iid ")
                .append("LEFT JOIN xp as xp on xp.id = v.pid ")
                .append("LEFT JOIN a as a on g.atc = replace(a.code, ' ', '') ")
                .append("LEFT JOIN vd as vd ON vd.vid = v.vid ")
                .append("LEFT JOIN w as w ON ((v.warns LIKE '%'||w.id||'%' or v.warns is null or v.warns LIKE '')) ")
                .append(" WHERE g.gid = ")
                .append(groupId).append(" GROUP BY v.vid ").append(" ORDER BY UPPER(v.name)");
        StringBuilder ids = new StringBuilder();
        String sql = query.toString();
        Log.i("LOAD_DRUGS", sql);
        try (Cursor cursor = db.execute(activity, sql)) {
            // An empty result leaves the cursor after the last row, so the loop is skipped and an
            // empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // The indication is built from the same row first and passed into createDrug.
                Indication indication = db.createIndication(cursor);
                ids.append(cursor.getString(0));
                ids.append(",");
                versions.add(db.createDrug(cursor, indication));
                cursor.moveToNext();
            }
        }
        // Drops the trailing comma, so 5,9, becomes 5,9. With no rows the builder stays empty.
        if (ids.length() > 1) {
            ids.deleteCharAt(ids.length() - 1);
        }
        // Runs after the try block, so the cursor is already closed.
        db.getFullPrices(activity, versions);
        Log.d("DRUG_VERSIONS_COUNT", String.valueOf(versions.size()));
        return versions;
    }

    /**
     * The values go into arguments, which Android restores when it re-creates the fragment.
     * onCreateView reads them back by the same keys.
     */
    public static VersionsListFragment newInstance(int gid, String name) {
        VersionsListFragment versionsListFragment = new VersionsListFragment();
        Bundle args = new Bundle();
        args.putInt("GID_KEY", gid);
        args.putString("NAME_KEY", name);
        versionsListFragment.setArguments(args);
        return versionsListFragment;
    }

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
        view = inflater.inflate(R.layout.activity_drug_page, container, false);

        // Without arguments, groupId stays 0, groupName stays null and no tracking report is sent.
        if(getArguments()!=null)
        {
            groupId = getArguments().getInt("GID_KEY");
            groupName = getArguments().getString("NAME_KEY");

            TrackingApplication.trackerReport(getActivity(), this, groupName);
        }


        favourites = view.findViewById(R.id.cbFav);
        favourites.setButtonDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.btn_star));
        shortcuted = view.findViewById(R.id.cbShort);
        shortcuted.setButtonDrawable(getActivity().getDrawable(R.drawable.btn_shortcut));
        // App shortcuts need ShortcutManager, which exists from API 25 (N_MR1), so the shortcut
        // box is hidden on older systems.
        if (Utils.isAndroidVersionOrHigher(Build.VERSION_CODES.N_MR1)) {
            shortcuted.setVisibility(View.VISIBLE);
        } else {
            shortcuted.setVisibility(View.GONE);
        }

        drugsListView = view.findViewById(R.id.listViewDrugs);

        return view;
    }



    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is created once and reused when the view is rebuilt, so data it already
        // holds stays with it.
        if(drugAdapter ==null)drugAdapter = new DrugVersionAdapter(getActivity());
        drugsListView.setAdapter(drugAdapter);
    }

    @Override
    public void onBackPressed() {

        reloadAdvert();

        NavigationLevel level = null;
        if(getActivityBase() instanceof NavigateActivity)
        {
            level = ((NavigateActivity)getActivityBase()).
                    getCurrentLevel(true);
        }
        // A null level, which happens when the host is not a NavigateActivity, is handled like the
        // second level.
        if(level == null || NavigationLevel.SECOND == level)
        {
            if(drugAdapter!=null)
            {
                drugAdapter.selected =null;
                // Integer.equals(null) is false, so each cached row view is enabled again as the
                // selection is cleared.
                for(Map.Entry<View, Integer> item: drugAdapter.viewsCache.entrySet())
                {
                    item.getKey().setEnabled(!item.getValue().equals(null));
                }
            }
        }

        Utils.hideKeyboard(view, getActivity());
    }

    @Override
    public void onPostExecute(Object data) {
        // drugAdapter must already exist here; it is created in onActivityCreated.
        drugAdapter.setData((ArrayList<DrugVersion>) data);
        AppCompatActivity activity = (AppCompatActivity)this.getActivity();
        // Called with false, toggleBest's result gives the initial tick. This runs before the
        // listener is attached, so setting the tick does not fire a toggle.
        if (Util.toggleBest(activity, groupId, false)) {
            favourites.setChecked(true);
        }


        if (favourites != null) {
            favourites.setOnCheckedChangeListener((cb, cbChecked) -> {

                // Each change of the box calls toggleBest with true.
                Util.toggleBest(getActivity(), groupId, true);


                if(Utils.isTablet(getActivity()))
                {

                    // Unticking on a tablet removes the first group whose id equals groupId from
                    // groupAdapter's drugsData. It then copies drugsData into filteredDrugs and
                    // resets the adapter data.
                    if (groupAdapter != null && !favourites.isChecked())
                    {
                        DrugListAdapter adapter = groupAdapter;
                        int gidToRemove = groupId;
                        DrugGroup toRem = null;
                        for(int i=0; i<adapter.drugsData.size(); i++)
                        {
                            if(adapter.drugsData.get(i).id==gidToRemove)
                            {
                                toRem = adapter.drugsData.get(i);
                                break;
                            }
                        }
                        adapter.drugsData.remove(toRem);
                        adapter.filteredDrugs.clear();
                        adapter.filteredDrugs.addAll(adapter.drugsData);
                        adapter.setData(adapter.drugsData);
                        removedDrug = toRem;


                    }
                    else if(removedDrug != null)
                    {
                        DrugListAdapter adapter = groupAdapter;
                        DrugGroup toReturn = removedDrug;
                        // Put the group back before the first one that sorts after it
                        for(int i=0; i<adapter.drugsData.size(); i++)
                        {
                            // compareTo is case-sensitive. With Apap and Ibum listed, returning
                            // Codipar is inserted before Ibum at index 1.
                            if (adapter.drugsData.get(i).getNameWithKind().compareTo(toReturn.getNameWithKind()) > 0)
                            {
                                adapter.drugsData.add(i, toReturn);
                                break;
                            }
                        }
                        // If no listed name sorts after it, the group is appended at the end.
                        if(!adapter.drugsData.contains(toReturn))adapter.drugsData.add(toReturn);

                        adapter.filteredDrugs.clear();
                        adapter.filteredDrugs.addAll(adapter.drugsData);
                        adapter.setData(adapter.drugsData);

                    }
                }

            });
        }

        if (Utils.isAndroidVersionOrHigher(Build.VERSION_CODES.N_MR1)) {
            // As with favourites, the initial tick and label are set before the listener is
            // attached, so they trigger no shortcut change.
            if (Util.togglePinned(activity, groupId, false)) {
                shortcuted.setChecked(true);
                if(shortcuted!=null)shortcuted.setText(getString(R.string.removeShortcut));
            }
            if(shortcuted!=null)
            {
                shortcuted.setOnCheckedChangeListener((cb, cbChecked) -> {
                    if (Utils.isAndroidVersionOrHigher(Build.VERSION_CODES.N_MR1))
                    {
                        if(getActivity()!=null)
                        {

                            final ShortcutManager shortcutManager = getActivity().getSystemService(ShortcutManager.class);
                            // The limit counts dynamic plus manifest shortcuts; pinnedShortcuts
                            // holds the manifest count. At four or more, a new tick is refused.
                            int dynamicShortcuts = shortcutManager.getDynamicShortcuts().size();
                            int pinnedShortcuts = shortcutManager.getManifestShortcuts().size();
                            int totalShortcuts = dynamicShortcuts + pinnedShortcuts;
                            if(totalShortcuts >= 4 && cbChecked)
                            {
                                Toast.makeText(getActivity(), getString(R.string.cantAddMoreShortcuts),Toast.LENGTH_SHORT )
                                        .show();
                                // This setChecked(false) changes the box, so the listener runs
                                // again with cbChecked false and takes the removal branch below.
                                shortcuted.setChecked(false);
                            }
                            else if(cbChecked)
                            {
                                if (Utils.isAndroidVersionOrHigher(Build.VERSION_CODES.N_MR1)) {
                                    // A shortcut the system refuses is unticked again, as at the limit above.
                                    if(getActivity()!=null && !addShortcut((MainActivity)getActivity(), groupId)) {
                                        shortcuted.setChecked(false);
                                        return;
                                    }
                                    // The tip and the tracking event follow only a shortcut the
                                    // system accepted.
                                    showShortcutTip(getActivity());
                                    TrackingApplication.trackerEvent("AppShortcuts","Przypiecie",groupName, groupId);
                                }


                                shortcuted.setText(getString(R.string.removeShortcut));
                                // The pinned flag is stored only after a successful add. On
                                // removal it is cleared inside removeShortcut through
                                // InternalDBHelper.removePinned.
                                Util.togglePinned(getActivity(), groupId, true);
                            }
                            else
                            {
                                if (Utils.isAndroidVersionOrHigher(Build.VERSION_CODES.N_MR1))
                                {
                                    if(getActivity()!=null)removeShortcut((MainActivity)getActivity(), groupId);
                                    TrackingApplication.trackerEvent("AppShortcuts","Odpiecie",groupName, groupId);
                                }

                                // The label changes back so the box offers to add the shortcut
                                // again.
                                shortcuted.setText(getString(R.string.addShortcut));
                            }
                        }
                    }

                });
            }
        }

        Utils.hideKeyboard(view, getActivity());

    }

    /**
     * The shortcut id is shortcutPrefix followed by the gid, e.g. prefix P and gid 42 give "P42".
     * removeShortcut must build the same id. The intent opens the group directly with the advert
     * off. Returns false when the system refuses the shortcut.
     */
    private static boolean addShortcut(MainActivity activity, int gid) {
        ShortcutManager shortcutManager = activity.getSystemService(ShortcutManager.class);
        String drugName = activity.getDrugNameByGid(activity, gid);
        // The intent targets the class of activity.classMain and carries the gid and drug name as
        // extras.
        Intent intent = new Intent(activity.getApplicationContext(), activity.classMain.getClass());
        intent.putExtra("GID_QUERY", gid);
        intent.putExtra("ADVERT_ON", false);
        intent.putExtra("FROM_APP_SHORTCUT", true);
        intent.putExtra("DRUG_NAME", drugName);
        intent.setAction(Intent.ACTION_VIEW);
        ShortcutInfo shortcut = new ShortcutInfo.Builder(activity,
                String.format(Utils.PL, "%s%d", activity.getString(R.string.shortcutPrefix), gid))
                .setIntent(intent)
                .setShortLabel(drugName)
                .setIcon(Icon.createWithResource(activity, R.drawable.go_to_drug))
                .build();
        // With no ShortcutManager nothing is added, but the method still returns true.
        if (shortcutManager != null) {
            try {
                // An equal shortcut already in the list is updated. Otherwise the new one is added
                // beside the existing dynamic shortcuts, or set as the only one when there are
                // none.
                if (shortcutManager.getDynamicShortcuts().contains(shortcut)) {
                    shortcutManager.updateShortcuts(Collections.singletonList(shortcut));
                } else if (!shortcutManager.getDynamicShortcuts().isEmpty()) {
                    shortcutManager.addDynamicShortcuts(Collections.singletonList(shortcut));
                } else {
                    shortcutManager.setDynamicShortcuts(Collections.singletonList(shortcut));
                }
            } catch (IllegalArgumentException e) {
                // A refusal reported as IllegalArgumentException shows the limit toast and returns
                // false, so the caller unticks the box.
                e.printStackTrace();
                Toast.makeText(activity.getApplicationContext(),
                        activity.getString(R.string.cantAddMoreShortcuts), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    private static void removeShortcut(MainActivity activity, int gid) {
        // Clears the stored pin first, then removes the dynamic shortcut by the same
        // prefix-plus-gid id that addShortcut builds with Utils.PL.
        InternalDBHelper.getInstance(activity).removePinned(gid);
        String shortcutId = String.format(Utils.PL, "%s%d", activity.getString(R.string.shortcutPrefix), gid);
        ShortcutManager shortcutManager = activity.getSystemService(ShortcutManager.class);
        if (shortcutManager != null) {
            shortcutManager.removeDynamicShortcuts(Collections.singletonList(shortcutId));
        }
    }

    // Explains how to use the new shortcut, unless the user asked not to see it again
    private static void showShortcutTip(Activity activity) {
        // The flag lives in a private preferences file named after the application value from
        // UpdateUtils.Application.fromContext.
        SharedPreferences preferences = activity.getSharedPreferences(
                UpdateUtils.Application.fromContext(activity).name(), Context.MODE_PRIVATE);
        if (!preferences.getBoolean("DONT_SHOW_SHORTCUT_TIP", false)) {
            ContextThemeWrapper wrapper = new ContextThemeWrapper(activity, R.style.CustomDialog);
            AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
            View tipView = activity.getLayoutInflater().inflate(R.layout.shortcut_use_dialog, null);
            builder.setView(tipView);
            ((TextView) tipView.findViewById(R.id.shortcutTipInfo))
                    .setText(activity.getString(R.string.shortcutTipInfo));
            Button okButton = tipView.findViewById(R.id.buttonOk);
            okButton.setText(activity.getString(R.string.ok));
            CheckBox dontShowAgain = tipView.findViewById(R.id.dontShowShortcutTip);
            AlertDialog dialog = builder.create();
            // The opt-out is saved only when OK is pressed with the box ticked. Closing the dialog
            // any other way keeps the tip coming.
            okButton.setOnClickListener(v -> {
                if (dontShowAgain.isChecked()) {
                    preferences.edit().putBoolean("DONT_SHOW_SHORTCUT_TIP", true).apply();
                }
                dialog.dismiss();
            });
            // Requested before show, because window features cannot be requested once the dialog's
            // content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The host must be a com.weldanor.libadmob.NavigateActivity or this cast throws.
        NavigateActivity activity = (com.weldanor.libadmob.NavigateActivity)getActivity();
        if(activity != null) {
            if(groupName!=null)Log.d("SET_DR_AD", groupName);
            else Log.d("SET_DR_AD", "null");
            // groupName is stored under DRUG_FOR_ADVERT before reloadAdvert runs. Without
            // arguments it is null, and the log above prints null.
            AppUtils.setPreferencesStringValue(activity, "DRUG_FOR_ADVERT", groupName);

            reloadAdvert();
        }

        // Only non-tablet devices get navigation shown as an arrow here.
        if(activity != null && !Utils.isTablet(activity))
            activity.showNavigationAsArrow(true);
    }
}
