/*
 * Adds import helpers to the asset CRUD service: it matches names to user ids for imported rows,
 * then saves all rows in one transaction.
 */
package io.v.nutz.zc.service;

import cn.wizzer.framework.base.service.BaseServiceImpl;
import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.zc.model.Zgfw_Zcxx;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.trans.Trans;

@IocBean(args = {"refer:dao"})
public class ZgfwZcxxService extends BaseServiceImpl<Zgfw_Zcxx> {
    public ZgfwZcxxService(Dao dao) {
        super(dao);
    }

    /**
     * 按领用人、经手人的姓名找出用户 id，找不到的为 null
     */
    public Zgfw_Zcxx[] matchUserId(Zgfw_Zcxx[] rows) {
        // Rows are changed in place, with up to two user lookups for each row.
        for (Zgfw_Zcxx row : rows) {
            row.setZclyrid(userId(row.getZclyrname()));
            row.setZcjsrid(userId(row.getZcjsrname()));
        }
        return rows;
    }

    private String userId(String username) {
        if (Strings.isBlank(username)) return null;
        // The match is on display name, not login name; when several users share a name, fetch
        // returns only one of them.
        Sys_user user = dao().fetch(Sys_user.class, Cnd.where("username", "=", username));
        return user == null ? null : user.getId();
    }

    /**
     * Excel 导入的各行在一个事务中保存
     */
    public void doAddByExcelImport(Zgfw_Zcxx[] rows) {
        // If any insert fails the whole batch rolls back, so an import saves either every row or
        // none.
        Trans.exec(() -> dao().insert(rows));
    }
}
