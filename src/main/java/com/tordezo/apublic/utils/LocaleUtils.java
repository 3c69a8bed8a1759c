package com.tordezo.apublic.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;

/**
 * Locale checks, app version and the agreement pages.
 */
public class LocaleUtils {
    private static final String USER_AGREEMENT_URL = "https://www.vendor-global.example/index.php/user-agreement/";
    private static final String PRIVACY_URL = "https://www.vendor.example/index.php/privacy-policy/";

    public static boolean isChinese(Context context) {
        // Configuration.locale also works below API 24, where getLocales is missing.
        Locale locale = context.getResources().getConfiguration().locale;
        return "zh".equals(locale.getLanguage());
    }

    /**
     * Flying needs the CAAC registration where the app runs in Chinese.
     */
    public static boolean isApprovalRequired(Context context) {
        return isChinese(context);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getUserAgreementUrl(Context context) {
        return USER_AGREEMENT_URL;
    }

    public static String getUserProtocolUrl(Context context) {
        return getUserAgreementUrl(context);
    }

    public static String getPrivacyUrl(Context context) {
        return PRIVACY_URL;
    }
}
