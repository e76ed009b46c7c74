/*
 * Extends Nutz Cnd with a condition that is skipped when its field name or value is blank.
 */
package io.v.nutz.dao;

import org.nutz.dao.Cnd;
import org.nutz.lang.Strings;

public class CndPlus extends Cnd {

    public static CndPlus create() {
        return new CndPlus();
    }

    /**
     * 字段名和值都不为空时才加入条件
     */
    public CndPlus andExcludeEmpty(String name, String op, String value) {
        // Text with only whitespace counts as blank, so a search box holding only spaces adds no
        // filter.
        if (Strings.isNotBlank(name) && Strings.isNotBlank(value)) {
            and(name, op, value);
        }
        return this;
    }
}
