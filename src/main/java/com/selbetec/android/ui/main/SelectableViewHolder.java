/*
 * Abstract row contract for multi-select lists: each subclass decides how selectability and
 * selection are drawn, and callers set and read both flags only through the four abstract methods.
 */
package com.selbetec.android.ui.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row that can take part in multi-select: selectable rows show a check box, and an activated
 * row is one that is selected.
 */
public abstract class SelectableViewHolder extends RecyclerView.ViewHolder {

    public SelectableViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void setSelectable(boolean selectable);

    public abstract void setActivated(boolean activated);

    public abstract boolean isActivated();

    public abstract boolean isSelectable();
}
