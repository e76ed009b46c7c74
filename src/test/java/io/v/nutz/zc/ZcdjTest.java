/*
 * Checks asset registration (zcdj): automatic asset numbers, lookup and edit of one asset, user
 * and unit search, and the Excel template, upload and import flow. asset() reads assets back
 * straight from the database by name.
 */
package io.v.nutz.zc;

import cn.afterturn.easypoi.excel.ExcelExportUtil;
import cn.afterturn.easypoi.excel.entity.ExportParams;
import cn.afterturn.easypoi.excel.entity.enmus.ExcelType;
import io.v.nutz.TestWeb;
import io.v.nutz.zc.model.Zgfw_Zcxx;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Before;
import org.junit.Test;
import org.nutz.dao.Cnd;
import org.nutz.json.Json;
import org.nutz.lang.util.NutMap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static io.v.nutz.TestWeb.*;
import static org.junit.Assert.*;
import static org.nutz.mapl.Mapl.cell;

/**
 * 资产登记 /platform/zcgl/zcdj
 */
public class ZcdjTest {
    private static final String U = "/platform/zcgl/zcdj/";
    private TestWeb admin;

    @Before
    public void start() throws Exception {
        TestWeb.start();
        admin = as("admin");
    }

    private Zgfw_Zcxx asset(String zcmc) {
        return dao.fetch(Zgfw_Zcxx.class, Cnd.where("zcmc", "=", zcmc));
    }

    private static Zgfw_Zcxx row(String zcmc, String zclyrname) {
        Zgfw_Zcxx row = new Zgfw_Zcxx();
        row.setZcmc(zcmc);
        row.setZclyrname(zclyrname);
        return row;
    }

    @Test
    public void blankCodeGetsYearAndSerial() {
        // Expected numbers are built from the current year; for example, the first blank code
        // gives the year followed by 0001.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        admin.post(U + "doSubmit", "zcmc", "A", "zcbh", "");
        admin.post(U + "doSubmit", "zcmc", "B", "zcbh", "");
        assertEquals(0, cell(admin.json(U + "doSubmit", "zcmc", "C", "zcbh", "X-1"), "code"));
        assertEquals(year + "0001", asset("A").getZcbh());
        assertEquals(year + "0002", asset("B").getZcbh());
        // A non-blank code is stored as entered.
        assertEquals("X-1", asset("C").getZcbh());
        dao.delete(asset("A"));
        // After A, which holds serial 0001, is deleted, the next blank code gets 0003, so the
        // freed number is not reused.
        admin.post(U + "doSubmit", "zcmc", "D", "zcbh", "");
        assertEquals(year + "0003", asset("D").getZcbh());
    }

    @Test
    public void findOneAndEdit() {
        admin.post(U + "doSubmit", "zcmc", "电脑", "zcxh", "T1", "zcdj", "4500");
        String id = asset("电脑").getZcid();
        assertEquals(4500.0, cell(admin.json(U + "findOne/" + id), "data.zcdj"));
        // doEdit receives only zcid and zcxh, and the price set earlier stays 4500.
        admin.post(U + "doEdit", "zcid", id, "zcxh", "T2");
        assertEquals("T2", asset("电脑").getZcxh());
        assertEquals(4500.0, asset("电脑").getZcdj(), 0);
    }

    @Test
    public void searchUserAndUnitByNameOrId() {
        // query accepts either part of a name or a full id.
        assertEquals(zhangsan.getId(), cell(admin.json(U + "SearchUserByName", "query", "张"), "data[0].id"));
        assertEquals("李四", cell(admin.json(U + "SearchUserByName", "query", lisi.getId()), "data[0].username"));
        assertEquals(wl.getId(), cell(admin.json(U + "SearchUnitByName", "query", "物理"), "data[0].id"));
        assertEquals("D01", cell(admin.json(U + "SearchUnitByName", "query", jsj.getId()), "data[0].dwcode"));
    }

    @Test
    public void importMatchesUsersAndSaves() throws Exception {
        // The template's first heading is the unit column.
        Row head = admin.excel(U + "downLoadTemp").getSheetAt(0).getRow(0);
        assertEquals("领用单位号", head.getCell(0).getStringCellValue());
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // Builds an .xlsx from Zgfw_Zcxx rows with easypoi, using the same @Excel headings that
        // the server reads.
        ExcelExportUtil.exportExcel(new ExportParams(null, null, ExcelType.XSSF), Zgfw_Zcxx.class,
                new ArrayList<>(List.of(row("甲", "张三"), row("乙", "某人")))).write(file);
        NutMap read = admin.upload(U + "readExcel", "zc.xlsx", file.toByteArray());
        assertEquals(zhangsan.getId(), cell(read, "data[0].zclyrid"));
        // No user is named 某人, so that row's zclyrid stays null.
        assertNull(cell(read, "data[1].zclyrid"));

        String json = Json.toJson(List.of(row("甲", "张三"), row("乙", "李四")));
        // readExcelTable takes the rows as JSON in zxccList and matches names the same way, here
        // matching the second row to lisi.
        assertEquals(lisi.getId(), cell(admin.json(U + "readExcelTable", "zxccList", json), "data[1].zclyrid"));
        // doExcelSubmit saves the JSON rows, and both names are then found in the table.
        admin.post(U + "doExcelSubmit", "zxccList", json);
        assertNotNull(asset("甲"));
        assertNotNull(asset("乙"));
    }
}
