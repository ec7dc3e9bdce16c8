/*
 * Holds one smart playlist: name, size limit, limit and sort choices, sort direction and its list
 * of FilterRule objects, built either from a DOM playlist element or field by field. Limit choices
 * map through two static string arrays loaded once from resources and shared by every instance.
 */
package com.valrezo.iSyncr;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SmartPlaylist {
    String name;
    /**
     * Default for playlists built with the no-argument constructor; the DOM constructor overwrites
     * it.
     */
    int limit = 1000;
    String limitBy;
    String sortBy;
    boolean ascending;
    List rules = new ArrayList();

    /**
     * Both arrays stay null until getLimitByValues runs, so limitByIndex and setLimitByValue need
     * that call first.
     */
    public static String[] limitByLabels = null;
    public static String[] limitByValues = null;

    public SmartPlaylist(Node node) {
        NamedNodeMap atts = node.getAttributes();

        // All five attributes are required: a missing one throws, and a non-numeric limit throws
        // NumberFormatException. ascending is true only for the exact text true.
        name = atts.getNamedItem("name").getNodeValue();
        limit = Integer.parseInt(atts.getNamedItem("limit").getNodeValue());
        limitBy = atts.getNamedItem("limitby").getNodeValue();
        sortBy = atts.getNamedItem("sortby").getNodeValue();
        ascending = atts.getNamedItem("ascending").getNodeValue().equals("true");

        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node nextNode = nodes.item(i);
            // Every element child becomes a rule; text and whitespace nodes are skipped.
            if (nextNode.getNodeType() == Node.ELEMENT_NODE) {
                FilterRule rule = new FilterRule(nextNode);
                rules.add(rule);
            }
        }
    }

    public SmartPlaylist() {
    }

    /**
     * limitBy holds a label, so it is looked up among the labels; an unknown label gives 0, the
     * first entry.
     */
    public int limitByIndex() {
        int index = 0;
        for (String ch : limitByLabels) {
            if (ch.equals(limitBy)) {
                return index;
            }
            index += 1;
        }
        return 0;
    }

    /**
     * Looks sortBy up among FilterRule's field keys, falling back to 0 when it is absent.
     */
    public int sortByIndex() {
        int index = 0;
        for (String ch : FilterRule.getFieldKeys()) {
            if (ch.equals(sortBy)) {
                return index;
            }
            index += 1;
        }
        return 0;
    }

    public String[] getLimitByValues(Context c)
    {
        // Loaded once per process; later calls with any Context reuse the cached arrays.
        if (limitByValues == null)
        {
            limitByValues = c.getResources().getStringArray(
                    ArrayResources.limit_by_values);
            limitByLabels = c.getResources().getStringArray(
                    ArrayResources.limit_by_labels);
        }
        return limitByValues;
    }

    /**
     * Converts a chosen value to the label at the same index: a match at limitByValues[2] stores
     * limitByLabels[2]. No match leaves limitBy unchanged.
     */
    public void setLimitByValue(String value) {
        int index = 0;
        for (String ch : limitByValues) {
            if (ch.equals(value)) {
                limitBy = limitByLabels[index];
                break;
            }
            index += 1;
        }
    }

    public void setSortByValue(String value) {
        sortBy = FilterRule.labelToFieldKey(value);
    }

    public void addRule(FilterRule rule) {
        this.rules.add(rule);
    }
}
