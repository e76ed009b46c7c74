/*
 * Builds the asset dashboard figures with aggregate SQL over zgfw_zcxx: counts per status, counts
 * per unit-price band, and counts per purchase year from the earliest year found to the latest.
 * The three results, plus an empty fghtj list, are returned in one map for the page to chart.
 */
package io.v.nutz.zc.controller;

import cn.wizzer.framework.base.Result;

import io.v.nutz.zc.service.ZgfwZcxxBdService;

import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

/**
 * 资产数据看板
 */
@At("/platform/zcgl/sjkb")
@IocBean
public class ZgfwZcSjkbController {

    @Inject
    private ZgfwZcxxBdService zgfwZcxxBdService;

    @At("")
    @Ok("beetl:/platform/zcgl/zcsjkb.html")
    @RequiresPermissions("zc.sjkb")
    public void index() {
    }

    @At
    @Ok("json")
    public Object data() {
        StringBuffer sf = new StringBuffer();
        // COUNT ignores NULL, and each CASE yields NULL unless the status matches. So every column
        // counts the rows with that one status, and rows with any other status are not counted in
        // any column.
        sf.append("SELECT\n" +
                "\tcount( CASE WHEN zczt = '在用' THEN '在用' END ) AS zy,\n" +
                "\tcount( CASE WHEN zczt = '闲置' THEN '闲置' END ) AS xz,\n" +
                "\tcount( CASE WHEN zczt = '未使用' THEN '未使用' END ) AS wsy,\n" +
                "\tcount( CASE WHEN zczt = '待报废' THEN '待报废' END ) AS dbf,\n" +
                "\tcount( CASE WHEN zczt = '校外转入' THEN '校外转入' END ) AS xwzr,\n" +
                "\tcount( CASE WHEN zczt = '校内转入' THEN '校内转入' END ) AS xnzr,\n" +
                "\tcount( CASE WHEN zczt = '其它' THEN '其它' END ) AS qt\n" +
                "FROM\n" +
                "\tzgfw_zcxx");

        List<Record> zttj = zgfwZcxxBdService.list(Sqls.create(sf.toString()));

        StringBuffer sr = new StringBuffer();
        // The bands are half-open: an asset with zcdj 4000 lands in c, one at 1999.99 in a, and
        // one at 10000 or more in f. The literals after THEN only need to be non-null.
        sr.append("SELECT\n" +
                "\tCOUNT( CASE WHEN zcdj < 2000 THEN '1' END ) a,\n" +
                "\tCOUNT( CASE WHEN zcdj >= 2000 AND zcdj < 4000 THEN '2' END ) b,\n" +
                "\tCOUNT( CASE WHEN zcdj >= 4000 AND zcdj < 6000 THEN '3' END ) c,\n" +
                "\tCOUNT( CASE WHEN zcdj >= 6000 AND zcdj < 8000 THEN '4' END ) d,\n" +
                "\tCOUNT( CASE WHEN zcdj >= 8000 AND zcdj < 10000 THEN '5' END ) e,\n" +
                "\tCOUNT( CASE WHEN zcdj >= 10000 THEN '3' END ) f \n" +
                "FROM\n" +
                "\tzgfw_zcxx");
        List<Record> jgtj = zgfwZcxxBdService.list(Sqls.create(sr.toString()));

        // The year is taken as the first four characters of zcgzrq, so the stored date must start
        // with the year for this range and the later LIKE to work.
        List<Record> list = zgfwZcxxBdService.list(Sqls.create("SELECT SUBSTR(MIN(zcgzrq),1,4) ksnf,SUBSTR(MAX(zcgzrq),1,4) jsnf FROM zgfw_zcxx"));
        Record record = list.get(0);

        List nftj = new ArrayList();
        // One query runs for each year in the range, inclusive at both ends, so a year with no
        // purchases still appears with sl 0. i is an int, so concatenating it into the SQL inserts
        // only digits.
        for (int i = record.getInt("ksnf"); i <= record.getInt("jsnf"); i++) {
            List<Record> nf = zgfwZcxxBdService.list(Sqls.create("SELECT count(*) sl," + i + " YEAR FROM zgfw_zcxx WHERE zcgzrq LIKE '" + i + "%'"));
            nftj.add(nf.get(0));
        }

        NutMap nutMap = new NutMap();
        nutMap.put("fghtj", new ArrayList<>());
        nutMap.put("zttj", zttj);
        nutMap.put("jgtj", jgtj);
        nutMap.put("nftj", nftj);


        return Result.success().addData(nutMap);
    }
}
