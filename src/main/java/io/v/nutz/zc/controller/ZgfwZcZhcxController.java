/*
 * Serves the asset overall-query screen: an index page, a paged JSON search, a union list and an
 * Excel export of the asset table. The search builds a condition from optional request filters,
 * checks any client-supplied column name against an identifier pattern before using it, and passes
 * the condition to the asset service for paging. The export reads every asset row and streams it
 * as a workbook under fixed Chinese column headers.
 */
package io.v.nutz.zc.controller;

import cn.afterturn.easypoi.excel.ExcelExportUtil;
import cn.afterturn.easypoi.excel.entity.ExportParams;
import cn.afterturn.easypoi.excel.entity.params.ExcelExportEntity;
import cn.hutool.core.util.StrUtil;
import cn.wizzer.framework.base.Result;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.dao.CndPlus;
import io.v.nutz.sys.services.SysUnionService;
import io.v.nutz.util.ViTool;
import io.v.nutz.zc.service.ZgfwZcxxBdService;
import io.v.nutz.zc.service.ZgfwZcxxService;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@At("/platform/zcgl/zhcx")
@IocBean
public class ZgfwZcZhcxController {
    /**
     * Accepts a letter or underscore followed by letters, digits or underscores, so "zcmc" matches
     * but "zcmc desc" or "a-b" does not.
     */
    private static final Pattern COLUMN_NAME = Pattern.compile("^[A-Za-z_][A-Za-z0-9_]*$");

    @Inject
    private ZgfwZcxxService zgfwZcxxService;
    @Inject
    private ZgfwZcxxBdService zgfwZcxxBdService;
    @Inject
    private SysUnionService sysUnionService;
    @Inject
    private Dao dao;

    @At("")
    @Ok("beetl:/platform/zcgl/zczhcx.html")
    @RequiresPermissions("zc.zhcx")
    public void index() {
    }

    /**
     * Every parameter may be absent; each filter or ordering below is added only when its own
     * inputs pass the checks.
     */
    @At
    @Ok("json")
    public Object data(Integer pageNumber, Integer pageSize, String searchName, String searchKeyword, String zczt, String startTime, String endTime, String zcghlx, String zcrksj, String pageOrderName, String pageOrderBy) {
        CndPlus cndPlus = CndPlus.create();
        // A non-blank searchName that is not a plain identifier drops the keyword condition
        // entirely instead of placing that text into the query.
        if (StrUtil.isBlank(searchName) || isColumnName(searchName)) {
            cndPlus.andExcludeEmpty(searchName, "like", "%" + searchKeyword + "%");
        }
        cndPlus.andExcludeEmpty("zczt", "=", zczt);
        cndPlus.andExcludeEmpty("zcghlx", "=", zcghlx);
        cndPlus.andExcludeEmpty("zczt", "=", zczt);
        cndPlus.andExcludeEmpty("zcrksj", "=", zcrksj);
        // Ordering needs both values and a valid column name; any direction other than exactly
        // "desc", such as "DESC", becomes "asc".
        if (StrUtil.isNotBlank(pageOrderName) && StrUtil.isNotBlank(pageOrderBy) && isColumnName(pageOrderName)) {
            cndPlus.orderBy(pageOrderName, pageOrderBy.equals("desc") ? "desc" : "asc");
        } else {
            // Without a usable sort request, results fall back to zcghlx descending.
            cndPlus.desc("zcghlx");
        }
        // The purchase-date range applies only when both ends are given; a lone start or end time
        // is ignored.
        if (StrUtil.isNotBlank(startTime) && StrUtil.isNotBlank(endTime)) {
            cndPlus.and(Cnd.cri().where().andBetween("zcgzrq", startTime, endTime));
        }
        Pagination pagination = zgfwZcxxService.listPage(pageNumber, pageSize, cndPlus);
        return Result.success().addData(pagination);
    }

    /**
     * Null returns false rather than reaching the matcher.
     */
    private static boolean isColumnName(String name) {
        return name != null && COLUMN_NAME.matcher(name).matches();
    }

    @At
    @Ok("json")
    public Object getUnion() {
        return Result.success().addData(sysUnionService.query());
    }

    @At
    @Ok("void")
    public void doExport(HttpServletResponse response) {
        // Takes all rows with no filters, so the export does not reflect the search form.
        List<Record> list = zgfwZcxxService.list(Sqls.create("select * from zgfw_zcxx"));
        // Each entity maps a header label to a record key with width 20, and list order sets the
        // column order in the sheet.
        List<ExcelExportEntity> entityList = new ArrayList<>();
        entityList.add(new ExcelExportEntity("领用单位号", "zclydwh", 20));
        entityList.add(new ExcelExportEntity("仪器编号", "zcbh", 20));
        entityList.add(new ExcelExportEntity("仪器名称", "zcmc", 20));
        entityList.add(new ExcelExportEntity("型号", "zcxh", 20));
        entityList.add(new ExcelExportEntity("规格", "zcgg", 20));
        entityList.add(new ExcelExportEntity("单价", "zcdj", 20));
        entityList.add(new ExcelExportEntity("厂家", "zccj", 20));
        entityList.add(new ExcelExportEntity("出厂号", "zccch", 20));
        entityList.add(new ExcelExportEntity("购置日期", "zcgzrq", 20));
        entityList.add(new ExcelExportEntity("现状", "zczt", 20));
        entityList.add(new ExcelExportEntity("存放地名称", "zccfdmc", 20));
        entityList.add(new ExcelExportEntity("领用人", "zclyrname", 20));
        entityList.add(new ExcelExportEntity("经手人", "zcjsrname", 20));
        entityList.add(new ExcelExportEntity("入库时间", "zcrksj", 20));
        entityList.add(new ExcelExportEntity("单据号", "zcdjh", 20));
        entityList.add(new ExcelExportEntity("合同号", "zchth", 20));
        entityList.add(new ExcelExportEntity("经费卡号", "zcjfkh", 20));
        entityList.add(new ExcelExportEntity("经费卡金额", "zcjfkje", 20));
        entityList.add(new ExcelExportEntity("国标分类号", "zcgbflh", 20));
        entityList.add(new ExcelExportEntity("国别", "zcgb", 20));
        entityList.add(new ExcelExportEntity("发票号", "zcfph", 20));
        entityList.add(new ExcelExportEntity("供货商", "zcghs", 20));
        try {
            // Response headers and file name are set before any workbook bytes are written to the
            // output stream.
            ViTool.excelResponse(response, "资产总账表.xls");
            Workbook workbook = ExcelExportUtil.exportExcel(new ExportParams(), entityList, list);
            workbook.write(response.getOutputStream());
        } catch (Exception e) {

        }
    }
}
