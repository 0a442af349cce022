/*
 * Backs a searchable list of drug groups with an alphabetical section index. The full list is held
 * in drugsData and the visible subset in filteredDrugs. The Filter from getFilter builds a subset,
 * then publishResults copies it into filteredDrugs and reruns setData so that items and sections
 * follow the filtered order. getView binds rows from filteredDrugs and shows a header on the row
 * at each section's startPosition. setData must therefore run after every change to filteredDrugs,
 * or headers land on the wrong rows.
 */
package pl.draralia.leaflets.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.math.NumberUtils;

import pl.draralia.leaflets.R;
import pl.draralia.leaflets.entity.DrugGroup;

public class DrugListAdapter extends BaseAdapter implements SectionIndexer, Serializable, AdapterView.OnItemSelectedListener, Filterable {
    public final Activity activity;
    public final List<Item> items = new ArrayList<>();
    public final List<Section> sections = new ArrayList<>();

    public Filter f;

    public ArrayList<DrugGroup> drugsData = new ArrayList<>();
    public ArrayList<DrugGroup> filteredDrugs = new ArrayList<>();
    public final Set<Integer> specialGids;
    public String searchQuery = "";
    public MenuItem search;

    /**
     * drugsData is the caller's own list, while filteredDrugs is a separate copy. Filtering clears
     * and refills only that copy, so the caller's list is left intact. With null data both lists
     * stay empty and setData is not called, so items and sections stay empty too.
     */
    public DrugListAdapter(Activity activity, ArrayList<DrugGroup> data, Set<Integer> specialGids, boolean bool) {
        this.activity = activity;

        this.specialGids = specialGids;
        if (data != null) {
            drugsData = data;
            filteredDrugs = new ArrayList<>();
            filteredDrugs.addAll(data);
            setData(data);
        }
    }

