/*
 * Single callback that hands the implementer the raw list of items to delete.
 */
package com.norlano.interfaces;

import java.util.ArrayList;

/**
 * 删除按钮点击接口
 */
public interface OnClickDeleteListener {
    void onDelete(ArrayList data);
}
