/*
 * Exercises the asset change (gdzcbg) and ledger (tzgl) endpoints as admin. Before each test a
 * fresh pair of assets is inserted so that filters and joins can tell them apart. pc has quantity
 * 2 and is held by zhangsan in unit jsj at A101; printer is in unit wl and has no user.
 */
package io.v.nutz.zc;

import io.v.nutz.TestWeb;
import io.v.nutz.zc.model.Zgfw_Zcxx;
import io.v.nutz.zc.model.Zgfw_Zcxx_bdxx;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Before;
import org.junit.Test;
import org.nutz.json.Json;
import org.nutz.lang.Times;

import java.util.Date;
import java.util.List;

import static io.v.nutz.TestWeb.*;
import static org.junit.Assert.*;
import static org.nutz.mapl.Mapl.cell;

/**
 * 固定资产变更 /platform/zcgl/gdzcbg 与台账管理 /platform/zcgl/tzgl
 */
public class GdzcbgTzglTest {
    private static final String BG = "/platform/zcgl/gdzcbg/", TZ = "/platform/zcgl/tzgl/";
    private TestWeb admin;
    private Zgfw_Zcxx pc, printer;

    @Before
    public void start() throws Exception {
        TestWeb.start();
        admin = as("admin");
        // dao.insert returns the entity with its generated zcid set, and the tests use that id.
        pc = dao.insert(Json.fromJson(Zgfw_Zcxx.class, "{zcmc:'电脑',zcdj:4500,sl:2,zcgzrq:'2025-03-01',zczt:'在用',zccfdmc:'A101',"
                + "zclyrid:'" + zhangsan.getId() + "',zclydwh:'" + jsj.getId() + "'}"));
        printer = dao.insert(Json.fromJson(Zgfw_Zcxx.class, "{zcmc:'打印机',zcdj:1500,zcgzrq:'2024-06-01',zclydwh:'" + wl.getId() + "'}"));
    }

    @Test
    public void changeDataSearchesFiltersAndJoinsNames() {
        // Only pc's name contains the keyword, so one row comes back, joined with its user's name
        // as lyr and its unit's name as unionname.
        Object found = admin.json(BG + "data", "pageNumber", "1", "pageSize", "10", "searchName", "zcmc", "searchKeyword", "电");
        assertEquals(1, cell(found, "data.totalCount"));
        assertEquals("张三", cell(found, "data.list[0].lyr"));
        assertEquals("计算机学院", cell(found, "data.list[0].unionname"));
        assertEquals("打印机", cell(admin.json(BG + "data", "pageNumber", "1", "pageSize", "10", "zclydwh", wl.getId()), "data.list[0].zcmc"));
        // A searchName that is not a plain column name is not applied, so both assets are counted.
        Object notColumn = admin.json(BG + "data", "pageNumber", "1", "pageSize", "10", "searchName", "zcmc or 1", "searchKeyword", "电");
        assertEquals(2, cell(notColumn, "data.totalCount"));
    }

    @Test
    public void changeMovesAssetAndIsRecorded() {
        // zcnowcfdmc is blank here; the asserts below show that the storage place then stays A101
        // while the user, unit and state change.
        admin.post(BG + "doChange", "zcid", pc.getZcid(), "zcoldlyrid", zhangsan.getId(), "zcnowlyrid", lisi.getId(),
                "zcoldlydwh", jsj.getId(), "zcnowlydwh", wl.getId(), "zcoldcfdmc", "A101", "zcnowcfdmc", "", "zczt", "闲置");
        Zgfw_Zcxx moved = dao.fetch(Zgfw_Zcxx.class, pc.getZcid());
        assertEquals(lisi.getId(), moved.getZclyrid());
        assertEquals("李四", moved.getZclyrname());
        assertEquals(wl.getId(), moved.getZclydwh());
        assertEquals("A101", moved.getZccfdmc());
        assertEquals("闲置", moved.getZczt());
        Object history = admin.json(BG + "queryChangeData", "zcid", pc.getZcid());
        // shrname resolves to admin, the user who posted the change.
        assertEquals("admin", cell(history, "data[0].shrname"));
        assertEquals(zhangsan.getId(), cell(history, "data[0].zcoldlyrid"));
        assertEquals(wl.getId(), cell(history, "data[0].zcnowlydwh"));
    }

    @Test
    public void lookupsForTheChange() {
        assertEquals(wl.getId(), cell(admin.json(BG + "queryDw", "query", "物理"), "data[0].id"));
        assertEquals(zhangsan.getId(), cell(admin.json(BG + "queryUser", "username", "张"), "data[0].id"));
        // excUserId removes that user from the matches, which leaves none.
        assertEquals(0, ((List<?>) cell(admin.json(BG + "queryUser", "username", "张", "excUserId", zhangsan.getId()), "data")).size());
        Object edit = admin.json(BG + "openEditData", "zcid", pc.getZcid());
        assertEquals("张三", cell(edit, "data.username"));
        assertEquals("计算机学院", cell(edit, "data.unionname"));
    }

    @Test
    public void ledgerPagesAndFilters() {
        Object page = admin.json(TZ + "data", "pageNumber", "1", "pageSize", "1");
        // totalCount counts every match while list holds only one page, here one of two.
        assertEquals(2, cell(page, "data.totalCount"));
        assertEquals(1, ((List<?>) cell(page, "data.list")).size());
        assertEquals("打印机", cell(admin.json(TZ + "data", "pageNumber", "1", "pageSize", "10", "zcgzrq", "2024-06-01"), "data.list[0].zcmc"));
    }

    @Test
    public void deleteAlsoDropsChangeRecords() {
        // A change record is created first to show that deleting the asset also removes its
        // history.
        admin.post(BG + "doChange", "zcid", pc.getZcid(), "zcnowcfdmc", "B1", "zczt", "在用");
        assertEquals(0, cell(admin.json(TZ + "doDel", "id", pc.getZcid()), "code"));
        assertNull(dao.fetch(Zgfw_Zcxx.class, pc.getZcid()));
        assertEquals(0, dao.count(Zgfw_Zcxx_bdxx.class));
    }

    @Test
    public void changeStatus() {
        admin.post(TZ + "bgzt", "zcid", printer.getZcid(), "zczt", "待报废");
        assertEquals("待报废", dao.fetch(Zgfw_Zcxx.class, printer.getZcid()).getZczt());
        // An unknown zcid gives code 1 instead of 0.
        assertEquals(1, cell(admin.json(TZ + "bgzt", "zcid", "none", "zczt", "在用"), "code"));
    }

    @Test
    public void entrySlipHoldsTheAsset() throws Exception {
        Sheet sheet = admin.excel(TZ + "downloadrzd", "id", pc.getZcid()).getSheetAt(0);
        StringBuilder text = new StringBuilder();
        sheet.forEach(row -> row.forEach(c -> text.append(new DataFormatter().formatCellValue(c)).append('|')));
        // The slip must show the name as a cell of its own and a cell starting with 9000, which is
        // the unit price 4500 times the quantity 2.
        assertTrue(text.toString(), text.indexOf("|电脑|") >= 0 && text.indexOf("|9000") >= 0);
        // The slip also carries today's date in yyyy-MM-dd form.
        assertTrue(text.indexOf(Times.format("yyyy-MM-dd", new Date())) >= 0);
    }
}
