/*
 * Serves the asset registration page: single assets are added or edited through form submissions,
 * and batches come in through an Excel upload. An uploaded sheet is parsed into Zgfw_Zcxx rows and
 * passed to matchUserId. The client can send edited rows to readExcelTable for another matching
 * pass, and then sends the final rows to doExcelSubmit for a batch insert. Two lookup endpoints
 * let the form resolve people and units either by an exact 32-character id or by a fuzzy name
 * search. downLoadTemp supplies the blank sheet that the upload expects.
 */
package io.v.nutz.zc.controller;

import cn.afterturn.easypoi.excel.ExcelExportUtil;
import cn.afterturn.easypoi.excel.ExcelImportUtil;
import cn.afterturn.easypoi.excel.entity.ExportParams;
import cn.afterturn.easypoi.excel.entity.ImportParams;
import cn.afterturn.easypoi.excel.entity.enmus.ExcelType;
import cn.hutool.core.util.StrUtil;
import cn.wizzer.framework.base.Result;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.sys.models.Sys_union;
import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.sys.services.SysUnionService;
import io.v.nutz.sys.services.SysUserService;
import io.v.nutz.util.ViTool;
import io.v.nutz.zc.model.Zgfw_Zcxx;
import io.v.nutz.zc.service.ZgfwZcxxService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.AdaptBy;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;
import org.nutz.mvc.upload.TempFile;
import org.nutz.mvc.upload.UploadAdaptor;

@IocBean
@At("/platform/zcgl/zcdj")
public class ZgfwAddZcxxController {

    @Inject
    private Dao dao;

    @Inject
    private SysUserService sysUserService;

    @Inject
    private SysUnionService sysUnionService;

    @Inject
    private ZgfwZcxxService zgfwZcxxService;

    /**
     * With the "re" result type the returned string names the view, so this renders the Beetl
     * addzcxx template.
     */
    @At("")
    @Ok("re")
    @RequiresPermissions("zc.dj")
    public String index(String id) {
        return "beetl:/platform/zcgl/addzcxx.html";
    }

    /**
     * 根据资产的id进行查询资产相关信息
     */
    @At("/findOne/?")
    @Ok("json")
    @ViReturn
    public Object findOne(String id) {
        // A blank or missing id returns an error result instead of running a query.
        if (StrUtil.isBlank(id)) return Result.error().addMsg("参数错误");
        return zgfwZcxxService.fetch(id);
    }

    @At("/readExcel")
    @AdaptBy(type = UploadAdaptor.class, args = "ioc:fileUpload")
    @Ok("json:full")
    @ViReturn
    public Object readExcel(@Param("file") TempFile tempFile) {
        ImportParams params = new ImportParams();
        // Default ImportParams are used, so the sheet is read with easypoi's default settings and
        // mapped onto Zgfw_Zcxx columns.
        List<Zgfw_Zcxx> importList = ExcelImportUtil.importExcel(tempFile.getFile(), Zgfw_Zcxx.class, params);
        // matchUserId takes an array, so the imported list is copied into one.
        Zgfw_Zcxx[] zcxxList = importList.stream().toArray(Zgfw_Zcxx[]::new);
        return zgfwZcxxService.matchUserId(zcxxList);
    }

    /**
     * 当需要修改导入后的数据时，重新对关联信息进行识别
     */
    @At("/readExcelTable")
    @Ok("json:full")
    @ViReturn
    public Object readExcelTable(@Param("zxccList") Zgfw_Zcxx[] zcxxList) {
        // This is the same matching step as in readExcel, applied to rows the client sends back
        // under the parameter name zxccList after editing them.
        return zgfwZcxxService.matchUserId(zcxxList);
    }

    @At("/SearchUserByName")
    @Ok("json")
    public Object SearchUserByName(String query) {
        try {
            Cnd cnd = Cnd.NEW();
            // A query of exactly 32 characters is treated as a user id and looked up by equality;
            // anything else, even a 32-character name, goes to the fuzzy search. A null query
            // throws here and ends as a generic error result.
            if (query.length() == 32) {
                List<Sys_user> sys_users = sysUserService.query(Cnd.where("id", "=", query));
                return Result.success().addData(sys_users);
            }
            cnd.and("username", "like", "%" + query + "%").or("loginname", "like", "%" + query + "%");
            // Only the first page of 10 matches is returned, and the regex limits the columns to
            // id, username and loginname.
            Pagination pagination = sysUserService.listPage(1, 10, cnd, "^id|username|loginname$");
            return Result.success().addData(pagination.getList());
        } catch (Exception e) {
            return Result.error();
        }
    }

