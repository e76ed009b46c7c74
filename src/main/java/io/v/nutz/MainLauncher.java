/*
 * Starts the Nutz Boot application and, once the IoC container builds this bean, creates the
 * entity tables and seeds an administrator when there are no users. It also registers the upload
 * adaptor, which keeps multipart files in a zc-upload folder under the system temp directory.
 */
package io.v.nutz;

import io.v.nutz.sys.models.Sys_user;
import org.apache.shiro.crypto.hash.Sha256Hash;
import org.nutz.boot.NbApp;
import org.nutz.dao.Dao;
import org.nutz.dao.util.Daos;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.upload.UploadAdaptor;
import org.nutz.mvc.upload.UploadingContext;

import java.io.File;

@IocBean(create = "init")
public class MainLauncher {

    @Inject
    private Dao dao;

    public static void main(String[] args) {
        new NbApp().setArgs(args).run();
    }

    /**
     * 建表，sys_user 为空时加入管理员 admin/admin
     */
    public void init() {
        // The false flag keeps existing tables instead of dropping them, so a restart keeps its
        // data.
        Daos.createTablesInPackage(dao, "io.v.nutz", false);
        if (dao.count(Sys_user.class) == 0) {
            Sys_user admin = new Sys_user();
            admin.setLoginname("admin");
            admin.setUsername("admin");
            // The password is stored as SHA-256 hex, the form that SysUserRealm's matcher compares
            // against.
            admin.setPassword(new Sha256Hash("admin").toHex());
            admin.setPerms("zc.*");
            dao.insert(admin);
        }
    }

    /**
     * 上传适配器，readExcel 以 ioc:fileUpload 引用
     */
    @IocBean(name = "fileUpload")
    public UploadAdaptor fileUpload() {
        return new UploadAdaptor(new UploadingContext(new File(System.getProperty("java.io.tmpdir"), "zc-upload").getPath()));
    }
}
