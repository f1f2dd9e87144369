package com.fenrino.sfl.common;

import java.util.Locale;

/** The device's language, for the layouts that need more room in some languages. */
public class DeviceLanguage {

    public static boolean isPortuguese() {
        return "pt".equals(Locale.getDefault().getLanguage());
    }
}