    @At("/SearchUnitByName")
    @Ok("json")
    public Object SearchUnitByName(String query) {
        try {
            Cnd cnd = Cnd.NEW();
            // Units follow the same id-or-name rule as the user search, matched on unionname or
            // dwcode.
            if (query.length() == 32) {
                List<Sys_union> list = sysUnionService.query(Cnd.where("id", "=", query));
                return Result.success().addData(list);
            }
            cnd.and("unionname", "like", "%" + query + "%").or("dwcode", "like", "%" + query + "%");
            Pagination pagination = sysUnionService.listPage(1, 10, cnd, "^id|unionname|dwcode$");
            return Result.success().addData(pagination.getList());
        } catch (Exception e) {
            return Result.error();
        }
    }

    /**
     * 添加资产信息，未填写资产编号时按当年年份加序号生成
     */
    @At("/doSubmit")
    @Ok("json")
    public synchronized Object doSubmit(Zgfw_Zcxx zcxx) {
        try {
            int year = Calendar.getInstance().get(Calendar.YEAR);
            if (StrUtil.isBlank(zcxx.getZcbh())) {
                // Only existing numbers that are exactly 8 characters long and start with the
                // current year are considered. The query takes the numeric value of their last 4
                // characters and returns the maximum, or 0 when none match. That single scalar
                // result is read through count.
                Sql sql = Sqls.create("SELECT IFNULL(MAX(CAST(RIGHT(zcbh,4) AS UNSIGNED)),0) FROM `zgfw_zcxx` where LEFT(zcbh,4) = @year and LENGTH(zcbh) = 8\n")
                        .setParam("year", year);
                int maxSerial = zgfwZcxxService.count(sql);
                // Example: if YYYY0007 is the highest number for year YYYY, maxSerial is 7 and the
                // new number is YYYY0008. If the year has no numbers yet, the new number is
                // YYYY0001.
                String bh = String.format("%04d", maxSerial + 1);
                zcxx.setZcbh(year + bh);
            }
            // A number supplied by the client is inserted unchanged, without the year check.
            zgfwZcxxService.insert(zcxx);
            return Result.success().addMsg("添加成功");
        } catch (Exception e) {
            return Result.error();
        }
    }

    /**
     * 用于修改资产信息
     */
    @At
    @Ok("json")
    public Object doEdit(Zgfw_Zcxx zcxx, HttpSession session) {
        try {
            // updateIgnoreNull writes only non-null fields, so properties the form leaves out keep
            // their stored values; the "id" session attribute is cleared afterwards.
            zgfwZcxxService.updateIgnoreNull(zcxx);
            session.removeAttribute("id");
            return Result.success().addMsg("修改成功");
        } catch (Exception e) {
            return Result.error();
        }
    }

    @At("/downLoadTemp")
    @Ok("void")
    public void downLoadTemp(HttpServletResponse response) {
        try {
            //数据导出
            ExportParams exportParams = new ExportParams();
            exportParams.setType(ExcelType.XSSF);
            List<Zgfw_Zcxx> list = new ArrayList<>();
            // The sheet gets one row from Zgfw_Zcxx.getDefault(), so the downloaded template shows
            // sample values under the headers.
            list.add(Zgfw_Zcxx.getDefault());
            Workbook workbook =   ExcelExportUtil.exportExcel(exportParams, Zgfw_Zcxx.class, list);

            //设置头格式
            ViTool.excelResponse(response,"固定资产模板.xlsx");
            workbook.write(response.getOutputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @At
    @Ok("json")
    @ViReturn
    public Object doExcelSubmit(@Param("zxccList") Zgfw_Zcxx[] zcxxList){
        // Rows are handed to doAddByExcelImport as sent; the endpoint itself returns null.
        zgfwZcxxService.doAddByExcelImport(zcxxList);
        return null;
    }
}
