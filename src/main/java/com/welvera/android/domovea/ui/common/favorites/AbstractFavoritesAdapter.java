/*
 * Base adapter for favorite lists that also supplies the section index used by the list's fast
 * scroller. setModel copies the models, rebuilds a letter index from each item's name, then
 * refreshes the view, so the sections always match the current list. Subclasses fill a row holder
 * in prepareCellView. This class inflates each row once and caches its child views.
 */
package com.welvera.android.domovea.ui.common.favorites;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.ui.common.devices.tools.IconUtils;
import com.welvera.android.domovea.ui.common.support.adapter.DomoveaAdapter;
import com.welvera.android.domovea.utils.text.TextHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class AbstractFavoritesAdapter extends DomoveaAdapter implements ListAdapter, AdapterView.OnItemClickListener, SectionIndexer {
    /**
     * A copy owned by this adapter. setModel replaces its contents, so later changes to the
     * caller's list are not seen.
     */
    public final List<ModifyFavoriteModel> dataObjectList = new ArrayList<ModifyFavoriteModel>();
    protected final IconUtils iconUtils;
    private HashMap<String, Integer> sectionIndexer;
    private Object[] sections;

    public AbstractFavoritesAdapter(Context context, IconUtils iconUtils) {
        super(context);
        this.iconUtils = iconUtils;
    }

    public void setModel(List<ModifyFavoriteModel> model) {
        dataObjectList.clear();
        dataObjectList.addAll(model);
        prepareAlphaIndex();
        notifyDataSetChanged();
    }

    /**
     * Sections follow the order in which each letter first appears in the list, not alphabet
     * order. Example: names Lamp, Blind, Light give sections [L, B], with L mapped to position 0
     * and B to position 1; the second L adds nothing. Items with no name share a null section.
     */
    private void prepareAlphaIndex() {
        sectionIndexer = new HashMap<String, Integer>();
        List<String> sectionList = new ArrayList<String>();
        final int size = dataObjectList.size();
        for (int x = 0; x < size; x++) {
            String firstLetter = getLetterForIndexer(dataObjectList.get(x).dataObject);
            if (!sectionIndexer.containsKey(firstLetter)) {
                sectionIndexer.put(firstLetter, x);
                sectionList.add(firstLetter);
            }
        }
        sections = sectionList.toArray();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setModel calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CellHolder cellHolder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.common_favorites_modifyfavorites_cell, null);
            cellHolder = new CellHolder();
            cellHolder.addItem = (TextView) convertView.findViewById(R.id.add_item);
            cellHolder.deviceLayout = convertView.findViewById(R.id.device_layout);
            cellHolder.actionImage = (ImageView) convertView.findViewById(R.id.action_image);
            cellHolder.slideImage = (ImageView) convertView.findViewById(R.id.drag);
            cellHolder.deviceImage = (ImageView) convertView.findViewById(R.id.device_image);
            cellHolder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
            cellHolder.deviceDescription = (TextView) convertView.findViewById(R.id.device_description);
            cellHolder.deleteButton = (Button) convertView.findViewById(R.id.button_delete);
            cellHolder.topDivider = convertView.findViewById(R.id.top_divider);
            cellHolder.bottomDivider = convertView.findViewById(R.id.bottom_divider);
            convertView.setTag(cellHolder);
        } else {
            cellHolder = (CellHolder) convertView.getTag();
        }
        prepareCellView(cellHolder, position);
        return convertView;
    }

    @Override
    public int getPositionForSection(int section) {
        // Out-of-range section numbers are clamped to the first or last section before the lookup.
        if (section < 0) {
            section = 0;
        }
        if (section >= sections.length) {
            section = sections.length - 1;
        }
        return sectionIndexer.get(sections[section]);
    }

    @Override
    public int getSectionForPosition(int position) {
        String firstLetter = getLetterForIndexer(dataObjectList.get(position).dataObject);
        // A linear search with a null-safe comparison. Example: with sections [L, B], an item
        // named Light maps to section 0.
        int i;
        for (i = 0; i < sections.length; i++) {
            if (firstLetter == null ? sections[i] == null : firstLetter.equals(sections[i])) {
                break;
            }
        }
        return i;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    private String getLetterForIndexer(DataObject dataObject) {
        // Takes the first character of the name, normalizes it with TextHelper and upper-cases it,
        // so lamp and Lamp land in one section. A null name gives a null key instead of an
        // exception.
        return dataObject.objectName == null ? null : TextHelper.normalize(dataObject.objectName.substring(0, 1)).toUpperCase();
    }

    /**
     * Called for every row, new or recycled, so it must set every visible part of the holder.
     */
    protected abstract void prepareCellView(CellHolder cellHolder, int position);

    public static class CellHolder {
        TextView addItem;
        View deviceLayout;
        ImageView actionImage;
        ImageView slideImage;
        ImageView deviceImage;
        TextView deviceName;
        TextView deviceDescription;
        Button deleteButton;
        View topDivider;
        View bottomDivider;
    }
}
