/*
 * Reuses GoodsDetailActivity unchanged, except that getCategory returns "meal".
 */
package com.norlano.activity;

/**
 * Course bundle ("meal") detail from the meal_detail action: the same page as a goods detail, its
 * courses as show_type rows, shared as "meal" when show_share_meal is on.
 */
public class SeriesCourseActivity extends GoodsDetailActivity {

    @Override
    protected String getCategory() {
        return "meal";
    }
}
