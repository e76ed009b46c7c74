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
        assertEquals(0, Mapl.cell(TestWeb.as("admin").json("/platform/zcgl/gdzcbg/data", "pageNumber", "1", "pageSize", "10"), "code"));
    }

    @Test
    public void userWithoutPermissionIsRefused() {
        assertEquals(302, TestWeb.as("nobody").post("/platform/zcgl/gdzcbg/data", "pageNumber", "1", "pageSize", "10").statusCode());
    }

    @Test
    public void wrongPasswordDoesNotLogIn() {
        TestWeb web = new TestWeb();
        assertFalse(web.login("admin", "wrong"));
        assertEquals(302, web.post("/platform/zcgl/gdzcbg/data", "pageNumber", "1", "pageSize", "10").statusCode());
    }
}
