/*
 * Represents a selectable app language and converts between two forms of Chinese codes:
 * zh-CN/zh-TW tags and zh-Hans/zh-Hant script codes. normalizeCode converts to the script form,
 * toLocaleTag converts back, and getDisplayName picks a localized label from string resources and
 * falls back to the language's name field.
 */
package com.ixlevik.air.api.model;

import android.content.Context;

import app.transmit.Logger;

import com.ixlevik.air.network.BaseModel;
import com.uhooair.biz.R;

public class Language extends BaseModel {

    private String code;
    private String name;

    public static String normalizeCode(String code) {
        if (code != null) {
            // zh-cn must match the whole code, ignoring case, while zh-tw only has to appear
            // inside it: zh-tw-x becomes zh-Hant, but zh-cn-x is returned unchanged.
            if (code.toLowerCase().equalsIgnoreCase("zh-cn"))
                return "zh-Hans";
            else if (code.toLowerCase().contains("zh-tw"))
                return "zh-Hant";
        }

        return code;
    }

    public static String toLocaleTag(String code) {
        if (code != null) {
            // Any code containing hans, in any case, becomes zh-CN, and one containing hant
            // becomes zh-TW; null and other codes pass through unchanged.
            if (code.toLowerCase().contains("hans"))
                return "zh-CN";
            else if (code.toLowerCase().contains("hant"))
                return "zh-TW";
        }

        return code;
    }

    public static boolean isSupported(String code) {
        // Only these seven bare codes pass, compared without regard to case; a regional form such
        // as en-US returns false.
        return (code != null && (code.toLowerCase().equalsIgnoreCase("en")
                || code.toLowerCase().equalsIgnoreCase("de")
                || code.toLowerCase().equalsIgnoreCase("fr")
                || code.toLowerCase().equalsIgnoreCase("nl")
                || code.toLowerCase().equalsIgnoreCase("ja")
                || code.toLowerCase().equalsIgnoreCase("uk")
                || code.toLowerCase().equalsIgnoreCase("sr")));
    }

    public String getCode() {
        return code;
    }

    public String getDisplayName(Context context) {
        // Otherwise it looks up a resource named lang_ plus the code, e.g. lang_fr for fr; a code
        // with no such resource gives id 0, getString throws, the exception is logged, and the
        // name field is returned.
        if (getCode() != null) try {
            if (getCode().toLowerCase().contains("hans"))
                return context.getString(R.string.lang_zh_Hans);
            else if (getCode().toLowerCase().contains("hant"))
                return context.getString(R.string.lang_zh_Hant);
            else return context.getString(context.getResources().getIdentifier(
                    "lang_" + getCode(), "string", context.getPackageName()));
        } catch (Exception e) {
            Logger.e(e);
        }

        return getName();
    }

    public String getName() {
        return name;
    }

    public boolean isCodeSupported() {
        return isSupported(code);
    }

    public void setCode(String code) {
        this.code = code;
    }
}
