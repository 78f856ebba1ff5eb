package com.pelritra.library.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * List of items with one row layout: each row's binding gets its item as the variable
 * variableId.
 */
public class SimpleCommonRecyclerAdapter<T> extends CommonRecyclerAdapter {

    private final int layoutRes;
    private final int variableId;
    private final List<T> data = new ArrayList<>();

    public SimpleCommonRecyclerAdapter(int layoutRes, int variableId) {
        this.layoutRes = layoutRes;
        this.variableId = variableId;
    }

    public void setData(List<T> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, layoutRes);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBind((ViewHolder) holder, position);
    }

    public void onBind(ViewHolder holder, int position) {
        setVariable(holder.binding, variableId, data.get(position));
    }
}
