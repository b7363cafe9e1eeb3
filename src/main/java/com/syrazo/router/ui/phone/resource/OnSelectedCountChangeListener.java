/*
 * Single-method callback; ApkTransferFragment implements it to size its bottom menu.
 */
package com.syrazo.router.ui.phone.resource;

/**
 * @Description 选中个数变化的事件监听器
 */
public interface OnSelectedCountChangeListener {

    public void selectedCount(int count);
}
