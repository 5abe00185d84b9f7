/*
 * Parses the app's UI configuration JSON into a tree of plain objects. AppUiConfig.fromJson reads
 * the feature flags, hands the tabs array to inflateMenuList and passes each nested object to the
 * matching nested class's fromJson. Every menu list (tabs, float-window menus, page menus and
 * settings) goes through inflateMenuList, which turns array entries into MenuItemBean. The
 * sub-parsers differ on missing input: some return null, while Pages, HomePage, MinePage,
 * OrderPayPage and ShoppingPage always return an instance, so check each getter's null behaviour
 * before dereferencing. The input JSONObject is kept for raw access.
 */
package com.sq.cloudui.ui.cms.data;

import com.sq.cloudui.Log;
import com.sq.cloudui.pub.JSONX;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppUiConfig {

    /**
     * Feature flags read from the top-level keys of the same names; only order and renew have
     * setters.
     */
    private boolean enableFreeBuy;
    private boolean enableOrder;
    private boolean enableRenew;

    private FileSync fileSync;
    private FloatBall floatBall;
    private FloatWindow floatWindow;
    private Pages pages;
    /**
     * Kept so callers can read keys not mapped to fields; transient, so Java serialization skips
     * it.
     */
    private transient JSONObject source;

    /**
     * Bottom tab entries; empty rather than null after fromJson.
     */
    private List<MenuItemBean> tabs;

    /**
     * Returns null for null input; missing booleans become false through optBoolean, and a missing
     * tabs array yields an empty list.
     */
    public static AppUiConfig fromJson(JSONObject json) {
        if (null == json) {
            return null;
        }
        AppUiConfig config = new AppUiConfig();
        config.enableOrder = json.optBoolean("enableOrder");
        config.enableRenew = json.optBoolean("enableRenew");
        config.enableFreeBuy = json.optBoolean("enableFreeBuy");
        config.tabs = inflateMenuList(json.optJSONArray("tabs"));
        config.pages = Pages.fromJson(json.optJSONObject("pages"));
        config.floatBall = FloatBall.fromJson(json.optJSONObject("floatBall"));
        config.floatWindow = FloatWindow.fromJson(json.optJSONObject("floatWindow"));
        config.fileSync = FileSync.fromJson(json.optJSONObject("fileSync"));
        // Stores the same object, not a copy, so later changes to json are seen through getSource.
        config.source = json;
        return config;
    }

    /**
     * Never returns null: a null array gives an empty list. Entries that are not objects make
     * optJSONObject return null, so MenuItemBean.fromJson returns null and the entry is logged and
     * skipped. For example, [{...}, 5, {...}] yields two items.
     */
    public static List<MenuItemBean> inflateMenuList(JSONArray tabsJsonArray) {
        ArrayList<MenuItemBean> tabs = new ArrayList<>();
        if (null == tabsJsonArray) {
            return tabs;
        }
        for (int i = 0; i < tabsJsonArray.length(); i++) {
            JSONObject item = tabsJsonArray.optJSONObject(i);
            MenuItemBean tab = MenuItemBean.fromJson(item);
            if (null == tab) {
                Log.w("inflateTabs", "tabs item is null");
            } else {
                tabs.add(tab);
            }
        }
        return tabs;
    }

    public FileSync getFileSync() {
        return fileSync;
    }

    public FloatBall getFloatBall() {
        return floatBall;
    }

    public FloatWindow getFloatWindow() {
        return floatWindow;
    }

    public Pages getPages() {
        return pages;
    }

    public JSONObject getSource() {
        return source;
    }

    public String getSourceJson() {
        // Serialises the stored input again, or returns null when no source was stored.
        return source == null ? null : source.toString();
    }

    public List<MenuItemBean> getTabs() {
        return tabs;
    }

    public boolean isEnableFreeBuy() {
        return enableFreeBuy;
    }

    public boolean isEnableOrder() {
        return enableOrder;
    }

    public boolean isEnableRenew() {
        return enableRenew;
    }

    public void setEnableOrder(boolean enableOrder) {
        this.enableOrder = enableOrder;
    }

    public void setEnableRenew(boolean enableRenew) {
        this.enableRenew = enableRenew;
    }

    public void setFileSync(FileSync fileSync) {
        this.fileSync = fileSync;
    }

    public void setFloatBall(FloatBall floatBall) {
        this.floatBall = floatBall;
    }

    public void setFloatWindow(FloatWindow floatWindow) {
        this.floatWindow = floatWindow;
    }

    public void setPages(Pages pages) {
        this.pages = pages;
    }

    public void setTabs(List<MenuItemBean> tabs) {
        this.tabs = tabs;
    }

    public static class FileSync {
        public boolean enableSelectDir;

        /**
         * Returns null for null input; enableSelectDir goes through JSONX rather than org.json.
         */
        public static FileSync fromJson(JSONObject json) {
            if (null == json) {
                return null;
            }
            FileSync sync = new FileSync();
            sync.enableSelectDir = JSONX.optBoolean(json, "enableSelectDir");
            return sync;
        }
    }

    public static class FloatBall {

        public double height;
        public String icon;
        public double width;

        /**
         * Returns null for null input. optDouble gives NaN for a missing or non-numeric width or
         * height, so check with Double.isNaN before sizing.
         */
        public static FloatBall fromJson(JSONObject json) {
            if (null == json) {
                return null;
            }
            FloatBall ball = new FloatBall();
            ball.icon = JSONX.optString(json, "icon");
            ball.width = json.optDouble("width");
            ball.height = json.optDouble("height");
            return ball;
        }
    }

    public static class FloatWindow {


        public boolean enableDashInfo;
        public boolean enableFeedback;

        public boolean enableProfile;
        public boolean enableRtt;
        public boolean enableVoice;
        public List<MenuItemBean> menus;

        /**
         * Returns null for null input; each flag defaults to false, and menus is an empty list
         * when the array is missing.
         */
        public static FloatWindow fromJson(JSONObject json) {
            if (null == json) {
                return null;
            }
            FloatWindow window = new FloatWindow();
            window.enableRtt = json.optBoolean("enableRtt");
            window.enableVoice = json.optBoolean("enableVoice");
            window.enableProfile = json.optBoolean("enableProfile");
            window.enableFeedback = json.optBoolean("enableFeedback");
            window.enableDashInfo = json.optBoolean("enableDashInfo");
            window.menus = inflateMenuList(json.optJSONArray("menus"));
            return window;
        }
    }

    public static class Pages {
        private DiscoverPage discover;
        private HomePage home;
        private LoginPage loginPage;
        private MinePage mine;
        private OrderPayPage orderPay;
        private ShoppingPage productList;

        /**
         * Unlike FileSync, FloatBall and FloatWindow, this never returns null: null input gives a
         * Pages whose fields all stay null.
         */
        public static Pages fromJson(JSONObject json) {
            Pages pages = new Pages();
            if (null == json) {
                return pages;
            }
            pages.discover = DiscoverPage.fromJson(json.optJSONObject("discover"));
            pages.home = HomePage.fromJson(json.optJSONObject("home"));
            pages.mine = MinePage.fromJson(json.optJSONObject("mine"));
            pages.productList = ShoppingPage.fromJson(json.optJSONObject("productList"));
            pages.orderPay = OrderPayPage.fromJson(json.optJSONObject("orderPay"));
            // The login page is read from the key login, not loginPage.
            pages.loginPage = LoginPage.fromJson(json.optJSONObject("login"));
            return pages;
        }

        public DiscoverPage getDiscover() {
            return discover;
        }

        public HomePage getHome() {
            return home;
        }

        public LoginPage getLoginPage() {
            return loginPage;
        }

        public MinePage getMine() {
            return mine;
        }

        public OrderPayPage getOrderPay() {
            return orderPay;
        }

        public ShoppingPage getProductList() {
            return productList;
        }

        public void setDiscover(DiscoverPage discover) {
            this.discover = discover;
        }

        public void setHome(HomePage home) {
            this.home = home;
        }

        public void setLoginPage(LoginPage loginPage) {
            this.loginPage = loginPage;
        }

        public void setMine(MinePage mine) {
            this.mine = mine;
        }

        public void setOrderPay(OrderPayPage orderPay) {
            this.orderPay = orderPay;
        }

        public void setProductList(ShoppingPage productList) {
            this.productList = productList;
        }
    }

    public static class DiscoverPage {

        /**
         * Returns null for null input, otherwise an instance with no fields read.
         */
        public static DiscoverPage fromJson(JSONObject jsonObject) {
            if (null == jsonObject) {
                return null;
            }
            DiscoverPage page = new DiscoverPage();

            return page;
        }
    }


    public static class HomePage {
        public List<MenuItemBean> displays;
        public List<MenuItemBean> menus;
        public List<MenuItemBean> settings;

        /**
         * Null input gives an instance whose three lists stay null; with an object, each missing
         * array becomes an empty list.
         */
        public static HomePage fromJson(JSONObject jsonObject) {
            HomePage page = new HomePage();
            if (null == jsonObject) {
                return page;
            }
            page.menus = inflateMenuList(jsonObject.optJSONArray("menus"));
            page.settings = inflateMenuList(jsonObject.optJSONArray("settings"));
            page.displays = inflateMenuList(jsonObject.optJSONArray("displays"));
            return page;
        }

    }


    public static class LoginPage {
        public boolean enableEmail;
        public boolean enableFacebook;
        public boolean enableGoogle;
        public boolean enableMobile;
        public String entryType;

        /**
         * Returns null for null input; the four login flags are read through JSONX.
         */
        public static LoginPage fromJson(JSONObject json) {
            if (null == json) {
                return null;
            }
            LoginPage page = new LoginPage();
            page.entryType = JSONX.optString(json, "entry");
            page.enableGoogle = JSONX.optBoolean(json, "enableGoogle");
            page.enableFacebook = JSONX.optBoolean(json, "enableFacebook");
            page.enableEmail = JSONX.optBoolean(json, "enableEmail");
            page.enableMobile = JSONX.optBoolean(json, "enableMobile");
            // entry wins over entryType: entryType is read only when the key entry is absent, so
            // {"entry":"mobile","entryType":"email"} gives mobile.
            if (!json.has("entry")) {
                page.entryType = JSONX.optString(json, "entryType");
            }
            return page;
        }
    }

    public static class MinePage {
        public List<MenuItemBean> menus;
        public List<MenuItemBean> settings;

        /**
         * Same null handling as HomePage: null input leaves menus and settings null, and missing
         * arrays give empty lists.
         */
        public static MinePage fromJson(JSONObject jsonObject) {
            MinePage page = new MinePage();
            if (null == jsonObject) {
                return page;
            }
            page.menus = inflateMenuList(jsonObject.optJSONArray("menus"));
            page.settings = inflateMenuList(jsonObject.optJSONArray("settings"));
            return page;
        }
    }

    public static class OrderPayPage {
        /**
         * Ignores its argument and always returns a new empty instance, even for null.
         */
        public static OrderPayPage fromJson(JSONObject json) {
            OrderPayPage page = new OrderPayPage();
            return page;
        }
    }

    public static class ShoppingPage {

        /**
         * Likewise ignores the JSON and always returns a new instance.
         */
        public static ShoppingPage fromJson(JSONObject jsonObject) {
            ShoppingPage page = new ShoppingPage();

            return page;
        }
    }
}
