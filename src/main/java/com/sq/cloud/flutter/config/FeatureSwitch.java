/*
 * Holds ten boolean switches: a master entry switch, a development switch and eight page switches.
 * Builder collects the values, and build() copies each one into a new instance, so any flag never
 * set stays false. The page flags are stored independently of isEnableEntry, and nothing in this
 * class combines them.
 */
package com.sq.cloud.flutter.config;

public class FeatureSwitch {
    //总开关
    public boolean isEnableEntry;
    //开发环境开关
    public boolean devTest;
    //列表开关1
    public boolean enableBuyPage;
    //列表开关2
    public boolean enableMyDevicePage;
    //列表开关3
    public boolean enableCouponPage;
    //列表开关4
    public boolean enableShareGiftPage;
    //列表开关5
    public boolean enableMyOrderPage;
    //列表开关6
    public boolean enableMsgCenterPage;
    //列表开关7
    public boolean enableFeedbackPage;
    //列表开关8
    public boolean enableRenewBugPage;


    /**
     * Only primitives are copied, so later Builder changes do not alter an instance already built,
     * unlike the shared map in EngineConfig. The fields stay public and writable after
     * construction.
     */
    private FeatureSwitch(Builder builder) {
        isEnableEntry = builder.isEnableEntry;
        devTest = builder.devTest;
        enableBuyPage = builder.enableBuyPage;
        enableMyDevicePage = builder.enableMyDevicePage;
        enableCouponPage = builder.enableCouponPage;
        enableShareGiftPage = builder.enableShareGiftPage;
        enableMyOrderPage = builder.enableMyOrderPage;
        enableMsgCenterPage = builder.enableMsgCenterPage;
        enableFeedbackPage = builder.enableFeedbackPage;
        enableRenewBugPage = builder.enableRenewBugPage;
    }

    /**
     * Each setter returns the same builder for chaining, and a flag set twice keeps the last
     * value.
     */
    public static final class Builder {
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


        public Builder() {
        }


        /**
         * For example, new Builder().enableBuyPage(true).build() gives enableBuyPage true and the
         * other nine flags false.
         */
        public FeatureSwitch build() {
            return new FeatureSwitch(this);
        }

        /**
         * Setter order does not matter, since each setter touches only its own field.
         */
        public FeatureSwitch.Builder isEnableEntry(boolean val) {
            isEnableEntry = val;
            return this;
        }

        public FeatureSwitch.Builder enableBuyPage(boolean val) {
            enableBuyPage = val;
            return this;
        }

        /**
         * devTest is set like any page flag, and nothing here links it to the others.
         */
        public FeatureSwitch.Builder devTest(boolean val) {
            devTest = val;
            return this;
        }

        public FeatureSwitch.Builder enableMyDevicePage(boolean val) {
            enableMyDevicePage = val;
            return this;
        }

        public FeatureSwitch.Builder enableCouponPage(boolean val) {
            enableCouponPage = val;
            return this;
        }

        public FeatureSwitch.Builder enableShareGiftPage(boolean val) {
            enableShareGiftPage = val;
            return this;
        }

        public FeatureSwitch.Builder enableMyOrderPage(boolean val) {
            enableMyOrderPage = val;
            return this;
        }

        public FeatureSwitch.Builder enableMsgCenterPage(boolean val) {
            enableMsgCenterPage = val;
            return this;
        }

        public FeatureSwitch.Builder enableFeedbackPage(boolean val) {
            enableFeedbackPage = val;
            return this;
        }

        public FeatureSwitch.Builder enableRenewBugPage(boolean val) {
            enableRenewBugPage = val;
            return this;
        }
    }
}
