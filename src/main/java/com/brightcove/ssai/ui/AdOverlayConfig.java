/*
 * Holds three on/off flags for parts of the ad overlay, set through the nested Builder and read
 * back through getters that have no matching setters. The countdown handler reads the ad break
 * flag to show or hide the centre countdown text. Equality and hashing compare all three flags, so
 * two configs built with the same choices are interchangeable.
 */
package com.brightcove.ssai.ui;

public final class AdOverlayConfig {

    private boolean remainingAdBreakDurationEnabled;
    private boolean remainingAdDurationEnabled;
    private boolean numberOfRemainingAdsEnabled;

    /**
     * Values are copied out of the builder here, so changing the builder afterwards does not alter
     * a config already built.
     */
    private AdOverlayConfig(Builder builder) {
        remainingAdBreakDurationEnabled = builder.remainingAdBreakDurationEnabled;
        remainingAdDurationEnabled = builder.remainingAdDurationEnabled;
        numberOfRemainingAdsEnabled = builder.numberOfRemainingAdsEnabled;
    }

    public boolean isRemainingAdBreakDurationEnabled() {
        return remainingAdBreakDurationEnabled;
    }

    public boolean isRemainingAdDurationEnabled() {
        return remainingAdDurationEnabled;
    }

    public boolean isNumberOfRemainingAdsEnabled() {
        return numberOfRemainingAdsEnabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AdOverlayConfig that = (AdOverlayConfig) o;

        if (remainingAdBreakDurationEnabled != that.remainingAdBreakDurationEnabled) {
            return false;
        }
        if (remainingAdDurationEnabled != that.remainingAdDurationEnabled) {
            return false;
        }

        return numberOfRemainingAdsEnabled == that.numberOfRemainingAdsEnabled;
    }

    @Override
    public int hashCode() {
        // Each flag adds 0 or 1 and the running sum is multiplied by 31; all true gives 1, then
        // 32, then 993, while all false gives 0.
        int result = (remainingAdBreakDurationEnabled ? 1 : 0);
        result = 31 * result + (remainingAdDurationEnabled ? 1 : 0);
        result = 31 * result + (numberOfRemainingAdsEnabled ? 1 : 0);
        return result;
    }

    public static class Builder {
        /**
         * Unset flags stay false, so a bare build() hides the ad break countdown.
         */
        private boolean remainingAdBreakDurationEnabled;
        private boolean remainingAdDurationEnabled;
        private boolean numberOfRemainingAdsEnabled;

        public Builder setRemainingAdBreakDurationEnabled(boolean remainingAdBreakDurationEnabled) {
            this.remainingAdBreakDurationEnabled = remainingAdBreakDurationEnabled;
            return this;
        }

        public Builder setRemainingAdDurationEnabled(boolean remainingAdDurationEnabled) {
            this.remainingAdDurationEnabled = remainingAdDurationEnabled;
            return this;
        }

        public Builder setNumberOfRemainingAdsEnabled(boolean numberOfRemainingAdsEnabled) {
            this.numberOfRemainingAdsEnabled = numberOfRemainingAdsEnabled;
            return this;
        }

        /**
         * Each call returns a new config holding the builder's values at that moment.
         */
        public AdOverlayConfig build() {
            return new AdOverlayConfig(this);
        }
    }
}
