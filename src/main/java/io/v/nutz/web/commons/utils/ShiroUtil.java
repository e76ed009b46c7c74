/*
 * Reads one property from the logged-in principal by reflection and returns null when no one is
 * logged in.
 */
package io.v.nutz.web.commons.utils;

import org.apache.shiro.SecurityUtils;
import org.nutz.lang.Mirror;

public class ShiroUtil {

    /**
     * 当前登录用户（Sys_user）的属性
     */
    public static Object getPrincipalProperty(String property) {
        Object principal = SecurityUtils.getSubject().getPrincipal();
        return principal == null ? null : Mirror.me(principal).getValue(principal, property);
    }
}
