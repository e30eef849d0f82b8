package com.telvitor.bodyguards.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies item views to a wheel widget by index. Registered observers are told when the data
 * behind those indices changes.
 */
public interface WheelViewAdapter {

    /**
     * Number of items; valid indices for getItem run from 0 to this value minus one.
     */
    int getItemsCount();

    /**
     * Get a View that displays the data at the specified position in the data set.
     * 
     * @param index
     *            the item index
     * @param convertView
     *            is a previously used view, can be null.
     * @param parent
     *            the parent view group.
     * @return a View corresponding to the data at the specified position.
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Get a View that displays an empty wheel view.
     * 
     * @param convertView
     *            is a previously used view, can be null.
     * @param parent
     *            the parent view group.
     * @return a View representing empty wheel item.
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * 
     * @param observer
     *            the object that gets notifications.
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this adapter.
     * 
     * @param observer
     *            the object to unregister.
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
