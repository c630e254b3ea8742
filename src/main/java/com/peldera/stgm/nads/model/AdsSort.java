/*
 * Sorts AdsData highest first. For example, priority 2 with score 5 (20005) comes before priority
 * 1 with score 900 (10900).
 */
package com.peldera.stgm.nads.model;

import java.util.Comparator;

/**
 * 按 优先级*10000+分数 从高到低
 */
public class AdsSort implements Comparator<AdsData> {
    @Override
    public int compare(AdsData lhs, AdsData rhs) {
        return Double.compare(rhs.current_priority * 10000 + rhs.score, lhs.current_priority * 10000 + lhs.score);
    }
}
