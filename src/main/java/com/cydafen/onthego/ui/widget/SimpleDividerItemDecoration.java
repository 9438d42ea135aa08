/*
 * Draws a divider drawable under each visible RecyclerView child, using either the theme's list
 * divider or one passed in. Dividers are drawn after the items and span the list's width inside
 * its padding.
 */
package com.cydafen.onthego.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Example use:
 * RecyclerView recyclerView = ...;
 * LinearLayoutManager llm = new LinearLayoutManager(this);
 * recyclerView.setLayoutManager(llm);
 * recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    public SimpleDividerItemDecoration(Context context) {
        // Reads the theme's listDivider; recycle() releases the TypedArray once the drawable has
        // been taken.
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        mDivider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
    }

    public SimpleDividerItemDecoration( Drawable mDivider) {
        this.mDivider = mDivider;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts just below the child's bottom margin and follows its Y
            // translation, so it moves with animating items. A child bottom of 200 with margin 4
            // and no translation puts the top at 204, and the bottom adds the drawable's intrinsic
            // height.
            final int top = child.getBottom() + params.bottomMargin + Math.round(ViewCompat.getTranslationY(child));
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
