/*
 * Checks the dashboard (sjkb) counts and the combined query (zhcx) search, unit list and Excel
 * export. The data is three assets that differ in state, price and purchase year.
 */
package io.v.nutz.zc;

import io.v.nutz.TestWeb;
import io.v.nutz.zc.model.Zgfw_Zcxx;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Before;
import org.junit.Test;
import org.nutz.json.Json;

import java.util.List;

import static io.v.nutz.TestWeb.*;
import static org.junit.Assert.*;
import static org.nutz.mapl.Mapl.cell;

/**
 * 资产数据看板 /platform/zcgl/sjkb 与综合查询 /platform/zcgl/zhcx
 */
public class SjkbZhcxTest {
    private static final String ZH = "/platform/zcgl/zhcx/";
    private TestWeb admin;

    @Before
    public void start() throws Exception {
        TestWeb.start();
        admin = as("admin");
    }

    private void assets() {
        dao.insert(Json.fromJson(Zgfw_Zcxx[].class, "[{zcmc:'甲',zczt:'在用',zcdj:1500,zcgzrq:'2023-05-01'},"
                + "{zcmc:'乙',zczt:'闲置',zcdj:4500,zcgzrq:'2025-01-01'},{zcmc:'丙',zczt:'在用',zcdj:12000,zcgzrq:'2025-06-01'}]"));
    }

    @Test
    public void dashboardCountsStatesPricesAndYears() {
        // With no assets the dashboard still answers with code 0.
        assertEquals(0, cell(admin.json("/platform/zcgl/sjkb/data"), "code"));
        assets();
        Object data = cell(admin.json("/platform/zcgl/sjkb/data"), "data");
        // Two assets are 在用 and one is 闲置; they are counted as zy and xz.
        assertEquals(2, cell(data, "zttj[0].zy"));
        assertEquals(1, cell(data, "zttj[0].xz"));
        // The prices 1500, 4500 and 12000 land in buckets a, c and f, and every other bucket is 0.
        assertEquals(List.of(1, 0, 1, 0, 0, 1), List.of(cell(data, "jgtj[0].a"), cell(data, "jgtj[0].b"), cell(data, "jgtj[0].c"),
                cell(data, "jgtj[0].d"), cell(data, "jgtj[0].e"), cell(data, "jgtj[0].f")));
        // Every year from the earliest purchase to the latest is listed, including the middle
        // year, which has no purchase and sl 0.
        assertEquals(Json.fromJson("[{sl:1,year:2023},{sl:0,year:2024},{sl:2,year:2025}]"), cell(data, "nftj"));
    }

    @Test
    public void queryFiltersByDateRangeAndState() {
        assets();
        // Both the date range and the state must match, which leaves only 丙.
        Object range = admin.json(ZH + "data", "pageNumber", "1", "pageSize", "10", "startTime", "2025-01-01", "endTime", "2025-12-31", "zczt", "在用");
        assertEquals(1, cell(range, "data.totalCount"));
        assertEquals("丙", cell(range, "data.list[0].zcmc"));
        // With a blank searchName the keyword is not applied, so all three assets are counted.
        assertEquals(3, cell(admin.json(ZH + "data", "pageNumber", "1", "pageSize", "10", "searchName", "", "searchKeyword", "甲"), "data.totalCount"));
    }

    @Test
    public void unionsAreListed() {
        // These are the two units that TestWeb.start seeded.
        assertEquals(2, ((List<?>) cell(admin.json(ZH + "getUnion"), "data")).size());
    }

    @Test
    public void exportHasHeadingsAndEveryAsset() throws Exception {
        assets();
        Sheet sheet = admin.excel(ZH + "doExport").getSheetAt(0);
        assertEquals("领用单位号", sheet.getRow(0).getCell(0).getStringCellValue());
        assertEquals("仪器名称", sheet.getRow(0).getCell(2).getStringCellValue());
        // The sheet holds one heading row plus three asset rows.
        assertEquals(4, sheet.getPhysicalNumberOfRows());
    }
}
