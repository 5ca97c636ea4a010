// Stand-in for the LitePal ORM (org.litepal.crud.ClusterQuery): a query built by DataSupport.where,
// optionally ordered and limited, run by find.
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {

    private final String[] conditions;
    private String order;
    private String limit;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public ClusterQuery order(String column) {
        order = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        limit = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, conditions, order, limit);
    }
}