    public final ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.groupNameView = (TextView) v.findViewById(R.id.groupName);
        holder.companyView = (TextView) v.findViewById(R.id.company);
        holder.innView = (TextView) v.findViewById(R.id.inn);
        holder.sectionName = (TextView) v.findViewById(R.id.sectionName);
        holder.llRow = v.findViewById(R.id.llRow);
        return holder;
    }

    public static class ViewHolder {
        public TextView groupNameView;
        public TextView companyView;
        public TextView innView;
        public View llRow;
        public TextView sectionName;
    }

    /**
     * The filtered list is what getItem and getView index into. If filteredDrugs is null, it is
     * first rebuilt as a full copy of drugsData so the count never fails.
     */
    public int getCount() {
        if (filteredDrugs == null) {
            filteredDrugs = new ArrayList<>();
            if (drugsData != null) filteredDrugs.addAll(drugsData);
        }
        return filteredDrugs.size();

    }

    /**
     * Searches the full list, not the filtered one, and returns the first group with this id, or
     * null if none matches.
     */
    public DrugGroup getDrugByGid(int gId) {
        for (DrugGroup d : drugsData) {
            if (d.id == gId) return d;
        }
        return null;
    }

    /**
     * Exact, case-sensitive name match over the full list. Several groups may share a name, so
     * this returns all of them, or an empty list.
     */
    public ArrayList<DrugGroup> getDrugByName(String gName) {
        ArrayList<DrugGroup> result = new ArrayList<>();
        for (DrugGroup d : drugsData) {
            if (d.name.equals(gName)) result.add(d);
        }
        return result;
    }

    public Filter getFilter() {
        if (f == null) {
            f = new Filter() {
                // Holds the last constraint whose results were published. A repeat of it makes
                // performFiltering return null, which publishResults ignores, so the list and
                // sections stay as they are.
                public CharSequence prev = null;

                public Filter.FilterResults performFiltering(CharSequence constraint) {
                    if (prev == constraint || (prev != null && prev.equals(constraint)))
                        return null;
                    // A null constraint is treated as an empty query, and the query is stored in
                    // searchQuery before matching.
                    if (constraint == null) constraint = "";
                    searchQuery = constraint.toString();
                    ArrayList<DrugGroup> result = new ArrayList<>();
                    // An empty query that is not a String goes to the else branch instead. There,
                    // every lowercased name starts with "", so all groups still match.
                    if (constraint.equals("")) {
                        result.addAll(drugsData);
                    } else {
                        // A group matches if its name, its INN, or any '+'-separated INN part
                        // (trimmed) starts with the query, ignoring case. For example, with INN
                        // "Paracetamol + Codeine" and query "cod", the parts "paracetamol " and "
                        // codeine" are tried, and trimmed "codeine" matches. An empty INN skips
                        // the INN checks.
                        for (DrugGroup d : drugsData) {
                            String query = constraint.toString().toLowerCase();
                            String name = d.name.toLowerCase();
                            String inn = d.inn.toLowerCase();
                            boolean isMatch = false;
                            if (name.startsWith(query)) {
                                isMatch = true;
                            } else if (!inn.isEmpty()) {
                                if (inn.startsWith(query)) {
                                    isMatch = true;
                                } else if (inn.contains("+")) {
                                    String[] parts = inn.split("\\+");
                                    for (String s : parts) {
                                        if (s.trim().startsWith(query)) {
                                            isMatch = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (isMatch) result.add(d);
                        }
                    }
                    Filter.FilterResults results = new Filter.FilterResults();
                    results.values = result;
                    results.count = result.size();
                    return results;
                }

                @SuppressWarnings("unchecked")
                public void publishResults(CharSequence constraint, Filter.FilterResults results) {
                    // filteredDrugs is cleared and refilled in place, so the reference held by the
                    // adapter never changes. setData then rebuilds sections for the new order.
                    if (results != null && results.values != null) {
                        filteredDrugs.clear();
                        filteredDrugs.addAll((ArrayList<DrugGroup>) results.values);
                        prev = constraint;
                        setData(filteredDrugs);
                        notifyDataSetChanged();
                    }
                }
            };
        }
        return f;
    }

    public Object getItem(int position) {
        return filteredDrugs.get(position);
    }

    /**
     * The id is the row position, not the group's id, so the same group can get a different id
     * after each filter. A null entry gets 0.
     */
    public long getItemId(int position) {
        return (filteredDrugs == null || filteredDrugs.get(position) == null)
                ? 0
                : position;
    }

    /**
     * A section index past the end is returned unchanged as a position, rather than failing.
     */
    public int getPositionForSection(int section) {
        if (sections.size() <= section) return section;
        return sections.get(section).startPosition;
    }

    /**
     * A position past the end of items is returned unchanged as a section number.
     */
    public int getSectionForPosition(int position) {
        if (items.size() <= position) return position;
        return items.get(position).sectionNumber;
    }

    public Object[] getSections() {
        return sections.toArray();
    }

    /**
     * A recycled row reuses the ViewHolder stored in its tag. If the tag is missing, a new holder
     * is built but not stored.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.row_group_search_page, null);
            holder = createViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
            if (holder == null) holder = createViewHolder(v);
        }
        final DrugGroup gDrug = filteredDrugs.get(position);
        if (gDrug != null) {
            // special groups are hidden while the list holds fewer than 10 entries
            boolean hideSpecial = filteredDrugs.size() < 10 && gDrug.special;
            // A hidden row still counts toward getCount and keeps its position, so section start
            // positions computed by setData still line up.
            if (hideSpecial) {
                holder.llRow.setVisibility(View.GONE);
                holder.sectionName.setVisibility(View.GONE);
            } else {
                holder.llRow.setVisibility(View.VISIBLE);
                // Groups flagged withKind show the name from getNameWithKind. All others show the
                // plain name.
                if (gDrug.withKind) {
                    holder.groupNameView.setText(gDrug.getNameWithKind());
                } else holder.groupNameView.setText(gDrug.name);

                holder.companyView.setText(gDrug.company);
                // An empty INN shows the noInnText string instead of a blank field.
                if (gDrug.inn.isEmpty()) {
                    holder.innView.setText(activity.getString(R.string.noInnText));
                } else {
                    holder.innView.setText(gDrug.inn);
                }
                // Only the first row of a section shows its header. Every other row must hide the
                // header explicitly, because a recycled row may still show one.
                boolean isShowCap = false;
                for (Section s : this.sections) {
                    if (s.startPosition == position) {
                        holder.sectionName.setText(s.header);
                        holder.sectionName.setVisibility(View.VISIBLE);
                        isShowCap = true;
                        break;
                    }
                }
                if (!isShowCap) holder.sectionName.setVisibility(View.GONE);

                // A group counts as special if flagged itself or if its id is in specialGids.
                // Otherwise the plain background is set again, so a recycled row does not keep the
                // special one.
                if (gDrug.special || specialGids.contains(gDrug.id)) {
                    holder.llRow.setBackgroundResource(R.drawable.content_background_special);
                } else {
                    holder.llRow.setBackgroundResource(R.drawable.content_background);
                }
            }
            // Listeners are set on every bind, hidden rows included, so a recycled row never keeps
            // another group's target. position is the position in the filtered list. The row opens
            // the group's versions; the INN filters the list by it.
            holder.llRow.setOnClickListener(new DrugListAdapterGroupClickListener(this, gDrug, position));
            holder.innView.setOnClickListener(new DrugListAdapterInnClickListener(this, gDrug));
        }
        return v;
    }

    /**
     * One Section covers a run of consecutive rows sharing a header. toString returns the header,
     * so getSections yields header strings for fast scrolling.
     */
    public static class Section {
        public int startPosition;
        public String header;

        public Section() {
        }

        public String toString() {
            return this.header;
        }
    }

    /**
     * One Item per row. sectionNumber is an index into sections.
     */
    public static class Item {
        public String name;
        public int sectionNumber;

        public Item() {
        }
    }

    /**
     * A new Section starts whenever a row's header differs from the previous row's, so the headers
     * only group correctly if the list is sorted by them. For example, "Apap", "Aspirin", "Bioton"
     * give A at 0 and B at 2, with item section numbers 0, 0, 1. With null data nothing is
     * cleared, but the adapter still notifies.
     */
    public void setData(ArrayList<DrugGroup> data) {
        if (data != null) {
            sections.clear();
            items.clear();
            String prev = null;
            for (int i = 0; i < data.size(); i++) {
                Item item = new Item();
                item.name = data.get(i).name;
                String name;
                if (item.name.length() > 0) {
                    name = item.name.substring(0, 1).toUpperCase();
                    // Special groups are labelled "*" only while fewer than two sections exist,
                    // which means only near the top of the list. Consecutive special groups there
                    // share one "*" section.
                    if (data.get(i) != null && data.get(i).special && sections.size() < 2) {
                        name = "*";
                    } else if (NumberUtils.isCreatable(name)) {
                        name = "0-9";
                    }

                } else {
                    // A group with an empty name gets an empty header, which still starts its own
                    // section when the previous header differs.
                    name = "";
                }
                if (!name.equals(prev)) {
                    Section sectionItem = new Section();
                    sectionItem.header = name;
                    sectionItem.startPosition = i;
                    sections.add(sectionItem);
                    prev = name;
                }
                item.sectionNumber = sections.size() - 1;
                items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Selection events are accepted but change none of the adapter's state.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
