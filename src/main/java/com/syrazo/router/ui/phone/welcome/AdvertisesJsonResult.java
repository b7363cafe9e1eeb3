/*
 * Carries a list of advertisements together with the inherited error fields.
 */
package com.syrazo.router.ui.phone.welcome;

import com.syrazo.router.ui.phone.settings.upgrade.JsonResult;

import java.io.Serializable;
import java.util.List;

/**
 * 广告列表结果
 *
 */
public class AdvertisesJsonResult extends JsonResult implements Serializable {
    private static final long serialVersionUID = 1L;
    /** 广告列表 */
    public List<Advertise> Advertises;
    /**
     * 是否数据为空
     */
    public boolean isDataNull() {
        // True for both a missing list and an empty one, so callers test a single condition.
        return Advertises == null || Advertises.isEmpty();
    }
}
