package com.pelritra.library.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;

/**
 * RecyclerView adapter whose rows are binding classes in the data-binding style: for a layout
 * item_foo the class &lt;package&gt;.databinding.ItemFooBinding, made by its static
 * inflate(LayoutInflater, ViewGroup, boolean) and given a row's item by setVariable(int, Object).
 */
public abstract class CommonRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /** The row's binding object. */
        public final Object binding;

        public ViewHolder(View itemView, Object binding) {
            super(itemView);
            this.binding = binding;
        }
    }

    /**
     * A holder around a new binding of the layout.
     */
    protected ViewHolder createHolder(ViewGroup parent, int layoutRes) {
        Context context = parent.getContext();
        StringBuilder name = new StringBuilder(context.getPackageName()).append(".databinding.");
        for (String part : context.getResources().getResourceEntryName(layoutRes).split("_")) {
            if (!part.isEmpty()) {
                name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        name.append("Binding");
        try {
            Class<?> bindingClass = Class.forName(name.toString());
            Object binding = bindingClass.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class)
                    .invoke(null, LayoutInflater.from(context), parent, false);
            View root = (View) bindingClass.getMethod("getRoot").invoke(binding);
            return new ViewHolder(root, binding);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No binding class " + name, e);
        }
    }

    /**
     * Hands the value to the binding's variable, as setVariable(variableId, value).
     */
    protected void setVariable(Object binding, int variableId, Object value) {
        try {
            Method setter = binding.getClass().getMethod("setVariable", int.class, Object.class);
            setter.invoke(binding, variableId, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Binding " + binding.getClass().getName() + " takes no variable", e);
        }
    }
}
