package com.alritra.gamesdk.util;

import com.barton.log.builder.ParamsBuilder;

import java.util.Map;

/**
 * Helpers for tracking parameters.
 */
public class GAUtil {

    /**
     * Adds the login's user name type, when the extras carry one.
     */
    public static ParamsBuilder appendLoginUserNameType(ParamsBuilder builder, Map<String, String> extra) {
        if (extra != null && extra.get("sdk_login_user_name_type") != null) {
            builder.append("sdk_login_user_name_type", extra.get("sdk_login_user_name_type"));
        }
        return builder;
    }
}
