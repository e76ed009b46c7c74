/*
 * Backs the fixed-asset change page: a filtered, paged asset list, the recording of a transfer,
 * its history, and lookups of units and users for the transfer form. doChange is the core path. It
 * writes a Zgfw_Zcxx_bdxx row holding the old and new holder, unit and location, then copies the
 * new values and a status onto the asset itself. The asset row therefore shows the latest change,
 * while the bdxx table keeps the trail that queryChangeData reads back. Every endpoint turns an
 * exception into a bare error result.
 */
package io.v.nutz.zc.controller;

import cn.hutool.core.util.StrUtil;
import cn.wizzer.framework.base.Result;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.dao.CndPlus;
import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.sys.services.SysUserService;
import io.v.nutz.web.commons.utils.ShiroUtil;
import io.v.nutz.zc.model.Zgfw_Zcxx;
import io.v.nutz.zc.model.Zgfw_Zcxx_bdxx;
import io.v.nutz.zc.service.ZgfwZcxxBdService;
import io.v.nutz.zc.service.ZgfwZcxxService;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.SqlExpressionGroup;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;

@IocBean
@At("/platform/zcgl/gdzcbg")
public class ZgfwGdzcbgController {
    @Inject
    private ZgfwZcxxService zgfwZcxxService;

    @Inject
    private ZgfwZcxxBdService zgfwZcxxBdService;

    @Inject
    private SysUserService sysUserService;

    @At("")
    @Ok("beetl:/platform/zcgl/gdzcbg.html")
    @RequiresPermissions("zc.bg")
    public void index() {
    }

    @At("/data")
    @Ok("json")
    @RequiresPermissions("zc.bg")
    public Object data(@Param("pageNumber") Integer pageNumber, @Param("pageSize") Integer pageSize,
                       @Param("searchName") String searchName, @Param("searchKeyword") String searchKeyword,
                       String zcghlx, String zcgzrq, String zclydwh, String zcrksj,
                       String pageOrderName, String pageOrderBy) {
        try {
            // $condition is replaced by the CndPlus built below, so filters and ordering are
            // appended after the joins. The joins add the user names for zclyrid as lyr and
            // zcjsrid as jsr, plus the unit name.
            Sql sql = Sqls.create("SELECT\n" +
                    "\tzc.*,\n" +
                    "\tlyrur.username lyr,\n" +
                    "\tjsrur.username jsr,\n" +
                    "\tut.unionname\n" +
                    "FROM\n" +
                    "\tzgfw_zcxx zc\n" +
                    "\tLEFT JOIN sys_user lyrur ON zc.zclyrid = lyrur.id\n" +
                    "\tLEFT JOIN sys_user jsrur ON zc.zcjsrid = jsrur.id\n" +
                    "\tLEFT JOIN sys_union ut ON ut.`id` = zc.zclydwh  $condition\n");
            CndPlus cndPlus = CndPlus.create();
            // searchName is inserted into the SQL text as a column name, so it is checked with
            // isColumnName first; an invalid name drops the keyword filter instead of failing.
            if (isColumnName(searchName)) {
                cndPlus.andExcludeEmpty(searchName, "like", "%" + searchKeyword + "%");
            }
            // These exact-match filters are qualified with the zc alias used in the query above.
            cndPlus.andExcludeEmpty("zc.zcghlx", "=", zcghlx);
            cndPlus.andExcludeEmpty("zc.zcgzrq", "=", zcgzrq);
            cndPlus.andExcludeEmpty("zc.zclydwh", "=", zclydwh);
            cndPlus.andExcludeEmpty("zc.zcrksj", "=", zcrksj);
            // The sort direction is whitelisted: only the exact string desc sorts descending, and
            // any other non-blank value sorts ascending. Without a valid column and direction,
            // rows are sorted by zc.zcghlx descending.
            if (isColumnName(pageOrderName) && StrUtil.isNotBlank(pageOrderBy)) {
                cndPlus.orderBy(pageOrderName, pageOrderBy.equals("desc") ? "desc" : "asc");
            } else {
                cndPlus.desc("zc.zcghlx");
            }
            sql.setCondition(cndPlus);
            Pagination pagination = zgfwZcxxService.listPage(pageNumber, pageSize, sql);
            return Result.success().addData(pagination);
        } catch (Exception e) {
            return Result.error();
        }
    }


    /**
     * Accepts a plain identifier, or one identifier qualified by an alias, built from letters,
     * digits and underscores and not starting with a digit. For example, zc.zcbh passes, while
     * null, "zcbh desc", a.b.c and anything with quotes fail.
     */
    private static boolean isColumnName(String name) {
        return name != null && name.matches("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?");
    }

