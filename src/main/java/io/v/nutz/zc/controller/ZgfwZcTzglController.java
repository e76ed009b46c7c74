/*
 * Serves the fixed-asset ledger: a filtered, paged list over zgfw_zcxx, deleting an asset together
 * with its change history, changing only the status, and exporting an entry form for one asset
 * from an Excel template. The class-level json:full result applies to every endpoint that does not
 * name its own.
 */
package io.v.nutz.zc.controller;

import cn.afterturn.easypoi.excel.ExcelExportUtil;
import cn.afterturn.easypoi.excel.entity.TemplateExportParams;
import cn.hutool.core.util.StrUtil;
import cn.wizzer.framework.base.Result;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.dao.CndPlus;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.zc.model.Zgfw_Zcxx;
import io.v.nutz.zc.service.ZgfwZcxxBdService;
import io.v.nutz.zc.service.ZgfwZcxxService;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.trans.Trans;

@At("/platform/zcgl/tzgl")
@IocBean
@Ok("json:full")
public class ZgfwZcTzglController {
    @Inject
    private ZgfwZcxxService zgfwZcxxService;

    @Inject
    private ZgfwZcxxBdService zgfwZcxxBdService;

    @At("")
    @Ok("beetl:/platform/zcgl/gdzctz.html")
    @RequiresPermissions("zc.tzgl")
    public void index() {
    }

    /**
     * This uses the same filter and sort rules as the change page. The columns are unqualified
     * because this query uses no aliased joins.
     */
    @At
    @ViReturn
    public Object data(
            PageForm pageForm,
            String searchName,
            String searchKeyword,
            String zcghlx, String zcgzrq, String zclydwh, String zcrksj,
            String pageOrderName, String pageOrderBy) {
        CndPlus cndPlus = CndPlus.create();
        if (isColumnName(searchName)) {
            cndPlus.andExcludeEmpty(searchName, "like", "%" + searchKeyword + "%");
        }
        cndPlus.andExcludeEmpty("zcghlx", "=", zcghlx);
        cndPlus.andExcludeEmpty("zcgzrq", "=", zcgzrq);
        cndPlus.andExcludeEmpty("zclydwh", "=", zclydwh);
        cndPlus.andExcludeEmpty("zcrksj", "=", zcrksj);
        if (isColumnName(pageOrderName) && StrUtil.isNotBlank(pageOrderBy)) {
            cndPlus.orderBy(pageOrderName, pageOrderBy.equals("desc") ? "desc" : "asc");
        } else {
            cndPlus.desc("zcghlx");
        }
        Pagination pagination = zgfwZcxxService.listPage(pageForm.getPageNumber(), pageForm.getPageSize(), cndPlus);
        return Result.success().addData(pagination);
    }

    private static boolean isColumnName(String name) {
        return name != null && name.matches("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?");
    }

    @At
    @Ok("json")
    @ViReturn
    public Object doDel(String id) {
        // Trans.exec runs both deletes in one transaction, so a failure in either one leaves the
        // asset and its change records in place.
        Trans.exec(()->{
            zgfwZcxxService.delete(id);
            zgfwZcxxBdService.clear(Cnd.where("zcid","=",id));
        });
        return null;
    }

    @At
    @Ok("json")
    @ViReturn
    public Object bgzt(String zcid, String zczt) {
        // Only the status is changed, and updateIgnoreNull writes just the non-null fields.
        Zgfw_Zcxx zcxx = zgfwZcxxService.fetch(zcid);
        zcxx.setZczt(zczt);
        zgfwZcxxService.updateIgnoreNull(zcxx);
        return null;
    }


    @At
    @Ok("void")
    public void downloadrzd(String id, HttpServletResponse response) {
        try {
            List<Record> records = zgfwZcxxService.list(Sqls.create("select * from zgfw_zcxx where zcid=@zcid").setParam("zcid", id));
            Record record = records.get(0);
            // The total is quantity times unit price, with a negative sl counted as 1. For
            // example, sl 3 and zcdj 1500.0 give 4500.0, sl -2 gives 1500.0, and sl 0 gives 0.0.
            record.set("sum", (record.getInt("sl") < 0 ? 1 : record.getInt("sl")) * record.getDouble("zcdj"));
            record.set("date", DateUtil.getDate());

            // The record's fields, including sum, date and all asset columns, fill the template
            // placeholders.
            String fileName = DateUtil.getDate() + "仪器设备入账单";
            //设置头格式
            response.setContentType("application/octet-stream");
            // The UTF-8 bytes of the name are reinterpreted as ISO-8859-1 so the header carries
            // them byte for byte. Clients that decode the header as UTF-8 can then show the
            // Chinese file name.
            response.setHeader("Content-Disposition", "attachment;filename=\"" + new String(fileName.getBytes("UTF-8"), "ISO-8859-1") + ".xls\"");

            // The template is found at docTemplate/zc/rzd.xls on the context class path, and its
            // URL path is passed to easypoi as a file path.
            TemplateExportParams params = new TemplateExportParams(Thread.currentThread().getContextClassLoader().getResource("docTemplate/zc/rzd.xls").getPath());
            Workbook workbook = ExcelExportUtil.exportExcel(params, record);

            workbook.write(response.getOutputStream());
        } catch (Exception e) {
            // Errors, including a missing asset, are only printed. Since the headers may already
            // be set, the client can receive an empty file.
            e.printStackTrace();
        }
    }

}
