/*
 * Two small view helpers: one strips every item decoration from a RecyclerView, and one checks
 * whether one view is the direct parent of another.
 */
package com.sq.cloudui.pub;

import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ViewUtil {

    public static void clearRecyclerViewItemDecoration(RecyclerView recyclerView) {
        int count = recyclerView.getItemDecorationCount();
        // Decorations are copied first because removing them while indexing with
        // getItemDecorationAt would shift later ones down and skip every other one.
        List<RecyclerView.ItemDecoration> itemDecorationList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            RecyclerView.ItemDecoration item = recyclerView.getItemDecorationAt(i);
            itemDecorationList.add(item);
        }
        for (RecyclerView.ItemDecoration itemDecoration : itemDecorationList) {
            recyclerView.removeItemDecoration(itemDecoration);
        }
    }

    /**
     * 判断是否有子view
     */
    public static boolean hasChild(View parent, View childView){
        // Compares by identity and checks only the direct parent, so a grandchild gives false, and
        // so does either argument being null.
        if(parent!=null&& childView!=null){
            ViewParent parentView = childView.getParent();
            // 只有childView的直接父View是parent时才成立
            if(parentView== parent){
                return true;
            }else {
                return false;
            }
        }else {
            return false;
        }
    }
}
