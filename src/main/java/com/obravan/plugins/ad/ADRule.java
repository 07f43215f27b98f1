package com.obravan.plugins.ad;

/**
 * One rule of an ad type's provider choice, "编号|价值|上限": the provider, its weight in the
 * random pick, and the cap on how often it is shown.
 */
class ADRule {

    /**
     * adType only appears in toString.
     */
    private final int adType;
    private final int providerId;
    private final int weight;
    private final int count;

    ADRule(int adType, int providerId, int weight, int count) {
        this.adType = adType;
        this.providerId = providerId;
        this.weight = weight;
        this.count = count;
    }

    int getProviderId() {
        return providerId;
    }

    int getWeight() {
        return weight;
    }

    int getCount() {
        return count;
    }

    /**
     * For example, ADRule(2, 5, 3, 10) prints "ADRule{2, 5|3|10}".
     */
    @Override
    public String toString() {
        return "ADRule{" + adType + ", " + providerId + "|" + weight + "|" + count + "}";
    }
}
