/*
 * Contract for bidding adapters: report price success, expose the top bid and take win or loss
 * notices.
 */
package com.peldera.stgm.nads.ad;

import com.peldera.stgm.nads.model.BidResponseAdBean;

public interface BiddingAdapter {


    boolean isFbidPriceSuccess();

    BidResponseAdBean getMaxBidResponseAdBean();

    void win(BidResponseAdBean maxBidResponseAdBean);

    void loss(BidResponseAdBean failedBidResponseAdBean);

}
