package com.sq.cloudui.thirdpart.eventbus;

import java.util.List;

/**
 * The banner items of the user's device plans, for the Mine page to show again.
 */
public class RefreshMineSkuBannerEvent {
    public final List<?> items;

    public RefreshMineSkuBannerEvent(List<?> items) {
        this.items = items;
    }
}