    /**
     * This date-only pattern formats the change time stored on each record.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    @At
    @Ok("json")
    public Object doChange(@Param("..") Zgfw_Zcxx_bdxx zcxxBdxx, String zczt) {
        try {
            // A blank new holder, unit or location falls back to the old value. So a change that
            // only moves the location still records the unchanged holder and unit as both old and
            // new.
            zcxxBdxx.setZcnowlyrid(Strings.isBlank(zcxxBdxx.getZcnowlyrid()) ? zcxxBdxx.getZcoldlyrid() : zcxxBdxx.getZcnowlyrid());
            zcxxBdxx.setZcnowlydwh(Strings.isBlank(zcxxBdxx.getZcnowlydwh()) ? zcxxBdxx.getZcoldlydwh() : zcxxBdxx.getZcnowlydwh());
            zcxxBdxx.setZcnowcfdmc(Strings.isBlank(zcxxBdxx.getZcnowcfdmc()) ? zcxxBdxx.getZcoldcfdmc() : zcxxBdxx.getZcnowcfdmc());
            // The server sets the change time and the reviewer: today's date and the id of the
            // logged-in Shiro principal.
            zcxxBdxx.setZcbdsj(sdf.format(new Date()));
            zcxxBdxx.setZcbdshrid(ShiroUtil.getPrincipalProperty("id").toString());
            zgfwZcxxBdService.insert(zcxxBdxx);
            // The zcid on the change record links it to the asset that is updated next.
            Zgfw_Zcxx zcxx = zgfwZcxxService.fetch(zcxxBdxx.getZcid());
            zcxx.setZclyrid(zcxxBdxx.getZcnowlyrid());
            // The holder's display name is stored on the asset as well; if no user matches the id,
            // the previous name is kept.
            Sys_user lyr = sysUserService.fetch(Cnd.where("id", "=", zcxx.getZclyrid()));
            if (lyr != null) zcxx.setZclyrname(lyr.getUsername());
            zcxx.setZclydwh(zcxxBdxx.getZcnowlydwh());
            zcxx.setZccfdmc(zcxxBdxx.getZcnowcfdmc());
            zcxx.setZczt(zczt);
            // update writes every field of the fetched object, with the holder, unit, location and
            // status replaced.
            zgfwZcxxService.update(zcxx);
            return Result.success();
        } catch (Exception e) {
            return Result.error();
        }
    }

    @At
    @Ok("json")
    public Object queryChangeData(String zcid) {
        try {
            // Returns the history for one asset, newest change first: old and new location,
            // reviewer name, change time, and the raw old and new unit and holder ids.
            Sql sql = Sqls.create("SELECT\n" +
                    "    bd.`zcoldcfdmc` oldcfd,\n" +
                    "\tbd.`zcnowcfdmc` nowcfd,\n" +
                    "\tshr.`username` shrname,\n" +
                    "\tbd.`zcbdsj`,\n" +
                    "\tbd.zcnowlydwh,\n" +
                    "\tbd.zcoldlydwh,\n" +
                    "\tbd.zcoldlyrid ,\n" +
                    "\tbd.zcnowlyrid\n" +
                    "FROM\n" +
                    "\tzgfw_zcxx_bdxx bd\n" +
                    "\tLEFT JOIN sys_user oldlyr ON bd.zcoldlyrid = oldlyr.`id`\n" +
                    "\tLEFT JOIN sys_union oldlydw ON bd.`zcoldlydwh` = oldlydw.`id`\n" +
                    "\tLEFT JOIN sys_user nowlyr ON bd.`zcnowlyrid` = nowlyr.`id`\n" +
                    "\tLEFT JOIN sys_union nowlydw ON bd.`zcnowlydwh` = nowlydw.`id`\n" +
                    "\tLEFT JOIN sys_user shr ON bd.`zcbdshrid` = shr.`id`\n" +
                    "WHERE\n" +
                    "\tbd.`zcid` = @zcid\n" +
                    "ORDER BY\n" +
                    "\tbd.`zcbdsj` DESC\n").setParam("zcid", zcid);
            return Result.success().addData(zgfwZcxxBdService.list(sql));
        } catch (Exception e) {
            return Result.error();
        }
    }

    @At
    @Ok("json")
    public Object queryDw(String query) {
        try {
            // The keyword is bound as a parameter with % on both sides, so it matches anywhere in
            // unionname; a null query becomes the pattern %null%. The rows are unit records, read
            // through sysUserService.list on raw SQL.
            Sql sql = Sqls.create("SELECT * FROM sys_union WHERE unionname LIKE @query").setParam("query", "%" + query + "%");
            return Result.success().addData(sysUserService.list(sql));
        } catch (Exception e) {
            return Result.error();
        }
    }

    @At
    @Ok("json")
    public Object queryUser(String username, String excUserId) {
        try {
            Cnd cnd = Cnd.NEW();
            // The username and loginname conditions sit in one group, so the id exclusion added
            // next applies to both alternatives.
            cnd.where().and(new SqlExpressionGroup().andLike("username", username).orLike("loginname", username));
            if (Strings.isNotBlank(excUserId)) cnd.and("id", "!=", excUserId);
            return Result.success().addData(sysUserService.query(cnd));
        } catch (Exception e) {
            return Result.error();
        }
    }

    @At
    @Ok("json")
    public Object openEditData(String zcid) {
        try {
            Sql sql = Sqls.create("SELECT xx.*,u.`username`,un.`unionname` FROM zgfw_zcxx xx \n" +
                    "LEFT JOIN sys_user u ON xx.`zclyrid` = u.`id`\n" +
                    "LEFT JOIN sys_union un ON xx.`zclydwh` = un.`id` WHERE xx.zcid=@zcid").setParam("zcid", zcid);
            // Only the first row is returned. When no asset has this zcid, get(0) throws and the
            // caller receives an error result.
            return Result.success().addData(zgfwZcxxService.list(sql).get(0));
        } catch (Exception e) {
            return Result.error();
        }
    }

}
