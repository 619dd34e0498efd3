package com.zendesk.sdk.network.impl;

import java.util.Locale;

/** Writes a locale the way the Zendesk API names it: "en-us", "de", ... */
class ZendeskLocaleConverter {

    String toZendeskLocaleString(Locale locale) {
        String country = locale.getCountry();
        String tag = country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country;
        return tag.toLowerCase(Locale.US);
    }
}
