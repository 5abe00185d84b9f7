/*
 * Wraps one menu entry from the configuration JSON. fromJson keeps the whole object as source and
 * copies only text and activeText, resolved for the app language. Key, type, icon, activeIcon,
 * background and enable are read from and written to source on every call, so their getters and
 * setters share that object. Resource ids and drawables are local fields set by code, not by the
 * JSON.
 */
package com.sq.cloudui.ui.cms.data;

import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.Keep;

import com.sq.cloudui.pub.JSONX;
import com.sq.cloudui.util.LanguageUitls;

import java.util.Locale;

import org.json.JSONObject;

@Keep
public class MenuItemBean {

    private String activeText;
    private int iconResDefault;
    private int iconResDefaultActive;
    /**
     * transient, so serialization that honours the modifier leaves out both resource ids.
     */
    private transient int textResId;
    private transient int activeTextResId;
    private String text;
    private Drawable backgroundDrawable;
    private int backgroundDrawableResId;
    /**
     * Backing store for the JSON-backed properties; every constructor except the icon-and-text one
     * creates or takes it.
     */
    private JSONObject source;


    /**
     * Leaves source null: getSource creates one on demand, but the other JSON-backed accessors
     * pass the null field straight to JSONX.
     */
    public MenuItemBean(int iconResDefault, String text) {
        this.iconResDefault = iconResDefault;
        this.text = text;
    }

    public MenuItemBean(JSONObject source) {
        this.source = source;
    }

    public MenuItemBean() {
        source = new JSONObject();
    }

    /**
     * Builds an entry holding only a key, e.g. new MenuItemBean("restart") gives source
     * {"key":"restart"}.
     */
    public MenuItemBean(String key) {
        source = new JSONObject();
        JSONX.put(source, "key", key);
    }

    /**
     * Returns null for null input; fields other than text and activeText are not copied but read
     * from the kept object.
     */
    public static MenuItemBean fromJson(JSONObject jsonObject) {
        MenuItemBean bean = null;
        if (jsonObject != null) {
            bean = new MenuItemBean(jsonObject);
            bean.text = optTextByLanguage(jsonObject, "text");
            bean.activeText = optTextByLanguage(jsonObject, "activeText");
        }
        return bean;
    }

    /**
     * A plain string value is returned unchanged, an object value is treated as a language map,
     * and any other type gives null.
     */
    private static String optTextByLanguage(JSONObject jsonObject, String key) {
        if (null == jsonObject) {
            return null;
        }
        final Object optText = JSONX.opt(jsonObject, key);
        String text = null;
        if (optText instanceof String) {
            text = (String) optText;
        } else if (optText instanceof JSONObject) {
            Locale systemLocal = LanguageUitls.getAppLanguage();
            // For a Chinese locale that LanguageUitls reports as traditional, the key is zh_ plus
            // the country, e.g. zh_TW, with the lowercase zh_tw value passed as the fallback.
            // Other Chinese locales read zh, and every non-Chinese language reads en, with no
            // fallback between them.
            if ("zh".equalsIgnoreCase(systemLocal.getLanguage())) {
                if (LanguageUitls.isChineseTraditional(systemLocal.toLanguageTag())) {
                    String localeKey = "zh_" + systemLocal.getCountry();
                    text = JSONX.optString(jsonObject, localeKey,
                            JSONX.optString(jsonObject, localeKey.toLowerCase(Locale.ROOT)));
                } else {
                    text = JSONX.optString(jsonObject, "zh");
                }
            } else {
                text = JSONX.optString(jsonObject, "en");
            }
        }
        return text;
    }

    public String getActiveIcon() {
        return JSONX.optString(source, "activeIcon");
    }

    public String getActiveText() {
        return activeText;
    }

    public int getActiveTextResId() {
        return activeTextResId;
    }

    public String getBackground() {
        return JSONX.optString(source, "background");
    }

    public Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    public int getBackgroundDrawableResId() {
        return backgroundDrawableResId;
    }

    public String getIcon() {
        return JSONX.optString(source, "icon");
    }

    public int getIconResDefault() {
        return iconResDefault;
    }

    public int getIconResDefaultActive() {
        return iconResDefaultActive;
    }

    public String getKey() {
        return JSONX.optString(source, "key");
    }

    /**
     * Unlike the other accessors, creates and stores an empty JSONObject when source is null, so
     * the result is never null.
     */
    public JSONObject getSource() {
        if (null == source) {
            source = new JSONObject();
        }
        return source;
    }

    public String getText() {
        return text;
    }

    public int getTextResId() {
        return textResId;
    }

    public String getType() {
        return JSONX.optString(source, "type");
    }

    public boolean isEnable() {
        return JSONX.optBoolean(source, "enable");
    }

    public void setActiveIcon(String activeIcon) {
        JSONX.put(source, "activeIcon", activeIcon);

    }

    public void setActiveText(String text) {
        this.activeText = text;
    }

    public void setActiveTextResId(int activeTextResId) {
        this.activeTextResId = activeTextResId;
    }

    public void setBackground(String background) {
        JSONX.put(source, "background", background);
    }

    public void setBackgroundDrawable(Drawable backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
    }

    /**
     * This int overload sets the same field as setBackgroundDrawableResId; it does not touch
     * backgroundDrawable.
     */
    public void setBackgroundDrawable(@DrawableRes int backgroundDrawable) {
        this.backgroundDrawableResId = backgroundDrawable;
    }

    public void setBackgroundDrawableResId(@DrawableRes int backgroundDrawableResId) {
        this.backgroundDrawableResId = backgroundDrawableResId;
    }

    public void setEnable(boolean enable) {
        JSONX.put(source, "enable", enable);
    }

    public void setIcon(String icon) {
        JSONX.put(source, "icon", icon);
    }

    public void setIconResDefault(int iconResDefault) {
        this.iconResDefault = iconResDefault;
    }

    public void setIconResDefaultActive(int iconResDefaultActive) {
        this.iconResDefaultActive = iconResDefaultActive;
    }

    public void setKey(String key) {
        JSONX.put(source, "key", key);
    }

    public void setSource(JSONObject source) {
        this.source = source;
    }

    /**
     * Changes only the resolved text field; the text entry inside source is left as is.
     */
    public void setText(String text) {
        this.text = text;
    }

    public void setTextResId(int textResId) {
        this.textResId = textResId;
    }

    public void setType(String type) {
        JSONX.put(source, "type", type);
    }
}
