/*
 * Shows the drug versions passed to setData, with a first-letter section index and tap targets on
 * each row. setData copies the versions into drugsData and rebuilds items and sections from them.
 * getView binds a row from drugsData and attaches listeners for the row, its INN and its
 * indication. selectedInn is static, so every instance shares it; onItemSelected updates it and
 * redraws.
 */
package pl.draralia.leaflets.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.weldanor.libsendnoitem.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.commons.lang3.StringUtils;

import pl.draralia.leaflets.R;
import pl.draralia.leaflets.entity.DrugVersion;
import pl.draralia.leaflets.entity.InnDetails;

public class DrugVersionAdapter extends BaseAdapter implements SectionIndexer, AdapterView.OnItemSelectedListener {
    public final Context context;
    /**
     * The adapter owns this list. setData clears and refills it rather than keeping the caller's
     * list.
     */
    public final ArrayList<DrugVersion> drugsData = new ArrayList<>();
    public Integer selected;
    public List<Item> items;
    public List<Section> sections;
    /**
     * Static, so the value is shared by every DrugVersionAdapter and survives new instances.
     */
    public static int selectedInn = 0;
    /**
     * Weak keys let inflated views be dropped once unused. Each value is the position a view was
     * first inflated for and is not updated when the view is reused.
     */
    public Map<View, Integer> viewsCache;


    public DrugVersionAdapter(Context c) {
        context = c;
        items = new ArrayList<>();
        sections = new ArrayList<>();
        viewsCache = new WeakHashMap<View, Integer>();
        // Starts empty: setData(null) leaves all lists empty and notifies observers.
        setData(null);
    }

    public static class Section {
        public int startPosition;
        public String header;

        public Section() {
        }

        public String toString() {
            return header;
        }
    }

    public static class Item {
        public String name;
        public int sectionNumber;

        public Item() {
        }
    }

    /**
     * Sections break on the uppercased first letter of each name, with no special-group or digit
     * grouping. For example, "Apo-X", "Atoris", "Bisocard" give A at 0 and B at 2. Every name must
     * be non-empty, because substring(0, 1) throws on an empty one.
     */
    public void setData(ArrayList<DrugVersion> data) {
        drugsData.clear();
        items.clear();
        sections.clear();
        if (data != null) drugsData.addAll(data);

        String prev = null;
        for (int i = 0; i < drugsData.size(); i++) {
            Item item = new Item();
            item.name = drugsData.get(i).name;

            String name = item.name.substring(0, 1).toUpperCase();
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
        notifyDataSetChanged();
    }

    public final ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.drugNameView = (TextView) v.findViewById(R.id.drugName);
        holder.kindView = (TextView) v.findViewById(R.id.kind);
        holder.doseView = (TextView) v.findViewById(R.id.dose);
        holder.boxView = (TextView) v.findViewById(R.id.box);
        holder.innView = (TextView) v.findViewById(R.id.inn);
        holder.companyView = (TextView) v.findViewById(R.id.company);
        holder.indicView = (TextView) v.findViewById(R.id.indic);

        return holder;
    }

    public static class ViewHolder {
        public TextView drugNameView;
        public TextView kindView;
        public TextView doseView;
        public TextView boxView;
        public TextView innView;
        public TextView companyView;
        public TextView indicView;
    }

    public int getCount() {
        return drugsData.size();
    }

    public Object getItem(int position) {
        return drugsData.get(position);
    }

    /**
     * Unlike the group adapter, the id is the version's own id, so it stays stable across setData
     * calls.
     */
    public long getItemId(int position) {
        return drugsData.get(position).id;
    }

    /**
     * An out-of-range section or position is returned unchanged rather than looked up.
     */
    public int getPositionForSection(int section) {
        if (sections.size() <= section) return section;
        return sections.get(section).startPosition;
    }

    public int getSectionForPosition(int position) {
        if (items.size() <= position) return position;
        return items.get(position).sectionNumber;
    }

    public Object[] getSections() {
        return sections.toArray();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.row_drug_search_page, null);
            // The position is recorded only when a row is first inflated.
            viewsCache.put(v, position);
            holder = createViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
            if (holder == null) holder = createViewHolder(v);
        }
        final DrugVersion drug = drugsData.get(position);

        holder.drugNameView.setText(drug.name);
        holder.kindView.setText(drug.kind);
        holder.doseView.setText(drug.dose);
        holder.boxView.setText(drug.box);

        // innDetails.name is used when present and not blank. Otherwise the version's plain inn
        // field is used.
        InnDetails innDetails = drug.innDetails;
        String innText = innDetails != null? innDetails.name: null;
        if(StringUtils.isBlank(innText)){
            innText = drug.inn;
        }
        if (StringUtils.isNotBlank(innText)) {
            AppUtils.setTextFormHtml(holder.innView, innText);
            holder.innView.setOnClickListener(new DrugVersionAdapterInnClickListener(this, drug));
        } else {
            holder.innView.setText(R.string.noInnText);
            holder.innView.setOnClickListener(null);
        }

        holder.companyView.setText(drug.company);
        holder.indicView.setText(drug.indication.name);


        // The row and indication listeners are rebuilt on every bind, so each tap targets the drug
        // now shown in the row.
        v.setOnClickListener(new DrugVersionAdapterLeafletClickListener(this, drug));

        holder.indicView.setOnClickListener(new DrugVersionAdapterIndicationClickListener(this, drug));

        // Only the row at selected is disabled. For example, with selected = 3, row 3 is disabled
        // and all others enabled. A null selected enables every row.
        v.setEnabled(selected == null || position != selected);
        return v;
    }

    public void onItemSelected(AdapterView<?> adapterView, View view, int position,
                               long id) {
        // Reselecting the stored position returns without a redraw. Because selectedInn is static,
        // a position already set by another instance is ignored here too.
        if (selectedInn == position) {
            return;
        }
        selectedInn = position;
        notifyDataSetChanged();
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
