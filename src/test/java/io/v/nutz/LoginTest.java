/*
 * Checks permission handling over HTTP. The admin user, seeded with zc.*, reaches every zcgl page
 * and data call, while the nobody user, which has no permissions, and a failed login both get a
 * 302 redirect.
 */
package io.v.nutz;

import org.junit.BeforeClass;
import org.junit.Test;
import org.nutz.mapl.Mapl;

import static org.junit.Assert.*;

public class LoginTest {

    @BeforeClass
    public static void start() throws Exception {
        TestWeb.start();
    }

    @Test
    public void adminReadsChangeData() {
        // The test treats code 0 in the JSON result as success.
        assertEquals(0, Mapl.cell(TestWeb.as("admin").json("/platform/zcgl/gdzcbg/data", "pageNumber", "1", "pageSize", "10"), "code"));
    }

    @Test
    public void userWithoutPermissionIsRefused() {
        assertEquals(302, TestWeb.as("nobody").post("/platform/zcgl/gdzcbg/data", "pageNumber", "1", "pageSize", "10").statusCode());
    }

    @Test
    public void pagesOpenOnlyWithTheirPermission() {
        String[][] pages = {{"zcdj", "资产登记"}, {"gdzcbg", "固定资产变更"}, {"tzgl", "台账管理"}, {"sjkb", "资产数据看板"}, {"zhcx", "综合查询"}};
        TestWeb admin = TestWeb.as("admin"), nobody = TestWeb.as("nobody");
        for (String[] page : pages) {
            // The page's title must begin with that page's heading text.
            assertTrue(page[1], admin.text("/platform/zcgl/" + page[0]).contains("<title>" + page[1]));
            assertEquals(page[1], 302, nobody.post("/platform/zcgl/" + page[0]).statusCode());
        }
    }

    @Test
    public void wrongPasswordDoesNotLogIn() {
        TestWeb web = new TestWeb();
        assertFalse(web.login("admin", "wrong"));
        assertEquals(302, web.post("/platform/zcgl/gdzcbg/data", "pageNumber", "1", "pageSize", "10").statusCode());
    }
}
