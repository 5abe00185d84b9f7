/*
 * Holds a set of boolean page and feature flags built through a fluent Builder. Each Builder
 * setter stores one flag and returns the same Builder, so calls can be chained before build(). The
 * private constructor copies isEnableEntry as given and ANDs every other flag with it, which makes
 * isEnableEntry a master switch: when it is false, every resulting flag is false whatever else was
 * set. The fields are public and not final, so writes made after construction skip that gating.
 */
package com.sq.cloudui.ui.flutter;

public class FeatureSwitch {
    public boolean isEnableEntry;
    public boolean devTest;
    public boolean enableBuyPage;
    public boolean enableMyDevicePage;
    public boolean enableCouponPage;
    public boolean enableShareGiftPage;
    public boolean enableMyOrderPage;
    public boolean enableMsgCenterPage;
    public boolean enableFeedbackPage;
    public boolean enableRenewBugPage;
    public boolean enableDiscoveryPage;
    public boolean enableSettingPage;
    public boolean enableShowAgreement;

    public static final class Builder {
        /**
         * Builder fields default to false, so any flag that is never set ends up false.
         */
        private boolean isEnableEntry;
        private boolean devTest;
        private boolean enableBuyPage;
        private boolean enableMyDevicePage;
        private boolean enableCouponPage;
        private boolean enableShareGiftPage;
        private boolean enableMyOrderPage;
        private boolean enableMsgCenterPage;
        private boolean enableFeedbackPage;
        private boolean enableRenewBugPage;
        /**
         * Unlike the other Builder fields, these two are public and can be assigned directly as
         * well as through their setters; build() reads them the same way.
         */
        public boolean enableDiscoveryPage;
        public boolean enableSettingPage;
        private boolean enableShowAgreement;

        public Builder() {
        }


        /**
         * The values are copied into the new object, so setters called on the Builder after
         * build() do not change a FeatureSwitch that was already built.
         */
        public FeatureSwitch build() {
            return new FeatureSwitch(this);
        }

        /**
         * The master flag; if it is left unset, build() yields all flags false.
         */
        public Builder isEnableEntry(boolean isEnableEntry) {
            this.isEnableEntry = isEnableEntry;
            return this;
        }

        public Builder devTest(boolean devTest) {
            this.devTest = devTest;
            return this;
        }

        public Builder enableBuyPage(boolean enableBuyPage) {
            this.enableBuyPage = enableBuyPage;
            return this;
        }

        public Builder enableMyDevicePage(boolean enableMyDevicePage) {
            this.enableMyDevicePage = enableMyDevicePage;
            return this;
        }

        public Builder enableCouponPage(boolean enableCouponPage) {
            this.enableCouponPage = enableCouponPage;
            return this;
        }

        public Builder enableShareGiftPage(boolean enableShareGiftPage) {
            this.enableShareGiftPage = enableShareGiftPage;
            return this;
        }

        public Builder enableMyOrderPage(boolean enableMyOrderPage) {
            this.enableMyOrderPage = enableMyOrderPage;
            return this;
        }

        public Builder enableMsgCenterPage(boolean enableMsgCenterPage) {
            this.enableMsgCenterPage = enableMsgCenterPage;
            return this;
        }

        public Builder enableFeedbackPage(boolean enableFeedbackPage) {
            this.enableFeedbackPage = enableFeedbackPage;
            return this;
        }

        public Builder enableRenewBugPage(boolean enableRenewBugPage) {
            this.enableRenewBugPage = enableRenewBugPage;
            return this;
        }

        public Builder enableDiscoveryPage(boolean enableDiscoveryPage) {
            this.enableDiscoveryPage = enableDiscoveryPage;
            return this;
        }

        public Builder enableSettingPage(boolean enableSettingPage) {
            this.enableSettingPage = enableSettingPage;
            return this;
        }

        public Builder enableShowAgreement(boolean enableShowAgreement) {
            this.enableShowAgreement = enableShowAgreement;
            return this;
        }
    }

    /**
     * Example: isEnableEntry(false).enableBuyPage(true) gives enableBuyPage = true && false =
     * false, while isEnableEntry(true) with the same call gives true. isEnableEntry is assigned
     * first because every later line reads it.
     */
    private FeatureSwitch(Builder builder) {
        isEnableEntry = builder.isEnableEntry;
        // devTest is gated by the master flag too, so it cannot be turned on by itself.
        devTest = builder.devTest && isEnableEntry;
        enableBuyPage = builder.enableBuyPage && isEnableEntry;
        enableMyDevicePage = builder.enableMyDevicePage && isEnableEntry;
        enableCouponPage = builder.enableCouponPage && isEnableEntry;
        enableShareGiftPage = builder.enableShareGiftPage && isEnableEntry;
        enableMyOrderPage = builder.enableMyOrderPage && isEnableEntry;
        enableMsgCenterPage = builder.enableMsgCenterPage && isEnableEntry;
        enableFeedbackPage = builder.enableFeedbackPage && isEnableEntry;
        enableRenewBugPage = builder.enableRenewBugPage && isEnableEntry;
        enableDiscoveryPage = builder.enableDiscoveryPage && isEnableEntry;
        enableSettingPage = builder.enableSettingPage && isEnableEntry;
        enableShowAgreement = builder.enableShowAgreement && isEnableEntry;
    }
}
