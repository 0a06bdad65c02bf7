/*
 * Supplies identity and credential values plus the shared parameter maps that requests are built
 * from.
 */
package com.belritor.lyt.chat.api;

import java.util.Map;

public interface DataConfig {
    String getUserId();

    String getCompanyCode();//产品公司code

    String getAppkey();//产品key

    String getAppSecret();//产品Secret

    String getToken();

    Map<String, String> getMap();

    Map<String, String> getPostMap();
}
