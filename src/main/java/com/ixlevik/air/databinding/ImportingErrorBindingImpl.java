/*
 * Binds a layout rooted at a NestedScrollView that holds an error text, a RecyclerView, a note
 * text and two buttons, with no variables or expressions. viewIdMap assigns slots 1 to 5 in the
 * six-slot array that mapBindings fills, with slot 0 being the scroll view. The private
 * constructor casts each slot into a base class field. A single dirty flag, read and written under
 * the instance lock, is set by invalidateAll and cleared by executeBindings.
 */
package com.ixlevik.air.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.uhooair.biz.R;

public class ImportingErrorBindingImpl extends BaseImportingErrorBinding  {

    private static final IncludedLayouts includes;
    private static final SparseIntArray viewIdMap;

    /**
     * Held here because the base class has no field for the root.
     */
    private final NestedScrollView scrollView;
    private long dirtyFlags = -1L;

    static {
        includes = null;
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.importingErrorTv, 1);
        viewIdMap.put(R.id.importErrorRecyclerView, 2);
        viewIdMap.put(R.id.importingErrorNoteTv, 3);
        viewIdMap.put(R.id.contactSupportBtn, 4);
        viewIdMap.put(R.id.continueBtn, 5);
    }

    public ImportingErrorBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, includes, viewIdMap));
    }
    private ImportingErrorBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots go in base constructor order: the buttons in slots 4 and 5 come first, and slot 1,
        // importingErrorTv, comes last.
        super(bindingComponent, root, 0
                , (Button) bindings[4]
                , (Button) bindings[5]
                , (RecyclerView) bindings[2]
                , (TextView) bindings[3]
                , (TextView) bindings[1]
                );
        this.scrollView = (NestedScrollView) bindings[0];
        // Clears the plain tag that marked the root for mapBindings; setRootTag then stores this
        // binding on the root.
        this.scrollView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
}
